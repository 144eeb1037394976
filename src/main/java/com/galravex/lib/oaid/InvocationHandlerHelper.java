/*
 * Answers calls made on a dynamic proxy that stands in for the MSA identifier listener. Object
 * methods get identity-based answers. Any other call takes its last argument as the supplier and
 * writes the support flag and OAID into OAIDConstants' static fields. It then records which
 * OaidVar produced the proxy and hands the current OAID to the callback.
 */
package com.galravex.lib.oaid;

import android.content.Context;
import android.util.Log;

import com.galravex.lib.constant.SDKConstant;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Implements the MSA SDK's identifier listener: its OnSupport/onSupport call carries an
 * IdSupplier, whose isSupported() and getOAID() are read by reflection.
 */
public class InvocationHandlerHelper implements InvocationHandler {
    private static final String TAG = "InvocationHandlerHelper";
    private final Context context;
    /**
     * The SDK generation this proxy was built for; it is stored as OAID_VERSION and shown by
     * toString, and a null value is stored as "null".
     */
    private final OaidVar oaidVar;
    private final OaidHelper.OAIDGotCallback callback;

    public InvocationHandlerHelper(Context context, OaidVar oaidVar, OaidHelper.OAIDGotCallback callback) {
        this.context = context;
        this.oaidVar = oaidVar;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Object methods are answered here, so the proxy can be compared, hashed and logged
        // without reaching the supplier code below.
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return TAG + "(" + oaidVar + ")";
        }
        // The supplier is the last argument, whatever the listener method's arity. With no
        // arguments, OAIDConstants is left as it was, and the callback gets whatever OAID was
        // already there, possibly null.
        Object supplier = args == null || args.length == 0 ? null : args[args.length - 1];
        if (supplier != null) {
            Class<?> type = supplier.getClass();
            OAIDConstants.isSupportOaid = (boolean) type.getMethod("isSupported").invoke(supplier);
            if (OAIDConstants.isSupportOaid) {
                OAIDConstants.OAID = (String) type.getMethod("getOAID").invoke(supplier);
            } else {
                // An unsupported device leaves the OAID field unchanged and only records the error
                // text in SDKConstant.
                SDKConstant.INSTANCE.setOAID_ERROR("code:1008612,msg:不支持的设备");
            }
        }
        OAIDConstants.OAID_VERSION = String.valueOf(oaidVar);
        Log.i(TAG, "msa,OAID:" + OAIDConstants.OAID);
        // The callback runs on every non-Object listener call, whether a new OAID was read or not.
        if (callback != null) {
            callback.receiveOAID(OAIDConstants.OAID);
        }
        return null;
    }
}
