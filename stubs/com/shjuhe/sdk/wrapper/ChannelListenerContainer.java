// Stand-in for the shjuhe host aggregator's listener wrapper: keeps the account results a plug-in reports.
package com.shjuhe.sdk.wrapper;

import java.util.ArrayList;
import java.util.List;

public class ChannelListenerContainer {
    private static final ChannelListenerContainer INSTANCE = new ChannelListenerContainer();

    /** What the plug-in reported, oldest first, e.g. "onResult(7, null)". */
    public final List<String> results = new ArrayList<>();

    public static ChannelListenerContainer getInstance() {
        return INSTANCE;
    }

    public void onResult(int code, String message, Object data) {
        results.add("onResult(" + code + ", " + message + ")");
    }
}
