/*
 * Work posted from another thread runs later, in order with the main looper's other messages, so
 * that caller returns before it runs. MainThreadRunnable adds nothing to Runnable.
 */
package ly.img.android.pesdk.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Runs the runnable at once when called on the main thread, else posts it to the main looper.
     */
    public static void runOnMainThread(MainThreadRunnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.isCurrentThread()) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }

    public interface MainThreadRunnable extends Runnable {
    }
}
