package com.zallevan.client.queue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zallevan.client.api.CloudAppQueueListener;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.player.CloudAppClientInternal;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The queue for a cloud device ("AcsQueue"): asks the platform for a device, tells the queue
 * listener its place, then starts the player on the device it was given.
 */
public final class StreamSdkQ {

    private static final StreamSdkQ INSTANCE = new StreamSdkQ();

    private CloudAppQueueListener listener;
    public Bundle startBundle;

    public static StreamSdkQ StreamSdkO() {
        return INSTANCE;
    }

    public void StreamSdkQ(CloudAppQueueListener queueListener) {
        listener = queueListener;
    }

    public CloudAppQueueListener StreamSdkP() {
        return listener;
    }

    /** Starts queueing for a device for the fragment. */
    public void StreamSdkW(PlayerFragment fragment, Bundle bundle) {
        startBundle = bundle;
        Log.info("AcsQueue", "start " + bundle.getString("traceCode"));
        HttpApiDispatch.reqQueueStart(bundle, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                Bundle device = new Bundle(bundle);
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        device.putString(key, data.getString(key));
                    }
                    CloudAppQueueListener queueListener = listener;
                    if (queueListener != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            queueListener.onQueueUpdate(data.optInt("position"), data.optInt("waitSeconds"));
                            queueListener.onQueueFinish();
                        });
                    }
                } catch (Exception e) {
                    onError(HttpApiDispatch.error(-1, "bad queue answer " + e));
                    return;
                }
                com.zallevan.client.player.StreamSdkE.StreamSdkM().connect(device);
            }

            @Override
            public void onError(String error) {
                CloudAppClientInternal.StreamSdkH().onPlayerEvent("onFailure", error);
            }
        });
    }
}
