package sdk.trade.core.net.util;

/**
 * Settings of the trading API session.
 */
public class AppConfig {
    /** The trading API's base URL, set by the host app. */
    public static String baseUrl;
    /** Session token, sent as X-ToKen. */
    public static String token;
    /** Gray environment (X-Env: gray). */
    public static Boolean grayEnv;
}
