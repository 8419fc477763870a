/*
 * Each value declared in SpriteLayerSettings names one of these.
 */
package ly.img.android.pesdk.backend.model.constant;

/**
 * How a settings value is restored on revert: as it is, or as a clone.
 */
public enum RevertStrategy {
    PRIMITIVE,
    CLONE_REVERT
}
