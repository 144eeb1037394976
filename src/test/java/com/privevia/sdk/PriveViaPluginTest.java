/*
 * Robolectric tests drive PriveViaPlugin through init, login, role upload, payment, logout, exit
 * and destroy, and check what it passes to the channel SDK and back to the host. Each check reads
 * recording lists on shared singletons. host collects callbacks given to ChannelSdkManager, sdk
 * collects calls made on BzSDK, and BzUser keeps submitted role data, supported features and an
 * exit flag. These singletons outlive a single test, so setUp empties them and resets the channel
 * conf before building a fresh activity and plugin. Most tests call initActivity first, because a
 * login without it is answered with failure.
 */
package com.privevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.plugin.BzPay;
import com.bzsuper.sdk.plugin.BzUser;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriveViaPluginTest {
    /**
     * These final fields hold the singletons' own list objects, captured once per test instance.
     * setUp clears those same lists, so each test starts from empty histories.
     */
    private final List<String> host = ChannelSdkManager.getInstance().results;
    private final List<String> sdk = BzSDK.getInstance().calls;
    private final BzUser user = BzUser.getInstance();
    private Activity activity;
    private PriveViaPlugin plugin;

    @Before
    public void setUp() throws Exception {
        host.clear();
        sdk.clear();
        ChannelListenerContainer.getInstance().results.clear();
        user.submitted.clear();
        user.supported.clear();
        user.exited = false;
        // appid and appkey reach BzSDK as "init(1001, k1)", and channel_sdk_version is echoed in
        // the login and pay extras. With an empty conf those extras fall back to "1.0.0".
        Configurationer.setChannelConf(new JSONObject().put("appid", "1001").put("appkey", "k1")
                .put("channel_sdk_version", "2.1.0"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new PriveViaPlugin();
    }

    /**
     * The role map has fixed level 12, vip 3, balance 50, role r1 and server 7, and only type
     * varies. The last uploaded role supplies roleLevel, vip and coinNum to a later pay.
     */
    private Map<String, Object> role(String type) {
        Map<String, Object> role = new HashMap<>();
        role.put("type", type);
        role.put("level", "12");
        role.put("vip", "3");
        role.put("balancenum", "50");
        role.put("role_id", "r1");
        role.put("server_id", "7");
        return role;
    }

    /**
     * Order fields map one to one into PayParams. amount 600 becomes price, product_name also
     * fills productDesc, and the nested data object carries orderID and extension.
     */
    private JSONObject order() throws Exception {
        return new JSONObject().put("amount", "600").put("product_id", "p1").put("product_name", "gems")
                .put("role_id", "r1").put("role_name", "Hero").put("server_id", "7").put("server_name", "S7")
                .put("data", new JSONObject().put("orderID", "o1").put("extension", "x"));
    }

    @Test
    public void initAndLoginStoreTheSdkAccount() throws Exception {
        plugin.initActivity(activity);
        // The list order checks that initActivity calls init with the conf values before it
        // forwards onCreate.
        assertEquals(Arrays.asList("init(1001, k1)", "onCreate"), sdk);

        plugin.login(activity);
        // A successful login reaches the host as code 1. The plugin then stores a non-empty uid
        // and token in its login data.
        assertEquals(Arrays.asList("onChannelLogined(1, login success)"), host);
        JSONObject data = plugin.getLoginData();
        assertFalse(data.getString("uid").isEmpty());
        assertFalse(data.getString("token").isEmpty());
        // The login and pay extras both take the version from the channel conf that setUp wrote.
        assertEquals("2.1.0", plugin.getLoginExt().get("channel_sdk_version"));
        assertEquals("2.1.0", plugin.getPayExt().get("channel_sdk_version"));
    }

    @Test
    public void loginBeforeInitIsRefusedAndVersionDefaults() {
        Configurationer.setChannelConf(new JSONObject());
        plugin.login(activity);
        assertEquals(Arrays.asList("onChannelLogined(2, login failed)"), host);
        // A refused login is reported to the host as code 2 and leaves the login data as an empty
        // JSON object, not null.
        assertEquals(0, plugin.getLoginData().length());
        assertEquals("1.0.0", plugin.getLoginExt().get("channel_sdk_version"));
    }

    @Test
    public void payOrdersWithTheLastRoleAndAnswersUnpaid() throws Exception {
        plugin.initActivity(activity);
        plugin.uploadRole(role("start"));
        plugin.pay(order());
        // buyNum is 1. coinNum 50, roleLevel 12 and vip 3 come from the role uploaded just before,
        // and the rest comes from the order.
        assertEquals("PayParams{buyNum=1, coinNum=50, price=600, roleLevel=12, productId=p1, productName=gems,"
                + " productDesc=gems, roleId=r1, roleName=Hero, serverId=7, serverName=S7, vip=3, orderID=o1,"
                + " extension=x}", BzPay.getInstance().getLastParams().toString());
        // When no result is set on BzPay first, the host is told code 2, pay failed.
        assertEquals(Arrays.asList("onChannelPay(2, pay failed)"), host);
    }

    @Test
    public void payResultCodesReachTheHostMapped() throws Exception {
        plugin.initActivity(activity);
        // Each pay takes the next result set on BzPay. SDK codes 10, 11, 33 and 34 reach the host
        // as 1 success, 2 failed, 3 cancel and 5 unknown, one callback per pay, in call order.
        for (int code : new int[] {10, 11, 33, 34}) {
            BzPay.getInstance().setNextResult(code);
            plugin.pay(order());
        }
        assertEquals(Arrays.asList("onChannelPay(1, pay success)", "onChannelPay(2, pay failed)",
                "onChannelPay(3, pay cancel)", "onChannelPay(5, pay unknown)"), host);
    }

    @Test
    public void uploadRoleSubmitsEachKnownTypeWithItsDataType() {
        plugin.initActivity(activity);
        // These five types, in this order, are submitted with data types 1 to 5, so the entry at
        // index i carries i + 1.
        for (String type : new String[] {"select_server", "create", "start", "upgrade", "quit"}) {
            plugin.uploadRole(role(type));
        }
        assertEquals(5, user.submitted.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(i + 1, user.submitted.get(i).getDataType());
        }
        // balancenum is sent as moneyNum and server_id as serverID.
        assertTrue(user.submitted.get(0).toString().contains("moneyNum=50, serverID=7"));
    }

    @Test
    public void unknownRoleTypeIsNotSubmittedButKeepsTheLevel() throws Exception {
        plugin.initActivity(activity);
        // login is not one of the five submitted types, so nothing is submitted. Its level still
        // replaces the stored pay level, which getPayData then reads as "30".
        Map<String, Object> role = role("login");
        role.put("level", "30");
        plugin.uploadRole(role);
        assertTrue(user.submitted.isEmpty());
        assertEquals("30", plugin.getPayData().getString("level"));
    }

    @Test
    public void logoutSwitchExitAndDestroy() {
        plugin.initActivity(activity);
        List<String> account = ChannelListenerContainer.getInstance().results;
        plugin.logout();
        plugin.accountSwitch(activity);
        // Logout and account switch are reported through ChannelListenerContainer, not the host
        // list, as codes 7 and 10.
        assertEquals(Arrays.asList("onResult(7, null)", "onResult(10, logout switch)"), account);

        boolean[] confirmed = new boolean[1];
        // While BzUser does not list exit as supported, onExit runs the host's confirm callback
        // itself and never calls the SDK exit.
        plugin.onExit(() -> confirmed[0] = true);
        assertTrue(confirmed[0]);
        assertFalse(user.exited);

        confirmed[0] = false;
        // Once exit is supported, the SDK exit runs and the callback is not called. Exactly one of
        // the two exit paths runs.
        user.supported.add("exit");
        plugin.onExit(() -> confirmed[0] = true);
        assertTrue(user.exited);
        assertFalse(confirmed[0]);

        // The list is cleared so only the destroy calls remain: onBackPressed is forwarded before
        // onDestroy.
        sdk.clear();
        plugin.onDestory(activity);
        assertEquals(Arrays.asList("onBackPressed", "onDestroy"), sdk);
    }

    @Test
    public void pluginActivityForwardsTheHostActivityToTheSdk() {
        // The wrapper forwards each lifecycle call on the host activity to the SDK with its
        // arguments. RESULT_OK shows as -1, an intent as its action, landscape as 2 and
        // PERMISSION_GRANTED as 0, under the SDK's name onRequestPermissionResult.
        PriveViaPluginActivity pluginActivity = new PriveViaPluginActivity(activity);
        Configuration configuration = new Configuration();
        configuration.orientation = Configuration.ORIENTATION_LANDSCAPE;
        pluginActivity.onActivityResult(3, Activity.RESULT_OK, new Intent("pick"));
        pluginActivity.onConfigurationChanged(configuration);
        pluginActivity.onNewIntent(new Intent("open"));
        pluginActivity.onPause();
        pluginActivity.onRestart();
        pluginActivity.onResume();
        pluginActivity.onStart();
        pluginActivity.onStop();
        pluginActivity.onRequestPermissionsResult(4, new String[] {"android.permission.CAMERA"},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("onActivityResult(3, -1, pick)", "onConfigurationChanged(2)", "onNewIntent(open)",
                "onPause", "onRestart", "onResume", "onStart", "onStop",
                "onRequestPermissionResult(4, [android.permission.CAMERA], [0])"), sdk);
    }
}
