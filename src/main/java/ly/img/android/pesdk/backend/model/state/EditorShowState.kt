/*
 * Assigning a new world matrix dispatches EditorShowState.TRANSFORMATION to the handler; changing
 * the held matrix in place dispatches nothing.
 */
package ly.img.android.pesdk.backend.model.state

import android.graphics.Matrix

/**
 * The state of what the editor shows: the world transformation maps the image onto the view.
 */
class EditorShowState(private val stateHandler: StateHandler) {

  var worldTransformation = Matrix()
    set(value) {
      field = value
      stateHandler.dispatchEvent("EditorShowState.TRANSFORMATION")
    }
}
