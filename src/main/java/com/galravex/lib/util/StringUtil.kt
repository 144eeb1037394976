/*
 * String helper that reduces a string to its distinct characters.
 */
package com.galravex.lib.util

object StringUtil {
    /**
     * Keeps the first occurrence of each character, so an all-zero id such as
     * "00000000-0000-0000-0000-000000000000" becomes "0-" and "0000" becomes "0". Null gives "".
     */
    @JvmStatic
    fun filter(str: String?): String {
        if (str == null) return ""
        // distinct keeps each character's first occurrence in order, so "abca" becomes "abc".
        return str.toCharArray().distinct().joinToString("")
    }
}
