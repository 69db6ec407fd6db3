/*
 * Orders strings by their natural compareTo order, with null sorting before any non-null string.
 */
package com.zalneria.poser.util;

import java.util.Comparator;

public class StringComparer implements Comparator<String> {

    @Override
    public int compare(String string1, String string2) {
        return StringComparer.compareStrings(string1, string2);
    }

    public static int compareStrings(String string1, String string2) {
        // The same reference, including both null, compares equal without calling compareTo.
        if (string1 == string2)
            return 0;

        if (string1 == null)
            return -1;

        if (string2 == null)
            return 1;

        return string1.compareTo(string2);
    }
}
