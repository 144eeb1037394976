package com.zallevan.client.player;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.zallevan.client.api.CloudAppBizType;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What CloudAppClient hands on to the player: device commands, launch preparation and the
 * host's Callback.
 */
public final class CloudAppClientInternal {

    /** Request switches read by the platform requests. */
    public static class StreamSdkW {
        /** Requests run on a background thread. */
        public static boolean StreamSdkQ;
        /** The cloud phone (cpc) API. */
        public static boolean StreamSdkR;
        /** The device pool API. */
        public static boolean StreamSdkE;
        /** The client token API. */
        public static boolean StreamSdkW;
    }

    public static CloudAppClient.Callback callback;
    public static CloudAppBizType bizType;
    public static boolean terminated;

    public static void StreamSdkQ(CloudAppClient.Callback cb) {
        callback = cb;
    }

    /** The bridge from the player's events to the host's Callback. */
    public static PlayerFragment.Callback StreamSdkH() {
        return (event, data) -> Log.info("Player", event + " " + data);
    }

    public static void StreamSdkQ(String savePath, Map<String, String> params) {
        StreamSdkE.send("_cp_startRecord", "savePath", savePath, "params", params == null ? null : new JSONObject(params));
    }

    public static void StreamSdkV() {
        StreamSdkE.send("_cp_stopRecord");
    }

    public static void StreamSdkO(int prio) {
        StreamSdkE.send("_cp_setProfile", "prio", prio);
    }

    public static void m(String content) {
        StreamSdkE.send("_cp_extMessage", "content", content);
    }

    public static boolean StreamSdkQ(String pkg, String json) {
        return StreamSdkE.send("_cp_extraMsgToApp", "pkg", pkg, "data", json);
    }

    public static boolean StreamSdkW(String pkg, JSONObject json) {
        return StreamSdkE.send("_cp_extraMsgToService", "pkg", pkg, "data", json);
    }

    public static void StreamSdkQ(boolean pause) {
        StreamSdkE.send("_cp_pauseStreaming", "pause", pause);
    }

    public static void StreamSdkQ(boolean enable, String cpPaaid) {
        StreamSdkE.send("_cp_screenshot", "enable", enable, "cpPaaid", cpPaaid);
    }

    /** True when the screenshot link of cpPaaid is usable. */
    public static boolean i(String cpPaaid) {
        return false;
    }

    public static void StreamSdkQ(int type, IRequestListener listener) {
        boolean sent = StreamSdkE.send("_cp_keepingTime", "type", type);
        if (listener != null) {
            if (sent) listener.onSuccess("{\"type\":" + type + "}"); else listener.onError("{\"code\":-1,\"msg\":\"not connected\"}");
        }
    }

    public static void StreamSdkI(int time) {
        StreamSdkE.send("_cp_inputIdle", "time", time);
    }

    public static void StreamSdkQ(JSONObject request, int coverType) {
        StreamSdkE.send("_cp_connectDevices", "request", request, "coverType", coverType);
    }

    public static void StreamSdkP() {
        StreamSdkE.send("_cp_disconnectDevices");
    }

    public static void StreamSdkQ(String appKey, String rights, String uid) {
        StreamSdkE.send("_cp_rightsApply", "appKey", appKey, "rights", rights, "uid", uid);
    }

    public static void StreamSdkQ(String appKey, String rights, int status, String msg) {
        StreamSdkE.send("_cp_rightsAudit", "appKey", appKey, "rights", rights, "status", status, "msg", msg);
    }

    public static void StreamSdkW(String key, String... index) {
        StreamSdkE.send("_cp_rightsAdd", "key", key, "index", new JSONArray(Arrays.asList(index)));
    }

    public static void StreamSdkQ(String key, String... index) {
        StreamSdkE.send("_cp_rightsCancel", "key", key, "index", new JSONArray(Arrays.asList(index)));
    }

    public static void StreamSdkT() {
        StreamSdkE.send("_cp_acquireCtrl");
    }

    public static void StreamSdkZ() {
        StreamSdkE.send("_cp_roomClose");
    }

    public static void StreamSdkQ(String... id) {
        StreamSdkE.send("_cp_visitorExit", "id", new JSONArray(Arrays.asList(id)));
    }

    public static void StreamSdkQ(int... realCode) {
        JSONArray codes = new JSONArray();
        for (int code : realCode) codes.put(code);
        StreamSdkE.send("_cp_grantCtrl", "realCode", codes);
    }

    public static boolean StreamSdkK() {
        return StreamSdkE.StreamSdkM().playing;
    }

    public static void StreamSdkU(int keyCode) {
        StreamSdkE.send("_cp_key", "keyCode", keyCode);
    }

    public static void n(String gameInfo) {
        StreamSdkE.send("_cp_startGame", "gameInfo", gameInfo);
    }

    public static void StreamSdkQ(String event, JSONObject obj) {
        StreamSdkE.send("_cp_action", "event", event, "data", obj);
    }

    public static void StreamSdkQ(byte[] data, int len) {
        StreamSdkE.send("_cp_input", "data", android.util.Base64.encodeToString(data, 0, len, android.util.Base64.NO_WRAP));
    }

    /** Prepares a direct, join or share launch. */
    public static void StreamSdkW(Bundle bundle) {
        com.zallevan.client.launch.StreamSdkQ.StreamSdkW().StreamSdkE().putAll(bundle);
    }

    /** Prepares a start from the launcher. */
    public static void StreamSdkQ(Bundle bundle) {
        bundle.putBoolean("launcher", true);
    }

    public static String StreamSdkJ() {
        Bundle session = com.zallevan.client.request.StreamSdkE.StreamSdkW().session;
        try {
            return new JSONObject().put("userId", session.getString("userId"))
                    .put("userPhoneId", session.getString("userPhoneId")).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Prepares a start: the bundle becomes the current launch's. */
    public static void StreamSdkQ(Bundle bundle, CloudAppBizType type) {
        bizType = type;
        terminated = false;
        com.zallevan.client.launch.StreamSdkQ.StreamSdkW().StreamSdkE().putAll(bundle);
    }

    /** The requested screen orientation for a configuration orientation. */
    public static int StreamSdkY(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean StreamSdkL() {
        return terminated;
    }
}
