// Stand-in for the BzSDK channel SDK's sign-in service: signs the player in and out and keeps role reports.
package com.bzsuper.sdk.plugin;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.UserExtraData;
import com.bzsuper.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BzUser {
    private static final BzUser INSTANCE = new BzUser();

    /** The optional SDK methods this channel has, e.g. "exit". */
    public final Set<String> supported = new HashSet<>();
    /** The role reports submitted, oldest first. */
    public final List<UserExtraData> submitted = new ArrayList<>();
    /** Set once the SDK's own exit flow has run. */
    public boolean exited;

    private final String userID = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits() % 1000000000L));
    private String token;

    public static BzUser getInstance() {
        return INSTANCE;
    }

    /** Signs this device's account in with a new token and answers onAuthResult. */
    public void login() {
        token = UUID.randomUUID().toString();
        BzSDK.getInstance().getSDKListener().onAuthResult(new UToken(userID, token));
    }

    /** Ends the session and answers onLogout. */
    public void logout() {
        token = null;
        BzSDK.getInstance().getSDKListener().onLogout();
    }

    public boolean isSupport(String method) {
        return supported.contains(method);
    }

    public void exit() {
        exited = true;
    }

    public void submitExtraData(UserExtraData data) {
        submitted.add(data);
    }
}
