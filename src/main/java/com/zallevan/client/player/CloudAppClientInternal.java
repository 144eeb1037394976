/*
 * Carries CloudAppClient's calls to the player. Most commands become one JSON action sent through
 * StreamPlayer.send, while setKeepingTime uses StreamPlayer.request so a listener hears the
 * answer. Device events come back through getPlayerCallback, which posts them to the main thread.
 * There deliver updates shared flags (reboot, terminated, orientation) before calling the host's
 * Callback. Screenshot links to other devices are kept per cpPaaid in screenshotLinks:
 * connectDevices opens them, and disconnectDevices or the link's own close removes them.
 */
package com.zallevan.client.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zallevan.client.api.CloudAppBizType;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What CloudAppClient hands on to the player: device commands, launch preparation and the
 * host's Callback.
 */
public final class CloudAppClientInternal {

    /** Request switches read by the platform requests. */
    public static class ApiSwitches {
        /** Requests run on a background thread. */
        public static boolean asyncRequest;
        /** The cloud phone (cpc) API. */
        public static boolean cpcApi;
        /** The device pool API. */
        public static boolean poolApi;
        /** The client token API. */
        public static boolean clientTokenApi;
    }

    /**
     * Read once per event in deliver, so replacing it affects the next event. While it is null,
     * events only update the shared state.
     */
    public static CloudAppClient.Callback callback;
    /**
     * The business type given to the latest prepareStart.
     */
    public static CloudAppBizType bizType;
    /**
     * Set by an onTerminated event and cleared by prepareStart, so it tells whether the current
     * start's stream has ended.
     */
    public static boolean terminated;
    /** The open screenshot links by cpPaaid. */
    static final Map<String, StreamPlayer.Link> screenshotLinks = new ConcurrentHashMap<>();

    public static void setCallback(CloudAppClient.Callback cb) {
        callback = cb;
    }

    /**
     * The bridge from the player's events to the host's Callback, on the main thread. An event is
     * named by its Callback method; its data is the method's one string, or a JSON object with
     * the method's parameters by name.
     */
    public static PlayerFragment.Callback getPlayerCallback() {
        // Each call makes a new lambda and a Handler on the main looper. Events from the links'
        // socket threads are thus delivered on the main thread in posting order.
        return (event, data) -> new Handler(Looper.getMainLooper()).post(() -> deliver(event, data));
    }

    /**
     * Data starting with "{" is parsed as JSON; anything else, null, or a failed parse leaves an
     * empty object, so opt reads give 0 or "". For example, onFailure with data
     * {"code":5,"msg":"x"} calls onFailure(5, "x"), while string events such as onAcquireCtrl get
     * the raw data.
     */
    static void deliver(String event, String data) {
        Log.info("Player", event + " " + data);
        JSONObject d = new JSONObject();
        try {
            if (data != null && data.startsWith("{")) d = new JSONObject(data);
        } catch (Exception e) {
            Log.error("Player", event + " " + e);
        }
        // Any event starting with onReboot, success or failure, ends the tracked reboot. These
        // updates run before the Callback check, so they happen even with no Callback set.
        if (event.startsWith("onReboot")) RebootHelper.getInstance().rebooting = false;
        if (event.equals("onTerminated")) terminated = true;
        // The stream's configuration follows the device; a missing orientation gives 0.
        if (event.equals("onOrientationChange")) StreamPlayer.getInstance().configuration.orientation = d.optInt("orientation");
        CloudAppClient.Callback cb = callback;
        if (cb == null) {
            return;
        }
        // Looked up once per event and handed to the callbacks that take an Activity.
        Activity top = Utils.getTopActivity();
        switch (event) {
            case "onSuccess": cb.onSuccess(); break;
            case "onFailure": cb.onFailure(d.optInt("code"), d.optString("msg")); break;
            case "onInterrupted": cb.onInterrupted(d.optInt("reason"), d.optString("message")); break;
            case "onAcquireCtrl": cb.onAcquireCtrl(data); break;
            case "onActionMessage": cb.onActionMessage(data); break;
            case "onUserIdle": cb.onUserIdle(); break;
            case "onExpiredTick": cb.onExpiredTick(top, d.optLong("tickType")); break;
            case "onMenuOnClick": cb.onMenuOnClick(top, d.optInt("tickType")); break;
            case "onPayment": cb.onPayment(top, data); break;
            case "onHttpResponse": cb.onHttpResponse(data); break;
            case "onOrientationChange": cb.onOrientationChange(d.optInt("orientation")); break;
            case "onExitConfirm": cb.onExitConfirm(); break;
            case "onExtMessageReceived": cb.onExtMessageReceived(top, data); break;
            case "onPermissionResult": cb.onPermissionResult(data); break;
            case "onPermissionRequest": cb.onPermissionRequest(data); break;
            case "onApkInstalled": cb.onApkInstalled(data); break;
            case "onApkInstallFailed": cb.onApkInstallFailed(d.optString("reason"), d.optString("pkgName")); break;
            case "onRebootSuccess": cb.onRebootSuccess(); break;
            case "onRebootFailed": cb.onRebootFailed(data); break;
            case "onConnectedSuccess": cb.onConnectedSuccess(); break;
            case "onRetry": cb.onRetry(d.optInt("retry")); break;
            case "onProfileReceived": cb.onProfileReceived(data); break;
            case "onRoomInfoUpdate": cb.onRoomInfoUpdate(data); break;
            case "onSlotsInfo": cb.onSlotsInfo(data); break;
            // This callback takes a Bundle, so the extra text is wrapped in one under the key
            // "extra".
            case "onRestoreFilesDownloadFailure": {
                Bundle extra = new Bundle();
                extra.putString("extra", d.optString("extra"));
                cb.onRestoreFilesDownloadFailure(extra, d.optString("pkgsUrl"), d.optString("reason"));
                break;
            }
            case "onRestoreFilesDownloadComplete": cb.onRestoreFilesDownloadComplete(data); break;
            case "onScreenshotUpdate": cb.onScreenshotUpdate(d.optString("reason"), d.optString("screenshotStatus")); break;
            case "onScreenshotAuthFailed": cb.onScreenshotAuthFailed(data); break;
            case "onScreenshotFailed": cb.onScreenshotFailed(data); break;
            case "onUserExit": cb.onUserExit(); break;
            case "onTerminated": cb.onTerminated(); break;
            // Unknown events reach no callback; only the flag updates above apply to them.
            default: break;
        }
    }

    /** Starts writing the stream's frames to savePath. */
    public static void startScreenRecord(String savePath, Map<String, String> params) {
        // Failures such as a file that can't be opened are only logged; params are logged, not
        // sent.
        try {
            StreamPlayer.getInstance().startRecording(new File(savePath));
            Log.info("Player", "recording to " + savePath + " " + params);
        } catch (Exception e) {
            Log.error("Player", "recording " + e);
        }
    }

    /**
     * With no recording running this does nothing.
     */
    public static void stopScreenRecord() {
        StreamPlayer.getInstance().stopRecording();
    }

    public static void setProfile(int prio) {
        StreamPlayer.send("_cp_setProfile", "prio", prio);
    }

    public static void sendExtMessage(String content) {
        StreamPlayer.send("_cp_extMessage", "content", content);
    }

    /**
     * Returns DeviceLink's send result, or false when building the command throws.
     */
    public static boolean sendExtraMsgToApp(String pkg, String json) {
        return StreamPlayer.send("_cp_extraMsgToApp", "pkg", pkg, "data", json);
    }

    public static boolean sendExtraMsgToService(String pkg, JSONObject json) {
        return StreamPlayer.send("_cp_extraMsgToService", "pkg", pkg, "data", json);
    }

    public static void pauseStreaming(boolean pause) {
        StreamPlayer.send("_cp_pauseStreaming", "pause", pause);
    }

    /** Turns the screenshots of cpPaaid on or off over its screenshot link. */
    public static void updateScreenShot(boolean enable, String cpPaaid) {
        // A missing link or a failed send is reported to the host as onScreenshotFailed with the
        // cpPaaid as data, through the same main-thread bridge as device events.
        StreamPlayer.Link link = screenshotLinks.get(cpPaaid);
        if (link == null || !link.send("{\"action\":\"_cp_screenshot\",\"enable\":" + enable + "}")) {
            getPlayerCallback().onPlayerEvent("onScreenshotFailed", cpPaaid);
        }
    }

    /** True when the screenshot link of cpPaaid is usable. */
    public static boolean isScreenshotLinkOpen(String cpPaaid) {
        StreamPlayer.Link link = screenshotLinks.get(cpPaaid);
        return link != null && link.isOpen();
    }

    /**
     * The listener hears the device's answer for this request's id, or the not-connected error at
     * once when the command can't be sent.
     */
    public static void setKeepingTime(int type, IRequestListener listener) {
        StreamPlayer.getInstance().request(listener, "_cp_keepingTime", "type", type);
    }

    public static void setInputIdle(int time) {
        StreamPlayer.send("_cp_inputIdle", "time", time);
    }

    /** Opens the screenshot link of the device in request (cpPaaid, ip, port, token, userPhoneId). */
    public static void connectDevices(JSONObject request, int coverType) {
        // The older link for the same cpPaaid is taken out of the map before it is closed. Its
        // close callback's remove(cpPaaid, this) then finds no match, so it raises no
        // onScreenshotFailed.
        String cpPaaid = request.optString("cpPaaid");
        StreamPlayer.Link old = screenshotLinks.remove(cpPaaid);
        if (old != null) old.close();
        StreamPlayer.Link link = new StreamPlayer.Link(request.optString("ip"), request.optString("port"), cpPaaid);
        // Registered before connect, so a close while connecting finds its own entry and removes
        // it.
        screenshotLinks.put(cpPaaid, link);
        Map<String, String> params = new HashMap<>();
        params.put("cpPaaid", cpPaaid);
        params.put("token", request.optString("token"));
        params.put("userPhoneId", request.optString("userPhoneId"));
        // Values travel as strings, for example coverType 2 as "2"; connect targets the link's
        // uri, built from ip and port.
        params.put("coverType", String.valueOf(coverType));
        link.connect(link.uri, params);
    }

    /** Closes every screenshot link. */
    public static void disconnectDevices() {
        // ConcurrentHashMap iteration allows a link to remove itself from its close callback
        // during this loop; clear then drops whatever is left.
        for (StreamPlayer.Link link : screenshotLinks.values()) link.close();
        screenshotLinks.clear();
    }

    public static void rightsApply(String appKey, String rights, String uid) {
        StreamPlayer.send("_cp_rightsApply", "appKey", appKey, "rights", rights, "uid", uid);
    }

    public static void rightsAudit(String appKey, String rights, int status, String msg) {
        StreamPlayer.send("_cp_rightsAudit", "appKey", appKey, "rights", rights, "status", status, "msg", msg);
    }

    /**
     * Each index becomes an element of a JSON array; for example, rightsAdd("k", "1", "2") sends
     * index ["1","2"], and no indexes send [].
     */
    public static void rightsAdd(String key, String... index) {
        StreamPlayer.send("_cp_rightsAdd", "key", key, "index", new JSONArray(Arrays.asList(index)));
    }

    public static void rightsCancel(String key, String... index) {
        StreamPlayer.send("_cp_rightsCancel", "key", key, "index", new JSONArray(Arrays.asList(index)));
    }

    public static void acquireCtrl() {
        StreamPlayer.send("_cp_acquireCtrl");
    }

    public static void roomClose() {
        StreamPlayer.send("_cp_roomClose");
    }

    public static void visitorExit(String... id) {
        StreamPlayer.send("_cp_visitorExit", "id", new JSONArray(Arrays.asList(id)));
    }

    /**
     * For example, grantCtrl(3, 7) sends realCode [3,7], and no codes send an empty array.
     */
    public static void grantCtrl(int... realCode) {
        JSONArray codes = new JSONArray();
        for (int code : realCode) codes.put(code);
        StreamPlayer.send("_cp_grantCtrl", "realCode", codes);
    }

    public static boolean isPlaying() {
        return StreamPlayer.getInstance().playing;
    }

    public static void sendKeyEvent(int keyCode) {
        StreamPlayer.send("_cp_key", "keyCode", keyCode);
    }

    public static void startGame(String gameInfo) {
        StreamPlayer.send("_cp_startGame", "gameInfo", gameInfo);
    }

    public static void sendActionEvent(String event, JSONObject obj) {
        StreamPlayer.send("_cp_action", "event", event, "data", obj);
    }

    /**
     * Only the first len bytes are sent, as Base64 without line breaks so they fit one JSON
     * string; for example, len 3 gives 4 characters.
     */
    public static void sendInputEvent(byte[] data, int len) {
        StreamPlayer.send("_cp_input", "data", android.util.Base64.encodeToString(data, 0, len, android.util.Base64.NO_WRAP));
    }

    /** Prepares a direct, join or share launch. */
    public static void prepareLaunch(Bundle bundle) {
        // Merges into the kept launch bundle. The new bundle's keys overwrite, and other keys from
        // an earlier launch stay until PlayerLauncher.reset.
        com.zallevan.client.launch.PlayerLauncher.getInstance().getLaunchBundle().putAll(bundle);
    }

    /** Prepares a start from the launcher. */
    public static void prepareLauncherStart(Bundle bundle) {
        // Only marks the given bundle with launcher true; nothing is stored here.
        bundle.putBoolean("launcher", true);
    }

    public static String getUserInfo() {
        // Reads the session keys StreamPlayer.connect copied from the launch. A key whose value is
        // null is left out, since JSONObject.put with null removes the name, and any exception
        // gives "".
        Bundle session = com.zallevan.client.request.RequestHolder.getInstance().session;
        try {
            return new JSONObject().put("userId", session.getString("userId"))
                    .put("userPhoneId", session.getString("userPhoneId")).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Prepares a start: the bundle becomes the current launch's. */
    public static void prepareStart(Bundle bundle, CloudAppBizType type) {
        // Clearing terminated makes isTerminated read false until the new stream sends
        // onTerminated.
        bizType = type;
        terminated = false;
        com.zallevan.client.launch.PlayerLauncher.getInstance().getLaunchBundle().putAll(bundle);
    }

    /** The requested screen orientation for a configuration orientation. */
    public static int toRequestedOrientation(int orientation) {
        // Every orientation other than landscape maps to portrait, including
        // ORIENTATION_UNDEFINED.
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static boolean isTerminated() {
        return terminated;
    }
}
