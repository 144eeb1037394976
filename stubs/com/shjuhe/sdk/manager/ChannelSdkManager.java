// Stand-in for the shjuhe host aggregator's channel manager: keeps the login and pay results a plug-in reports.
package com.shjuhe.sdk.manager;

import java.util.ArrayList;
import java.util.List;

public class ChannelSdkManager {
    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();

    /** What the plug-in reported, oldest first, e.g. "onChannelLogined(1, login success)". */
    public final List<String> results = new ArrayList<>();

    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    public void onChannelLogined(int code, String message, Object data) {
        results.add("onChannelLogined(" + code + ", " + message + ")");
    }

    public void onChannelPay(int code, String message, Object data) {
        results.add("onChannelPay(" + code + ", " + message + ")");
    }
}
