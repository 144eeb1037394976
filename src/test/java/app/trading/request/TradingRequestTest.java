/*
 * Robolectric tests that run BaseRequest and an uploader against two local servers from the test
 * code. TradingApiServer holds the RSA private key and the sign key to check requests, and
 * ObjectStorageServer checks signed URLs and keeps uploaded objects. Callbacks land in fields, and
 * await idles the main looper until one of them is set.
 */
package app.trading.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdk.trade.core.net.util.AppKeys;
import sdk.trade.core.net.util.RsaEncryptor;
import server.ObjectStorageServer;
import server.TradingApiServer;
import upload.AliYunUploader;

@RunWith(RobolectricTestRunner.class)
public class TradingRequestTest {
    private TradingApiServer api;
    private ObjectStorageServer storage;
    private Object success;
    private ResponseBean defeat;
    private Boolean uploaded;

    /**
     * A fresh 1024-bit pair for each test: the public half goes to RsaEncryptor, the private half
     * to the API server so it can decrypt.
     */
    @Before
    public void setUp() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        RsaEncryptor.publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // Reset before every test because wrongSignIsADefeat changes the static signKey.
        AppKeys.appId = "app-1";
        AppKeys.signKey = "sign-key";
        api = new TradingApiServer(pair.getPrivate(), "sign-key");
        storage = new ObjectStorageServer();
    }

    @After
    public void tearDown() {
        // Closes both servers so no port stays open between tests.
        api.close();
        storage.close();
    }

    private BaseRequest request(String baseUrl, String path) {
        BaseRequest r = new BaseRequest() {
            public String baseUrl() {
                return baseUrl;
            }

            public String path() {
                return path;
            }
        };
        // Stores each outcome in a field that the tests poll through await.
        r.callback = new BaseRequest.ResultCallback<Object>() {
            public void onRequestSuccess(Object data) {
                success = data;
            }

            public void onRequestDefeat(ResponseBean resp) {
                defeat = resp;
            }
        };
        return r;
    }

    /**
     * Polls up to 500 times at 10 ms, about 5 s in all, idling the main looper each round so
     * posted callbacks run; otherwise it fails with "no answer".
     */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", done.getAsBoolean());
    }

    /**
     * A HashMap, whose iteration order is not defined.
     */
    private static Map<String, Object> params() {
        Map<String, Object> p = new HashMap<>();
        p.put("orderId", "o-42");
        p.put("amount", 600);
        return p;
    }

    @Test
    public void encryptedPostReachesOnRequestSuccess() throws Exception {
        request(api.baseUrl(), "/order/create").post(params());
        await(() -> success != null || defeat != null);

        // The reply data echoes the params and the path, which shows the server decrypted the
        // body. The headers carry the app id and the device, and a timestamp param was added.
        JSONObject data = (JSONObject) success;
        assertEquals("o-42", data.getString("orderId"));
        assertEquals(600, data.getInt("amount"));
        assertEquals("/order/create", data.getString("path"));
        assertEquals("app-1", api.lastHeaders.get("X-appid"));
        assertEquals("android", api.lastHeaders.get("Device"));
        assertTrue(api.lastParams.containsKey("timestamp"));
    }

    @Test
    public void wrongSignIsADefeat() throws Exception {
        // The server checks signatures with sign-key, so signing with other-key must come back as
        // SIGN_ERROR.
        AppKeys.signKey = "other-key";
        request(api.baseUrl(), "/order/create").postSigned(params());
        await(() -> defeat != null);
        assertEquals(TradingApiServer.SIGN_ERROR, defeat.getCode());
    }

    @Test
    public void transportFailureAndUnreadableReply() throws Exception {
        // Once the server is closed, nothing listens at this url, so the request fails in
        // transport and is reported as code -1.
        String closed = storage.baseUrl();
        storage.close();
        request(closed, "/order/create").post(params());
        await(() -> defeat != null);
        assertEquals(-1, defeat.getCode());
        assertEquals("请求失败", defeat.getMsg());

        defeat = null;
        storage = new ObjectStorageServer();
        // The path is the signed url minus its base, so the PUT reaches the storage server's
        // signed path.
        String signed = storage.signedUrl("x");
        // the storage answers a PUT with an empty 200, which is no API reply
        request(storage.baseUrl(), signed.substring(storage.baseUrl().length())).put(params());
        await(() -> defeat != null);
        // An answer that arrived but cannot be parsed ends as code -2, distinct from the -1 for no
        // answer.
        assertEquals(-2, defeat.getCode());
    }

    @Test
    public void uploadReachesStatusListener() throws Exception {
        File file = File.createTempFile("page", ".png");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        AliYunUploader uploader = new AliYunUploader();
        uploader.signedUrl = storage.signedUrl("shots/page.png");
        // A Java lambda works as the Kotlin UploadStatusCallback because that interface has a
        // single method.
        uploader.setStatusListener(ok -> uploaded = ok);
        uploader.upload(file);
        await(() -> uploaded != null);
        assertTrue(uploaded);
        // Storage holds exactly the three written bytes under the object key.
        assertArrayEquals(new byte[]{1, 2, 3}, storage.objects.get("shots/page.png"));

        uploaded = null;
        // Same object key with a forged signature, so storage rejects it and the listener gets
        // false.
        uploader.signedUrl = storage.baseUrl() + "/shots/page.png?Signature=forged";
        uploader.upload(file);
        await(() -> uploaded != null);
        // assertEquals compares Booleans here: uploaded was reset to null, so it must have been
        // set again, and to false.
        assertEquals(false, uploaded);
    }
}
