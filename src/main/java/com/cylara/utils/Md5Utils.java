/*
 * Computes MD5 digests as 32 lower-case hex characters, either over a string's UTF-8 bytes or
 * streamed over a file's content; both paths end in hex.
 */
package com.cylara.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public final class Md5Utils {

    /** Digest of a string's UTF-8 bytes, used for request signs. */
    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // MD5 is a required algorithm on Java platforms; this turns the checked exceptions,
            // and a null text, into one unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Digest of a file's content, or "" when it can't be read. */
    public static String fileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reading in 8 KB chunks keeps memory flat for large files; read returns -1 at the
            // end, which stops the loop.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            Log.error("Md5Utils", "digest failed " + e);
            // An empty string, never a valid 32-character digest, marks a missing or unreadable
            // file.
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads to two digits and prints a Byte as unsigned: 10 gives "0a", -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
