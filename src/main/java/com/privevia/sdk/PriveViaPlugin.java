/*
 * Implements PluginProtocol on top of BzSDK, handling login, payment, role reporting and exit, and
 * reports results to ChannelSdkManager and ChannelListenerContainer. initActivity must be called
 * first: it stores the activity that later calls post their work to, registers the listener and
 * starts the SDK. The listener's onResult sets is_init and turns payment and login-failure codes
 * into channel callbacks, and onAuthResult stores uid and token for getLoginData. uploadRole
 * caches level, vip and balance as strings, and pay later parses them to fill the order
 * parameters.
 */
package com.privevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.IBzSDKListener;
import com.bzsuper.sdk.InitResult;
import com.bzsuper.sdk.PayParams;
import com.bzsuper.sdk.PayResult;
import com.bzsuper.sdk.UserExtraData;
import com.bzsuper.sdk.plugin.BzPay;
import com.bzsuper.sdk.plugin.BzUser;
import com.bzsuper.sdk.verify.UToken;
import com.shjuhe.sdk.callback.ExitListener;
import com.shjuhe.sdk.config.Configurationer;
import com.shjuhe.sdk.manager.ChannelSdkManager;
import com.shjuhe.sdk.plugin.PluginProtocol;
import com.shjuhe.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PriveViaPlugin implements PluginProtocol {

    private boolean is_init;
    private Activity activity;

    private String token;
    private String uid;

    /**
     * Starting at "0" lets Integer.parseInt in pay succeed even before uploadRole has stored real
     * values.
     */
    private String balance = "0";
    private String vip = "0";
    private String level = "0";

    private static JSONObject json;

    /**
     * If reading "channel_sdk_version" throws JSONException, the default "1.0.0" is returned.
     */
    private String getSdkVersion() {
        String version = "1.0.0";
        try {
            version = Configurationer.getChannelConf().getValue("channel_sdk_version").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * String.valueOf turns a missing or null entry into "null", so it yields def, and so does an
     * empty string or any exception from get; for example, a map without "vip" gives "0" when def
     * is "0".
     */
    private String safelyGet(Map role, String key, String def) {
        String ret;
        try {
            ret = String.valueOf(role.get(key));
            if (ret.equals("") || ret.equals("null")) {
                ret = def;
            }
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    @Override
    public void accountSwitch(Context context) {
        // Reports result code 10 to the channel listener; the BzSDK is not called here.
        ChannelListenerContainer.getInstance().onResult(10, "logout switch", null);
    }

    @Override
    public boolean isLogined() {
        return true;
    }

    @Override
    public void login(Context context) {
        // is_init becomes true only once the SDK listener receives code 1, so a login attempted
        // before then is reported immediately as failure code 2.
        if (!is_init) {
            ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
            return;
        }

        login(context, 0);
    }

    @Override
    public void login(Context context, int type) {
        // activity is set by initActivity, so calling this before it throws NullPointerException.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BzUser.getInstance().login();
            }
        });
    }

    @Override
    public void logout() {
        BzUser.getInstance().logout();
    }

    @Override
    public JSONObject getLoginData() {
        // uid and token stay null until onAuthResult runs, and org.json's put with a null value
        // removes the key, so the object is empty before authentication.
        JSONObject jo = new JSONObject();
        try {
            jo.put("uid", uid);
            jo.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public HashMap<String, Object> getLoginExt() {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("channel_sdk_version", getSdkVersion());
        return map;
    }

    @Override
    public HashMap<String, Object> getLoginResult() {
        return null;
    }

    @Override
    public JSONObject getPayData() {
        JSONObject jo = new JSONObject();
        try {
            // Holds the level string cached by the last uploadRole call, "0" if none.
            jo.put("level", level);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public HashMap<String, Object> getPayExt() {
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("channel_sdk_version", getSdkVersion());
        return map;
    }

    @Override
    public HashMap<String, Object> geyPayResult() {
        return null;
    }

    @Override
    public void initActivity(Context context) {
        activity = (Activity) context;
        BzSDK.getInstance().setSDKListener(new IBzSDKListener() {
            @Override
            public void onResult(int code, String message) {
                // Codes are handled on the UI thread: 1 and 2 set or clear is_init; 10, 11, 33 and
                // 34 become pay results 1, 2, 3 and 5; 5 becomes login failure 2; any other code
                // is ignored.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (code) {
                            case 1:
                                is_init = true;
                                break;
                            case 2:
                                is_init = false;
                                break;
                            case 10:
                                ChannelSdkManager.getInstance().onChannelPay(1, "pay success", null);
                                break;
                            case 11:
                                ChannelSdkManager.getInstance().onChannelPay(2, "pay failed", null);
                                break;
                            case 33:
                                ChannelSdkManager.getInstance().onChannelPay(3, "pay cancel", null);
                                break;
                            case 34:
                                ChannelSdkManager.getInstance().onChannelPay(5, "pay unknown", null);
                                break;
                            case 5:
                                ChannelSdkManager.getInstance().onChannelLogined(2, "login failed", null);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onInitResult(InitResult initResult) {

            }

            @Override
            public void onAuthResult(UToken token) {
                // Unlike onResult, this runs on the calling thread without posting to the UI
                // thread, and it reports login success code 1 after storing the user ID and token.
                uid = token.getUserID();
                PriveViaPlugin.this.token = token.getToken();
                Log.e("sdkiiiii", "uid = " + token.getUserID());
                ChannelSdkManager.getInstance().onChannelLogined(1, "login success", null);
            }

            @Override
            public void onSwitchAccount() {

            }

            @Override
            public void onSwitchAccount(String s) {

            }

            @Override
            public void onPayResult(PayResult payResult) {

            }

            @Override
            public void onLoginResult(String s) {

            }

            @Override
            public void onLogout() {
                // A logout from the SDK is reported as result code 7 with no message.
                ChannelListenerContainer.getInstance().onResult(7, null, null);
            }
        });

        // The app ID from the channel config must be an integer string; otherwise Integer.parseInt
        // throws NumberFormatException. init is called before onCreate.
        BzSDK.getInstance().init(activity, Integer.parseInt(Configurationer.getChannelConf().getAppid()), Configurationer.getChannelConf().getAppkey());
        BzSDK.getInstance().onCreate();
    }

    @Override
    public void initApplication(Context context) {

    }

    @Override
    public void onExit(ExitListener listener) {
        // When the SDK supports "exit" it shows its own exit flow and the listener is not called
        // here; otherwise the listener is confirmed at once.
        if (BzUser.getInstance().isSupport("exit")) {
            BzSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    BzUser.getInstance().exit();
                }
            });
            return;
        }
        listener.onConfirm();
    }

    @Override
    public void onDestory(Context context) {
        BzSDK.getInstance().onBackPressed();
        BzSDK.getInstance().onDestroy();
    }

    @Override
    public void ownLogined(JSONObject object) {

    }

    @Override
    public void passPayInfo(Map map) {

    }

    @Override
    public void pay(final JSONObject info) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Missing keys in info or in its nested "data" object throw JSONException,
                    // which is reported as pay failure code 2. amount, balance and level must be
                    // integer strings for the parseInt calls to succeed.
                    String amount = info.getString("amount");
                    JSONObject data = info.getJSONObject("data");

                    PayParams params = new PayParams();
                    params.setBuyNum(1);
                    // Coin count and role level come from the values cached by uploadRole, not
                    // from info.
                    params.setCoinNum(Integer.parseInt(balance));
                    params.setPrice(Integer.parseInt(amount));
                    params.setProductId(info.getString("product_id"));
                    params.setProductName(info.getString("product_name"));
                    params.setProductDesc(info.getString("product_name"));
                    params.setRoleId(info.getString("role_id"));
                    params.setRoleLevel(Integer.parseInt(level));
                    params.setRoleName(info.getString("role_name"));
                    params.setServerId(info.getString("server_id"));
                    params.setServerName(info.getString("server_name"));
                    params.setVip(vip);
                    // The order ID and extension come from the nested "data" object rather than
                    // from info itself.
                    params.setOrderID(data.getString("orderID"));
                    params.setExtension(data.getString("extension"));

                    BzPay.getInstance().pay(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ChannelSdkManager.getInstance().onChannelPay(2, "pay failed", null);
                }
            }
        });
    }

    @Override
    public void splashAction(Context context) {

    }

    @Override
    public void uploadRole(final Map info) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserExtraData userExtraData = new UserExtraData();

                // These caches are updated before the type is checked, so even a role report that
                // is not submitted changes what pay will send.
                level = safelyGet(info, "level", "0");
                vip = safelyGet(info, "vip", "0");
                balance = safelyGet(info, "balancenum", "0");
                String t = safelyGet(info, "type", "unknow");
                // Data types map as select_server 1, create 2, start 3, upgrade 4 and quit 5; any
                // other type, including the "unknow" default, returns without submitting.
                if (t.equals("create")) {
                    userExtraData.setDataType(2);
                } else if (t.equals("upgrade")) {
                    userExtraData.setDataType(4);
                } else if (t.equals("start")) {
                    userExtraData.setDataType(3);
                } else if (t.equals("quit")) {
                    userExtraData.setDataType(5);
                } else if (t.equals("select_server")) {
                    userExtraData.setDataType(1);
                } else {
                    return;
                }

                // The cached balance must be an integer string, which holds for the "0" default.
                userExtraData.setMoneyNum(Integer.parseInt(balance));
                // create_time defaults to the current time in seconds, like the level-up time below.
                userExtraData.setRoleCreateTime(Long.parseLong(safelyGet(info, "create_time", System.currentTimeMillis() / 1000 + "")));
                userExtraData.setRoleID(safelyGet(info, "role_id", "0"));
                userExtraData.setRoleName(safelyGet(info, "role_name", "0"));
                userExtraData.setRoleLevel(level);
                // The level-up time is always the current time in seconds, whatever the report
                // type.
                userExtraData.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
                // server_id must be an integer string; a missing value falls back to "0".
                userExtraData.setServerID(Integer.parseInt(safelyGet(info, "server_id", "0")));
                userExtraData.setServerName(safelyGet(info, "server_name", "0"));

                BzUser.getInstance().submitExtraData(userExtraData);
            }
        });
    }
}
