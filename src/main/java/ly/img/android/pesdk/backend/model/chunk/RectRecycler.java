/*
 * Keeps up to 20 spare Rects in a deque shared by all callers and guarded by its own lock. obtain
 * returns a spare one exactly as it was left, without clearing it, or a new empty Rect when none
 * is spare.
 */
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * A small pool of {@link Rect}s: {@link #obtain()} takes one, {@link #recycle(Rect)} gives it back.
 */
public final class RectRecycler {
    private static final int POOL_SIZE = 20;
    private static final ArrayDeque<Rect> pool = new ArrayDeque<>();

    private RectRecycler() {
    }

    public static Rect obtain() {
        synchronized (pool) {
            Rect rect = pool.poll();
            return rect != null ? rect : new Rect();
        }
    }

    public static void recycle(Rect rect) {
        synchronized (pool) {
            if (pool.size() < POOL_SIZE) {
                pool.push(rect);
            }
        }
    }
}
