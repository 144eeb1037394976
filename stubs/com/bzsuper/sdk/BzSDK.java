// Stand-in for the BzSDK channel SDK's core: keeps the listener, reports init and records the calls handed to it.
package com.bzsuper.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BzSDK {
    private static final BzSDK INSTANCE = new BzSDK();

    private IBzSDKListener listener;

    /** The calls the SDK got, oldest first, e.g. "init(1001, key)" or "onPause". */
    public final List<String> calls = new ArrayList<>();

    public static BzSDK getInstance() {
        return INSTANCE;
    }

    public IBzSDKListener getSDKListener() {
        return listener;
    }

    public void setSDKListener(IBzSDKListener listener) {
        this.listener = listener;
    }

    /** Reports code 1 (init success) to the listener. */
    public void init(Activity activity, int appId, String appKey) {
        calls.add("init(" + appId + ", " + appKey + ")");
        listener.onResult(1, "init success");
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void onCreate() {
        calls.add("onCreate");
    }

    public void onBackPressed() {
        calls.add("onBackPressed");
    }

    public void onDestroy() {
        calls.add("onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult(" + requestCode + ", " + resultCode + ", " + data.getAction() + ")");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        calls.add("onConfigurationChanged(" + newConfig.orientation + ")");
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent(" + intent.getAction() + ")");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onRestart() {
        calls.add("onRestart");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onStop() {
        calls.add("onStop");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionResult(" + requestCode + ", " + Arrays.toString(permissions) + ", "
                + Arrays.toString(grantResults) + ")");
    }
}
