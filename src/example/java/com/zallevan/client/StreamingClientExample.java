/*
 * Exercises the streaming client from the host's side. A platform server is started with an aid
 * and ak, and CloudAppClient is initialised with a Bundle that points its HTTP and log domains at
 * that server. The request APIs are then run one at a time, each answer reaching a listener that
 * feeds a queue, so the test reads exactly one answer per request. Next a device server is opened
 * and attached to the platform, and a PlayerFragment is bound and started. The test sends input
 * and a reboot, stops, and prints what the device received. JNI calls go to ShadowJniNative
 * through @Config, and hasInit is printed after fini.
 */
package com.zallevan.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.cylara.acsdk.adapter.ShadowJniNative;
import com.cylara.acsdk.widget.PlayerFragment;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.stub.CloudApiServer;
import com.zallevan.stub.CloudDeviceServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The host app's part of the streaming client against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniNative.class)
public class StreamingClientExample {

    @Test
    public void run() throws Exception {
        CloudApiServer platform = new CloudApiServer("demo-aid", "demo-ak");
        Application app = RuntimeEnvironment.getApplication();
        // A bounded queue of ten. Reading one answer after every request keeps it from filling,
        // and add would throw if it did.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(10);
        IRequestListener listener = new IRequestListener() {
            public void onSuccess(String result) { answers.add(result); }
            // Errors are queued too, prefixed with "error ", so each poll gets one answer whether
            // the request worked or not.
            public void onError(String error) { answers.add("error " + error); }
        };

        Bundle config = new Bundle();
        config.putString("aid", "demo-aid");
        config.putString("ak", "demo-ak");
        config.putString("userToken", "demo-token");
        config.putString("projectId", "demo-project");
        // httpDomainName is an array, here holding only the platform server's URL.
        config.putStringArray("httpDomainName", new String[] {platform.url()});
        config.putString("elkDomainName", platform.url());
        CloudAppClient.setSdkVersion("1.0.0", "0");
        // Holds the names of every callback method invoked, up to fifty, for await to search.
        BlockingQueue<String> calls = new ArrayBlockingQueue<>(50);
        // A dynamic proxy implements every method of CloudAppClient.Callback at once: it logs the
        // method name and arguments and records the name. The handler returns calls.add's boolean,
        // which is ignored for void methods.
        CloudAppClient.Callback callback = (CloudAppClient.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CloudAppClient.Callback.class}, (proxy, method, args) -> {
                    System.out.println("callback: " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return calls.add(method.getName());
                });
        CloudAppClient.init(app, callback, CloudAppEnv.TEST, false, config);
        System.out.println("version: " + CloudAppClient.version());

        Bundle user = new Bundle();
        user.putString("userId", "demo-user");
        CloudAppClient.requestDeviceDistribute(user, listener);
        // poll waits up to ten seconds and yields null on timeout, so a missing answer prints as
        // null instead of hanging the run.
        System.out.println("distribute: " + answers.poll(10, TimeUnit.SECONDS));
        CloudAppClient.requestDeviceList(user, listener);
        System.out.println("device list: " + answers.poll(10, TimeUnit.SECONDS));
        // The screenshot request is sent with no Bundle at all.
        CloudAppClient.requestCaptureScreenshot(null, listener);
        System.out.println("screenshot: " + answers.poll(10, TimeUnit.SECONDS));
        Bundle logs = new Bundle();
        logs.putString("pkgName", app.getPackageName());
        CloudAppClient.uploadClientLogs(logs, listener);
        // The log upload is given twenty seconds, twice the other requests' wait. The object keys
        // printed next are where the platform stored the logs.
        System.out.println("client logs: " + answers.poll(20, TimeUnit.SECONDS));
        System.out.println("stored log objects: " + platform.objects.keySet());

        CloudDeviceServer phone = CloudDeviceServer.open();
        platform.device = phone;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerFragment fragment = new PlayerFragment();
        // commitNow attaches the fragment synchronously, so it is in place before bindFragment and
        // start use it.
        host.getFragmentManager().beginTransaction().add(fragment, "player").commitNow();
        CloudAppClient.bindFragment(fragment, null);
        CloudAppClient.start(fragment, new Bundle());
        // start reports through the callback, so the test runs the looper until onSuccess has been
        // recorded.
        await(calls, "onSuccess");
        System.out.println("playing: " + CloudAppClient.isPlaying() + ", user: " + CloudAppClient.getUserInfo());
        CloudAppClient.sendKeyBackEvent();
        CloudAppClient.sendActionEvent("tap", new JSONObject().put("x", 100).put("y", 200));
        CloudAppClient.reboot();
        // The reboot is awaited the same way, on onRebootSuccess.
        await(calls, "onRebootSuccess");
        CloudAppClient.stop();
        // stop gives no callback to wait on, so a half-second sleep lets the last messages reach
        // the device before its received list is read.
        Thread.sleep(500);
        System.out.println("device received: " + phone.received);
        phone.stop();

        CloudAppClient.fini();
        System.out.println("after fini, hasInit: " + CloudAppClient.hasInit());
        platform.stop();
    }

    /** Runs the main looper until the callback hears name. */
    static void await(BlockingQueue<String> calls, String name) throws Exception {
        // Each round idles 20 ms of looper time and sleeps 20 ms, so up to 500 rounds is about ten
        // seconds of wall time. On timeout it returns silently. Names are never removed from
        // calls, so a later await for a name already heard returns at once.
        for (int i = 0; i < 500 && !calls.contains(name); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
