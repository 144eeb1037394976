/*
 * Fallback queue listener that toasts each update through ContextHolder's context and logs when
 * queuing ends.
 */
package com.zallevan.client.api;

import android.widget.Toast;

/**
 * The queue UI used when the host sets none: a toast with the queue position.
 */
public class CloudAppDefaultQueueUiListener implements CloudAppQueueListener {

    @Override
    public void onQueueUpdate(int position, int waitSeconds) {
        // Each update shows a new short toast; position 3 with 40 seconds reads "Queue 3, about 40
        // s".
        Toast.makeText(com.cylara.utils.ContextHolder.getContext(), "Queue " + position + ", about " + waitSeconds + " s",
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onQueueFinish() {
        com.cylara.utils.Log.info("Queue", "finished");
    }
}
