/*
 * joinParams builds the string and sign hashes it; callers pass joinParams's output and the sign
 * key to sign.
 */
package sdk.trade.core.net.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signature: the params sorted by key as k=v&amp;..., then MD5 of that with "&amp;key=" and
 * the sign key, in lower-case hex.
 */
public class SignUtil {

    /**
     * Joins the params (but "sign" and null values) sorted by key.
     */
    public static String joinParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String natural order, uppercase before lowercase, and throws on a
        // null key. For example, {orderId=o-42, amount=600, sign=x} joins as
        // amount=600&orderId=o-42.
        for (Map.Entry<String, Object> e : new TreeMap<>(params).entrySet()) {
            if (e.getValue() == null || "sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values are written with toString and no URL encoding.
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public static String sign(String joined, String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((joined + "&key=" + key).getBytes(StandardCharsets.UTF_8));
        // Signum 1 keeps the number positive, and %032x restores the leading zeros that BigInteger
        // drops, so the result is always 32 hex digits.
        return String.format("%032x", new BigInteger(1, md5));
    }
}
