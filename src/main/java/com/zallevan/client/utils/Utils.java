/*
 * Gathers client helpers that share static state. A lifecycle callback, registered once, keeps the
 * resumed activity, which getTopActivity returns for dialogs. Static fields keep the frame aspect
 * and the mute setting. The context comes from ContextHolder, so trackTopActivity does nothing
 * until that context is an Application.
 */
package com.zallevan.client.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.zallevan.client.player.PlayerDialog;
import com.cylara.utils.Log;

/**
 * Helpers of the client: the top activity, dialogs, the device id and player settings.
 */
public final class Utils {

    private static Activity topActivity;
    private static boolean tracking;
    public static int frameAspect;
    public static boolean muted;

    /** Starts tracking the resumed activity of the app, once. */
    public static void trackTopActivity() {
        Context context = com.cylara.utils.ContextHolder.getContext();
        // A second call returns at once; a context that is not an Application, null included,
        // registers nothing and leaves tracking false, so a later call can still register.
        if (tracking || !(context instanceof Application)) {
            return;
        }
        tracking = true;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Only a resume sets the top activity, and a pause leaves it, so a paused activity
            // that is not destroyed is still returned.
            public void onActivityResumed(Activity activity) { topActivity = activity; }
            public void onActivityPaused(Activity activity) { }
            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) {
                // Cleared only when the destroyed activity is the current one, so an older
                // activity's destroy does not wipe a newer top.
                if (activity == topActivity) topActivity = null;
            }
        });
    }

    /** True when the bundle has no non-empty value under key. */
    public static boolean isEmpty(Bundle bundle, String key) {
        // A null bundle, a missing key, a non-string value and "" all count as empty.
        return bundle == null || TextUtils.isEmpty(bundle.getString(key));
    }

    public static void setFrameAspect(int aspect) {
        frameAspect = aspect;
    }

    /** Mutes or unmutes the stream on the device. */
    public static void mute(boolean mute) {
        muted = mute;
        // Stores the setting here and sends it to the device as a _cp_mute message with the key
        // mute.
        com.zallevan.client.player.StreamPlayer.send("_cp_mute", "mute", mute);
    }

    /** The device's ANDROID_ID. */
    public static String getDeviceId() {
        return Settings.Secure.getString(com.cylara.utils.ContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The resumed activity of the app, or null. */
    public static Activity getTopActivity() {
        return topActivity;
    }

    /** Shows a dialog with one button on the UI thread; the button's click goes to listener. */
    public static void showDialog(Activity activity, String title, String text, PlayerDialog.ClickListener listener) {
        if (activity == null) {
            Log.error("Utils", "no activity for the dialog " + title);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            // The array lets the button lambda reach the dialog that this same statement creates.
            AlertDialog[] dialog = new AlertDialog[1];
            // Back presses and outside taps do not close it; the OK click passes this dialog to
            // listener.
            dialog[0] = new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (d, which) -> listener.onClick(dialog[0])).create();
            dialog[0].show();
        });
    }
}
