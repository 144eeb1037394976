package com.zallevan.client.launch;

import android.os.Bundle;

import com.cylara.acsdk.adapter.StreamSdkW;
import com.cylara.utils.Log;

import org.json.JSONObject;

/**
 * The player launcher: keeps the bundle of the current launch and hands launch-time requests
 * to the cloud device.
 */
public final class StreamSdkQ {

    private static final StreamSdkQ INSTANCE = new StreamSdkQ();

    private Bundle launchBundle = new Bundle();
    /** When the current start began, in ms. */
    public long StreamSdkQ_3;

    public static StreamSdkQ StreamSdkW() {
        return INSTANCE;
    }

    /** The current launch's bundle, empty before any launch. */
    public Bundle StreamSdkE() {
        return launchBundle;
    }

    /** Forgets the previous launch. */
    public void StreamSdkY() {
        launchBundle = new Bundle();
        StreamSdkQ_3 = 0;
    }

    /** Launches by the bundle's "method" (direct, join or share) on the device it names (ip, port, token, userPhoneId). */
    public void StreamSdkW(Bundle bundle) {
        launchBundle.putAll(bundle);
        Log.info("PlayerLauncher", "launch " + bundle.getString("method"));
        com.zallevan.client.player.StreamSdkE.StreamSdkM().connect(bundle);
    }

    /** Sends a game's config to the cloud app. */
    public void StreamSdkE(Bundle bundle) {
        send("_cp_gameConfig", bundle);
    }

    /** Asks the cloud device to download the backup files. */
    public void StreamSdkQ(Bundle bundle) {
        send("_cp_downloadBackupFiles", bundle);
    }

    private static void send(String action, Bundle bundle) {
        try {
            JSONObject command = new JSONObject().put("action", action);
            for (String key : bundle.keySet()) {
                command.put(key, JSONObject.wrap(bundle.get(key)));
            }
            StreamSdkW.StreamSdkU().StreamSdkQ(command);
        } catch (Exception e) {
            Log.error("PlayerLauncher", e.toString());
        }
    }
}
