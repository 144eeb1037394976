// Stand-in for the shjuhe host aggregator's base class of a plug-in's activity hooks.
package com.shjuhe.sdk.plugin;

import android.app.Activity;

/** The host builds it with its main activity and calls the hooks that the plug-in overrides. */
public class IPluginActivity {
    protected final Activity mainActivity;

    public IPluginActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
