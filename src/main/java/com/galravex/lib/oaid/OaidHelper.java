/*
 * Obtains the device OAID and passes it to a registered OAIDGotCallback. getOaid stops early on
 * emulators; otherwise it loads a native library chosen by SoChecker and probes by reflection for
 * a listener interface and MdidSdkHelper to decide which SDK generation is present. When both are
 * found, it sets up the certificate, wraps the listener in a dynamic proxy backed by
 * InvocationHandlerHelper and calls InitSdk, recording failure codes in SDKConstant. When either
 * is missing, getSelfOaid asks DeviceIDManager directly. Results and the version tag are kept in
 * static OAIDConstants fields.
 */
package com.galravex.lib.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.util.EmulatorUtils;
import com.galravex.lib.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OaidHelper {
    private static final String TAG = "OaidHelper--->";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static OaidHelper oaidInstance;
    /**
     * Asset name is the package name plus ".cert.pem", computed at construction, so
     * SDKContextHolder must already hold the application context.
     */
    private final String mFileName = SDKContextHolder.getApplicationContext().getPackageName() + ".cert.pem";
    /**
     * May be null, in which case results are only stored in OAIDConstants.
     */
    private OAIDGotCallback oaidGotCallback;

    private OaidHelper() {
    }

    public static OaidHelper getInstance() {
        if (oaidInstance == null) {
            oaidInstance = new OaidHelper();
        }
        return oaidInstance;
    }

    /**
     * Rejoins the lines with '\n', so non-empty output always ends in a newline; an IOException is
     * logged and yields an empty string.
     */
    public static String loadPemFromAssetFile(Context context, String fileName) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)))) {
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
        }
        return "";
    }

    /**
     * 获取OAID
     *
     */
    public synchronized void getOaid() {
        // 检测模拟器
        if (EmulatorUtils.isEmulator()) {
            // Emulators record error 10000 and still notify the callback, passing whatever OAID
            // value OAIDConstants already holds.
            SDKConstant.INSTANCE.setOAID_ERROR("code:10000,msg:模拟器不支持");
            if (oaidGotCallback != null) {
                oaidGotCallback.receiveOAID(OAIDConstants.OAID);
            }
            return;
        }

        // 检测并加载so库
        String libName = new SoChecker().checkSo(SDKContextHolder.getApplicationContext());
        // An empty name from SoChecker means no library is loaded here.
        if (!TextUtils.isEmpty(libName)){
            System.loadLibrary(libName);
        }

        // Starts as V22_V25; the checks below lower it to V13_V21 when only the older listener
        // package exists, or raise it to V26_ when MdidSdkHelper has InitCert.
        OaidVar oaidVar = OaidVar.V22_V25;
        Class<?> classListener = null;
        try {
            // The newer listener interface is tried first; if it is absent, the older package is
            // tried.
            classListener = Class
                    .forName("com.bun.miitmdid.interfaces.IIdentifierListener");
        } catch (Exception e) {
            try {
                classListener = Class
                        .forName("com.bun.supplier.IIdentifierListener");
                oaidVar = OaidVar.V13_V21;
            } catch (ClassNotFoundException e1) {
            }
        }
        Class<?> mdidSdkHelperClass = null;
        try {
            mdidSdkHelperClass = Class
                    .forName("com.bun.miitmdid.core.MdidSdkHelper");
        } catch (ClassNotFoundException e) {
        }
        if (mdidSdkHelperClass != null) {
            try {
                // getMethod throws rather than returning null when InitCert is absent, and that
                // exception is caught below, leaving oaidVar as it was.
                Method method = mdidSdkHelperClass.getMethod("InitCert", Context.class, String.class);
                if (method != null) {
                    oaidVar = OaidVar.V26_;
                    // InitCert is static, so the receiver is null; it gets the PEM text, or an
                    // empty string if the asset could not be read.
                    method.invoke(null, SDKContextHolder.getApplicationContext(),
                            loadPemFromAssetFile(SDKContextHolder.getApplicationContext(), mFileName));
                }
            } catch (IllegalAccessException e) {
                Log.e(TAG, "" + e.getMessage() + " oaid读取证书失败");
                SDKConstant.INSTANCE.setOAID_ERROR("code:10002,msg:oaid读取证书失败," + e.getMessage());
            } catch (NoSuchMethodException e) {
            } catch (InvocationTargetException e) {
                SDKConstant.INSTANCE.setOAID_ERROR("code:10003,msg:oaid读取证书失败," + e.getMessage());
                Log.e(TAG, "" + e.getMessage() + " oaid读取证书失败");
            }
        }
        // The reflective path needs both classes; if either lookup failed, the self-lookup path
        // runs instead.
        if (classListener != null && mdidSdkHelperClass != null) {
            try {
                // Only V13_V21 needs JLibrary.InitEntry before InitSdk; V26_ matches no case and
                // goes straight on.
                switch (oaidVar) {
                    case V13_V21:
                        Class<?> classLibrary = Class.forName("com.bun.miitmdid.core.JLibrary");
                        Method methodInit = classLibrary.getMethod("InitEntry", Context.class);
                        methodInit.invoke(null, SDKContextHolder.getApplicationContext());
                        break;
                    case V22_V25:
                        break;
                }
                InvocationHandlerHelper invocationHandler =
                        new InvocationHandlerHelper(SDKContextHolder.getApplicationContext(), oaidVar, getOaidGotCallback());
                // The proxy implements the listener interface so the SDK calls back into
                // InvocationHandlerHelper, which holds the callback registered at this moment.
                Object proxyInstance = Proxy.newProxyInstance(classListener.getClassLoader(),
                        new Class[]{classListener}, invocationHandler);
                int result;
                try {
                    // The three-argument InitSdk is tried first; if that fails, the six-argument
                    // overload is called with all four booleans true.
                    Method method = mdidSdkHelperClass.getMethod("InitSdk", Context.class,
                            boolean.class, classListener);
                    result = (int) method.invoke(null, SDKContextHolder.getApplicationContext(), true,
                            proxyInstance);
                } catch (Exception e) {
                    Method method = mdidSdkHelperClass.getMethod("InitSdk", Context.class,
                            boolean.class, boolean.class, boolean.class,
                            boolean.class, classListener);
                    result = (int) method.invoke(null, SDKContextHolder.getApplicationContext(), true,
                            true, true, true, proxyInstance);
                }
                // The version is recorded before the result is checked, so it is set even when
                // InitSdk returns an error code.
                OAIDConstants.OAID_VERSION = String.valueOf(oaidVar);
                // Each listed failure code is stored with its message in SDKConstant. 1008614 and
                // 1008610 are only logged, and any other code is recorded as unknown.
                switch (result) {
                    case 1008612:
                        SDKConstant.INSTANCE.setOAID_ERROR("code:" + result + ",msg:不支持的设备");
                        Log.e(TAG, "不支持的设备");
                        break;
                    case 1008613:
                        SDKConstant.INSTANCE.setOAID_ERROR("code:" + result + ",msg:加载配置文件出错");
                        Log.e(TAG, "加载配置文件出错");
                        break;
                    case 1008611:
                        SDKConstant.INSTANCE.setOAID_ERROR("code:" + result + ",msg:不支持的设备厂商");
                        Log.e(TAG, "不支持的设备厂商");
                        break;
                    case 1008615:
                        SDKConstant.INSTANCE.setOAID_ERROR("code:" + result + ",msg:sdk调用失败");
                        Log.e(TAG, "sdk调用失败");
                        break;
                    case 1008616:
                        SDKConstant.INSTANCE.setOAID_ERROR("code:" + result + ",msg:证书未初始化或证书无效");
                        Log.e(TAG, "证书未初始化或证书无效");
                        break;
                    case 1008614:
                        Log.i(TAG, "调用成功，获取接口是异步的");
                        break;
                    case 1008610:
                        Log.i(TAG, "oaid 调用成功，获取接口是同步的");
                        break;
                    default:
                        SDKConstant.INSTANCE.setOAID_ERROR("code:" + result + ",msg:unknown code of msa init");
                        Log.e(TAG, "unknown code of msa init:" + result);
                        break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Any throwable on this path, including the JLibrary lookup or the fallback
                // overload, records code 10004, and this method does not notify the callback.
                SDKConstant.INSTANCE.setOAID_ERROR("code:10004,msg:初始化InitSdk代码执行异常");
            }
        } else {
            getSelfOaid();
        }
    }

    public OAIDGotCallback getOaidGotCallback() {
        return oaidGotCallback;
    }

    /**
     * 不经过MSA SDK，自行获取OAID
     */
    public void getSelfOaid() {
        // The support check is cached in OAIDConstants.isSupportOaid before branching.
        OAIDConstants.isSupportOaid = DeviceIDManager.supportedOAID(SDKContextHolder.getApplicationContext());
        if (OAIDConstants.isSupportOaid) {
            DeviceIDManager.getOAID(SDKContextHolder.getApplicationContext(), new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    String strOaid = StringUtil.filter(oaid);
                    // The filtered value must be non-empty and neither "0" nor "0-", yet the
                    // unfiltered oaid is what gets stored.
                    if (!TextUtils.isEmpty(strOaid) && !"0".equals(strOaid) && !"0-".equals(strOaid)) {
                        OAIDConstants.OAID = oaid;
                    } else {
                        SDKConstant.INSTANCE.setOAID_ERROR("code:10005,msg:source oaid值异常," + oaid);
                        OAIDConstants.OAID = "";
                    }
                    // NONE marks a value that came from this path rather than from the SDK.
                    OAIDConstants.OAID_VERSION = String.valueOf(OaidVar.NONE);
                    Log.i(TAG, "source,OAID:" + oaid);
                    if (oaidGotCallback != null) {
                        oaidGotCallback.receiveOAID(OAIDConstants.OAID);
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    // On error OAIDConstants.OAID is left unchanged and its current value is
                    // passed on.
                    SDKConstant.INSTANCE.setOAID_ERROR("code:10006,msg:source oaid错误," + error);
                    Log.e(TAG, "source,onOAIDGetError:" + error);
                    if (oaidGotCallback != null) {
                        oaidGotCallback.receiveOAID(OAIDConstants.OAID);
                    }
                }
            });
        } else {
            Log.e(TAG, "source,oaid is not supported");
            SDKConstant.INSTANCE.setOAID_ERROR("code:10001,msg:source oaid is not supported");
            if (oaidGotCallback != null) {
                oaidGotCallback.receiveOAID(OAIDConstants.OAID);
            }
        }
    }

    /**
     * Must be called before getOaid, because the SDK path hands the current callback to
     * InvocationHandlerHelper when the proxy is built.
     */
    public void setOaidGotCallback(OAIDGotCallback oaidGotCallback) {
        this.oaidGotCallback = oaidGotCallback;
    }

    /**
     * On error paths the value passed may be empty or an earlier stored OAID.
     */
    public interface OAIDGotCallback {
        void receiveOAID(String oaid);
    }
}
