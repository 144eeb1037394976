// Stand-in for the BzSDK channel SDK's billing: answers unpaid (code 11) unless a test's own call sets another code.
package com.bzsuper.sdk.plugin;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.PayParams;

public class BzPay {
    private static final int UNPAID = 11;
    private static final BzPay INSTANCE = new BzPay();

    private int nextResult = UNPAID;
    private PayParams lastParams;

    public static BzPay getInstance() {
        return INSTANCE;
    }

    /** For tests only: the result code of the next pay, e.g. 10 for paid. Later pays answer unpaid again. */
    public void setNextResult(int code) {
        nextResult = code;
    }

    public PayParams getLastParams() {
        return lastParams;
    }

    /** Keeps the order and answers the SDK listener with the result code. */
    public void pay(PayParams params) {
        lastParams = params;
        int code = nextResult;
        nextResult = UNPAID;
        BzSDK.getInstance().getSDKListener().onResult(code, "pay result " + code);
    }
}
