/*
 * Checks how TextInBoundsDrawer breaks lines, which width it settles on in each mode, its bounds
 * with and without margin, aligned drawing, the snapshot its worker draws, and the emoji filter.
 * Lines are read back through a canvas that records drawText calls, and widths are measured with
 * the drawer's own paint.
 */
package ly.img.android.pesdk.backend.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;

@RunWith(RobolectricTestRunner.class)
public class TextInBoundsDrawerTest {

    /** A canvas that records the text and the x of each line drawn. */
    private static class LineCanvas extends Canvas {
        final List<String> lines = new ArrayList<>();
        final List<Float> xs = new ArrayList<>();

        LineCanvas() {
            super(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        }

        /**
         * Only this overload is recorded and nothing is painted, so the tests rely on the drawer
         * drawing each line through it.
         */
        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            lines.add(text.substring(start, end));
            xs.add(x);
        }
    }

    private static List<String> drawnLines(TextInBoundsDrawer drawer) {
        LineCanvas canvas = new LineCanvas();
        drawer.draw(canvas);
        return canvas.lines;
    }

    /**
     * rect.right is the right edge of the ink measured from the drawing origin.
     */
    private static int textWidth(TextInBoundsDrawer drawer, String text) {
        Rect rect = new Rect();
        drawer.getPaint().getTextBounds(text, 0, text.length(), rect);
        return rect.right;
    }

    @Test
    public void laysOutTextInBounds() {
        TextInBoundsDrawer drawer = new TextInBoundsDrawer();
        drawer.setText("Hello world\nA", true);
        float lineHeight = drawer.getLineHeight();
        assertTrue(lineHeight > 0);
        // After setText the width is the longest line's width plus 1, and the newline alone splits
        // the two lines.
        assertEquals(textWidth(drawer, "Hello world") + 1, drawer.getWidth());
        assertEquals(Arrays.asList("Hello world", "A"), drawnLines(drawer));
        assertEquals(2 * lineHeight, drawer.getHeight(), 0.01f);

        drawer.setWidth(textWidth(drawer, "Hello wor"));
        // A width just short of "Hello world" breaks at the space, giving three lines and three
        // line heights.
        assertEquals(Arrays.asList("Hello", "world", "A"), drawnLines(drawer));
        assertEquals(3 * lineHeight, drawer.getHeight(), 0.01f);

        MultiRect bounds = drawer.getRealBounds(MultiRect.obtain());
        assertEquals(0, bounds.top, 0f);
        assertEquals(drawer.getWidth(), bounds.right, 0f);
        assertEquals(3 * lineHeight, bounds.bottom, 0.01f);
        MultiRect withMargin = drawer.obtainRealRectWithBounds();
        // The margin is a fifth of a line height on each side: with a line height of 20, the left
        // lies 4 further out.
        assertEquals(bounds.left - lineHeight / 5f, withMargin.left, 0.01f);
        assertEquals(bounds.bottom + lineHeight / 5f, withMargin.bottom, 0.01f);
        bounds.recycle();
        withMargin.recycle();

        // Expected to return the longest unbroken line's width plus 1 again, though the drawer was
        // narrowed above.
        assertEquals(textWidth(drawer, "Hello world") + 1, drawer.resetBoundsToFitSize());
    }

    @Test
    public void keepsBlankLinesAndBreaksWords() {
        TextInBoundsDrawer drawer = new TextInBoundsDrawer();
        drawer.setText("ab\n\ncd", true);
        // The empty middle line draws nothing but still takes a line's height.
        assertEquals(Arrays.asList("ab", "cd"), drawnLines(drawer));
        assertEquals(3 * drawer.getLineHeight(), drawer.getHeight(), 0.01f);

        drawer.setText("Wonderful", false);
        drawer.setWidth(textWidth(drawer, "Wond"));
        List<String> lines = drawnLines(drawer);
        // Narrower than the word, it is split inside it; the pieces must join back to the whole
        // text.
        assertTrue(lines.size() > 1);
        assertEquals("Wonderful", String.join("", lines));
    }

    @Test
    public void widensToTheLongestWordWithoutInWordBreaks() {
        TextInBoundsDrawer drawer = new TextInBoundsDrawer();
        drawer.setInWordBreakAllowed(false);
        drawer.setText("Wonderful day", false);
        drawer.setWidth(textWidth(drawer, "Wond"));
        // With in-word breaks off, the width grows to the longest word, trailing space included.
        assertEquals(Arrays.asList("Wonderful", "day"), drawnLines(drawer));
        assertEquals(textWidth(drawer, "Wonderful "), drawer.getWidth());
    }

    @Test
    public void usesTheRealWidthOfTheWidestLine() {
        TextInBoundsDrawer drawer = new TextInBoundsDrawer();
        drawer.setUseRealWidth(true);
        drawer.setText("Hi\nHello", false);
        drawer.setWidth(100000);
        // The requested 100000 shrinks to the widest drawn line, with no +1.
        assertEquals(textWidth(drawer, "Hello"), drawer.getWidth());
    }

    @Test
    public void fitsTextToAnAspectRatio() {
        TextInBoundsDrawer drawer = new TextInBoundsDrawer();
        drawer.setText("one two three four five six seven eight nine ten", true);
        // The test asks only for width / height between 0.6 and 1.6.
        drawer.searchAndSetAspectFit(1f);
        float aspect = drawer.getWidth() / drawer.getHeight();
        assertTrue("aspect " + aspect, aspect > 0.6f && aspect < 1.6f);

        drawer.setInWordBreakAllowed(false);
        drawer.setText("Wonderful", false);
        drawer.searchAndSetAspectFit(0.1f);
        // A ratio of 0.1 would need a width below one word, so the width stops at that word plus
        // 1.
        assertEquals(textWidth(drawer, "Wonderful") + 1, drawer.getWidth());
    }

    @Test
    public void drawsLinesAtTheAlignedPosition() {
        TextInBoundsDrawer drawer = new TextInBoundsDrawer();
        drawer.setText("ab\nc", true);
        int width = drawer.getWidth();
        Paint.Align[] aligns = {Paint.Align.LEFT, Paint.Align.CENTER, Paint.Align.RIGHT};
        // Both lines share one x set by the alignment: 0, the middle or the full width, whatever
        // their length.
        float[] expectedX = {0, width / 2, width};
        for (int i = 0; i < aligns.length; i++) {
            drawer.getPaint().setTextAlign(aligns[i]);
            LineCanvas canvas = new LineCanvas();
            drawer.draw(canvas);
            assertEquals(Arrays.asList(expectedX[i], expectedX[i]), canvas.xs);
        }
    }

    @Test
    public void workerDrawsWhatWasPushed() {
        TextInBoundsDrawer drawer = new TextInBoundsDrawer();
        drawer.setText("Hello world", true);
        drawer.setWidth(textWidth(drawer, "Hello wor"));
        // The worker sees a push only after its next update; later changes to the drawer wait for
        // the next push.
        drawer.pushStateToWorker();
        TextInBoundsDrawer.WorkerSafe worker = drawer.getWorkerSafe();
        worker.update();
        drawer.setText("A", true);

        LineCanvas canvas = new LineCanvas();
        worker.update().draw(canvas);
        assertEquals(Arrays.asList("Hello", "world"), canvas.lines);
        MultiRect bounds = worker.getRealBounds(MultiRect.obtain());
        assertEquals(2 * drawer.getLineHeight(), bounds.bottom, 0.01f);
        bounds.recycle();

        drawer.pushStateToWorker();
        canvas = new LineCanvas();
        worker.update().draw(canvas);
        assertEquals(Arrays.asList("A"), canvas.lines);

        Bitmap bitmap = Bitmap.createBitmap(1000, 1200, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is all zero, so any nonzero pixel shows that something was drawn.
        worker.draw(new Canvas(bitmap), false);
        assertTrue(hasInk(bitmap));
    }

    private static boolean hasInk(Bitmap bitmap) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void keepsEmojiOut() {
        assertTrue(TextInBoundsDrawer.textContainsEmoji("Hi \uD83D\uDE00"));
        assertFalse(TextInBoundsDrawer.textContainsEmoji("Hi there"));
        android.text.InputFilter filter = TextInBoundsDrawer.getEditTextFilterEmoji();
        // By the InputFilter contract, "" drops the typed input and null keeps it unchanged.
        assertEquals("", filter.filter("a\u263A", 0, 2, new SpannedString(""), 0, 0));
        assertNull(filter.filter("ab", 0, 2, new SpannedString(""), 0, 0));
    }
}
