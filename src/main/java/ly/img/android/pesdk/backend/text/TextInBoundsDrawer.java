package ly.img.android.pesdk.backend.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;

/**
 * This class helps to parse the strings and draws them into the bounds.
 */
@MainThread
@SuppressWarnings({"SameParameterValue"})
public class TextInBoundsDrawer {
    /**
     * If you sue a {@link TextPaint} as an argument for the constructor the text size has to be equals to  this value.
     *
     * @see #TextInBoundsDrawer(TextPaint)
     */
    public static final float DEFAULT_RENDER_FONT_SIZE = 1000;
    // Marker rows are {from, to} character ranges, with "to" exclusive. A row whose FROM_MARKER is
    // END_MARKER ends the list, so every reader stops there rather than at the array length.
    private static final int END_MARKER = -1;
    private static final int FROM_MARKER = 0;
    private static final int TO_MARKER = 1;
    // Marker arrays start with this many rows and grow by this many each time they fill up.
    private static final int DEFAULT_MARKER_BUFFER = 100;

    private String text = "";
    private TextPaint paint;
    private FontMetrics fontMetrics; // May initialized but on first use
    private int width = 0;

    private int dynamicLineCount = 0;
    private int[][] fixedBreaksMarker = new int[DEFAULT_MARKER_BUFFER][2];
    private int[][] dynamicBreaksMarker = new int[DEFAULT_MARKER_BUFFER][2];

    private int minimalHorizontalPadding = 0;
    private WorkerSafe workerSafe = new WorkerSafe();
    private boolean allowInWordBreak = true;
    private boolean useRealWidth = false;

    //<editor-fold desc="ON INIT / SETUP FUNCTIONS">

    /**
     * Default constructor without a paint. This will create a default paint to use in the objects.
     */
    @MainThread
    public TextInBoundsDrawer() {
        this(null);
    }

    /**
     * Constructor to set a custom paint.
     *
     * @param paint the custom paint
     * @see #DEFAULT_RENDER_FONT_SIZE
     */
    @MainThread
    public TextInBoundsDrawer(TextPaint paint) {
        if (paint == null) {
            paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(DEFAULT_RENDER_FONT_SIZE);
            paint.setTextAlign(Align.LEFT);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);

            paint.setSubpixelText(true);
            paint.setHinting(Paint.HINTING_OFF);
        }

        this.paint = paint;

        width = 0;
    }
    //</editor-fold>

    //<editor-fold desc="BASIC FUNCTIONS">

    /**
     * Get a WorkerSafe object to draw the same text to a bitmap from a worker. Normally this
     * is used to render the same text in the preview view in the main-thread and in the exported/saved
     * image in a worker. But have in mind the you probably have to update this WorkerSafe Stet if
     * you update the TextInBoundsDrawer text settings with  {@link #pushStateToWorker()}
     *
     * @return The WorkerSafe to render the same text from a worker thread
     */
    @WorkerThread
    public WorkerSafe getWorkerSafe() {
        return workerSafe;
    }
    //</editor-fold>

    //<editor-fold desc="TextPaint and Canvas MEASUREMENT">

    /**
     * Returns the paint used to draw text.
     *
     * @return The paint used by this layout object. This maybe an internal paint. The current color
     * is used for the text.
     */
    @MainThread
    public TextPaint getPaint() {
        return paint;
    }

    /**
     * Set the paint and invalidate the text to bind the width correct.
     *
     * @param paint the paint used
     */
    @MainThread
    public void setPaint(TextPaint paint) {
        fontMetrics = null;
        this.paint = paint;
        invalidateSize(false);
    }
    //</editor-fold>

    //<editor-fold desc="SIZE CALCULATE CHANGE SET ">

    /**
     * Paint has changed size of Text so the Layout must updated everything.
     *
     * @param setFixSize <code>true</code> the if to update the bounds width as well auto fit.<br>
     *                   <code>false</code> to preserver the last bounds width
     */
    @MainThread
    public void invalidate(boolean setFixSize) {
        fontMetrics = null;
        invalidateSize(setFixSize);
    }

    /**
     * recalculate the size
     * <ol>
     * <li>Calculate a break point array to store break points in the string</li>
     * <li>Optional calculate a proper fix size for the current rendering properties</li>
     * <li>Ccalculate a proper  break point array with the new given width to fit the string</li>
     * </ol>
     *
     * @param setFitSize <code>true</code> to set a fitting size as well, <code>false</code> to preserve the current size
     */
    @MainThread
    private void invalidateSize(boolean setFitSize) {
        // Order matters: the fit size and the stops both read the hard breaks, and the stops must
        // see the width that calculateFitSize may have just set.
        calculateSplitMarker();
        if (setFitSize) {
            width = calculateFitSize();
        }
        calculateStops();
    }

    /**
     * If this is set to true the the width value will be ignored. The width will be second measured
     * with the real size of all lines after the line break.
     * This is useful to see how big the view is the text really needed
     *
     * @param useRealWidth the boolean to toggle the behavior
     */
    public void setUseRealWidth(boolean useRealWidth) {
        this.useRealWidth = useRealWidth;
    }

    /**
     * Returns true if the view will use real bounds and ignore width settings
     *
     * @return true if the view is unaware of width changes
     */

    public boolean isUseRealWidth() {
        return useRealWidth;
    }

    /**
     * Set it if break inside a word are allowed or not.
     *
     * @param allowInWordBreak <code>true</code> linebreaks inside words will happened<br>
     *                         <code>false</code> no linebreaks will happens inside a word
     */
    public void setInWordBreakAllowed(boolean allowInWordBreak) {
        this.allowInWordBreak = allowInWordBreak;
    }

    /**
     * Returns <code>true</code> when the inside of words is allowed to break or<br>
     * Returns <code>false</code> when the inside of words is not allowed to break
     *
     * @return Allowance state
     */
    public boolean isInWordBreakAllowed() {
        return allowInWordBreak;
    }

    /**
     * Copies the current bounds, line breaks, paint, text and width to the {@link WorkerSafe}.
     */
    @MainThread
    public void pushStateToWorker() {
        MultiRect bounds = MultiRect.obtain();
        getRealBounds(bounds);

        workerSafe.setReadyData(bounds, dynamicBreaksMarker, paint, text, getWidth());

        bounds.recycle();
    }


    //</editor-fold>

    //<editor-fold desc="BOUNDS WIDTH SIZE">

    /**
     * Set the line width.
     *
     * @param width the new line width
     * @see #resetBoundsToFitSize()
     */
    @MainThread
    public void setWidth(int width) {
        this.width = width;
        // Only the soft breaks depend on the width; the hard breaks depend on the text alone and
        // stay valid.
        calculateStops();
    }

    /**
     * Returns the defined width of the bounds.
     *
     * @return Returns the defined width of the bounds.
     */
    @MainThread
    public int getWidth() {
        return width;
    }

    /**
     * Reset the bounds to the proper fit size.<br><br>
     * <strong>Note:</strong> prefer {@link #resetBoundsToFitSize(int)} if possible.
     *
     * @see #resetBoundsToFitSize(int maxWidth)
     */
    @MainThread
    public int resetBoundsToFitSize() {
        return resetBoundsToFitSize(Integer.MAX_VALUE);
    }

    /**
     * Same same as {@link #resetBoundsToFitSize()} but has a limit parameter.
     *
     * @param max the line can be right or center aligned. This limits the line to that position
     * @return return the line width
     * @see #resetBoundsToFitSize()
     */
    @MainThread
    public int resetBoundsToFitSize(int max) {
        // Only sets the width. The soft breaks are not recalculated, so they still match the
        // previous width until setWidth or invalidate runs.
        return width = Math.min(calculateFitSize(), max);
    }

    //</editor-fold>

    //<editor-fold desc="TEXT SET and GET">

    /**
     * Set the text and update the bounds to fix the new text.
     *
     * @param text the text to set
     * @see #setText(String, boolean, TextPaint)
     */
    @MainThread
    public void setText(String text, boolean setFixSize) {
        setText(text, setFixSize, null);
    }

    /**
     * Returns the internal managed text.
     *
     * @return the internal managed text
     * @see #setText(String, boolean)
     * @see #setText(String, boolean, TextPaint)
     */
    @MainThread
    public String getText() {
        return this.text;
    }

    /**
     * Set the text and update the paint to a custom one. This allows ours to use different paints
     * with different bounds/sizes to text.
     *
     * @param text     the text to set
     * @param paint    the paint used
     * @param setWidth <code>false</code> preserve the last bounds width<br>
     *                 <code>true</code> the if to update the bounds width as well auto fit.
     */
    @MainThread
    public void setText(String text, boolean setWidth, TextPaint paint) {
        this.text = text;

        if (paint != null) {
            fontMetrics = null;
            this.paint = paint;
        }

        invalidateSize(setWidth);
    }

    /**
     * Returns the height of the built lines.
     *
     * @return height of the built lines
     */
    @MainThread
    public float getHeight() {
        // With empty text there are no lines, so the height is 0.
        return dynamicLineCount * getLineHeight();
    }

    //</editor-fold>

    //<editor-fold desc="LINE BREAK CALCULATION">

    /**
     * Calculates the positions of the hard line break inside a string. This means all break that
     * caused by \n symbols only.
     *
     * @return the array of the hard line breaks position
     */
    @MainThread
    private int[][] calculateSplitMarker() {
        int markerIndex = 0;
        int startCount = 0;
        final int textLength = text.length();

        for (int i = 0; i < textLength; i++) {
            char c = text.charAt(i);
            // Each newline closes the range before it, and the newline itself is excluded. For
            // "ab\ncd" this gives {0,2} and {3,5}. For "a\n\nb" it gives {0,1}, {2,2} and {3,4},
            // where {2,2} is the blank line.
            if (c == '\n') {
                if (markerIndex >= fixedBreaksMarker.length) {
                    fixedBreaksMarker = updateSplitArraySize(fixedBreaksMarker);
                }
                fixedBreaksMarker[markerIndex][FROM_MARKER] = startCount;
                fixedBreaksMarker[markerIndex][TO_MARKER] = i;

                markerIndex++;
                startCount = i + 1;
            }
        }
        // A trailing newline adds no empty last range: "ab\n" yields only {0,2}. Empty text yields
        // only the end row.
        if (startCount < textLength) {
            if (markerIndex >= fixedBreaksMarker.length) {
                fixedBreaksMarker = updateSplitArraySize(fixedBreaksMarker);
            }
            fixedBreaksMarker[markerIndex][FROM_MARKER] = startCount;
            fixedBreaksMarker[markerIndex][TO_MARKER] = textLength;
            markerIndex++;
        }

        // The end row needs a slot of its own, so capacity is checked again even after the last
        // range was written.
        if (markerIndex >= fixedBreaksMarker.length) {
            fixedBreaksMarker = updateSplitArraySize(fixedBreaksMarker);
        }
        fixedBreaksMarker[markerIndex][FROM_MARKER] = END_MARKER;

        return fixedBreaksMarker;
    }

    /**
     * Calculates the fit with of the hole text or the the widest line based on the hard rules
     * calculated in {@link #calculateSplitMarker()}.<br><br>
     * <strong>Note:</strong> The size in this calculation is limited to integer width.
     */
    @MainThread
    protected int calculateFitSize() {
        int max = 0;
        for (int i = 0, l = fixedBreaksMarker.length; i < l; i++) {
            if (fixedBreaksMarker[i][FROM_MARKER] == END_MARKER) {
                break;
            }
            int lineWidth = measureTextWidth(text, fixedBreaksMarker[i][FROM_MARKER], fixedBreaksMarker[i][TO_MARKER]);
            max = Math.max(max, lineWidth);
        }

        // The +1 keeps the result at least 1, even for empty text.
        return max + 1;
    }

    /**
     * Here is the place the most things happens:
     * <ol>
     * <li>Based on the in the {@link #calculateSplitMarker()} defined hard breaks.
     * The text will be iteratively divided in multiple parts, until the part fit the defined width.
     * These breaks are stored inside the {@link #dynamicBreaksMarker} array.
     * </li>
     * <li>This breaks are also checked and adjust region by region to cut the string on whitespace
     * character or not if {@link #allowInWordBreak} is false.
     * This happens in the {@link #binarySearchSplit(String, int, int)}}.
     * This means the breaks stored in the {@link #dynamicBreaksMarker}
     * array is immediately normalized.
     * </li>
     * <li>The padding is calculated after the breaks are placed.
     * This is done by the character that uses in the line more space as defined.
     * After that step the bounds size can be updated.
     * </li>
     * </ol>
     */
    @MainThread
    protected void calculateStops() {
        int markerIndex = 0;
        dynamicLineCount = 0;
        for (int i = 0, l = fixedBreaksMarker.length; i < l; i++) {
            if (fixedBreaksMarker[i][FROM_MARKER] == END_MARKER) {
                break;
            }
            int endMarker = fixedBreaksMarker[i][TO_MARKER];
            int from = fixedBreaksMarker[i][FROM_MARKER];
            int to = endMarker;

            // An empty range, which is a blank line between two newlines, still produces a line,
            // so blank lines keep their height in getHeight and draw.
            if (from == endMarker) {
                if (markerIndex >= dynamicBreaksMarker.length) {
                    dynamicBreaksMarker = updateSplitArraySize(dynamicBreaksMarker);
                }
                dynamicBreaksMarker[markerIndex][FROM_MARKER] = from;
                dynamicBreaksMarker[markerIndex][TO_MARKER] = endMarker;
                markerIndex++;
            } else {
                // This loop ends only if binarySearchSplit returns a position greater than from on
                // every pass.
                while (from < endMarker) {
                    to = binarySearchSplit(text, from, to);
                    if (markerIndex >= dynamicBreaksMarker.length) {
                        dynamicBreaksMarker = updateSplitArraySize(dynamicBreaksMarker);
                    }
                    dynamicBreaksMarker[markerIndex][FROM_MARKER] = from;
                    dynamicBreaksMarker[markerIndex][TO_MARKER] = to;
                    markerIndex++;
                    from = to;
                    to = endMarker;
                }
            }
        }

        dynamicLineCount = markerIndex;

        // END

        if (markerIndex >= dynamicBreaksMarker.length) {
            dynamicBreaksMarker = updateSplitArraySize(dynamicBreaksMarker);
        }

        dynamicBreaksMarker[markerIndex][FROM_MARKER] = END_MARKER;


        // Check Padding
        int maxWidth = 0;
        int padding = 0;
        Rect calculateRectDummy = RectRecycler.obtain();

        for (int i = 0, le = dynamicBreaksMarker.length; i < le; i++) {
            if (dynamicBreaksMarker[i][FROM_MARKER] == END_MARKER) {
                break;
            }
            paint.getTextBounds(text, dynamicBreaksMarker[i][FROM_MARKER], dynamicBreaksMarker[i][TO_MARKER], calculateRectDummy);
            maxWidth = Math.max(maxWidth, calculateRectDummy.right);

            // getTextBounds reports a negative left when glyphs reach left of the drawing origin.
            // The largest such overhang becomes the padding, and it is never below 0.
            padding = Math.max(padding, -calculateRectDummy.left);
        }

        // With useRealWidth the width shrinks or grows to the widest broken line. Without in-word
        // breaks a single word can be wider than the width, so the width grows to fit it and never
        // shrinks. Otherwise the width is kept.
        width = useRealWidth ? maxWidth : !allowInWordBreak ? Math.max(maxWidth, width) : width;

        RectRecycler.recycle(calculateRectDummy);

        padding = Math.max(0, padding);


        minimalHorizontalPadding = padding;

    }
    //</editor-fold>

    //<editor-fold desc="DRAW FUNCTIONS and BOUNDS UPDATE">

    /**
     * This small calls prevent TextPaint.getFontMetrics() to compute a new FontMetrics every time.
     */
    @MainThread
    public FontMetrics getFontMetrics() {
        // The cached metrics are cleared only by setPaint, invalidate and setText with a paint.
        // Whoever changes the current paint's size or typeface must call invalidate, or line
        // heights stay stale.
        FontMetrics fontMetrics = this.fontMetrics;
        if (this.fontMetrics == null) {
            fontMetrics = this.fontMetrics = paint.getFontMetrics();
        }
        return fontMetrics;
    }

    /**
     * Returns the normal bottom - top FontMetrics distance.
     *
     * @return the font height
     */
    @MainThread
    public float getLineHeight() {
        FontMetrics fontMetrics = getFontMetrics();
        return fontMetrics.bottom - fontMetrics.top;
    }

    /**
     * Returns the bottom - ascent FontMetrics distance.
     *
     * @return the font height
     */
    @MainThread
    public float getUnsafeLineHeight() {
        FontMetrics fontMetrics = getFontMetrics();

        return fontMetrics.bottom - fontMetrics.ascent;
    }

    /**
     * Render the string on the canvas.
     *
     * @param canvas the Canvas to use for the draw operation.
     */
    @MainThread
    public void draw(Canvas canvas) {
        final float x;
        // drawText places text relative to the x anchor according to the paint's alignment, so the
        // anchor moves with it. The integer division rounds down: a width of 5 gives a center of
        // 2.
        switch (paint.getTextAlign()) {
            case LEFT:
                x = 0;
                break;
            case CENTER:
                x = getWidth() / 2;
                break;
            case RIGHT:
                x = getWidth();
                break;
            default:
                // Will not happens
                throw new RuntimeException("Paint has not Align align");
        }

        float y = 0;
        final float lineHeight = getLineHeight();
        for (int i = 0, l = dynamicBreaksMarker.length; i < l; i++) {
            if (dynamicBreaksMarker[i][FROM_MARKER] == END_MARKER) {
                break;
            }
            int start = dynamicBreaksMarker[i][FROM_MARKER];
            int stop = Math.min(dynamicBreaksMarker[i][TO_MARKER], text.length());

            // remove rightEnd whiteSpace or new line symbols
            if (stop > 1) {
                // Drops one trailing character at or below a space, which covers a space, a
                // newline or a control character, so it is not drawn at the line end.
                if (text.charAt(stop - 1) <= ' ') {
                    stop -= 1;
                }
            }

            if (i == 0) {
                FontMetrics fontMetrics = getFontMetrics();
                // top is negative, so the first baseline sits at -top and the top of the first
                // line lands at y = 0.
                y -= fontMetrics.top;
            }

            boolean isLineNotEmpty = stop > start;

            if (isLineNotEmpty) {
                canvas.drawText(text, start, stop, x, y, paint);
            }

            y += lineHeight;
        }
    }

    /**
     * Set the bounds of the text area and return the set to you. This will also add the horizontal
     * padding to the left side of the text dimension.
     *
     * @param rectF the {@link MultiRect} to set the bounds float coordinates
     */
    @MainThread
    @NonNull
    public synchronized MultiRect getRealBounds(MultiRect rectF) {
        final int left;
        final int top = 0;
        int right;
        float bottom;

        // The left edge is moved out by the glyph overhang from calculateStops. Example: 3 lines
        // with a line height of 50 and a padding of 4 give (-4, 0, width, 150).
        left = -minimalHorizontalPadding;
        right = width;
        bottom = getHeight();

        rectF.set(left, top, right, bottom);
        return rectF;
    }

    //</editor-fold>

    //<editor-fold desc="PRECISE BOUNDS UPDATE">

    /**
     * Searches the width at which the text bounds match the given aspect ratio and sets it.
     */
    @MainThread
    public void searchAndSetAspectFit(float targetAspect) {
        // Without in-word breaks a text that has no inner space cannot be wrapped, so no width can
        // change its aspect. The plain fit size is used instead.
        if (!allowInWordBreak && !text.trim().contains(" ")) {
            resetBoundsToFitSize();
            return;
        }
        int minWidth = 1;
        int textWidth = measureTextWidth(text, 0, text.length());
        int from = 0;
        int max = textWidth - minWidth;
        // Searches widths from 0 up to twice (textWidth - 1). Example: a text width of 400 gives
        // the range 0 to 798.
        int to = (textWidth - minWidth) << 1;

        while (from <= to) {
            int mid = (from + ((to - from) >> 1));
            setWidth(mid);

            // The aspect is width over height. Narrower widths wrap into more lines, which raises
            // the height and lowers the aspect.
            float assumedResult = (float) mid / getHeight();

            if (targetAspect < assumedResult) {
                to = (mid - 1);
                max = (mid - 1);
            } else if (targetAspect > assumedResult) {
                from = (mid + 1);
                // Once mid reaches the full text width the text is a single line, and any wider
                // width only raises the aspect, so the search stops at the full width.
                if (minWidth + mid >= textWidth) {
                    max = textWidth;
                    break;
                }
            } else {
                max = (mid - 1);
                break;
            }
        }

        setWidth(max + 1);
    }

    //</editor-fold>

    //<editor-fold desc="PRIVATE METHODS">

    /**
     * This create a {@link Rect} based to measure the text width from the given string of text and
     * start and stop position in this string.
     *
     * @param text the string of text to get the width
     * @param from the start position of the part string
     * @param to   the end position of the part string
     * @return the width of the string at the positions
     */
    @MainThread
    protected int measureTextWidth(String text, int from, int to) {
        Rect rect = RectRecycler.obtain();
        paint.getTextBounds(text, from, to, rect);

        // Uses the right edge of the ink bounds in whole pixels, measured from the origin, not the
        // advance width.
        int width = rect.right;
        RectRecycler.recycle(rect);
        return width;
    }

    //<editor-fold desc="BINARY SEARCH HELPER FUNCTIONS">

    private String cachedText = null;
    private ArrayList<Integer> cachedBreaks = new ArrayList<>();

    /**
     * This method used to compute/calculate the next line break islands for the defined line break
     * settings. Inside the islands there are not any hard line break anymore.
     * This values has to be between the {@link #END_MARKER} ffrom and to.
     *
     * @param text the string to use for measurement
     * @param from the start position to search
     * @param to   the end position to search
     * @return the position of the character if the in order <code>from</code> and <code>to</code>
     * characters can be fit into the defined width. If there is no Whitespace found to the next line
     * break this values stands still at the end of the current island. But it is not the smallest value anymore.
     */
    @MainThread
    protected synchronized int binarySearchSplit(final String text, int from, int to) {

        // The break positions are recomputed only when the text differs from the last call. This
        // method is synchronized because it reads and writes this cache.
        if (!text.equals(cachedText)) {
            GraphemeSplitter.findBreaks(text, cachedBreaks);
            cachedText = text;
        }
        List<Integer> breaks = cachedBreaks;
        // low, high and mid index into the list of break positions, not into the text.
        int startBreak = from == 0 ? 0 : Collections.binarySearch(breaks, from) + 1;
        int low = startBreak;
        int endBreak = Collections.binarySearch(breaks, to);
        int high = endBreak + (endBreak - startBreak);
        int lastFit = endBreak;


        while (low <= high) {
            int mid = (low + ((high - low) / 2));
            int measuredWidth = measureTextWidth(text, from, breaks.get(mid));

            if (width < measuredWidth) {
                high = mid - 1;
                lastFit = mid - 1;
            } else if (width > measuredWidth) {
                low = mid + 1;

                // Once a break at or past the end of the range fits, the whole rest of the range
                // fits on this line.
                if (breaks.get(mid) >= to) {
                    return to;
                }
            } else {
                lastFit = mid;
                break;
            }
        }

        // Not even the first break after from fits, so one unit is placed on the line anyway; this
        // keeps each line advancing.
        if (lastFit < startBreak) {
            return breaks.get(startBreak);
        } else if (breaks.get(lastFit) > text.length()) {
            return text.length();
        }

        // Prefers to break right after the last whitespace before the chosen break. Whitespace at
        // from or from + 1 is ignored.
        for (int i = breaks.get(lastFit) - 1; i > from + 1; i--) {
            if (("" + text.charAt(i)).trim().isEmpty()) {
                return i + 1;
            }
        }

        // No whitespace was found before the break and words may not be split. The line runs on to
        // just after the next space, or to the end of the range, and may exceed the width;
        // calculateStops then widens the width.
        if (!allowInWordBreak) {
            for (int i = breaks.get(lastFit); i < to; i++) {
                if (text.charAt(i) == ' ') {
                    return i + 1;
                }
            }
            return to;
        }
        return breaks.get(lastFit);
    }
    //</editor-fold>

    @MainThread
    protected static int[][] updateSplitArraySize(final int[][] oldArray) {
        // Grows capacity by DEFAULT_MARKER_BUFFER rows, for example from 100 to 200, and keeps the
        // old rows in place.
        int[][] newArray = new int[oldArray.length + DEFAULT_MARKER_BUFFER][2];
        System.arraycopy(oldArray, 0, newArray, 0, oldArray.length);
        return newArray;
    }
    //</editor-fold>

    /**
     * <strong>IMPORTANT:</strong> You as to recycle the {@link MultiRect} after you are done with it.
     *
     * @return the {@link MultiRect} object stored in the pool form {@link MultiRect}.
     * The user is to own of this object. After you are done with it call recycle.
     * @see MultiRect#obtain()
     */
    @MainThread
    public MultiRect obtainRealRectWithBounds() {
        MultiRect rect = MultiRect.obtain();
        getRealBounds(rect);
        rect.addMargin(getTextPadding());
        return rect;
    }

    /**
     * Returns the normal padding use to extended the bounds around all text.
     *
     * @return the padding use to extended the bounds around all text.
     */
    @MainThread
    public float getTextPadding() {
        // One fifth of the line height; a line height of 60 gives a margin of 12 on each side.
        return getLineHeight() / 5f;
    }

    /**
     * This class allowed to render to same text on a other Thread.
     * Only {@link #setReadyData(MultiRect, int[][], TextPaint, String, int)} is called from the main-thread.
     */
    @WorkerThread
    public static class WorkerSafe {
        /**
         * Double buffer: the main thread writes the next* fields and the worker copies them into
         * the safe* fields, both under this fair lock. draw and the getters read only the safe*
         * fields, so drawing needs no lock.
         */
        private final Lock lock = new ReentrantLock(true);
        private final MultiRect nextBounds = MultiRect.permanent();
        private final MultiRect safeBounds = MultiRect.permanent();
        private int[][] nextDynamicBreaksMarker = new int[DEFAULT_MARKER_BUFFER][2];
        private int[][] safeDynamicBreaksMarker = new int[DEFAULT_MARKER_BUFFER][2];
        private TextPaint nextPaint = new TextPaint();
        private TextPaint safePaint = new TextPaint();
        private String nextText = null;
        private String safeText = null;
        private int nextWidth = 0;
        private int safeWidth = 0;
        private Path path = new Path();

        /**
         * Volatile so the worker can skip the lock when nothing has changed.
         */
        private volatile boolean hasNewData = false;

        @MainThread
        protected void setReadyData(MultiRect readyBounds,
                                    int[][] readySplitMarker,
                                    TextPaint paint,
                                    String text,
                                    int width) {
            lock.lock();

            nextText = text;
            nextWidth = width;
            // Copies the paint's settings, so later changes to the caller's paint reach the worker
            // only through another setReadyData call.
            nextPaint.set(paint);
            nextBounds.set(readyBounds);
            nextDynamicBreaksMarker = copyMarkers(readySplitMarker, nextDynamicBreaksMarker);

            // Set last, still under the lock, so the worker never sees the flag before all next*
            // fields are written.
            hasNewData = true;
            lock.unlock();
        }

        /**
         * Copies the two values of each marker row, so that no row is shared with the source.
         */
        private static int[][] copyMarkers(int[][] source, int[][] target) {
            if (source.length != target.length) {
                target = new int[source.length][2];
            }
            for (int i = 0; i < source.length; i++) {
                target[i][FROM_MARKER] = source[i][FROM_MARKER];
                target[i][TO_MARKER] = source[i][TO_MARKER];
            }
            return target;
        }

        @WorkerThread
        public WorkerSafe update() {
            // Call this before drawing. Data pushed after this call becomes visible only at the
            // next call.
            copyToSafeData();
            return this;
        }

        @WorkerThread
        public TextPaint getPaint() {
            return safePaint;
        }

        @WorkerThread
        protected void copyToSafeData() {
            if (hasNewData) {
                lock.lock();
                safeText = nextText;
                safeWidth = nextWidth;
                safePaint.set(nextPaint);
                safeBounds.set(nextBounds);
                safeDynamicBreaksMarker = copyMarkers(nextDynamicBreaksMarker, safeDynamicBreaksMarker);

                hasNewData = false;
                lock.unlock();
            }
        }

        @WorkerThread
        @NonNull
        public MultiRect getRealBounds(MultiRect rectF) {

            rectF.set(safeBounds);
            return rectF;
        }

        /**
         * <strong>IMPORTANT:</strong> You as to recycle the {@link MultiRect} after you are done with it.
         *
         * @return the {@link MultiRect} object stored in the pool form {@link MultiRect}.
         * The user is to own of this object. After you are done with it call recycle.
         * @see MultiRect#obtain()
         */
        @WorkerThread
        @NonNull
        public MultiRect obtainRealRectWithBounds() {
            MultiRect rect = MultiRect.obtain();
            getRealBounds(rect);
            rect.addMargin(getTextPadding());
            return rect;
        }

        /**
         * Returns the normal padding use to extended the bounds around all text.
         *
         * @return the padding use to extended the bounds around all text.
         */
        @WorkerThread
        public float getTextPadding() {
            return getLineHeight() / 5f;
        }

        /**
         * Returns the normal bottom - top FontMetrics distance.
         *
         * @return the font's recommended spacing
         */
        @WorkerThread
        public float getLineHeight() {
            FontMetrics fontMetrics = getFontMetrics();
            return fontMetrics.bottom - fontMetrics.top;
        }

        @WorkerThread
        public FontMetrics getFontMetrics() {
            // Unlike the main-thread class, the metrics are not cached here; they are read from
            // safePaint on every call.
            return safePaint.getFontMetrics();
        }

        /**
         * Render the string on the canvas.
         *
         * @param canvas the Canvas to use for the draw operation.
         */
        @WorkerThread
        public void draw(Canvas canvas) {
            draw(canvas, true);
        }

        /**
         * Render the string on the canvas.
         *
         * @param canvas   the Canvas to use for the draw operation.
         * @param drawEmoji render with draw text if true
         */
        @WorkerThread
        public void draw(Canvas canvas, boolean drawEmoji) {
            String safeText;
            // safeText stays null until the first update after a push, so an empty string is drawn
            // in its place.
            if (this.safeText != null) {
                safeText = this.safeText;
            } else {
                safeText = "";
            }

            final float x;
            switch (safePaint.getTextAlign()) {
                case LEFT:
                    x = 0;
                    break;
                case CENTER:
                    x = safeWidth / 2;
                    break;
                case RIGHT:
                    x = safeWidth;
                    break;
                default:
                    // Will not happens
                    throw new RuntimeException("Paint has not Align align");
            }

            float y = 0;
            final float lineHeight = getLineHeight();
            for (int i = 0, l = safeDynamicBreaksMarker.length; i < l; i++) {
                if (safeDynamicBreaksMarker[i][FROM_MARKER] == END_MARKER) {
                    break;
                }
                int start = Math.max(safeDynamicBreaksMarker[i][FROM_MARKER], 0);
                int stop = Math.min(safeDynamicBreaksMarker[i][TO_MARKER], safeText.length());

                // remove rightEnd whiteSpace or new line symbols
                if (stop > 1) {
                    if (safeText.charAt(stop - 1) <= ' ') {
                        stop -= 1;
                    }
                }

                if (i == 0) {
                    FontMetrics fontMetrics = getFontMetrics();
                    y -= fontMetrics.top;
                }

                boolean isLineNotEmpty = stop > start;

                if (isLineNotEmpty) {
                    if (drawEmoji) {
                        canvas.drawText(safeText, start, stop, x, y, safePaint);
                    } else {
                        // Draws the glyph outlines as a path with safePaint. The path field is
                        // reused across lines and calls.
                        safePaint.getTextPath(safeText, start, stop, x, y, path);
                        canvas.drawPath(path, safePaint);
                    }
                }

                y += lineHeight;
            }
        }
    }


    /**
     * This method check the String if it contains Emojis
     *
     * @param text string to be checked
     * @return true if the String contains one or more Emojis
     */
    public static boolean textContainsEmoji(String text) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char charat = text.charAt(i);
            int type = Character.getType(charat);
            // Checks each UTF-16 char: any surrogate, so any code point outside the basic plane,
            // or any other-symbol char counts, whether or not it is an emoji. Empty text returns
            // false.
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method provides a filter for EditText to ignore Emojis
     *
     * @return The filter for EditText
     */
    public static InputFilter getEditTextFilterEmoji() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    final char charat = source.charAt(i);
                    int type = Character.getType(charat);

                    if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        // An empty result rejects the whole inserted chunk, not only the matching
                        // char.
                        return ""; // Don't allow sequence of characters
                    }

                }
                // Returning null keeps the input as typed.
                return null; // Keep original

            }
        };
    }

}
