// Stand-in for the cloud-game SDK (com.sq.sdk.cloudgame, a closed streaming SDK): no streaming, it
// keeps the configs, shows the loading view and the float menu, and answers with the SDK's messages.
package com.sq.sdk.cloudgame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class CloudSdk {
    private static CloudSdk instance;
    public SdkConfig sdkConfig;
    public StartConfig startConfig;
    public Bundle lastRebootBundle;
    public Bundle lastScreenshotBundle;
    public int finiCount;
    private final List<View> menuViews = new ArrayList<>();

    public static CloudSdk getInstance() {
        if (instance == null) {
            instance = new CloudSdk();
        }
        return instance;
    }

    /** Throws for an activity that is going away, like the SDK that needs a live one. */
    public void init(Activity activity, SdkConfig config) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            throw new IllegalStateException("activity is finishing");
        }
        sdkConfig = config;
        config.sdkInitListener.onInitSuccess();
    }

    /**
     * Shows the loading view until the (absent) stream is up, then the float menu, whose custom
     * views report their clicks to the float UI listener.
     */
    public void start(Activity activity, StartConfig config) {
        if (sdkConfig == null) {
            throw new IllegalStateException("CloudSdk is not initialised");
        }
        startConfig = config;
        ViewGroup content = activity.findViewById(android.R.id.content);
        View loading = config.loadingUIConfig.startLoadingView;
        content.addView(loading);
        new Handler(Looper.getMainLooper()).post(() -> content.removeView(loading));
        FloatUIConfig floatUI = config.floatUIConfig;
        View menuView = LayoutInflater.from(activity).inflate(floatUI.floatMenuLayoutResId, content, false);
        menuViews.add(menuView);
        content.addView(menuView);
        for (int id : floatUI.customizeViewIds) {
            menuView.findViewById(id).setOnClickListener(
                    v -> floatUI.floatUIEventListener.onCustomizeViewClick(id, config.userPhoneId));
        }
    }

    /** Restarts the phone: reports reboot_progress -1, then 1, to the start listener. */
    public void reboot(Bundle bundle) {
        lastRebootBundle = bundle;
        for (int status : new int[]{-1, 1}) {
            startConfig.listener.onMessage(0, "{\"action\":\"onMessage\",\"message\":{\"action\":\"reboot_progress\",\"status\":"
                    + status + "}}");
        }
    }

    public void notifyScreenshot(Bundle bundle, IScreenshotCallback callback) {
        lastScreenshotBundle = bundle;
        callback.onResult(0, bundle.getString("screenshot_callback_url"));
    }

    public void fini() {
        for (View menuView : menuViews) {
            if (menuView.getParent() != null) {
                ((ViewGroup) menuView.getParent()).removeView(menuView);
            }
        }
        menuViews.clear();
        sdkConfig = null;
        startConfig = null;
        finiCount++;
    }
}
