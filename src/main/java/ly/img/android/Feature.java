/*
 * Lists what a licence can unlock; TEXT is the only value.
 */
package ly.img.android;

/**
 * The licensed features.
 */
public enum Feature {
    TEXT
}
