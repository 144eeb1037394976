/*
 * Keeps the current launch's bundle and start time, and passes launch work on. launch merges its
 * bundle into the kept one and has StreamPlayer connect to the named device. sendGameConfig and
 * downloadBackupFiles each turn a bundle into one JSON command on the DeviceLink. Because launch
 * and the prepare calls only merge, keys of an earlier launch stay until reset.
 */
package com.zallevan.client.launch;

import android.os.Bundle;

import com.cylara.acsdk.adapter.DeviceLink;
import com.cylara.utils.Log;

import org.json.JSONObject;

/**
 * The player launcher: keeps the bundle of the current launch and hands launch-time requests
 * to the cloud device.
 */
public final class PlayerLauncher {

    private static final PlayerLauncher INSTANCE = new PlayerLauncher();

    /**
     * reset replaces this bundle rather than clearing it, so a bundle handed out earlier keeps its
     * old keys.
     */
    private Bundle launchBundle = new Bundle();
    /** When the current start began, in ms. */
    public long startTime;

    public static PlayerLauncher getInstance() {
        return INSTANCE;
    }

    /** The current launch's bundle, empty before any launch. */
    public Bundle getLaunchBundle() {
        return launchBundle;
    }

    /** Forgets the previous launch. */
    public void reset() {
        launchBundle = new Bundle();
        // With startTime at 0, LaunchCost reports a cost of 0 until a new start time is set.
        startTime = 0;
    }

    /** Launches by the bundle's "method" (direct, join or share) on the device it names (ip, port, token, userPhoneId). */
    public void launch(Bundle bundle) {
        launchBundle.putAll(bundle);
        Log.info("PlayerLauncher", "launch " + bundle.getString("method"));
        com.zallevan.client.player.StreamPlayer.getInstance().connect(bundle);
    }

    /** Sends a game's config to the cloud app. */
    public void sendGameConfig(Bundle bundle) {
        send("_cp_gameConfig", bundle);
    }

    /** Asks the cloud device to download the backup files. */
    public void downloadBackupFiles(Bundle bundle) {
        send("_cp_downloadBackupFiles", bundle);
    }

    /**
     * Every bundle key becomes a top-level field beside "action", with JSONObject.wrap converting
     * nested values such as arrays and collections. Errors are only logged, and the caller is not
     * told whether anything was sent.
     */
    private static void send(String action, Bundle bundle) {
        try {
            JSONObject command = new JSONObject().put("action", action);
            for (String key : bundle.keySet()) {
                command.put(key, JSONObject.wrap(bundle.get(key)));
            }
            DeviceLink.getInstance().send(command);
        } catch (Exception e) {
            Log.error("PlayerLauncher", e.toString());
        }
    }
}
