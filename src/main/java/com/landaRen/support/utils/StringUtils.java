package com.landaRen.support.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {

    /**
     * True when any of the texts is null or empty.
     */
    public static boolean isEmpty(String... texts) {
        // With no texts at all, the answer is false.
        for (String text : texts) {
            if (TextUtils.isEmpty(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The format itself when the arguments do not fit it.
     */
    public static String safeFormat(String format, Object... args) {
        try {
            // Locale.ENGLISH keeps digits and decimal points the same in every device language.
            return String.format(Locale.ENGLISH, format, args);
        } catch (Exception e) {
            return format;
        }
    }

    /**
     * A colour text such as "#RRGGBB" or "#AARRGGBB" as its ARGB value; 0 when it is no colour.
     */
    public static long str2Hex(String color) {
        try {
            // A missing "#" is added, so "FF0000" gives 0xFFFF0000. The mask keeps the value
            // positive as a long. 0 is also what "#00000000" gives.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color) & 0xFFFFFFFFL;
        } catch (Exception e) {
            return 0;
        }
    }
}
