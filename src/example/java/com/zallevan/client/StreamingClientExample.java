package com.zallevan.client;

import android.app.Application;
import android.os.Bundle;

import com.cylara.acsdk.adapter.ShadowJniNative;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.stub.CloudApiServer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(10);
        IRequestListener listener = new IRequestListener() {
            public void onSuccess(String result) { answers.add(result); }
            public void onError(String error) { answers.add("error " + error); }
        };

        Bundle config = new Bundle();
        config.putString("aid", "demo-aid");
        config.putString("ak", "demo-ak");
        config.putString("userToken", "demo-token");
        config.putString("projectId", "demo-project");
        config.putStringArray("httpDomainName", new String[] {platform.url()});
        config.putString("elkDomainName", platform.url());
        CloudAppClient.setSdkVersion("1.0.0", "0");
        CloudAppClient.init(app, null, CloudAppEnv.TEST, false, config);
        System.out.println("version: " + CloudAppClient.version());

        Bundle user = new Bundle();
        user.putString("userId", "demo-user");
        CloudAppClient.requestDeviceDistribute(user, listener);
        System.out.println("distribute: " + answers.poll(10, TimeUnit.SECONDS));
        CloudAppClient.requestDeviceList(user, listener);
        System.out.println("device list: " + answers.poll(10, TimeUnit.SECONDS));
        CloudAppClient.requestCaptureScreenshot(null, listener);
        System.out.println("screenshot: " + answers.poll(10, TimeUnit.SECONDS));
        Bundle logs = new Bundle();
        logs.putString("pkgName", app.getPackageName());
        CloudAppClient.uploadClientLogs(logs, listener);
        System.out.println("client logs: " + answers.poll(20, TimeUnit.SECONDS));
        System.out.println("stored log objects: " + platform.objects.keySet());

        CloudAppClient.fini();
        System.out.println("after fini, hasInit: " + CloudAppClient.hasInit());
        platform.stop();
    }
}
