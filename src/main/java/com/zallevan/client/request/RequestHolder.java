/*
 * Keeps the request context: project, environment and player type are static, while the member id
 * and the session keys belong to the single instance. getBundle merges them into a new bundle for
 * each request, so callers can add keys without changing session.
 */
package com.zallevan.client.request;

import android.os.Bundle;

import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.player.PlayerType;

/**
 * Request holder: the project, member, environment and player type, and the keys of the current
 * session (token, traceCode, accessToken, secretKey, userId, userPhoneId) that the launch fills.
 */
public final class RequestHolder {

    private static final RequestHolder INSTANCE = new RequestHolder();

    /**
     * Static, so shared by every caller, unlike memberId and session, which are fields of the
     * instance that getInstance returns.
     */
    public static String projectId;
    public static CloudAppEnv env;
    public static PlayerType playerType;
    public String memberId;
    /** The session keys, filled when a device is connected. */
    public final Bundle session = new Bundle();

    public static void setProjectId(String project) {
        projectId = project;
    }

    public static void setEnv(CloudAppEnv cloudEnv) {
        env = cloudEnv;
    }

    public static void setPlayerType(PlayerType type) {
        playerType = type;
    }

    public static RequestHolder getInstance() {
        return INSTANCE;
    }

    public void setMemberId(String member) {
        memberId = member;
    }

    /** A copy of the session keys with projectId and memberId; callers may add to it. */
    public Bundle getBundle() {
        // Starts from a copy of session; projectId and memberId then overwrite any session keys of
        // the same name, and are put even when null.
        Bundle bundle = new Bundle(session);
        bundle.putString("projectId", projectId);
        bundle.putString("memberId", memberId);
        return bundle;
    }
}
