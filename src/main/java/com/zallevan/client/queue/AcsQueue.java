/*
 * Asks the platform for a cloud device through HttpApiDispatch.reqQueueStart, and asks again every
 * RETRY_MS while the answer holds no token. Each answer's data fields are copied into a copy of
 * the start bundle. The queue listener hears the position on the main thread, and then the finish
 * once a token arrives. After that, StreamPlayer connects with the filled bundle. The round
 * counter ties every ask to the start that made it, so a cancel or a new start makes all older
 * answers, retries and errors fall silent.
 */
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
 * listener each place it is given and asks again while it has none, then starts the player on
 * the device it was given.
 */
public final class AcsQueue {

    /**
     * The single queue; start and cancel share its round counter and its listener.
     */
    private static final AcsQueue INSTANCE = new AcsQueue();

    /** How long a user in line waits before asking for a device again. */
    private static final long RETRY_MS = 1000;

    private CloudAppQueueListener listener;
    /** Counts the starts and cancels; an answer to an ask of an earlier round is dropped. */
    private volatile int round;
    public Bundle startBundle;

    public static AcsQueue getInstance() {
        return INSTANCE;
    }

    public void setQueueListener(CloudAppQueueListener queueListener) {
        listener = queueListener;
    }

    public CloudAppQueueListener getQueueListener() {
        return listener;
    }

    /** Starts queueing for a device for the fragment. */
    public void start(PlayerFragment fragment, Bundle bundle) {
        startBundle = bundle;
        Log.info("AcsQueue", "start " + bundle.getString("traceCode"));
        // The pre-increment makes this start's number the current round; e.g. round 3 becomes 4,
        // and from then on only asks tagged 4 act on their answers.
        ask(bundle, ++round);
    }

    /** Ends the waiting for a device: answers to the asks before are dropped. */
    public void cancel() {
        // No request is aborted: the pending ask still completes, but its mine no longer equals
        // round, so its answer does nothing and schedules no retry.
        round++;
    }

    private void ask(Bundle bundle, int mine) {
        HttpApiDispatch.reqQueueStart(bundle, new IRequestListener() {
            @Override
            public void onSuccess(String result) {
                // An answer to an older round is dropped before anything is read, so a canceled
                // queue neither reports nor retries.
                if (mine != round) {
                    return;
                }
                // A copy, so the data fields go into the connect bundle and not into the start
                // bundle that each retry sends again.
                Bundle device = new Bundle(bundle);
                boolean given;
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        device.putString(key, data.getString(key));
                    }
                    // A token in data means a device was given; without one the user is still in
                    // line.
                    given = data.has("token");
                    // Read once into a local, so the posted task uses the listener set now even if
                    // setQueueListener changes it before the task runs.
                    CloudAppQueueListener queueListener = listener;
                    if (queueListener != null) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (data.has("position")) queueListener.onQueueUpdate(data.optInt("position"), data.optInt("waitSeconds"));
                            if (given) queueListener.onQueueFinish();
                        });
                    }
                } catch (Exception e) {
                    // A body that is not JSON or has no data object is reported like a request
                    // error, with code -1, and no retry is scheduled for this round.
                    onError(HttpApiDispatch.error(-1, "bad queue answer " + e));
                    return;
                }
                if (!given) {
                    // The retry keeps this round's number; if a cancel or a new start runs during
                    // the delay, the check inside skips the ask.
                    com.zallevan.client.launch.LaunchScheduler.getInstance().postDelayed(() -> {
                        if (mine == round) ask(bundle, mine);
                    }, RETRY_MS);
                    return;
                }
                // The device bundle holds the start keys plus every data field of the answer, with
                // data values overwriting start keys of the same name.
                com.zallevan.client.player.StreamPlayer.getInstance().connect(device);
            }

            @Override
            public void onError(String error) {
                // Errors of an older round are ignored, so only the current start reaches the
                // player callback's onFailure.
                if (mine == round) {
                    CloudAppClientInternal.getPlayerCallback().onPlayerEvent("onFailure", error);
                }
            }
        });
    }
}
