/*
 * Static text helpers: a blank check that trims before measuring, its negation, a digits-only
 * test, and a string-resource lookup through the given Context.
 */
package util;

import android.content.Context;

public class StringUtils {

    /**
     * True for null and for text that is empty or only blanks.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True when the text is non-empty and made of digits only.
     */
    public static boolean isNumeric(String str) {
        // Unlike isEmpty, there is no trimming here, so " " passes this check and then fails in
        // the digit loop.
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII Unicode digits, so such text counts as
            // numeric as well.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
