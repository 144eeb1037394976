/*
 * Provides a static entry point for a cloud phone or app streaming session. init reads an options
 * Bundle and sets up logging, native libraries, storage directories, HTTP configuration, cache and
 * tracing, then sets mInitOnce. Almost every other public method returns early, or returns a
 * default, until that flag is true, and fini clears it again. The start, join, openSharedDevice
 * and directStart calls all go through checkIsAlertServiceInfo, which fetches a system
 * announcement, may show a dialog, and then picks startLaunch, joinLaunch, shareLaunch or
 * directLaunch by an integer code. The static fields sCloudType, mIsUseHEVC, mClientGroupCode and
 * sChannel are copied into request bundles when those bundles are prepared.
 */
package com.zallevan.client.api;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.launch.LaunchCost;
import com.zallevan.client.launch.PlayerLauncher;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.player.PlayerTypeHolder;
import com.zallevan.client.player.RebootHelper;
import com.zallevan.client.player.RetryHelper;
import com.zallevan.client.player.Rtsa2Params;
import com.zallevan.client.player.StreamPlayer;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.zallevan.client.trace.TraceType;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.UploadConnections;
import com.zallevan.client.utils.upload.UploadManager;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.BSLog;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so all callers share the state held here. The methods marked
 * synchronized take the class lock, while the others run unsynchronized.
 */
public final class CloudAppClient {
    public static final String TAG = "CloudAppClient";

    /**
     * Defaults to "cloudphone". Any init call whose bundle has a non-empty "cloud_type" replaces
     * it. start(fragment, bundle) copies it into a bundle that lacks the key.
     */
    public static String sCloudType = "cloudphone";

    /**
     * Set by setSdkVersion. init falls back to it when "apiVersion" is empty, and version() prints
     * it. If setSdkVersion was not called first, both places see null.
     */
    public static String mSdkVersion;
    public static String mSdkFixPatchVersion;
    /**
     * Taken from the "isH265" key only on the first effective init, and changed afterwards by
     * useHEVC. Each launch path writes it into its bundle as "useHEVC".
     */
    public static boolean mIsUseHEVC;
    /**
     * Stored by setClientGroupCode only after init. getSubChannel returns it, and
     * checkIsAlertServiceInfo adds it as "clientGroupCode" when non-empty. fini does not clear it.
     */
    public static String mClientGroupCode;


    public static String getChannel() {

        // TextUtils.isEmpty treats null and "" alike, so an unset or empty channel yields the
        // fixed fallback. init passes this value to the tracing session, so setChannel must run
        // before init to take effect there.
        return TextUtils.isEmpty(sChannel) ? "shenghecpcapp" : sChannel;
    }

    public static String getSubChannel() {

        return mClientGroupCode;
    }

    public static void setChannel(String channel) {

        sChannel = channel;
    }

    /**
     * Written only by setChannel. getChannel reads it and substitutes a fallback when it is empty.
     */
    public static String sChannel;
    /**
     * 表示init只能有效调用一次
     */
    public static boolean mInitOnce = false;

    public static boolean hasInit() {
        return mInitOnce;
    }

    /**
     * A fresh random UUID on every init call, including repeated ones. fini sets it back to null.
     */
    public static String sTraceIdProcess;
    /**
     * Re-read from "serverApiGrayTest" on every init call and defaults to false.
     */
    public static boolean sServerGrayTest;
    /**
     * Lists the storage read and write permissions. No method in this class reads this array.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final void useAsyncRequest(boolean isAsyncRequest) {
        // This switch and the three below write flags in CloudAppClientInternal.ApiSwitches with
        // no init check, so they can be set before init.
        CloudAppClientInternal.ApiSwitches.asyncRequest = isAsyncRequest;
    }

    public static final void useCpcApi(boolean cpcApi) {
        CloudAppClientInternal.ApiSwitches.cpcApi = cpcApi;
    }

    public static final void usePoolApi(boolean enable) {
        CloudAppClientInternal.ApiSwitches.poolApi = enable;
    }

    public static final void useClientTokenApi(boolean enable) {
        CloudAppClientInternal.ApiSwitches.clientTokenApi = enable;
    }
    /**
     * 初始化sdk环境
     *
     * @param context 上下文
     * @param cb      回调
     * @param env     sdk环境：开发，测试，线上
     */
    public synchronized static void init(Context context, Callback cb, CloudAppEnv env,
                                         boolean isBusiness) {
        // Passes an empty Bundle, so every option takes its default. For example,
        // "errMaxTimesClearCache" becomes -1 (no change to the cache limit) and
        // "enable_videoview_texture" becomes true (video view type 102).
        init(context, cb, env, isBusiness, new Bundle());
    }

    /**
     * 初始化sdk环境，带有初始化参数
     * <br>
     * API 19以下的存储路径：/sdcard/qcom/包名 <br>
     *
     * @param context 上下文
     * @param cb      回调
     * @param env     sdk环境：开发，测试，线上
     */
    public synchronized static void init(Context context, Callback cb, CloudAppEnv env,
                                         boolean isBusiness, Bundle bundle) {
        // With a null context or bundle nothing happens at all: the callback, env and init flag
        // are left untouched.
        if (context == null || bundle == null) {
            return;
        }

        //打印bundle中的参数
        BSLog.setup();
        // BSLog.setup runs first so that this bundle dump and later logging go through it.
        com.cylara.utils.Log.info(TAG, bundle.toString());

        Utils.trackTopActivity();

        //init sdk params
        boolean isH265 = bundle.getBoolean("isH265");
        boolean isEnableStretch = bundle.getBoolean("enableStretch");
        String projectId = bundle.getString("projectId");
        String memberId = bundle.getString("memberId");
        boolean enableProgress = bundle.getBoolean("enableProgressBar");
        boolean enableShareTp = bundle.getBoolean("enable_share_tphd", false);

        // The -1 default leaves the auto-clear limit unset. Only values above 0 reach
        // CacheAutoClear.
        int errMaxTimesAutoClearCache = bundle.getInt("errMaxTimesClearCache", -1);
        sServerGrayTest = bundle.getBoolean("serverApiGrayTest", false);
        // Defaults to true, so an absent key still selects video view type 102 below.
        boolean enableTextureView = bundle.getBoolean("enable_videoview_texture", true);
        // When this is true, the one-time block skips JniNative.loadLibraries. The libraries can
        // then be loaded separately through hotLoadLibs.
        boolean notNeedLoadLibsInAcs = bundle.getBoolean("isNotNeedLoadLibsInAcs", false);

        // The same Utils.isEmpty(bundle, key) test is used in start(). Here a false result lets
        // the bundle value replace sCloudType, and there a true result fills sCloudType in.
        if (!Utils.isEmpty(bundle, "cloud_type")) {
            sCloudType = bundle.getString("cloud_type");
        }
        //设置回调，env，project id
        setCallBack(cb);
        setEnv(env);
        com.zallevan.client.request.RequestHolder.setProjectId(projectId);
        com.zallevan.client.request.RequestHolder.getInstance().setMemberId(memberId);

        com.cylara.utils.Log.info(TAG, "mInitOnce  "+mInitOnce+",  sServerGrayTest "+sServerGrayTest+", enableTextureView " +
                enableTextureView+", cloudType "+sCloudType);

        // The one-time block sets up the context holder, native libraries, PlayerFragment
        // defaults, storage directory, default player type, the HEVC flag and the screenshot TLS
        // preference. Later init calls skip it, so a new isH265 value has to go through useHEVC
        // instead.
        if (!mInitOnce) {
            mInitOnce = true;

            // ContextHolder receives the context before the native libraries and the AcsSdk
            // directory setup that follow.
            com.cylara.utils.ContextHolder.init(context);

            // acsdk libs are loaded here unless the caller disabled it
            com.cylara.utils.Log.info(TAG, "isNotNeedLoadLibsInAcs "+notNeedLoadLibsInAcs);
            if(!notNeedLoadLibsInAcs){
                com.cylara.acsdk.adapter.JniNative.loadLibraries(context, null);
            }
            // Applies the stretch and progress-bar options from the bundle. Later init calls
            // cannot change them.
            PlayerFragment.initialize(true, false, isEnableStretch, false, enableProgress);

            // isBusiness picks the directory setup that takes the suffix flag. From KitKat on, the
            // directory is the app's external Documents dir plus "/" and the package name, e.g.
            // ".../Documents/com.example.app". Below KitKat it is "/sdcard/qcom/" plus the package
            // name.
            //初始化目录
            if(isBusiness){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    com.cylara.acsdk.AcsSdk.initDir(context, new
                            File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                            + "/" + context.getPackageName()), isBusiness);
                } else {
                    com.cylara.acsdk.AcsSdk.initDir(context, new
                            File("/sdcard/qcom/" + context.getPackageName()), isBusiness);
                }
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    com.cylara.acsdk.AcsSdk.initDir(context, new
                            File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
                            + "/" + context.getPackageName()));
                } else {
                    com.cylara.acsdk.AcsSdk.initDir(context, new
                            File("/sdcard/qcom/" + context.getPackageName()));
                }
            }

            // Sets the ACS player type as the starting value. setPlayerType can replace it after
            // init.
            com.zallevan.client.request.RequestHolder.setPlayerType(PlayerType.PLAYER_ACS);
            mIsUseHEVC = isH265;

            // Writes true into the AcsSdk preferences, so isEnableScreenShotTls reports true after
            // the first init unless enableScreenShotTls(false) is called later.
            enableScreenShotTls(true);
        }

        //初始化埋点
        sTraceIdProcess = UUID.randomUUID().toString();
        com.zallevan.client.trace.ali.AliTracer.getInstance().startSession(context, getChannel(), sTraceIdProcess);

        String aid = bundle.getString("aid");
        String ak = bundle.getString("ak");
        String userToken = bundle.getString("userToken");
        String[] httpUrls = bundle.getStringArray("httpDomainName");
        // Any of these may be null when its key is absent; they are passed unchanged to
        // HttpConfig.init.
        String version = bundle.getString("apiVersion");

        // An empty "apiVersion" falls back to mSdkVersion. For example, after setSdkVersion("1.2",
        // "3") and with no key, version is "1.2".
        if(TextUtils.isEmpty(version)){
            version = mSdkVersion;
        }
        // The ELK domain changes only when the key holds a non-empty value. Otherwise the previous
        // setting stays.
        if(!Utils.isEmpty(bundle, "elkDomainName")){
            com.zallevan.client.trace.ElkSender.setElkDomain(bundle.getString("elkDomainName"));
        }

        String mobilePhoneUid = bundle.getString("mobilePhoneUid");

        // Maps env to HttpConfig.CloudEnv: LOCAL gives NEWTEST, PRO gives YYX, and any other
        // value, null included, keeps SQC.
        HttpConfig.CloudEnv cloudEnv = HttpConfig.CloudEnv.SQC;
        if (env == CloudAppEnv.LOCAL) {
            cloudEnv = HttpConfig.CloudEnv.NEWTEST;
        } else if (env == CloudAppEnv.PRO) {
            cloudEnv = HttpConfig.CloudEnv.YYX;
        }
        // HTTP configuration is rebuilt on every init call with this call's credentials, URLs,
        // business flag and version.
        HttpConfig.init(context,
                cloudEnv,
                httpUrls,
                aid,
                ak,
                userToken,projectId, memberId, isBusiness, version, mobilePhoneUid);

        // When the option is false, no call is made and the video view type keeps whatever value
        // it had before.
        if(enableTextureView){
            com.cylara.acsdk.media.VideoViewConfig.setVideoViewType(102);
        }

        //缓存初始化
        com.zallevan.client.cache.CloudCache.getInstance().init(context);

        SpUtils.init(context);
        // Issued after HttpConfig.init and SpUtils.init within the same call.
        HttpApiDispatch.reqSdkInitConfig();

        // Sets a launch delay of 3000 ms in AcsSdk when "enable_share_tphd" is true.
        if(enableShareTp){
            Log.i(TAG, "------- enableShareTphd setLaunchDelayed 3s -------");
            com.cylara.acsdk.AcsSdk.getInstance().setLaunchDelayed(3000L);
        }
        // Only positive values are applied; the default -1 and 0 leave CacheAutoClear untouched.
        if (errMaxTimesAutoClearCache > 0) {
            com.zallevan.client.player.CacheAutoClear.getInstance().setMaxErrTimes(errMaxTimesAutoClearCache);
        }

        // mInitOnce is already true here, so the log shows the full version string, including the
        // AcsConfig and patch versions.
        Log.i(TAG, "VERSION="+version());
    }

    /**
     * 释放sdk资源，之后需要重新init
     */
    public static void fini() {
        // Does nothing when init never ran or fini already ran.
        if (!hasInit()) {
            return;
        }
        com.cylara.utils.Log.info(TAG, " ====== fini ======");
        // Closes preferences, the queue, the cache, upload connections, reboot state and the
        // tracing session, and clears mInitOnce last. A later init then runs the one-time block
        // again, including loading the native libraries. sCloudType, mClientGroupCode and
        // mIsUseHEVC keep their values.
        SpUtils.exit();
        com.zallevan.client.queue.AcsQueue.getInstance().cancel();
        com.zallevan.client.cache.CloudCache.getInstance().release();
        UploadConnections.closeAll();
        RebootHelper.getInstance().reset();
        com.zallevan.client.trace.ali.AliTracer.getInstance().endSession();
        sTraceIdProcess = null;
        mInitOnce = false;
    }

    /**
     * 设置版本号信息
     * @param sdkVersion 当前sdk版本号
     * @param sdkFixPatchVersion 当前sdk补丁版本号
     */
    public static void setSdkVersion(String sdkVersion, String sdkFixPatchVersion){
        // Has no init check and should be called before init, because init and version() read
        // these fields.
        mSdkVersion = sdkVersion;
        mSdkFixPatchVersion = sdkFixPatchVersion;
    }

    /**
     * Has no init check. It updates both the request holder and HttpConfig, whereas init hands
     * memberId to HttpConfig only through HttpConfig.init.
     */
    public static void setMemberId(String memberId){
        com.zallevan.client.request.RequestHolder.getInstance().setMemberId(memberId);
        HttpConfig.setMemberId(memberId);
    }
    /**
     * 清空云手机缓存
     */
    public static void cleanCloudSdkCache() {
        if (!hasInit()) {
            return;
        }
        // Clears the cache contents only. CloudCache.release runs only in fini.
        com.zallevan.client.cache.CloudCache.getInstance().clear();
    }

    /**
     * 第三方通知热加载库
     * @param context 上下文
     * @param protectedLibDir 库所在的目录
     */
    public static void hotLoadLibs(Context context, File protectedLibDir) {
        // Does not depend on init, because it sets the context holder itself. Unlike init, it
        // passes a library directory rather than null.
        com.cylara.utils.ContextHolder.init(context);
        com.cylara.acsdk.adapter.JniNative.loadLibraries(context, protectedLibDir);
    }

    /**
     * 启用shadow version协议
     * @param flag true时启用
     */
    public static void enableShadowVersionProtocol(boolean flag){
        if (!hasInit()) {
            return;
        }

        // Passing false does nothing, and no call here turns the shadow version protocol off
        // again.
        if(flag) AcsConfigEx.nativeShadowVersion();
    }

    /**
     * 开始录屏
     *
     * @param savePath 录屏文件的保存路径及文件名
     * @param params   需要设置的参数
     */
    public static void startScreenRecord(String savePath, Map<String, String> params) {
        if (!hasInit()) {
            return;
        }
        // The path and parameters go unchanged to CloudAppClientInternal.
        CloudAppClientInternal.startScreenRecord(savePath, params);
    }

    /**
     * 停止录屏
     */
    public static void stopScreenRecord() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.stopScreenRecord();
    }
    /**
     * 释放资源
     */
    public static void release() {
        if (!hasInit()) {
            return;
        }
        // Releases UploadManager only. Unlike fini, it leaves mInitOnce set, so the rest of the
        // API stays usable.
        UploadManager.release();
    }

    /**
     * 设置queue显示的fragment的监听
     *
     * @param listener 监听
     */
    public static void setQueueListener(CloudAppQueueListener listener) {
        if (!hasInit()) {
            return;
        }
        // The listener set here is checked by startLaunch, which installs a
        // CloudAppDefaultQueueUiListener only when none is set.
        com.zallevan.client.queue.AcsQueue.getInstance().setQueueListener(listener);
    }

    /**
     * 辅助方法，绑定fragment与播放器
     *
     * @param fragment 播放窗口
     * @param listener fragment生命周期处理
     */
    public static void bindFragment(PlayerFragment fragment, PlayerFragment.FragmentListener
            listener) {
        if (!hasInit()) {
            return;
        }

        // A null fragment is ignored, so no callback, player or lifecycle listener is bound.
        if (fragment == null) {
            return;
        }

        // Wires the fragment to the internal player callback and to the shared StreamPlayer
        // instance. Afterwards fragment.getPlayer() is presumably non-null, which the launch paths
        // read as a custom setup.
        fragment.setCallback(CloudAppClientInternal.getPlayerCallback());
        fragment.bindPlayer(StreamPlayer.getInstance());
        // The wrapper always toggles RetryHelper's paused flag first. It then forwards to the
        // caller's listener or, if that listener is null, mutes on pause and unmutes on resume
        // through muteVoice.
        fragment.setFragmentListener(new PlayerFragment.FragmentListener() {
            @Override
            public void onPause() {
                RetryHelper.getInstance().setPaused(true);
                if (listener != null) {
                    listener.onPause();
                } else {
                    muteVoice(true);
                }
            }

            @Override
            public void onResume() {
                RetryHelper.getInstance().setPaused(false);
                if (listener != null) {
                    listener.onResume();
                } else {
                    muteVoice(false);
                }
            }
        });
    }

    /**
     * 设定sdk环境。
     *
     * @param env 环境
     */
    public static void setEnv(CloudAppEnv env) {
        // Has no init check; init itself calls this on every run.
        com.zallevan.client.request.RequestHolder.setEnv(env);
    }

    /**
     * 设置客户端分组码
     *
     * @param group 分组码
     */
    public static void setClientGroupCode(String group) {
        if (!hasInit()) {
            return;
        }
        // Before init the value is dropped rather than stored.
        mClientGroupCode = group;
    }

    /**
     * 设置回调
     *
     * @param cb 回调
     */
    public static void setCallBack(Callback cb) {
        // Has no init check; init calls it on every run, so the latest callback given wins.
        CloudAppClientInternal.setCallback(cb);
    }


    /**
     * 设置播放器类型，服务端指定的类型优先
     *
     * @param type 播放器类型
     */
    public static void setPlayerType(PlayerType type) {
        if (!hasInit()) {
            return;
        }
        com.cylara.utils.Log.info(TAG, " setPlayerType " + type);
        // A server-specified player type in PlayerTypeHolder.serverPlayerType wins, and the argument is
        // then ignored. Both PlayerTypeHolder and the request holder get the same type.
        if (PlayerTypeHolder.serverPlayerType != null) {
            com.cylara.utils.Log.error(TAG, "--------NOTE: use the server specify PlayerType ------");
            PlayerTypeHolder.setPlayerType(PlayerTypeHolder.serverPlayerType);
            com.zallevan.client.request.RequestHolder.setPlayerType(PlayerTypeHolder.serverPlayerType);
        } else {
            PlayerTypeHolder.setPlayerType(type);
            com.zallevan.client.request.RequestHolder.setPlayerType(type);
        }
    }

    /**
     * hevc优先档次
     *
     * @param prio 档次
     */
    public static void setProfile(int prio) {
        // The value goes unchanged to CloudAppClientInternal.setProfile.
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.setProfile(prio);
    }

    /**
     * 设置rtsa2流参数
     * @param enable
     * @param captureMode
     * @param delayThreshold
     */
    public static void setRtsa2StreamParams(boolean enable, int captureMode, int delayThreshold) {
        if (!hasInit()) {
            return;
        }
        // Stores the enable flag, capture mode and delay threshold in the Rtsa2Params singleton.
        Rtsa2Params.getInstance().setParams(enable, captureMode, delayThreshold);
    }

    /**
     * 固定云游戏显示的宽高比例，
     *
     * @param isFixed     是否固定
     * @param fixedAspect 宽高数值
     */
    public static void setSpecifyFrameAspect(boolean isFixed, int fixedAspect) {
        if (!hasInit()) {
            return;
        }
        // The aspect value is always recorded in Utils. AspectHelper fixes it only when isFixed is
        // true.
        Utils.setFrameAspect(fixedAspect);
        if (isFixed) {
            com.cylara.acsdk.helper.AspectHelper.setFixedAspect(fixedAspect);
        }
    }

    /**
     * 通过手机号获取userId
     *
     * @param bundle   请求参数
     * @param listener 回调
     */
    public static synchronized void reqGetUserIdByPhoneNumber(Bundle bundle,
                                                              IRequestListener listener) {
        // Like the other request wrappers, it returns before init without ever calling the
        // listener, so the caller gets no reply.
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqGetUserIdByPhoneNumber(bundle, listener);
    }

    /**
     * 注册userId
     *
     * @param bundle   请求参数
     * @param listener 返回回调
     */
    public static synchronized void requestRegisterUserId(Bundle bundle, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqRegisterUserId(bundle, listener);
    }


    /**
     * 请求sdk最新补丁版本
     *
     * @param callback
     */
    public static synchronized void requestSdkLatestFixVersion(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqSdkLatestFixVersion(bundle, callback);
    }


    /**
     * 请求临时鉴权token
     *
     * @param bundle   请求参数
     * @param callback 回调
     */
    public static synchronized void requestTempAuthToken(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqTempAuthToken(bundle, callback);
    }

    /**
     * 续期token
     *
     * @param bundle 请求参数
     */
    public static synchronized void requestRenewalToken(Bundle bundle) {
        if (!hasInit()) {
            return;
        }
        // Token renewal goes to the player instance, not to HttpApiDispatch.
        StreamPlayer.getInstance().renewToken(bundle);
    }


    /**
     * 更新游戏gamesdk 配置方法
     *
     * @param pkgName gamesdk 对应的包名
     * @param config  配置内容
     */
    public static void setGameConfigToCloudApp(String pkgName, String config) {
        // An empty package name or config returns silently. There is no init check, so the config
        // is sent whenever both are present.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(config)) {
            return;
        }
        Bundle bundle = new Bundle();
        // Both values travel in the Bundle under the keys "config_pkg_name" and "config".
        bundle.putString("config_pkg_name", pkgName);
        bundle.putString("config", config);
        PlayerLauncher.getInstance().sendGameConfig(bundle);
    }

    /**
     * 下载备份文件
     *
     * @param bundle 请求参数
     */
    public static synchronized void downloadBackupFiles(Bundle bundle) {
        if (!hasInit()) {
            return;
        }
        PlayerLauncher.getInstance().downloadBackupFiles(bundle);
    }


    /**
     * 向云play发送扩展消息
     *
     * @param content 消息内容
     */
    public static void sendExtMessageToCloud(String content) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.sendExtMessage(content);
    }

    /**
     * 当云play处于离线状态时,通过该接口向云play 发 扩展消息;
     *
     * @param pkgname
     * @param jsonStr
     * @return
     */
    public static boolean sendExtraMsgToCloudAppInOffline(String pkgname, String jsonStr) {
        // Returns false both before init and when CloudAppClientInternal reports failure, so the
        // two cases cannot be told apart.
        if (!hasInit()) {
            return false;
        }
        return CloudAppClientInternal.sendExtraMsgToApp(pkgname, jsonStr);
    }

    /**
     * 当云手机处于离线状态时,通过该接口向云手机服务 单独发送的 扩展消息;
     *
     * @param pkgname
     * @param json
     * @return
     */
    public static boolean sendExtraMsgToCloudServiceInOffline(String pkgname, JSONObject json) {
        if (!hasInit()) {
            return false;
        }
        return CloudAppClientInternal.sendExtraMsgToService(pkgname, json);
    }


    /**
     * 切换云play前后台, true为后台，false为前台
     *
     * @param pauseFlag 切换标志
     */
    public static void pauseStreaming(boolean pauseFlag) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.pauseStreaming(pauseFlag);
    }

    /**
     * 分享并获取分享id。
     */
    public static synchronized String share() {
        if (!hasInit()) {
            // Returns "" before init in place of a share id.
            return "";
        }
        return StreamPlayer.getInstance().getShareId();
    }

    /**
     * 打开共享设备
     *
     * @param fragment 视频fragment
     * @param bundle   配置参数
     * @return 是否顺利启动
     */
    public synchronized static boolean openSharedDevice(PlayerFragment fragment, Bundle bundle) {
        if (!hasInit()) {
            return false;
        }
        // Code 2 leads to shareLaunch after the announcement check. The true result only means the
        // check was requested, because the launch happens later inside the callback.
        checkIsAlertServiceInfo(2, fragment, bundle, null);
        return true;
    }

    /**
     * 更新在_cp上的信息
     *
     * @param enable  切换模式
     * @param cpPaaid
     */
    public static void updateScreenShot(boolean enable, String cpPaaid) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.updateScreenShot(enable, cpPaaid);
    }

    /**
     * 更新在_cp上的信息,若cpPaaid对应的连接不可用，就重连
     *
     * @param enable
     * @param cpParams 连接需要的属性
     * @param cpPaaid
     */
    public static void updateScreenShot(boolean enable, JSONObject cpParams, int cpChannel, String cpPaaid) {
        if (!hasInit()) {
            return;
        }
        // Picks between updating and reconnecting. If the link for cpPaaid is open,
        // updateScreenShot(enable, cpPaaid) runs. Otherwise connectDevices(cpParams, cpChannel)
        // runs, and enable is not used.
        if (CloudAppClientInternal.isScreenshotLinkOpen(cpPaaid)) {
            Log.i(TAG, " updateScreenShot line1144" + cpPaaid);
            updateScreenShot(enable, cpPaaid);
        } else {
            Log.i(TAG, " connectDevices line1147");
            connectDevices(cpParams, cpChannel);
        }
    }

    public static void setKeepingTime(int type) {
        // Passes a null listener.
        setKeepingTime(type, null);
    }

    /**
     * 设置保持时间
     *
     * @param type
     * @param listener
     */
    public static void setKeepingTime(int type, IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.setKeepingTime(type, listener);
    }

    /**
     * 设置输入空闲时间
     *
     * @param time
     */
    public static void setInputIdle(int time) {
        if (!hasInit()) {
            return;
        }
        // The idle time goes unchanged to CloudAppClientInternal.setInputIdle.
        CloudAppClientInternal.setInputIdle(time);
    }

    /**
     * 更新token和游戏秘钥。
     *
     * @param token
     * @param secrect
     */
    public static void updateTokenAndSecret(String token, String secrect) {
        if (!hasInit()) {
            return;
        }

        // Hands both values to the shared StreamPlayer.
        StreamPlayer.getInstance().updateTokenAndSecret(token, secrect);
    }

    /**
     * 连接设备
     *
     * @param request 请求成功包含的信息
     */
    public static void connectDevices(JSONObject request, int coverType) {
        if (!hasInit()) {
            return;
        }
        // The request JSON and cover type go unchanged to CloudAppClientInternal.
        CloudAppClientInternal.connectDevices(request, coverType);
    }

    /**
     * 断开设备连接
     */
    public static void disconnectDevices() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.disconnectDevices();
    }

    /**
     * 与普通请求不同，该命令作用于全局。
     */
    public static void rightsApply(String rights, String appKey, String uid) {
        if (!hasInit()) {
            return;
        }
        // The arguments are forwarded as (appKey, rights, uid), the reverse of the order in which
        // this method receives rights and appKey.
        CloudAppClientInternal.rightsApply(appKey, rights, uid);
    }

    /**
     * 与普通请求不同，该命令作用于全局。
     */
    public static void rightsAudit(String rights, String appKey, int status, String message) {
        if (!hasInit()) {
            return;
        }
        // As with rightsApply, appKey is forwarded before rights.
        CloudAppClientInternal.rightsAudit(appKey, rights, status, message);
    }

    /**
     * 与普通请求不同，该命令作用于全局。
     */
    public static void rightsAdd(String key, String... index) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.rightsAdd(key, index);
    }

    /**
     * 与普通请求不同，该命令作用于全局。
     */
    public static void rightsCancel(String key, String... index) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.rightsCancel(key, index);
    }

    /**
     * 申请控制权。
     */
    public static void acquireCtrl() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.acquireCtrl();
    }

    public static void roomClose() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.roomClose();
    }

    public static void visitorExit(String... id) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.visitorExit(id);
    }

    public static void grantCtrl(int... realCode) {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.grantCtrl(realCode);
    }

    /**
     * 设置互动房间管理员
     */
    public static void roomTransferAdmin(boolean give) {
        if (!hasInit()) {
            return;
        }
        // Sent directly through the DeviceLink singleton rather than through
        // CloudAppClientInternal.
        com.cylara.acsdk.adapter.DeviceLink.getInstance().transferAdmin(give);
    }

    /**
     * 是否正在播放。
     */
    public static boolean isPlaying() {
        if (!hasInit()) {
            return false;
        }
        return CloudAppClientInternal.isPlaying();
    }

    /**
     * 重新启动。
     */
    public static void reboot() {
        if (!hasInit()) {
            return;
        }
        // Passes a null bundle to StreamPlayer.reboot; the overload below passes the caller's
        // bundle.
        StreamPlayer.getInstance().reboot(null);
    }

    /**
     * 重新启动。
     */
    public static void reboot(Bundle bdl) {
        if (!hasInit()) {
            return;
        }
        StreamPlayer.getInstance().reboot(bdl);
    }

    /**
     * 执行root命令。
     *
     * @param rights 命令类型
     */
    public static void root(int rights, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        // The rights code and callback go to StreamPlayer.root.
        StreamPlayer.getInstance().root(rights, callback);
    }

    /**
     * 刷新访客权限。
     */
    public static void roomRightRefresh(String uid, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        // The visitor uid is added to the Bundle that RequestHolder returns, and that same Bundle
        // is sent.
        Bundle b = com.zallevan.client.request.RequestHolder.getInstance().getBundle();
        b.putString("visitorUid", uid);
        HttpApiDispatch.reqRoomRightRefresh(b, callback);
    }

    /**
     * 授予房间权限。
     */
    public static void roomRightGrant(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        Bundle b = com.zallevan.client.request.RequestHolder.getInstance().getBundle();
        // The caller's "permissions" value is sent as "rights" and its "token" as "visitorUid". A
        // null bundle throws NullPointerException here.
        b.putString("rights", bundle.getString("permissions"));
        b.putString("visitorUid", bundle.getString("token"));
        HttpApiDispatch.reqRoomRightGrant(b, callback);
    }

    /**
     * 发送按键事件。
     */
    public static void sendKeyEvent(int type) {
        // Unlike the Home, Back and Tasks wrappers below, it runs whether or not init has
        // happened.
        CloudAppClientInternal.sendKeyEvent(type);
    }

    /**
     * 模拟home事件。
     */
    public static void sendKeyHomeEvent() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.sendKeyEvent(KeyEvent.KEYCODE_HOME);
    }

    /**
     * 模拟返回事件。
     */
    public static void sendKeyBackEvent() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.sendKeyEvent(KeyEvent.KEYCODE_BACK);
    }

    /**
     * 模拟多任务键事件。
     */
    public static void sendKeyTasksEvent() {
        if (!hasInit()) {
            return;
        }
        CloudAppClientInternal.sendKeyEvent(KeyEvent.KEYCODE_APP_SWITCH);
    }

    /**
     * 启动游戏。
     */
    public static void startGame(String pkg, String classPathName) {
        try {
            // Builds a JSON object with action "_cp_startGame" and adds "pkg" and "authFeature"
            // only when they are non-empty. It is sent through DeviceLink with no init check, and
            // any exception is printed and swallowed.
            JSONObject obj = new JSONObject();
            obj.put("action", "_cp_startGame");
            if (!TextUtils.isEmpty(pkg)) {
                obj.put("pkg", pkg);
            }
            if (!TextUtils.isEmpty(classPathName)) {
                obj.put("authFeature", classPathName);
            }
            com.cylara.acsdk.adapter.DeviceLink.getInstance().send(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动游戏。
     */
    public static void startGame(String gameInfo) {
        if (!hasInit()) {
            return;
        }
        // The game info string goes unchanged to CloudAppClientInternal.startGame.
        CloudAppClientInternal.startGame(gameInfo);
    }

    /**
     * 发送cpAction事件，发送鼠标消息等
     *
     * @param event
     * @param obj
     */
    public static void sendActionEvent(String event, JSONObject obj) {
        if (!hasInit()) {
            return;
        }
        // Sends the event name and JSON through CloudAppClientInternal; startCpScript also uses
        // this path.
        CloudAppClientInternal.sendActionEvent(event, obj);
    }

    /**
     * 发送输入消息，如键盘，输入法等
     *
     * @param data
     * @param len
     */
    public static void sendInputEvent(byte[] data, int len) {
        if (!hasInit()) {
            return;
        }
        // The byte array and its length go unchanged to CloudAppClientInternal.
        CloudAppClientInternal.sendInputEvent(data, len);
    }

    /**
     * 静音开关
     */
    public static void muteVoice(boolean isMute) {
        if (!hasInit()) {
            return;
        }
        // The bindFragment default listener uses this for pause and resume, so muting there also
        // requires init.
        Utils.mute(isMute);
    }

    /**
     * 上报埋点信息。
     */
    public static boolean tracerElk(TraceType type, String traceCode, int code, String message,
                                    String response, Bundle bundle) {
        // Has no init check and returns true whatever the tracer does.
        com.zallevan.client.trace.ElkTracer.getInstance().trace(type, traceCode, code, message, response,
                bundle);
        return true;
    }

    /**
     * 获取deviceId
     */
    public static String getDeviceId() {
        if (!hasInit()) {
            return "";
        }
        // Returns "" before init.
        return Utils.getDeviceId();
    }

    /**
     * 直接连接
     *
     * @param bundle 连接参数
     * @return 是否正常启动
     */
    public synchronized static boolean directStart(PlayerFragment fragment, Bundle bundle) {
        if (!hasInit()) {
            return false;
        }
        // Code 3 leads to directLaunch after the announcement check; like openSharedDevice, it
        // returns true before the launch happens.
        checkIsAlertServiceInfo(3, fragment, bundle, null);
        return true;
    }

    /**
     * 加入连接
     *
     * @param fragment 同start，传递视频窗口fragment
     * @param bundle   连接参数
     * @return 是否正常启动
     */
    public synchronized static boolean join(PlayerFragment fragment, Bundle bundle) {
        if (!hasInit()) {
            return false;
        }
        // Code 1 leads to joinLaunch after the announcement check.
        checkIsAlertServiceInfo(1, fragment, bundle, null);
        return true;
    }

    /**
     * Normally reached from checkIsAlertServiceInfo, but being public it can also be called
     * directly to skip the announcement. The bundle must be non-null because it is written to at
     * once.
     */
    public static void directLaunch(PlayerFragment fragment, Bundle bundle) {
        if (!hasInit()) {
            return;
        }

        // The HEVC flag is written before prepareLaunch so that the prepared bundle contains it.
        bundle.putBoolean("useHEVC", mIsUseHEVC);
        CloudAppClientInternal.prepareLaunch(bundle);
        // isCustom is true when the fragment already has a player, as after bindFragment. With
        // fastLaunch true and no fragment, isCustom is false, so AcsPlayerActivity opens and
        // playHeadless also runs.
        boolean isCustom = fragment != null && fragment.getPlayer() != null;
        boolean fastLaunch = bundle.getBoolean("fastLaunch", false);
        bundle.putBoolean("customize", isCustom);
        bundle.putString("method", "direct");
        if (fastLaunch && !isCustom) {
            AcsPlayerActivity.open(bundle);
        }
        // Fast start is set before playHeadless and the launcher call.
        StreamPlayer.getInstance().setFastStart(true);
        if (fragment == null) StreamPlayer.getInstance().playHeadless();
        PlayerLauncher.getInstance().launch(bundle);
    }


    public static void joinLaunch(PlayerFragment fragment, Bundle bundle) {
        if (!hasInit()) {
            return;
        }
        // Same setup as directLaunch, except that "method" is "join".
        bundle.putBoolean("useHEVC", mIsUseHEVC);
        CloudAppClientInternal.prepareLaunch(bundle);
        boolean isCustom = fragment != null && fragment.getPlayer() != null;
        boolean fastLaunch = bundle.getBoolean("fastLaunch", false);
        bundle.putBoolean("customize", isCustom);
        bundle.putString("method", "join");
        // Unlike directLaunch and shareLaunch, this path never calls setFastStart(true), and
        // playHeadless runs before the activity step.
        if (fragment == null) StreamPlayer.getInstance().playHeadless();
        if (fastLaunch && !isCustom) {
            AcsPlayerActivity.open(bundle);
        }

        // The launch runs with the bundle after all the fields above have been filled in.
        PlayerLauncher.getInstance().launch(bundle);
    }

    public static void shareLaunch(PlayerFragment fragment, Bundle bundle) {
        if (!hasInit()) {
            return;
        }
        // Same sequence and ordering as directLaunch, except that "method" is "share".
        bundle.putBoolean("useHEVC", mIsUseHEVC);
        CloudAppClientInternal.prepareLaunch(bundle);
        boolean isCustom = fragment != null && fragment.getPlayer() != null;
        boolean fastLaunch = bundle.getBoolean("fastLaunch", false);
        bundle.putBoolean("customize", isCustom);
        bundle.putString("method", "share");
        if (fastLaunch && !isCustom) {
            AcsPlayerActivity.open(bundle);
        }
        StreamPlayer.getInstance().setFastStart(true);
        if (fragment == null) StreamPlayer.getInstance().playHeadless();
        PlayerLauncher.getInstance().launch(bundle);
    }

    /**
     * 开始连接，先检查系统公告.
     *
     * @param fragment 渲染窗口
     * @param bundle   连接参数
     * @return 是否正常启动
     */
    public synchronized static boolean start(PlayerFragment fragment, Bundle bundle) {
        if (!hasInit()) {
            return false;
        }
        // Fills "cloud_type" only when the caller left it empty, using the value that init set.
        if (Utils.isEmpty(bundle, "cloud_type")) {
            bundle.putString("cloud_type", sCloudType);
        }
        // One UUID serves as both traceCode and traceId. The three-argument overload does not add
        // trace ids, so callers who use it directly must supply them.
        String traceCode = UUID.randomUUID().toString();
        Log.d(TAG, " trace start  traceId== " + traceCode + ", cloudType " +
                bundle.getString("cloud_type"));
        bundle.putString("traceCode", traceCode);
        bundle.putString("traceId", traceCode);

        // Launch cost and the stream start trace are recorded before the three-argument start
        // resets PlayerLauncher.
        LaunchCost.traceCostInPartKey(bundle, "start");
        ElkCpcStreamTracer.getInstance().traceStart(bundle);

        // Starting without a business type passes null on to startLaunch.
        return start(fragment, bundle, null);
    }

    public synchronized static boolean start(PlayerFragment fragment, Bundle bundle, CloudAppBizType bizType) {
        if (!hasInit()) {
            return false;
        }
        com.cylara.utils.Log.info(TAG, "PlayerLauncher start " + bundle.toString());

        // startTime is stamped after reset, giving the reference time for this launch attempt.
        PlayerLauncher.getInstance().reset();
        PlayerLauncher.getInstance().startTime = System.currentTimeMillis();

        // Code 0 leads to startLaunch, which receives bizType. The method returns true even though
        // the launch itself happens asynchronously.
        checkIsAlertServiceInfo(0, fragment, bundle, bizType);
        return true;
    }

    public synchronized static boolean startLauncher(PlayerFragment fragment, Bundle bundle) {
        if (!hasInit()) {
            return false;
        }
        // Launcher-specific bundle preparation runs first, then the normal start path, which adds
        // trace ids.
        CloudAppClientInternal.prepareLauncherStart(bundle);
        return start(fragment, bundle);
    }

    /**
     * 停止连接
     */
    public synchronized static void stop() {
        if (!hasInit()) {
            return;
        }
        // Cancels the queue, then stops the player, then detaches the link. Unlike fini, it leaves
        // init state in place.
        com.zallevan.client.queue.AcsQueue.getInstance().cancel();
        StreamPlayer.getInstance().stop();
        StreamPlayer.getInstance().detachLink();
    }

    /**
     * 调用云分享接口
     *
     * @param action 接口类型
     * @param params 请求参数
     * @param callback 回调
     */
    public static final void invokeCloudShareApi(CloudShareApiType action, Bundle params, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        // The action type selects the cloud share request inside HttpApiDispatch.
        HttpApiDispatch.reqCloudShareApi(action, params, callback);
    }

    /**
     * 上传文件
     *
     * @param mediaUri 本地文件路径
     * @param callback 回调
     */
    public static final void uploadFile(String mediaUri, String address, FileMimeType mimeType, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        // mediaUri is treated as a plain file path, and its MD5 is computed on the calling thread
        // before the upload is handed off.
        File file = new File(mediaUri);
        StreamPlayer.getInstance().uploadFile(com.cylara.utils.Md5Utils.fileMd5(file), mediaUri, address, mimeType, callback);
    }
    public static final void uploadFile(String mediaUri, String address, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }

        // When no MIME type is given, FileMimeType.APK is used.
        uploadFile(mediaUri, address, FileMimeType.APK, callback);
    }

    public static final void requestDeviceList(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceList(bundle, callback);
    }

    public static final void requestDeviceFreeze(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceFreeze(bundle, callback);
    }

    public static final void requestDeviceDistribute(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceDistribute(bundle, callback);
    }

    public static final void requestDeviceRenewal(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceRenewal(bundle, callback);
    }

    public static final void requestDeviceRecycle(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqDeviceRecycle(bundle, callback);
    }

    public static final void requestUserPhoneIp(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqUserPhoneIp(bundle, callback);
    }

    public static final void pollingGetCaptureScreenshotUrl(IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqPollingGetCaptureScreenshotUrl(callback);
    }

    public static final void requestCaptureScreenshot(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        if (bundle == null) {
            // With no bundle, the request uses compressRatio 0.5, quality 100 and force true. A
            // caller-supplied bundle gets none of these defaults.
            bundle = new Bundle();
            bundle.putDouble("compressRatio", 0.5D);
            bundle.putInt("quality", 100);
            bundle.putBoolean("force", true);
        }
        // 增补参数
        Bundle fillBundle = com.zallevan.client.request.RequestHolder.getInstance().getBundle();
        bundle.putString("traceCode", fillBundle.getString("traceCode"));
        bundle.putString("accessToken", fillBundle.getString("accessToken"));
        bundle.putString("secretKey", fillBundle.getString("secretKey"));
        bundle.putString("userId", fillBundle.getString("userId"));
        bundle.putString("userPhoneId", fillBundle.getString("userPhoneId"));
        bundle.putString("roomPlayerSession", fillBundle.getString("token"));

        HttpApiDispatch.reqCaptureScreenshot(bundle, callback);
    }
    public static final void notifyScreenshot(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        HttpApiDispatch.reqNotifyScreenshot(bundle, callback);
    }

    public static final void cancelUploadFile(String fileName, String type) {
        cancelUploadFile(fileName, type, null);
    }

    public static void cancelUploadFile(String fileName, String type, IRequestListener callback) {
        if (!hasInit()) {
            // This is the one method here that reports the missing init to its callback, passing a
            // JSON error string with isSuccess false.
            if (callback != null) {
                callback.onError("{\"isSuccess\":false,\"msg\": \"client sdk is not init\"}");
            }
            return;
        }
        UploadManager.cancel(fileName, type, callback);
    }

    public static void uploadClientLogs(Bundle bundle, IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        com.zallevan.client.trace.logs.LogsObsUploader.uploadLogFile(bundle, callback);
    }

    public static void setUploadGlobalListener(IRequestListener callback) {
        if (!hasInit()) {
            return;
        }
        UploadManager.addGlobalListener(callback);
    }

    public static Set<String> getUploadingList() {
        if (!hasInit()) {
            return new HashSet<>();
        }
        return UploadManager.getUploadingList();
    }

    /**
     * 设置上传文件带宽
     */
    public static void setUploadBandwidth(int bandwidth) {
        if (!hasInit()) {
            return;
        }
        // Writes the bandwidth value straight into UploadManager's static field.
        UploadManager.bandwidth = bandwidth;
    }

    public static void removeUploadGlobalListener(IRequestListener listener) {
        if (!hasInit()) {
            return;
        }
        UploadManager.removeGlobalListener(listener);
    }

    public static void SyncAllUpload(Bundle bundle) {
        // A null bundle is replaced with an empty one. Neither this method nor reqUploadApp checks
        // init.
        bundle = null != bundle ? bundle : new Bundle();
        UploadManager.syncAllUpload(bundle);
    }

    public static void reqUploadApp(String packageNames) {
        UploadManager.reqUploadApp(packageNames);
    }

    public static void removeIconFromLauncher(String packageName, String logo, String className, boolean modify) {
        if (!hasInit()) {
            return;
        }

        // When modify is true, the icon is changed for packageName. When it is false, only logo
        // and className are used, and packageName is ignored.
        if(modify){
            UploadManager.modifyIcon(packageName, logo, className);
        }else{
            UploadManager.removeIcon(logo, className);
        }
    }


    public static String getUserInfo() {
        if (!hasInit()) {
            return "";
        }
        // Returns "" before init.
        return CloudAppClientInternal.getUserInfo();
    }

    /**
     * Code 1 joins, 2 shares, 3 connects directly, and any other value starts with bizType. The
     * same choice repeats in each branch below, so every outcome except warnType 1 ends in a
     * launch with this same bundle.
     */
    public static void checkIsAlertServiceInfo(final int type, final PlayerFragment fragment, Bundle bundle, final CloudAppBizType bizType) {
        if (!hasInit()) {
            return;
        }
        Log.d(TAG, " trace checkIsAlertServiceInfo begin ");
        // The group code is written into the caller's bundle, so it also travels on into the
        // launch that follows.
        if (!TextUtils.isEmpty(mClientGroupCode)){
            bundle.putString("clientGroupCode", mClientGroupCode);
        }

        HttpApiDispatch.reqSystemAnnocument(bundle, new IRequestListener() {
            @Override
            public void onSuccess(String message) {
                try {
                    Log.d(TAG, " trace checkIsAlertServiceInfo http response success ");
                    // An empty success body skips the dialog and launches at once.
                    if (!TextUtils.isEmpty(message)) {
                        JSONObject jb = new JSONObject(message);
                        // The result of optInt("id") is not used.
                        jb.optInt("id");
                        // optInt returns 0 when the key is missing, so a reply without warnType
                        // still shows the dialog and launches on click.
                        final int warnType = jb.optInt("warnType");
                        final String warnTitle = jb.optString("title");
                        final String warnText = jb.optString("content");
                        com.cylara.utils.Log.info(TAG,"warnType = "+warnType);

                        // The dialog host is the tracked top activity, falling back to the
                        // fragment's activity. It may still be null when it is passed to
                        // showDialog.
                        Activity activity = Utils.getTopActivity();
                        if(activity == null){
                            if(fragment != null){
                                activity = fragment.getActivity();
                            }
                        }

                        Utils.showDialog(activity, warnTitle, warnText, new com.zallevan.client.player.PlayerDialog.ClickListener() {
                            @Override
                            public void onClick(AlertDialog dialog) {
                                // warnType 1 blocks the launch. The dialog closes and, when
                                // possible, the fragment's activity finishes.
                                if (warnType == 1) {
                                    // 关闭对话框，退出当前页面
                                    com.cylara.utils.Log.info(TAG, " close dialog ");
                                    dialog.dismiss();
                                    if (fragment !=null){
                                        if ( fragment.getActivity() != null) {
                                            com.cylara.utils.Log.info(TAG, " finish ");
                                            fragment.getActivity().finish();
                                        }
                                    }
                                } else {
                                    // 现有的游戏启动逻辑
                                    dialog.dismiss();
                                    // For any other warnType, the launch starts only after the
                                    // user clicks.
                                    if (type == 1) {
                                        joinLaunch(fragment, bundle);
                                    } else if (2 == type) {
                                        shareLaunch(fragment, bundle);
                                    } else if (3 == type) {
                                        directLaunch(fragment, bundle);
                                    } else {
                                        startLaunch(fragment, bundle, bizType);
                                    }
                                }
                            }
                        });
                    } else {
                        // With no announcement text, the launch runs immediately and no dialog
                        // appears.
                        if (type == 1) {
                            joinLaunch(fragment, bundle);
                        } else if (2 == type) {
                            shareLaunch(fragment, bundle);
                        } else if (3 == type) {
                            directLaunch(fragment, bundle);
                        } else {
                            startLaunch(fragment, bundle, bizType);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while parsing or showing the dialog falls through to a launch,
                    // so a malformed reply never stops the start.
                    if (type == 1) {
                        joinLaunch(fragment, bundle);
                    } else if (2 == type) {
                        shareLaunch(fragment, bundle);
                    } else if (3 == type) {
                        directLaunch(fragment, bundle);
                    } else {
                        startLaunch(fragment, bundle, bizType);
                    }
                }
            }

            @Override
            public void onError(String error) {
                Log.d(TAG, " trace checkIsAlertServiceInfo response error ");
                // The launch runs first, before the error is traced.
                if (type == 1) {
                    joinLaunch(fragment, bundle);
                } else if (2 == type) {
                    shareLaunch(fragment, bundle);
                } else if (3 == type) {
                    directLaunch(fragment, bundle);
                } else {
                    startLaunch(fragment, bundle, bizType);
                }
                try {
                    // Only a non-empty JSON error is traced, and only when its code is not -1.
                    // {"code":-1} is skipped, {"code":500} is traced with 500, and a missing code
                    // reads as 0 and is traced. A non-JSON error throws, is caught, and is only
                    // logged.
                    if (!TextUtils.isEmpty(error)) {
                        JSONObject jb = new JSONObject(error);
                        int code = jb.optInt("code");
                        if (code != -1) {
                            ElkCpcStreamTracer.getInstance().trace(ElkCpcStreamTracer.StreamingSteps.ANNOUNCEMENT, bundle, code, error);
                        }

                    }
                } catch (Exception e) {
                    com.cylara.utils.Log.info(TAG, " trace checkIsAlertServiceInfo response error ");
                }
            }
        });
    }

    /**
     * checkIsAlertServiceInfo calls this for code 0. It queues a task and returns before that task
     * runs.
     */
    public static void startLaunch(final PlayerFragment fragment, final Bundle bundle, final CloudAppBizType type) {
        if (!hasInit()) {
            return;
        }
        com.cylara.utils.Log.info(TAG, "[trace]  =====startLaunch==== " + StreamPlayer.getInstance().getState());

        // The task is posted with a delay of 0 when StreamPlayer.getInstance().canLaunchNow() returns
        // true, and 300 ms otherwise.
        long delayMs = StreamPlayer.getInstance().canLaunchNow() ? 0 : 300;

        Runnable task = new Runnable() {
            @Override
            public void run() {

                // Read when the task runs, so a useHEVC call made during the delay still applies.
                bundle.putBoolean("useHEVC", mIsUseHEVC);
                // The bundle is prepared with the business type before the queue starts.
                CloudAppClientInternal.prepareStart(bundle, type);
                // A default queue UI listener is installed only when no listener is set.
                // setQueueListener checks init, so if fini runs during the delay, this install is
                // skipped.
                if (com.zallevan.client.queue.AcsQueue.getInstance().getQueueListener() == null) {
                    setQueueListener(new CloudAppDefaultQueueUiListener());
                }
                // With no fragment, the player starts in headless mode before the queue starts.
                if (fragment == null) StreamPlayer.getInstance().playHeadless();
                com.cylara.utils.Log.info(TAG, "[trace]  AcsQueue.getInstance().start ");
                com.zallevan.client.queue.AcsQueue.getInstance().start(fragment, bundle);

            }
        };

        // The scheduler runs the task after delayMs.
        com.zallevan.client.launch.LaunchScheduler.getInstance().postDelayed(task, delayMs);
    }


    /**
     * Before init this returns the fixed prefix plus mSdkVersion, for example "9.0.8, null" if
     * setSdkVersion was never called. After init it also includes the AcsConfig version and the
     * patch version.
     */
    public static String version() {
        if(!hasInit()){
            //初始化未调用
            return "9.0.8, "+mSdkVersion;
        }
        return "9.0.8, "+ AcsConfig.getVersion() +", "+ mSdkVersion + ", "+mSdkFixPatchVersion;
    }
    public static int getPlayerOrientation(){
        // Has no init check. It converts the player configuration's orientation through
        // CloudAppClientInternal.toRequestedOrientation.
        return CloudAppClientInternal.toRequestedOrientation(StreamPlayer.getInstance().getConfiguration().orientation);
    }

    /**
     * 启动cp脚本。
     */
    public static void startCpScript(String params) {
        if (!hasInit()) {
            return;
        }
        // params must be valid JSON. If parsing fails, the exception is printed and nothing is
        // sent.
        try {
            JSONObject jb = new JSONObject(params);
            //启动cp脚本
            CloudAppClient.sendActionEvent("onStartCpScript", jb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void useHEVC(boolean enable) {
        if (!hasInit()) {
            return;
        }
        com.cylara.utils.Log.info(TAG,"useHEVC = "+enable);
        // Launch paths read this field when they build the bundle, so the change applies to the
        // next launch, not the current one.
        mIsUseHEVC = enable;
    }

    public static void enableScreenShotTls(boolean isEnable) {
        // The preference is written with commit, which completes the write before the method
        // returns.
        com.cylara.acsdk.AcsSdk.getPreferences().edit().putBoolean("screenShotTls", isEnable).commit();
    }

    public static boolean isEnableScreenShotTls() {
        // Returns false when the preference has never been written, which is the case before the
        // first init unless this class set it elsewhere.
        return com.cylara.acsdk.AcsSdk.getPreferences().getBoolean("screenShotTls", false);
    }

    public static boolean isTerminated() {
        // Has no init check and simply reports CloudAppClientInternal's terminated state.
        return CloudAppClientInternal.isTerminated();
    }


    /**
     * The host implements this interface and installs it through init or setCallBack, which hand
     * it to CloudAppClientInternal. onScreenshotFailed is the only method with a default body, so
     * implementers must supply every other one.
     */
    public interface Callback {

        //连接成功
        void onSuccess();

        //连接失败
        void onFailure(int code, String msg);

        //连接中断
        void onInterrupted(int reason, String message);

        //拿到控制权限
        void onAcquireCtrl(String isRealCtrl);

        //扩展消息回调
        void onActionMessage(String data);

        //用户空闲
        void onUserIdle();

        //剩余时长
        void onExpiredTick(Activity context, long tickType);

        //菜单点击
        void onMenuOnClick(Activity context, int tickType);

        // 支付消息
        void onPayment(Activity context, String data);

        /**
         * Receives an HTTP response as a plain string.
         */
        void onHttpResponse(String data);

        //旋转信息
        void onOrientationChange(int orientation);

        //云play退出确认，该回调意味着用户点击了退出
        void onExitConfirm();

        //接收到云play发出的消息
        void onExtMessageReceived(Activity context, String data);

        //权限申请结果
        void onPermissionResult(String result);

        //权限申请
        void onPermissionRequest(String permissions);

        /**
         * Receives the package name of an installed APK; the failure variant below receives a
         * reason before the package name.
         */
        void onApkInstalled(String pkgName);

        void onApkInstallFailed(String reason, String pkgName);

        //重启成功
        void onRebootSuccess();

        //重启失败
        void onRebootFailed(String reason);

        //连接成功
        void onConnectedSuccess();

        //重试
        void onRetry(int onRetry);

        //信息更新
        void onProfileReceived(String onProfileReceived);

        /**
         * Room and slot information arrive as strings.
         */
        void onRoomInfoUpdate(String roomInfo);

        void onSlotsInfo(String slotsInfo);

        /**
         * 备份文件恢复
         */
        void onRestoreFilesDownloadFailure(Bundle extra, String pkgsUrl, String reason);
        /**
         * Pairs with onRestoreFilesDownloadFailure above and carries the same pkgsUrl string.
         */
        void onRestoreFilesDownloadComplete(String pkgsUrl);

        /**
         * onScreenshotUpdate receives a reason followed by the screenshot status.
         */
        void onScreenshotUpdate(String reason, String screenshotStatus);

        void onScreenshotAuthFailed(String onScreenshotAuthFailed);

        /**
         * onUserExit and onTerminated take no arguments.
         */
        void onUserExit();

        void onTerminated();
        default void onScreenshotFailed(String onScreenshotFailed) {}
    }
}
