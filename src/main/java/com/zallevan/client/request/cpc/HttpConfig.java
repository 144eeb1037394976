/*
 * Holds the request settings as static fields that init sets together and that requests read
 * afterwards; nothing here checks them, and env stays SQC until init runs.
 */
package com.zallevan.client.request.cpc;

import android.content.Context;

/**
 * Settings of the platform requests: the base URLs handed in at init and the credentials.
 */
public final class HttpConfig {

    public enum CloudEnv { SQC, NEWTEST, YYX }

    public static Context context;
    public static CloudEnv env = CloudEnv.SQC;
    public static String[] httpUrls;
    public static String aid;
    public static String ak;
    public static String userToken;
    public static String projectId;
    public static String memberId;
    public static boolean isBusiness;
    public static String apiVersion;
    public static String mobilePhoneUid;

    /**
     * Replaces every field at once, so a later call also overwrites a memberId set earlier through
     * setMemberId.
     */
    public static void init(Context ctx, CloudEnv cloudEnv, String[] urls, String appId,
                                  String accessKey, String token, String project, String member,
                                  boolean business, String version, String phoneUid) {
        context = ctx;
        env = cloudEnv;
        httpUrls = urls;
        aid = appId;
        ak = accessKey;
        userToken = token;
        projectId = project;
        memberId = member;
        isBusiness = business;
        apiVersion = version;
        mobilePhoneUid = phoneUid;
    }

    public static void setMemberId(String member) {
        memberId = member;
    }

    /** The first base URL, or null when none was given. */
    public static String baseUrl() {
        return httpUrls == null || httpUrls.length == 0 ? null : httpUrls[0];
    }
}
