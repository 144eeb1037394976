/*
 * Forwards the host activity's lifecycle, activity-result, configuration, new-intent and
 * permission callbacks to BzSDK. finish, onCreate, onDestroy and the four startActivity overloads
 * have empty bodies, so calls that reach them through this object do nothing.
 */
package com.privevia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.bzsuper.sdk.BzSDK;
import com.shjuhe.sdk.plugin.IPluginActivity;

public class PriveViaPluginActivity extends IPluginActivity {
    public PriveViaPluginActivity(Activity mainActivity) {
        // The wrapped main activity is passed to the IPluginActivity superclass.
        super(mainActivity);
    }

    public void finish() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BzSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        BzSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onCreate() {
    }

    public void onDestroy() {

    }

    public void onNewIntent(Intent intent) {
        BzSDK.getInstance().onNewIntent(intent);
    }

    public void onPause() {
        BzSDK.getInstance().onPause();
    }

    public void onRestart() {
        BzSDK.getInstance().onRestart();
    }

    public void onResume() {
        BzSDK.getInstance().onResume();
    }

    public void onStart() {
        BzSDK.getInstance().onStart();
    }

    public void onStop() {
        BzSDK.getInstance().onStop();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The superclass sees the permission result first, and then BzSDK receives the same
        // request code, permissions and grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BzSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void startActivity(Intent intent) {

    }

    public void startActivity(Intent intent, Bundle options) {

    }

    public void startActivityForResult(Intent intent, int requestCode) {

    }

    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

    }
}
