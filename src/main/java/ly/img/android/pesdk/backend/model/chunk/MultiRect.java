/*
 * Pools RectF instances so that short-lived rects are reused instead of allocated. obtain takes
 * one from a deque shared by all callers and guarded by its lock, or makes a new pooled rect;
 * recycle returns a pooled rect only while fewer than 20 are waiting, and permanent rects never
 * enter the pool.
 */
package ly.img.android.pesdk.backend.model.chunk;

import android.graphics.RectF;

import java.util.ArrayDeque;

/**
 * A {@link RectF} taken from a small pool with {@link #obtain()} and given back with
 * {@link #recycle()}. A {@link #permanent()} rect is never pooled.
 */
public class MultiRect extends RectF {
    private static final int POOL_SIZE = 20;
    private static final ArrayDeque<MultiRect> pool = new ArrayDeque<>();

    private final boolean pooled;

    private MultiRect(boolean pooled) {
        this.pooled = pooled;
    }

    public static MultiRect obtain() {
        synchronized (pool) {
            MultiRect rect = pool.poll();
            if (rect != null) {
                // A reused rect still holds its last coordinates, so it is emptied first; a new
                // one starts empty anyway.
                rect.setEmpty();
                return rect;
            }
        }
        return new MultiRect(true);
    }

    public static MultiRect permanent() {
        return new MultiRect(false);
    }

    public void recycle() {
        if (pooled) {
            synchronized (pool) {
                if (pool.size() < POOL_SIZE) {
                    pool.push(this);
                }
            }
        }
    }

    /**
     * Grows each side by the margin.
     */
    public void addMargin(float margin) {
        inset(-margin, -margin);
    }
}
