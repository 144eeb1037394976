/*
 * Shows the game's request layer end to end. A fresh 2048-bit RSA key pair is made per run: the
 * private half goes to the trading API server together with the sign key, and the public half goes
 * to RsaEncryptor. One order query is posted with the matching sign key and one with a wrong key.
 * Then a temp file is uploaded to a URL signed by the object storage server. Every wait is the
 * shared await loop, which polls and then clears the done flag that each callback sets.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.hy.trading.base.network.bean.ResponseBean;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.trading.request.BaseRequest;
import sdk.trade.core.net.util.AppConfig;
import sdk.trade.core.net.util.AppKeys;
import sdk.trade.core.net.util.RsaEncryptor;
import server.ObjectStorageServer;
import server.TradingApiServer;
import upload.AliYunUploader;

/**
 * The game app's part of the trading request layer: a signed, encrypted request against the
 * trading API stand-in, the same with a wrong sign key, and an upload to a signed URL.
 */
@RunWith(RobolectricTestRunner.class)
public class TradingExample {
    /**
     * Set by whichever callback fires and cleared by await, so one flag serves every wait in turn.
     */
    private boolean done;

    /** The game's request for one endpoint. */
    static class OrderRequest extends BaseRequest {
        @Override
        public String baseUrl() {
            // Read on each call, so the URL assigned in run after the server starts is the one
            // used.
            return AppConfig.baseUrl;
        }

        @Override
        public String path() {
            return "/order/query";
        }
    }

    @Test
    public void run() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair pair = gen.generateKeyPair();
        // try-with-resources closes both servers when run ends, whether or not it throws.
        try (TradingApiServer api = new TradingApiServer(pair.getPrivate(), "example-sign-key");
             ObjectStorageServer storage = new ObjectStorageServer()) {
            AppConfig.baseUrl = api.baseUrl();
            AppKeys.appId = "example-app";
            AppKeys.signKey = "example-sign-key";
            // getEncoded gives the key in X.509 form, and NO_WRAP keeps its Base64 on one line.
            RsaEncryptor.publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

            post();
            // The server was built with the first key, so this post carries a sign key it does not
            // share. Its answer is expected through onRequestDefeat.
            AppKeys.signKey = "wrong-key";
            post();

            File file = File.createTempFile("example", ".txt");
            Files.write(file.toPath(), "hello".getBytes());
            AliYunUploader uploader = new AliYunUploader();
            // The object key here must match the one the status listener reads back from
            // storage.objects.
            uploader.signedUrl = storage.signedUrl("example/hello.txt");
            uploader.setStatusListener(ok -> {
                System.out.println("upload status: " + ok + ", stored " + storage.objects.get("example/hello.txt").length + " bytes");
                done = true;
            });
            uploader.upload(file);
            await();
        }
    }

    private void post() throws InterruptedException {
        OrderRequest request = new OrderRequest();
        request.callback = new BaseRequest.ResultCallback<Object>() {
            @Override
            public void onRequestSuccess(Object data) {
                System.out.println("onRequestSuccess: " + data);
                done = true;
            }

            @Override
            public void onRequestDefeat(ResponseBean resp) {
                System.out.println("onRequestDefeat: code " + resp.getCode() + ", msg " + resp.getMsg());
                done = true;
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", "A1001");
        params.put("roleName", "hero");
        // post is asynchronous, so await spins until one of the two callbacks sets done.
        request.post(params);
        await();
    }

    private void await() throws InterruptedException {
        // Each of up to 1000 rounds sleeps 10 ms and then runs the main looper, about ten seconds
        // before giving up silently. done is cleared afterwards, even after a timeout, so the next
        // wait starts fresh.
        for (int i = 0; i < 1000 && !done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        done = false;
    }
}
