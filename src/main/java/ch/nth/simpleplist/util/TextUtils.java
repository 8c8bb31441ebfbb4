package ch.nth.simpleplist.util;

import java.util.Collection;

public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Joins the strings in iteration order, for example "a/b" for [a, b] and "/".
     */
    public static String concatStringsWithSeparator(Collection<String> strings, String separator) {
        StringBuilder builder = new StringBuilder();
        for (String string : strings) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(string);
        }
        return builder.toString();
    }
}
