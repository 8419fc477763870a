/*
 * Relies on ICU's character-break rules, so a letter with its combining marks counts as one
 * cluster.
 */
package ly.img.android.pesdk.backend.text;

import android.icu.text.BreakIterator;

import java.util.List;

/**
 * Finds where the grapheme clusters of a text end, so that no line breaks inside one.
 */
public final class GraphemeSplitter {

    private GraphemeSplitter() {
    }

    /**
     * Fills breaks afresh with the end offset of every grapheme cluster, ascending; the last is
     * text.length().
     */
    public static void findBreaks(String text, List<Integer> breaks) {
        breaks.clear();
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text);
        // next() moves past offset 0, so only ends are listed: "ab" gives 1, 2, and an empty text
        // gives nothing.
        for (int end = iterator.next(); end != BreakIterator.DONE; end = iterator.next()) {
            breaks.add(end);
        }
    }
}
