/*
 * Checks that state events reach a text layer registered on a StateHandler. A flip is expected as
 * soon as the dispatching thread ends, a world transformation only once the main looper runs, and
 * a layer made after earlier events still receives them when it registers.
 */
package ly.img.android.pesdk.backend.layer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.StateHandler;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextLayerSettings;

@RunWith(RobolectricTestRunner.class)
public class TextGlLayerEventTest {

    private final StateHandler handler = new StateHandler();

    private TextGlLayer newLayer() {
        return new TextGlLayer(handler, new TextLayerSettings());
    }

    /**
     * Joins before returning, so later assertions see all the thread did directly; whatever it
     * posted to the main looper still waits.
     */
    private static void onOtherThread(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        thread.join();
    }

    @Test
    public void routesStateEventsToTheLayer() throws InterruptedException {
        TextGlLayer layer = newLayer();
        Matrix world = new Matrix();
        world.setScale(2f, 3f);

        onOtherThread(() -> handler.getStateModel(TransformSettings.class).setHorizontalFlipped(true));
        assertTrue(layer.isImageFlipped());

        onOtherThread(() -> handler.getStateModel(EditorShowState.class).setWorldTransformation(world));
        // Set from another thread, the transformation is expected to be held back until idle()
        // runs the main looper's queue.
        assertNull(layer.getWorldTransformation());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(world, layer.getWorldTransformation());
    }

    @Test
    public void handsEarlierEventsToALateLayer() {
        TextGlLayer early = newLayer();
        // Idles first so that no delivery is pending; a layer made before any event keeps its
        // defaults.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(early.isImageFlipped());
        assertNull(early.getWorldTransformation());

        handler.getStateModel(TransformSettings.class).setHorizontalFlipped(true);
        TextGlLayer late = newLayer();
        assertTrue(late.isImageFlipped());
        assertNull(late.getWorldTransformation());

        Matrix world = new Matrix();
        world.setRotate(90f);
        // Robolectric runs the test on the main looper's thread, so this set needs no idle, and a
        // layer made right after is expected to have the matrix.
        handler.getStateModel(EditorShowState.class).setWorldTransformation(world);
        assertEquals(world, newLayer().getWorldTransformation());
    }
}
