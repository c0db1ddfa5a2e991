/*
 * Small string helpers that default empty strings, read a whole stream as text and trim path
 * separators at the ends.
 */
package com.selnedor.game.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StringUtils {

    public static String DefValue(String str_value, String def_value) {
        return IsNullOrEmpty(str_value) ? (null != def_value ? def_value : "") : str_value;
    }

    static public boolean IsNullOrEmpty(final String what) {
        return null == what || what.isEmpty();
    }

    /**
     * Lines are joined with no separator, so a stream holding "a", a newline and "b" comes back as
     * "ab". Any read error is printed and the text read so far is returned. The stream is closed
     * through the reader.
     */
    public static String toString(InputStream is) {
        final StringBuilder sb = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            String s;
            while (null != (s = br.readLine())) {
                sb.append(s);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (null != br) {
                    br.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Strips at most one separator from each end: "/a/b/" becomes "a/b", and "/" becomes empty.
     */
    public static String trimPathSeparators(String str) {
        if (str.isEmpty())
            return str;

        if (str.charAt(0) == File.separatorChar) {
            str = str.substring(1);
        }

        if (!str.isEmpty() && str.charAt(str.length() - 1) == File.separatorChar) {
            str = str.substring(0, str.length() - 1);
        }

        return str;
    }
}
