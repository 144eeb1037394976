// Stand-in for the shjuhe host aggregator's channel config, which the host app sets and the plug-in reads.
package com.shjuhe.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurationer {
    private static ChannelConf channelConf = new ChannelConf(new JSONObject());

    public static ChannelConf getChannelConf() {
        return channelConf;
    }

    /** The host app's channel settings: appid, appkey and the channel's own keys. */
    public static void setChannelConf(JSONObject values) {
        channelConf = new ChannelConf(values);
    }

    public static class ChannelConf {
        private final JSONObject values;

        ChannelConf(JSONObject values) {
            this.values = values;
        }

        /** Throws JSONException when the key is not set. */
        public Object getValue(String key) throws JSONException {
            return values.get(key);
        }

        public String getAppid() {
            return values.optString("appid");
        }

        public String getAppkey() {
            return values.optString("appkey");
        }
    }
}
