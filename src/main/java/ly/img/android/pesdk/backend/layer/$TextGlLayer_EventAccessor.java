/*
 * Routes named state events to handlers on a TextGlLayer, grouped by the thread each should run
 * on. The horizontal-flip event calls onFlipImage synchronously, and the transformation event
 * calls onWorldTransformationChanged from the main-thread map. Each handler casts the raw object
 * and fetches the state model it needs from the caller. The init call replays both handlers when
 * the caller reports init calls for those keys. All maps are static, so every accessor instance
 * returns the same ones.
 */
package ly.img.android.pesdk.backend.layer;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.TreeMap;

import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.utils.ThreadUtils;

public class $TextGlLayer_EventAccessor implements EventAccessorInterface {

    private static final TreeMap<String, Call> synchronyCalls = new TreeMap<>();
    private static final TreeMap<String, Call> mainThreadCalls;
    private static final TreeMap<String, Call> workerThreadCalls;
    private static Call initCall;

    static {
        synchronyCalls.put("TransformSettings.HORIZONTAL_FLIP", (caller, rawObject, isRevert) -> {
            // The cast throws ClassCastException if this accessor is paired with an object that is
            // not a TextGlLayer.
            TextGlLayer object = (TextGlLayer) rawObject;
            object.onFlipImage(caller.getStateModel(TransformSettings.class));
        });
        mainThreadCalls = new TreeMap<>();
        mainThreadCalls.put("EditorShowState.TRANSFORMATION", (caller, rawObject, isRevert) -> {
            TextGlLayer object = (TextGlLayer) rawObject;
            object.onWorldTransformationChanged(caller.getStateModel(EditorShowState.class));
        });
        // Kept empty, so no handler here runs on a worker thread.
        workerThreadCalls = new TreeMap<>();
        initCall = (caller, rawObject, isRevert) -> {
            final TextGlLayer object = (TextGlLayer) rawObject;
            // Like its mainThreadCalls entry, this handler is posted to the main thread, while the
            // flip check below runs directly on the thread executing the init call.
            if (caller.hasInitCall("EditorShowState.TRANSFORMATION")) {
                ThreadUtils.runOnMainThread(new ThreadUtils.MainThreadRunnable() {
                    @Override
                    public void run() {
                        object.onWorldTransformationChanged(caller.getStateModel(EditorShowState.class));
                    }
                });
            }
            if (caller.hasInitCall("TransformSettings.HORIZONTAL_FLIP")) {
                object.onFlipImage(caller.getStateModel(TransformSettings.class));
            }
        };
    }

    @NonNull
    @Override
    public Map<String, Call> getSynchronyCalls() {
        return synchronyCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getMainThreadCalls() {
        return mainThreadCalls;
    }

    @NonNull
    @Override
    public Map<String, Call> getWorkerThreadCalls() {
        return workerThreadCalls;
    }

    @NonNull
    @Override
    public Call getInitCall() {
        return initCall;
    }


}
