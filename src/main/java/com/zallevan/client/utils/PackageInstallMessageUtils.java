/*
 * Pulls the first INSTALL_* code out of installer output and picks out the codes that no retry of
 * the same file can cure.
 */
package com.zallevan.client.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the package installer's output on the cloud phone.
 */
public final class PackageInstallMessageUtils {

    private static final Pattern CODE = Pattern.compile("INSTALL_[A-Z_]+");

    /** The installer's error code, e.g. "INSTALL_FAILED_OLDER_SDK", or "" when there is none. */
    public static String getErrorCode(String output) {
        if (output == null) {
            return "";
        }
        Matcher matcher = CODE.matcher(output);
        // Only the first match counts; e.g. "Failure [INSTALL_FAILED_OLDER_SDK: ...]" gives
        // "INSTALL_FAILED_OLDER_SDK", and a lowercase letter or digit ends the match.
        return matcher.find() ? matcher.group() : "";
    }

    /** True when the file itself can never install there, so the cloud copy is of no further use. */
    public static boolean isPermanentFailure(String code) {
        // A null or empty code is never a permanent failure.
        return code != null && (code.startsWith("INSTALL_PARSE_FAILED")
                || code.equals("INSTALL_FAILED_INVALID_APK")
                || code.equals("INSTALL_FAILED_OLDER_SDK")
                || code.equals("INSTALL_FAILED_NO_MATCHING_ABIS"));
    }
}
