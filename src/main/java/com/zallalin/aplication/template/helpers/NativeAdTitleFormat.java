package com.zallalin.aplication.template.helpers;

public class NativeAdTitleFormat {

    /** Longest title that fits the small title view. */
    static final int MAX_LENGTH = 25;

    /** The title trimmed, and cut with an ellipsis when it is longer than MAX_LENGTH. */
    public static String formatTitleText(String title) {
        String text = title.trim();
        if (text.length() > MAX_LENGTH) {
            text = text.substring(0, MAX_LENGTH - 1).trim() + "\u2026";
        }
        return text;
    }
}
