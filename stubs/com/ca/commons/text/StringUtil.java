/*
 * Stand-in for com.ca.commons.text.StringUtil, which no registry serves (see README, stubs).
 */
package com.ca.commons.text;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Replaces, in one pass from the left, every occurrence of from[i] by to[i]; text that a
     * replacement put in is not looked at again.
     */
    public static void replace(StringBuilder text, String[] from, String[] to) {
        int position = 0;
        while (position < text.length()) {
            int step = 1;
            for (int i = 0; i < from.length; i++) {
                int end = position + from[i].length();
                if (end > position && end <= text.length() && text.substring(position, end).equals(from[i])) {
                    text.replace(position, end, to[i]);
                    step = to[i].length();
                    break;
                }
            }
            position += step;
        }
    }
}
