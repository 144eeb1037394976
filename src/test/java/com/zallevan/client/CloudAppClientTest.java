/*
 * Robolectric tests for CloudAppClient's static API run against a CloudApiServer on a local URL.
 * The server records each request body by path and each trace sent to the ELK domain. Listener
 * answers go into a bounded queue, so tests can wait up to 20 seconds for replies that arrive off
 * the calling thread. waitForTrace polls the recorded traces for about five seconds.
 * CloudAppClient, AcsQueue and ElkSender hold static state, so setUp clears the queue listener,
 * start bundle and ELK domain, and tearDown calls fini before stopping the server so the next test
 * can init again.
 */
package com.zallevan.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.cylara.acsdk.adapter.ShadowJniNative;
import com.cylara.acsdk.widget.PlayerFragment;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.queue.AcsQueue;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.trace.TraceType;
import com.zallevan.stub.CloudApiServer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniNative.class)
public class CloudAppClientTest {

    CloudApiServer server;
    /**
     * The queue holds 20 answers, and add throws once it is full. Tests must drain replies with
     * next() as they go rather than let them pile up.
     */
    BlockingQueue<String> answers = new ArrayBlockingQueue<>(20);
    IRequestListener listener = new IRequestListener() {
        public void onSuccess(String result) { answers.add(result); }
        public void onError(String error) { answers.add("error " + error); }
    };

    @Before
    public void setUp() throws Exception {
        server = new CloudApiServer("aid", "ak");
        AcsQueue.getInstance().setQueueListener(null);
        AcsQueue.getInstance().startBundle = null;
        com.zallevan.client.trace.ElkSender.elkDomain = null;
    }

    @After
    public void tearDown() {
        CloudAppClient.fini();
        server.stop();
    }

    /**
     * The init bundle uses the same aid and ak the server was built with. The HTTP domain list and
     * the ELK domain both point at the local server, so requests and traces land in its records.
     */
    Bundle config() {
        Bundle bundle = new Bundle();
        bundle.putString("aid", "aid");
        bundle.putString("ak", "ak");
        bundle.putStringArray("httpDomainName", new String[] {server.url()});
        bundle.putString("elkDomainName", server.url());
        return bundle;
    }

    /**
     * The scan runs from the newest request backwards, so repeated calls to one path return the
     * latest body. null means the path was never requested.
     */
    JSONObject lastRequest(String path) throws Exception {
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (server.requests.get(i).getString("path").equals(path)) return server.requests.get(i).getJSONObject("body");
        }
        return null;
    }

    /**
     * A missing answer fails the test after 20 seconds instead of leaving it hanging.
     */
    String next() throws Exception {
        String answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull(answer);
        return answer;
    }

    /**
     * 100 polls 50 ms apart give a trace about five seconds to arrive after the call that causes
     * it has returned.
     */
    void waitForTrace(String type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (JSONObject trace : server.traces) if (trace.optString("type").equals(type)) return;
            Thread.sleep(50);
        }
        fail("no trace " + type);
    }

    @Test
    public void initSetsUpTheSdkAndFiniLetsItRunAgain() throws Exception {
        Bundle bundle = config();
        bundle.putBoolean("isH265", true);
        CloudAppClient.init(RuntimeEnvironment.getApplication(), null, CloudAppEnv.LOCAL, false, bundle);
        assertTrue(CloudAppClient.hasInit());
        // With isH265 true, the first init enables HEVC, turns on screenshot TLS, creates the SDK
        // directory, fetches /sdk/initConfig and sends a session_start trace.
        assertTrue(CloudAppClient.mIsUseHEVC);
        assertTrue(CloudAppClient.isEnableScreenShotTls());
        assertTrue(com.cylara.acsdk.AcsSdk.sdkDir.isDirectory());
        // LOCAL selects CloudEnv.NEWTEST. Below, PRO selects YYX and TEST selects SQC.
        assertEquals(HttpConfig.CloudEnv.NEWTEST, HttpConfig.env);
        assertNotNull(lastRequest("/sdk/initConfig"));
        waitForTrace("session_start");

        bundle.putBoolean("isH265", false);
        // A second init without fini switches the environment but keeps HEVC on, so isH265 false
        // has no effect yet.
        CloudAppClient.init(RuntimeEnvironment.getApplication(), null, CloudAppEnv.PRO, false, bundle);
        assertTrue(CloudAppClient.mIsUseHEVC);
        assertEquals(HttpConfig.CloudEnv.YYX, HttpConfig.env);

        CloudAppClient.fini();
        assertFalse(CloudAppClient.hasInit());
        // version() still works after fini. It joins its fixed first part and mSdkVersion with a
        // comma and a space.
        assertEquals("9.0.8, " + CloudAppClient.mSdkVersion, CloudAppClient.version());
        waitForTrace("session_end");
        // After fini, a new init reads the bundle again, so HEVC now follows isH265 false and TEST
        // selects SQC.
        CloudAppClient.init(RuntimeEnvironment.getApplication(), null, CloudAppEnv.TEST, false, bundle);
        assertFalse(CloudAppClient.mIsUseHEVC);
        assertEquals(HttpConfig.CloudEnv.SQC, HttpConfig.env);
    }

    @Test
    public void requestsDoNothingBeforeInitAndCarryTheSettingsAfter() throws Exception {
        // Before init these calls send nothing and never answer the listener. The first next()
        // below must parse as the distribute reply.
        CloudAppClient.requestDeviceList(new Bundle(), listener);
        CloudAppClient.setClientGroupCode("early");
        assertTrue(server.requests.isEmpty());

        // useCpcApi and setChannel are set before init and still kept. The /device/list body shows
        // cpcApi true and channel ch1 next to the memberId set after init.
        CloudAppClient.useCpcApi(true);
        CloudAppClient.setChannel("ch1");
        CloudAppClient.init(RuntimeEnvironment.getApplication(), null, CloudAppEnv.TEST, false, config());
        assertNull(CloudAppClient.getSubChannel());
        CloudAppClient.setMemberId("m9");
        Bundle user = new Bundle();
        user.putString("userId", "u1");
        CloudAppClient.requestDeviceDistribute(user, listener);
        // The distributed phone id is kept so the next check can find it in the device list reply.
        String phoneId = new JSONObject(next()).getJSONObject("data").getString("userPhoneId");
        CloudAppClient.requestDeviceList(user, listener);
        assertTrue(next().contains(phoneId));
        JSONObject sent = lastRequest("/device/list");
        assertTrue(sent.getBoolean("cpcApi"));
        assertEquals("ch1", sent.getString("channel"));
        assertEquals("m9", sent.getString("memberId"));

        Bundle device = new Bundle();
        device.putString("userPhoneId", "nope");
        // Freezing an unknown userPhoneId fails, and the failure reaches the listener through
        // onError.
        CloudAppClient.requestDeviceFreeze(device, listener);
        assertTrue(next().startsWith("error"));
        CloudAppClient.invokeCloudShareApi(CloudShareApiType.CANCEL, device, listener);
        assertTrue(next().contains("\"action\":\"cancel\""));
        Bundle grant = new Bundle();
        grant.putString("permissions", "ctrl");
        grant.putString("token", "visitor1");
        // The session token is set to the owner before the grant. The bare next() only drains the
        // grant reply, and the refresh by visitor token then reports the granted rights.
        com.zallevan.client.request.RequestHolder.getInstance().session.putString("token", "owner");
        CloudAppClient.roomRightGrant(grant, listener);
        next();
        CloudAppClient.roomRightRefresh("visitor1", listener);
        assertTrue(next().contains("\"rights\":\"ctrl\""));
    }

    @Test
    public void screenshotRequestsFillDefaultsOnlyWithoutABundle() throws Exception {
        CloudAppClient.init(RuntimeEnvironment.getApplication(), null, CloudAppEnv.TEST, false, config());
        com.zallevan.client.request.RequestHolder.getInstance().session.putString("userPhoneId", "p7");
        // With a null bundle the client fills defaults: quality 100 and the session's userPhoneId.
        // An empty bundle is sent as given, without quality.
        CloudAppClient.requestCaptureScreenshot(null, listener);
        String id = new JSONObject(next()).getJSONObject("data").getString("id");
        JSONObject sent = lastRequest("/screenshot/capture");
        assertEquals(100, sent.getInt("quality"));
        assertEquals("p7", sent.getString("userPhoneId"));
        CloudAppClient.requestCaptureScreenshot(new Bundle(), listener);
        next();
        assertFalse(lastRequest("/screenshot/capture").has("quality"));

        // Polling returns a result that holds the id captured earlier, and notifying with that id
        // is answered notified true.
        CloudAppClient.pollingGetCaptureScreenshotUrl(listener);
        assertTrue(next().contains(id));
        Bundle notify = new Bundle();
        notify.putString("id", id);
        CloudAppClient.notifyScreenshot(notify, listener);
        assertTrue(next().contains("\"notified\":true"));
    }

    @Test
    public void clientLogsAreUploadedAndTracesReachElk() throws Exception {
        CloudAppClient.init(RuntimeEnvironment.getApplication(), null, CloudAppEnv.TEST, false, config());
        CloudAppClient.uploadClientLogs(new Bundle(), listener);
        // uploadClientLogs answers with the plain text success. tracerElk returns true here, and
        // the CUSTOM trace then reaches the server.
        assertEquals("success", next());
        assertTrue(CloudAppClient.tracerElk(TraceType.CUSTOM, "t1", 7, "m", "r", new Bundle()));
        waitForTrace("CUSTOM");
    }

    /**
     * This helper sets the announcement the server returns (null for none) and an error code (0
     * for none), then inits, attaches a PlayerFragment to a fresh activity and starts it. It runs
     * the main looper for 300 ms so posted dialog or launch work completes.
     */
    Activity startWithAnnouncement(JSONObject announcement, int error) {
        server.announcement = announcement;
        server.announcementError = error;
        CloudAppClient.init(RuntimeEnvironment.getApplication(), null, CloudAppEnv.TEST, false, config());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerFragment fragment = new PlayerFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "player").commitNow();
        CloudAppClient.start(fragment, new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /**
     * This presses the positive button of the newest dialog, then idles the main looper so the
     * work done on click lands before the asserts.
     */
    void clickDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void noAnnouncementLaunchesAtOnceAndAnErrorLaunchesAndIsTraced() throws Exception {
        startWithAnnouncement(null, 0);
        // With no announcement, start goes straight to the queue. AcsQueue gets the start bundle
        // and a queue listener, and a launch_cost trace follows.
        assertNotNull(AcsQueue.getInstance().startBundle);
        assertNotNull(AcsQueue.getInstance().getQueueListener());
        waitForTrace("launch_cost");

        AcsQueue.getInstance().startBundle = null;
        server.announcementError = 503;
        // A 503 from the announcement request still launches, even with a null fragment. The error
        // is traced with step ANNOUNCEMENT and code 503, and the loop polls about five seconds for
        // it.
        CloudAppClient.start(null, new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(AcsQueue.getInstance().startBundle);
        for (int i = 0; i < 100 && server.traces.stream().noneMatch(t -> "ANNOUNCEMENT".equals(t.optString("step"))); i++) Thread.sleep(50);
        assertTrue(server.traces.stream().anyMatch(t -> t.optInt("code") == 503));
    }

    @Test
    public void announcementLaunchesOnClickUnlessWarnTypeOneClosesThePage() throws Exception {
        Activity activity = startWithAnnouncement(new JSONObject().put("warnType", 0).put("title", "Notice"), 0);
        // An announcement holds the launch back until its dialog is confirmed.
        assertNull(AcsQueue.getInstance().startBundle);
        clickDialog();
        assertNotNull(AcsQueue.getInstance().startBundle);
        assertFalse(activity.isFinishing());
        // fini resets the client so the helper's next init starts from a fresh state.
        CloudAppClient.fini();

        AcsQueue.getInstance().startBundle = null;
        // With warnType 1, confirming closes the page instead: no start bundle is queued and the
        // host activity is finishing.
        activity = startWithAnnouncement(new JSONObject().put("warnType", 1).put("title", "Closed"), 0);
        clickDialog();
        assertNull(AcsQueue.getInstance().startBundle);
        assertTrue(activity.isFinishing());
    }
}
