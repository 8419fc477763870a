/*
 * Gives, for one class, three maps from event name to the call that delivers that event to an
 * object of the class, grouped as synchrony, main-thread and worker-thread calls, plus a single
 * init call. Each call receives the dispatching StateHandler, the object and whether the event
 * comes from a revert.
 */
package ly.img.android.pesdk.backend.model;

import androidx.annotation.NonNull;

import java.util.Map;

import ly.img.android.pesdk.backend.model.state.StateHandler;

/**
 * The calls that route state events to the objects of one class, each keyed by its event name.
 */
public interface EventAccessorInterface {

    @NonNull
    Map<String, Call> getSynchronyCalls();

    @NonNull
    Map<String, Call> getMainThreadCalls();

    @NonNull
    Map<String, Call> getWorkerThreadCalls();

    /**
     * Called once when an object registers, to hand it the events dispatched before.
     */
    @NonNull
    Call getInitCall();

    interface Call {
        void call(StateHandler caller, Object object, boolean isRevert);
    }
}
