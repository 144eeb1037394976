package com.zallevan.client.queue;

import android.os.Bundle;

import com.zallevan.client.api.CloudAppQueueListener;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.Log;

/**
 * The queue for a cloud device ("AcsQueue").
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
    }
}
