// Stand-in for the BzSDK channel SDK's listener of init, sign-in, pay and logout results.
package com.bzsuper.sdk;

import com.bzsuper.sdk.verify.UToken;

public interface IBzSDKListener {
    void onResult(int code, String message);

    void onInitResult(InitResult result);

    void onAuthResult(UToken token);

    void onSwitchAccount();

    void onSwitchAccount(String data);

    void onPayResult(PayResult result);

    void onLoginResult(String data);

    void onLogout();
}
