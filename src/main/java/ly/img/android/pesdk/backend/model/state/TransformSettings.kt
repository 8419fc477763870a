/*
 * Every assignment to isHorizontalFlipped, even of the same value, dispatches
 * TransformSettings.HORIZONTAL_FLIP.
 */
package ly.img.android.pesdk.backend.model.state

/**
 * The state of the image's transformation.
 */
class TransformSettings(private val stateHandler: StateHandler) {

  var isHorizontalFlipped = false
    set(value) {
      field = value
      stateHandler.dispatchEvent("TransformSettings.HORIZONTAL_FLIP")
    }
}
