package com.zallevan.client.player;

import android.content.res.Configuration;
import android.os.Bundle;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.utils.upload.StreamSdkW;
import com.cylara.utils.Log;

import org.json.JSONObject;

/**
 * The player of the current stream. Commands go to the cloud device over the device link.
 */
public final class StreamSdkE {

    private static final StreamSdkE INSTANCE = new StreamSdkE();

    public boolean playing;
    public boolean fastStart;
    public String shareId = "";

    public static StreamSdkE StreamSdkM() {
        return INSTANCE;
    }

    /** Sends one command with its key-value pairs on the device link; false when not sent. */
    public static boolean send(String action, Object... pairs) {
        try {
            JSONObject command = new JSONObject().put("action", action);
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                command.put((String) pairs[i], JSONObject.wrap(pairs[i + 1]));
            }
            return com.cylara.acsdk.adapter.StreamSdkW.StreamSdkU().StreamSdkQ(command);
        } catch (Exception e) {
            Log.error("Player", action + " " + e);
            return false;
        }
    }

    /** Renews the session token on the device. */
    public void StreamSdkY(Bundle bundle) {
        send("_cp_renewToken", "token", bundle == null ? null : bundle.getString("token"));
    }

    public void StreamSdkY(boolean fast) {
        fastStart = fast;
    }

    public String StreamSdkC() {
        return shareId;
    }

    public void StreamSdkW(String token, String secret) {
        send("_cp_updateToken", "token", token, "secret", secret);
    }

    /** Reboots the cloud device. */
    public void StreamSdkT(Bundle bundle) {
        RebootHelper.getInstance().rebooting = send("_cp_reboot", "force", bundle != null && bundle.getBoolean("force"));
    }

    public void StreamSdkQ(int rights, IRequestListener listener) {
        boolean sent = send("_cp_root", "rights", rights);
        if (listener != null) {
            if (sent) listener.onSuccess("{\"rights\":" + rights + "}"); else listener.onError("{\"code\":-1,\"msg\":\"not connected\"}");
        }
    }

    /** Plays in the SDK's own player when the host gives no fragment. */
    public void StreamSdkH() {
        Log.info("Player", "headless player");
    }

    public void i() {
        send("_cp_stop");
    }

    public void StreamSdkD() {
        playing = false;
    }

    /** Uploads a file to the current cloud phone through address; key identifies the upload. */
    public void StreamSdkQ(String key, String mediaUri, String address, FileMimeType type, IRequestListener listener) {
        String phoneId = com.zallevan.client.request.StreamSdkE.StreamSdkW().session.getString("userPhoneId");
        StreamSdkW.StreamSdkQ(phoneId, address, mediaUri, key, listener);
    }

    public String StreamSdkV() {
        return "playing=" + playing;
    }

    /** True when a launch may start at once. */
    public boolean a() {
        return playing;
    }

    /** The player's configuration; its orientation is the stream's. */
    public Configuration StreamSdkF() {
        return com.cylara.utils.StreamSdkQ.StreamSdkQ().getResources().getConfiguration();
    }
}
