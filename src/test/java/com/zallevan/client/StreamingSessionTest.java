/*
 * Drives CloudAppClient end to end against a CloudApiServer and a CloudDeviceServer running inside
 * the test. init() points the client at the platform's URL, and startStream() binds a
 * PlayerFragment and waits until the start succeeds. Each test then calls the client and checks
 * what the device recorded or what the client reported back. A dynamic proxy records every
 * Callback invocation as a string in calls, and answers collects IRequestListener results. Work
 * finishes on the main looper or on other threads, so waitFor, call and command poll while
 * advancing the Robolectric main looper.
 */
package com.zallevan.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.cylara.acsdk.adapter.ShadowJniNative;
import com.cylara.acsdk.widget.PlayerFragment;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.api.CloudAppQueueListener;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.PlayerType;
import com.zallevan.client.player.RetryHelper;
import com.zallevan.stub.CloudApiServer;
import com.zallevan.stub.CloudDeviceServer;
import com.zallevan.stub.LftsServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.java_websocket.framing.CloseFrame;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Streams started through CloudAppClient to the device stand-in, and everything sent over them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniNative.class)
public class StreamingSessionTest {

    /**
     * Answers the client's HTTP requests. Its requests list lets the stop check prove that nothing
     * more was asked.
     */
    CloudApiServer platform;
    /**
     * Records what reached the phone side: received commands, links, tokens, room, user and
     * gameConfigs. setUp hands it to platform through platform.device.
     */
    CloudDeviceServer device;
    /**
     * Each Callback invocation is stored as its method name plus Arrays.toString of its arguments,
     * e.g. "onAcquireCtrl[true]". A no-argument method gives the proxy null args and is stored
     * bare, so some checks compare it with equals.
     */
    List<String> calls = new CopyOnWriteArrayList<>();
    CloudAppClient.Callback callback;
    /**
     * Holds listener results in arrival order, with errors prefixed "error ". With capacity 20,
     * add throws IllegalStateException once 20 unread answers pile up.
     */
    BlockingQueue<String> answers = new ArrayBlockingQueue<>(20);
    IRequestListener listener = new IRequestListener() {
        public void onSuccess(String result) { answers.add(result); }
        public void onError(String error) { answers.add("error " + error); }
    };

    @Before
    public void setUp() throws Exception {
        platform = new CloudApiServer("aid", "ak");
        device = CloudDeviceServer.open();
        platform.device = device;
        // AcsQueue is reached through getInstance(), so its listener carries over between tests.
        // Clearing it lets the first test prove that setQueueListener installs its own listener.
        com.zallevan.client.queue.AcsQueue.getInstance().setQueueListener(null);
        // One proxy implements every Callback method by recording the call. The handler returns
        // the Boolean from calls.add, which Proxy discards for void methods.
        callback = ((CloudAppClient.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CloudAppClient.Callback.class},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)))));
    }

    @After
    public void tearDown() throws Exception {
        // CloudAppClient is used only through static calls. Each test therefore ends by stopping
        // it, dropping screenshot links and finishing it before both servers shut down.
        CloudAppClient.stop();
        CloudAppClient.disconnectDevices();
        CloudAppClient.fini();
        device.stop();
        platform.stop();
    }

    void init() {
        Bundle config = new Bundle();
        config.putString("aid", "aid");
        config.putString("ak", "ak");
        // The only HTTP domain is the platform's own URL. The aid and ak values match those the
        // platform was built with.
        config.putStringArray("httpDomainName", new String[] {platform.url()});
        CloudAppClient.init(RuntimeEnvironment.getApplication(), callback, CloudAppEnv.TEST, false, config);
    }

    /**
     * Runs up to 500 rounds. Each round advances the main looper clock 20 ms, running due tasks,
     * then sleeps 20 ms of real time. A condition that never holds fails the final assertTrue, so
     * callers never continue after a timeout.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits for a Callback entry starting with name and returns the newest one, because reduce
     * keeps the last. An older match already ends the wait. Checks that need a fresh entry
     * therefore pass a longer prefix, such as "onScreenshotUpdate[enabled".
     */
    String call(String name) throws Exception {
        waitFor(() -> calls.stream().anyMatch(c -> c.startsWith(name)));
        return calls.stream().filter(c -> c.startsWith(name)).reduce((a, b) -> b).get();
    }

    /**
     * Works like call but over device.received, matched on "action". optString gives "" when the
     * field is absent, so such entries never match. The newest match wins: after KEYCODE_A and
     * then sendKeyBackEvent, _cp_key yields the back key.
     */
    JSONObject command(String action) throws Exception {
        waitFor(() -> device.received.stream().anyMatch(c -> action.equals(c.optString("action"))));
        return device.received.stream().filter(c -> action.equals(c.optString("action"))).reduce((a, b) -> b).get();
    }

    /**
     * commitNow attaches the fragment synchronously, so it is already in the Activity when it is
     * bound and started. The method returns once an onSuccess is recorded.
     */
    PlayerFragment startStream() throws Exception {
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerFragment fragment = new PlayerFragment();
        activity.getFragmentManager().beginTransaction().add(fragment, "player").commitNow();
        CloudAppClient.bindFragment(fragment, null);
        assertTrue(CloudAppClient.start(fragment, new Bundle()));
        // Runs the tasks posted during start, up to 300 ms of looper time, before waiting on
        // onSuccess.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        call("onSuccess");
        return fragment;
    }

    @Test
    public void startQueuesForADeviceAndPlaysUntilStopped() throws Exception {
        // Before init, start refuses a bare fragment, and the orientation reads portrait.
        assertFalse(CloudAppClient.start(new PlayerFragment(), new Bundle()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, CloudAppClient.getPlayerOrientation());
        List<String> queued = new CopyOnWriteArrayList<>();
        init();
        CloudAppQueueListener own = new CloudAppQueueListener() {
            // Records each update as "position,waitSeconds", e.g. "1,60".
            public void onQueueUpdate(int position, int waitSeconds) { queued.add(position + "," + waitSeconds); }
            public void onQueueFinish() { queued.add("finish"); }
        };
        // This listener is set before startStream, which calls init again. The assertSame below
        // checks that the queue still holds it afterwards.
        CloudAppClient.setQueueListener(own);
        PlayerFragment fragment = startStream();
        assertSame(own, com.zallevan.client.queue.AcsQueue.getInstance().getQueueListener());
        // The first stream got the device without waiting, so the queue only reported finish.
        assertEquals(List.of("finish"), queued);
        call("onConnectedSuccess");
        assertTrue(CloudAppClient.isPlaying());
        String phoneId = new JSONObject(CloudAppClient.getUserInfo()).getString("userPhoneId");
        assertTrue(device.tokens.containsKey(phoneId));
        assertEquals(8, CloudAppClient.share().length());

        // Detaching the player fragment pauses RetryHelper and sends _cp_mute with mute true.
        fragment.getActivity().getFragmentManager().beginTransaction().detach(fragment).commitNow();
        assertTrue(RetryHelper.getInstance().paused);
        assertTrue(command("_cp_mute").getBoolean("mute"));

        // A second user waits behind the first and gets the device once the first stream's link closes.
        Bundle second = new Bundle();
        second.putString("userId", "second");
        CloudAppClient.start(null, second);
        waitFor(() -> queued.size() > 2);
        // The second user is held at position 1 with 60 s to wait, and gets that update at least
        // twice.
        assertEquals(List.of("finish", "1,60", "1,60"), queued.subList(0, 3));
        assertNotEquals("second", device.user);
        device.getConnections().forEach(link -> link.close(CloseFrame.NORMAL, "first stream ends"));
        // A count of two bare onConnectedSuccess entries means the second stream connected too.
        waitFor(() -> "second".equals(device.user) && calls.stream().filter(c -> c.equals("onConnectedSuccess")).count() == 2);
        assertEquals("finish", queued.get(queued.size() - 1));
        assertEquals("second", device.links.get(device.links.size() - 1).getString("userId"));

        // A stop while waiting ends the waiting and the stream; the phone is free again.
        Bundle third = new Bundle();
        third.putString("userId", "third");
        CloudAppClient.start(null, third);
        // More than four entries, with the last one not "finish", means the third user is waiting.
        waitFor(() -> queued.size() > 4 && !queued.get(queued.size() - 1).equals("finish"));
        CloudAppClient.stop();
        command("_cp_stop");
        assertFalse(CloudAppClient.isPlaying());
        waitFor(() -> device.user == null);
        // After the stop, no request may reach the platform even across 3 s of looper time. This
        // shows the waiting really ended.
        int asked = platform.requests.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(200);
        assertEquals(asked, platform.requests.size());
        platform.stop();
        CloudAppClient.start(null, new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // With the platform down, start fails through onFailure with code -1.
        assertTrue(call("onFailure").startsWith("onFailure[-1, Failed to connect"));
        assertEquals(1, calls.stream().filter(c -> c.startsWith("onInterrupted")).count());
    }

    @Test
    public void inputAndSettingsReachTheDeviceAndFramesAreRecorded() throws Exception {
        // The platform reports PLAYER_ACS. The last check shows that setPlayerType(null) leaves
        // that type in PlayerTypeHolder.
        platform.playerType = "PLAYER_ACS";
        startStream();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec/stream.bin");
        CloudAppClient.startScreenRecord(video.getPath(), null);
        CloudAppClient.sendKeyEvent(KeyEvent.KEYCODE_A);
        CloudAppClient.sendKeyBackEvent();
        CloudAppClient.sendActionEvent("tap", new JSONObject().put("x", 5));
        CloudAppClient.startCpScript("{\"script\":1}");
        // Only the first 2 bytes go out. Bytes 1 and 2 encode in Base64 as "AQI=", which the
        // _cp_input check expects.
        CloudAppClient.sendInputEvent(new byte[] {1, 2, 3}, 2);
        CloudAppClient.startGame("com.game", "com.game.Main");
        CloudAppClient.sendExtMessageToCloud("hello");
        assertTrue(CloudAppClient.sendExtraMsgToCloudAppInOffline("com.game", "{}"));
        CloudAppClient.setInputIdle(60);
        CloudAppClient.setProfile(2);
        CloudAppClient.setKeepingTime(3, listener);
        // poll waits up to 10 s and returns null on a timeout, which fails the equality.
        assertEquals("{\"type\":3}", answers.poll(10, TimeUnit.SECONDS));
        assertEquals(KeyEvent.KEYCODE_BACK, command("_cp_key").getInt("keyCode"));
        assertEquals("onStartCpScript", command("_cp_action").getString("event"));
        assertEquals("AQI=", command("_cp_input").getString("data"));
        assertEquals("com.game.Main", command("_cp_startGame").getString("authFeature"));
        command("_cp_extMessage");
        command("_cp_extraMsgToApp");
        command("_cp_setProfile");
        // Waits for at least four times the 7 characters of "frame 1", that is 28 bytes, before
        // recording stops.
        waitFor(() -> video.length() >= 4 * "frame 1".length());
        CloudAppClient.stopScreenRecord();
        assertTrue(new String(Files.readAllBytes(video.toPath())).startsWith("frame"));

        CloudAppClient.setPlayerType(null);
        assertEquals(PlayerType.PLAYER_ACS, com.zallevan.client.player.PlayerTypeHolder.playerType);
    }

    @Test
    public void roomCommandsAndDeviceAdministrationAreAnswered() throws Exception {
        startStream();
        CloudAppClient.acquireCtrl();
        assertEquals("onAcquireCtrl[true]", call("onAcquireCtrl"));
        CloudAppClient.rightsApply("ctrl", "k1", "v1");
        assertTrue(call("onPermissionRequest").contains("v1"));
        CloudAppClient.rightsAudit("ctrl", "k1", 1, "ok");
        assertTrue(call("onPermissionResult").contains("\"status\":1"));
        CloudAppClient.rightsAdd("k2", "1", "2");
        CloudAppClient.grantCtrl(7);
        // rightsAdd stores k2 with both values in the room, and grantCtrl(7) sets the controller
        // to "[7]".
        waitFor(() -> device.room.toString().contains("\"k2\":[\"1\",\"2\"]") && device.room.optString("controller").equals("[7]"));
        CloudAppClient.reboot();
        call("onRebootSuccess");
        // From here the device refuses reboots, and its reason "device busy" reaches
        // onRebootFailed.
        device.rebootFails = true;
        CloudAppClient.reboot(new Bundle());
        assertEquals("onRebootFailed[device busy]", call("onRebootFailed"));
        CloudAppClient.root(1, listener);
        assertEquals("{\"rooted\":true}", answers.poll(10, TimeUnit.SECONDS));
        Bundle renewal = new Bundle();
        renewal.putString("token", "renewed");
        CloudAppClient.requestRenewalToken(renewal);
        waitFor(() -> device.tokens.containsValue("renewed"));

        // Closing the room terminates and then interrupts the session. After that, root answers
        // with an error.
        CloudAppClient.roomClose();
        call("onTerminated");
        assertTrue(CloudAppClient.isTerminated());
        call("onInterrupted");
        CloudAppClient.root(1, listener);
        assertTrue(answers.poll(10, TimeUnit.SECONDS).startsWith("error"));
    }

    @Test
    public void screenshotLinksConnectUpdateAndFailWithoutAuth() throws Exception {
        init();
        // Registers token t1 for phone p1 so the link below authenticates.
        device.tokens.put("p1", "t1");
        JSONObject link = new JSONObject().put("cpPaaid", "cp1").put("ip", "127.0.0.1").put("port", device.getPort())
                .put("token", "t1").put("userPhoneId", "p1");
        CloudAppClient.connectDevices(link, 1);
        assertEquals("onScreenshotUpdate[connected, cp1]", call("onScreenshotUpdate"));
        CloudAppClient.updateScreenShot(true, link, 1, "cp1");
        assertEquals("onScreenshotUpdate[enabled, cp1]", call("onScreenshotUpdate[enabled"));
        CloudAppClient.disconnectDevices();
        // The link is gone after disconnectDevices, so changing cp1's screenshot state reports a
        // failure.
        CloudAppClient.updateScreenShot(false, "cp1");
        assertEquals("onScreenshotFailed[cp1]", call("onScreenshotFailed"));
        // JSONObject.put changes link itself, which now names cp2 with a token the device never
        // registered.
        CloudAppClient.connectDevices(link.put("cpPaaid", "cp2").put("token", "stolen"), 1);
        assertEquals("onScreenshotAuthFailed[cp2]", call("onScreenshotAuthFailed"));
    }

    @Test
    public void uploadsBackupsAndGameConfigGoToTheStreamedPhone() throws Exception {
        CloudAppClient.cancelUploadFile("x.apk", "apk", listener);
        // Before init, the answer is already queued when cancelUploadFile returns, so poll without
        // a timeout finds it.
        assertTrue(answers.poll().contains("not init"));
        startStream();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        LftsServer phone = LftsServer.start(RuntimeEnvironment.getApplication().getCacheDir(), new File(dir, "phone"));
        File apk = new File(dir, "app.bin");
        // The upload is a zip holding only an empty AndroidManifest.xml entry.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(apk.toPath()))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        CloudAppClient.uploadFile(apk.getPath(), phone.address(), listener);
        // One upload gives two answers in order: uploaded, then installed.
        assertTrue(answers.poll(20, TimeUnit.SECONDS).contains("\"status\":\"uploaded\""));
        assertTrue(answers.poll(20, TimeUnit.SECONDS).contains("\"status\":\"installed\""));
        phone.stop();

        File backup = new File(dir, "backup.zip");
        Files.write(backup.toPath(), new byte[] {9, 9});
        Bundle restore = new Bundle();
        restore.putString("pkgsUrl", backup.toURI().toString());
        CloudAppClient.downloadBackupFiles(restore);
        assertEquals("onRestoreFilesDownloadComplete[" + backup.toURI() + "]", call("onRestoreFilesDownloadComplete"));
        // A URI to a missing file must fail, and the failure names the file.
        restore.putString("pkgsUrl", new File(dir, "gone.zip").toURI().toString());
        CloudAppClient.downloadBackupFiles(restore);
        assertTrue(call("onRestoreFilesDownloadFailure").contains("gone.zip"));
        CloudAppClient.setGameConfigToCloudApp("com.game", "{\"hd\":1}");
        waitFor(() -> "{\"hd\":1}".equals(device.gameConfigs.get("com.game")));
    }

    @Test
    public void fastLaunchOpensThePlayerPageOnlyWithoutACustomPlayer() throws Exception {
        init();
        device.tokens.put("p5", "t5");
        Bundle direct = new Bundle();
        direct.putBoolean("fastLaunch", true);
        for (String[] kv : new String[][] {{"ip", "127.0.0.1"}, {"port", "" + device.getPort()}, {"token", "t5"}, {"userPhoneId", "p5"}}) {
            direct.putString(kv[0], kv[1]);
        }
        CloudAppClient.setRtsa2StreamParams(true, 1, 50);
        CloudAppClient.directStart(null, direct);
        // directStart with no fragment opens AcsPlayerActivity. Robolectric only records the
        // Intent, so the test builds the activity itself.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AcsPlayerActivity.class.getName(), page.getComponent().getClassName());
        Robolectric.buildActivity(AcsPlayerActivity.class, page).setup();
        call("onConnectedSuccess");
        // The rtsa2 parameters set earlier reach the device as "true,1,50".
        assertEquals("true,1,50", device.links.get(0).getString("rtsa2"));

        PlayerFragment custom = new PlayerFragment();
        // A fragment with its own bound player is streamed into directly, and no Activity is
        // started.
        custom.bindPlayer(new Object());
        CloudAppClient.join(custom, new Bundle(direct));
        // call returns at once on the onSuccess already recorded, so the count of two below is
        // what waits for the join.
        call("onSuccess");
        waitFor(() -> calls.stream().filter(c -> c.equals("onSuccess")).count() == 2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
