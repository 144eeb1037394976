/*
 * Duration, string and header helpers.
 */
package sdk.trade.core.net.util;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * HTTP helpers.
 */
public class CommonUtils {

    /**
     * @return the duration in milliseconds
     * @throws IllegalArgumentException for a negative duration
     */
    public static long checkDuration(long duration, TimeUnit unit) {
        // Zero passes; only negative values throw.
        if (duration < 0) {
            throw new IllegalArgumentException("duration < 0");
        }
        // 2 SECONDS gives 2000; TimeUnit saturates at Long.MAX_VALUE instead of overflowing.
        return unit.toMillis(duration);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * @param replace whether an existing value of the header is replaced
     */
    public static void putHeader(Map<String, String> headers, String name, String value, boolean replace) {
        // With replace false the first value stays, so an existing X-Env: gray survives a later
        // put of prod.
        if (replace || !headers.containsKey(name)) {
            headers.put(name, value);
        }
    }
}
