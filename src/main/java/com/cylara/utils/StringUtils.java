/*
 * Makes random alphanumeric tokens from one shared SecureRandom and turns byte arrays into UTF-8
 * text, treating null as empty.
 */
package com.cylara.utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Random tokens and byte decoding.
 */
public final class StringUtils {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random token of the given length from letters and digits. */
    public static String randomToken(int length) {
        // Length 0 gives an empty token; a negative length makes the StringBuilder throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is an independent uniform pick among the 62 in CHARS, so a token of
            // length n has 62^n possible values.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /** UTF-8 text of the bytes; null gives "". */
    public static String toUtf8String(byte[] bytes) {
        // Invalid UTF-8 sequences become the replacement character rather than failing.
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }
}
