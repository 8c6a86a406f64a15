/*
 * String and size helpers: smartTrim trims a wider set of spaces than String.trim, and toDip
 * converts dp to pixels for the current screen.
 */
package com.SmartUtils;

import android.content.Context;
import android.util.TypedValue;

public class StringUtils {

    /**
     * Trims white space, non-breaking spaces included, from both ends. Null gives "".
     */
    public static String smartTrim(String text) {
        if (text == null) return "";
        int start = 0;
        int end = text.length();
        while (start < end && isSpace(text.charAt(start))) start++;
        while (end > start && isSpace(text.charAt(end - 1))) end--;
        return text.substring(start, end);
    }

    private static boolean isSpace(char c) {
        // isWhitespace leaves out the no-break space (U+00A0), which isSpaceChar covers, so both
        // are checked.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Converts density-independent pixels to pixels on this screen.
     */
    public static int toDip(int dp, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which
        // gives 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
