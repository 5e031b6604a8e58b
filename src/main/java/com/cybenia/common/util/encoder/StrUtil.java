package com.cybenia.common.util.encoder;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers: the protocol key selection, the stored account columns' encoding, and regex
 * extraction.
 */
public class StrUtil {

    /**
     * 井字算法: the characters at even positions of the doubled md5 text, at most 16 of them.
     */
    public static String getEvenStr(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length() && sb.length() < 16; i += 2) {
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Reversible encoding of a stored column (Base64 of the UTF-8 text); null stays null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Undoes {@link #encode}; null stays null.
     */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * The first part of text that matches regex, or "" when nothing matches.
     */
    public static String matchStr(String regex, String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group() : "";
    }
}
