/*
 * Stand-in for the GL renderer's text layer: the renderer is not part of this library. It
 * registers itself with the state handler for its events and keeps what its handlers are handed;
 * it draws nothing.
 */
package ly.img.android.pesdk.backend.layer;

import android.graphics.Matrix;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.StateHandler;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;

public class TextGlLayer {
    private boolean imageFlipped = false;
    private Matrix worldTransformation = null;

    public TextGlLayer(StateHandler stateHandler, TextLayerSettings settings) {
        stateHandler.registerListener(this);
    }

    public void onFlipImage(TransformSettings transformSettings) {
        imageFlipped = transformSettings.isHorizontalFlipped();
    }

    public void onWorldTransformationChanged(EditorShowState showState) {
        worldTransformation = new Matrix(showState.getWorldTransformation());
    }

    public boolean isImageFlipped() {
        return imageFlipped;
    }

    /**
     * @return a copy of the last world transformation handed in, or null before any
     */
    public Matrix getWorldTransformation() {
        return worldTransformation;
    }
}
