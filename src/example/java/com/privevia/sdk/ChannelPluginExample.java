/*
 * Loads the channel plug-in by class name and drives it only through PluginProtocol. It runs one
 * session: initActivity, login, a role report, a payment and exit. The channel config (app id, key
 * and SDK version) is set on Configurationer before the plug-in is built. After each step it
 * prints what the channel side recorded, read from BzUser's submitted field, BzPay's last params
 * and ChannelSdkManager's results.
 */
package com.privevia.sdk;

import android.app.Activity;

import com.bzsuper.sdk.plugin.BzPay;
import com.bzsuper.sdk.plugin.BzUser;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The host aggregator's part: loads the channel plug-in, signs in, reports a role, pays and exits. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPluginExample {
    @Test
    public void run() throws Exception {
        Configurationer.setChannelConf(new JSONObject().put("appid", "1001").put("appkey", "example-key")
                .put("channel_sdk_version", "2.1.0"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host refers to the plug-in only by name and the PluginProtocol type. Any failure to
        // find or construct the class is thrown out of run.
        PluginProtocol plugin = (PluginProtocol) Class.forName("com.privevia.sdk.PriveViaPlugin")
                .getDeclaredConstructor().newInstance();

        plugin.initActivity(activity);
        plugin.login(activity);
        System.out.println("login data: " + plugin.getLoginData() + ", ext: " + plugin.getLoginExt());

        // Every role value is a String, numbers included. The map goes to uploadRole as built,
        // with type "create" marking a new role.
        Map<String, Object> role = new HashMap<>();
        role.put("type", "create");
        role.put("role_id", "r1");
        role.put("role_name", "Hero");
        role.put("level", "12");
        role.put("vip", "3");
        role.put("balancenum", "50");
        role.put("server_id", "7");
        role.put("server_name", "S7");
        plugin.uploadRole(role);
        System.out.println("role report: " + BzUser.getInstance().submitted);

        // The amount and the ids are strings, and the order id and extension travel in a nested
        // data object.
        plugin.pay(new JSONObject().put("amount", "600").put("product_id", "p1").put("product_name", "60 gems")
                .put("role_id", "r1").put("role_name", "Hero").put("server_id", "7").put("server_name", "S7")
                .put("data", new JSONObject().put("orderID", "o-1").put("extension", "ext")));
        System.out.println("order: " + BzPay.getInstance().getLastParams());

        // onExit takes a callback, which prints once the exit is confirmed.
        plugin.onExit(() -> System.out.println("exit confirmed"));
        System.out.println("host got: " + ChannelSdkManager.getInstance().results);
    }
}
