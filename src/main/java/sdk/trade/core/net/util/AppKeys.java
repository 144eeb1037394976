/*
 * Plain mutable statics, null until the host app assigns them; nothing here checks or synchronizes
 * them.
 */
package sdk.trade.core.net.util;

/**
 * The app's credentials, set by the host app at init.
 */
public class AppKeys {
    public static String appId;
    public static String appKey;
    /** Key of the request signature. */
    public static String signKey;
    public static String gameInfoJson;
}
