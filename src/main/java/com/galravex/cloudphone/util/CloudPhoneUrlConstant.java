/*
 * Holds the backend base URL and the request paths SdkH5Request appends to it, plus the panel URLs
 * read by UserCloudPhonePop and UserCenterPop; while a panel URL is null, that panel loads no
 * page.
 */
package com.galravex.cloudphone.util;

/**
 * The cloud-phone backend's base URL (a setting of the host app) and the H5 panel URLs that the
 * login result's modules give.
 */
public class CloudPhoneUrlConstant {
    public static String BASE_URL = "";
    public static final String SDK_INIT = "/cloudphone/sdk/init";
    public static final String CLIENT_INFO = "/cloudphone/client/info";
    public static String cloudPhoneUrl;
    public static String personalUrl;
}
