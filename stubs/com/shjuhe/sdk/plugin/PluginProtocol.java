// Stand-in for the shjuhe host aggregator's plug-in contract: the methods a channel plug-in implements.
package com.shjuhe.sdk.plugin;

import android.content.Context;

import com.shjuhe.sdk.callback.ExitListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public interface PluginProtocol {
    void accountSwitch(Context context);

    boolean isLogined();

    void login(Context context);

    void login(Context context, int type);

    void logout();

    JSONObject getLoginData();

    HashMap<String, Object> getLoginExt();

    HashMap<String, Object> getLoginResult();

    JSONObject getPayData();

    HashMap<String, Object> getPayExt();

    HashMap<String, Object> geyPayResult();

    void initActivity(Context context);

    void initApplication(Context context);

    void onExit(ExitListener listener);

    void onDestory(Context context);

    void ownLogined(JSONObject object);

    void passPayInfo(Map map);

    void pay(JSONObject info);

    void splashAction(Context context);

    void uploadRole(Map info);
}
