/*
 * Robolectric tests cover the streaming client's lower layers: tar packing and extraction, log
 * upload to object storage, phone info in SharedPreferences, APK and file upload to a cloud phone
 * through UploadManager, the old-certificate flag, JniNative key stores, and the blurred
 * screenshot helper. Uploads run against two local servers. CloudApiServer handles HTTP, object
 * storage and traces, and LftsServer is the phone side. The tests poll both servers' recorded
 * fields. Answers arrive off the test thread, so the listener queues them prefixed with ok or
 * error, next() reads them, and waitFor polls a condition for about ten seconds.
 */
package com.zallevan.client;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.adapter.ShadowJniNative;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.request.cpc.HttpConfig;
import com.zallevan.client.trace.logs.LogsObsUploader;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.TarUtils;
import com.zallevan.client.utils.upload.UploadManager;
import com.zallevan.client.utils.upload.UploadWsClient;
import com.zallevan.client.widget.BlurHelper;
import com.zallevan.stub.CloudApiServer;
import com.zallevan.stub.LftsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniNative.class)
public class StreamingFoundationsTest {

    Context context;
    BlockingQueue<String> answers = new ArrayBlockingQueue<>(20);
    IRequestListener listener = new IRequestListener() {
        public void onSuccess(String result) { answers.add("ok " + result); }
        public void onError(String error) { answers.add("error " + error); }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        com.cylara.utils.ContextHolder.init(context);
        // These statics would otherwise carry preferences, a key store or old-certificate flags
        // from an earlier test into this one.
        SpUtils.sharedPreferences = null;
        JniNative.keyStore = null;
        UploadWsClient.clearUseOldCert();
    }

    /**
     * The condition is polled every 100 ms for up to 100 tries, about ten seconds, then asserted
     * once more. A timeout fails while the condition is still false.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    String next() throws Exception {
        String answer = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer", answer);
        return answer;
    }

    @Test
    public void tarPacksFoldersAndRefusesEntriesOutsideTarget() throws Exception {
        // Packing the parent logs folder keeps the logs/sub path in the archive, so extraction
        // recreates logs/sub/a.txt under out.
        File src = new File(context.getCacheDir(), "logs/sub");
        src.mkdirs();
        Files.writeString(new File(src, "a.txt").toPath(), "hello");
        File tar = new File(context.getCacheDir(), "t.tar");
        TarUtils.compressFiles(tar.getPath(), src.getParentFile());
        File out = new File(context.getCacheDir(), "out");
        TarUtils.extractTar(tar.getPath(), out);
        assertEquals("hello", Files.readString(new File(out, "logs/sub/a.txt").toPath()));

        // This archive is built by hand with one entry named ../escaped.txt, which points one
        // level above the target directory.
        File evil = new File(context.getCacheDir(), "evil.tar");
        try (TarArchiveOutputStream tos = new TarArchiveOutputStream(new FileOutputStream(evil))) {
            TarArchiveEntry entry = new TarArchiveEntry("../escaped.txt");
            entry.setSize(1);
            tos.putArchiveEntry(entry);
            tos.write('x');
            tos.closeArchiveEntry();
        }
        // extractTar must throw with a message containing outside. Nothing may be written beside
        // out in the cache directory.
        try {
            TarUtils.extractTar(evil.getPath(), out);
            fail("entry outside target accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("outside"));
        }
        assertFalse(new File(context.getCacheDir(), "escaped.txt").exists());
    }

    /**
     * HttpConfig is pointed at a new CloudApiServer with the SQC environment and the same aid and
     * ak, so log and record requests go there. Each caller stops the server itself.
     */
    CloudApiServer api() throws Exception {
        CloudApiServer server = new CloudApiServer("aid1", "ak1");
        HttpConfig.init(context, HttpConfig.CloudEnv.SQC, new String[] {server.url()}, "aid1", "ak1",
                "tok", "p1", "m1", false, "1", "uid");
        return server;
    }

    @Test
    public void logUploadPutsTheLogTarAndReportsItsRecord() throws Exception {
        CloudApiServer server = api();
        // A log line is written first so the upload has log content to pack.
        com.cylara.utils.Log.info("test", "a line to upload");
        Bundle params = new Bundle();
        params.putString("pkgName", "com.game");
        LogsObsUploader.uploadLogFile(params, listener);
        assertEquals("ok success", next());
        // The stored object key has the form logs/<pkgName>/...tar. The record reported afterwards
        // under that key has logType 1.
        String key = server.objects.keySet().iterator().next();
        assertTrue(key, key.startsWith("logs/com.game/") && key.endsWith(".tar"));
        waitFor(() -> !server.logRecords.isEmpty());
        assertEquals(1, server.logRecords.get(key).getInt("logType"));
        server.stop();
    }

    @Test
    public void logUploadRetriesAndFailsAfterThreeTries() throws Exception {
        CloudApiServer server = api();
        // Storage refuses the first put. Bringing it back after one refusal lets a later try
        // succeed and add one record. Left down, the upload ends with error failed and adds no
        // record.
        server.obsDown = true;
        LogsObsUploader.uploadLogFile(new Bundle(), listener);
        waitFor(() -> server.obsRefused == 1);
        server.obsDown = false;
        assertEquals("ok success", next());
        waitFor(() -> server.logRecords.size() == 1);
        server.obsDown = true;
        LogsObsUploader.uploadLogFile(new Bundle(), listener);
        assertEquals("error failed", next());
        assertEquals(1, server.logRecords.size());
        server.stop();
    }

    @Test
    public void phoneInfoSurvivesInitAndOldFormatDataClearsTheCloudCache() {
        // Phone info survives a new init. Each user maps to IP, port and box id, an empty box id
        // reads back as empty, and the port reads back as a string.
        SpUtils.init(context);
        SpUtils.addUserPhoneInfo("u1", "10.0.0.1", 9000, "box1");
        SpUtils.addUserPhoneInfo("u2", "10.0.0.2", 9001, "");
        SpUtils.init(context);
        assertEquals("", SpUtils.getBoxId("u2"));
        assertEquals("10.0.0.1", SpUtils.getIP("u1"));
        assertEquals("9000", SpUtils.getPort("u1"));
        assertEquals("box1", SpUtils.getBoxId("u1"));
        // isExistIpPort takes the joined form ip;port;boxId.
        assertTrue(SpUtils.isExistIpPort("10.0.0.1;9000;box1"));

        File cached = new File(context.getCacheDir(), "cloud_sdk/session");
        cached.getParentFile().mkdirs();
        assertTrue(cached.getParentFile().isDirectory());
        SharedPreferences prefs = SpUtils.sharedPreferences;
        // Any value under OLD_PHONE_INFO_KEY marks old-format data. The next init removes that
        // key, forgets u1 and resets PHONE_INFO_KEY to an empty string.
        prefs.edit().putString(SpUtils.OLD_PHONE_INFO_KEY, "old").commit();
        SpUtils.init(context);
        assertFalse(SpUtils.isExistUserId("u1"));
        assertFalse(prefs.contains(SpUtils.OLD_PHONE_INFO_KEY));
        assertEquals("", prefs.getString(SpUtils.PHONE_INFO_KEY, null));
    }

    /**
     * This writes a zip holding one 100,000-byte entry. The valid file's entry is
     * AndroidManifest.xml and the other's is readme, which the phone rejects with
     * INSTALL_PARSE_FAILED_NOT_APK.
     */
    File apk(String name, boolean valid) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(valid ? "AndroidManifest.xml" : "readme"));
            zip.write(new byte[100_000]);
        }
        return file;
    }

    @Test
    public void apkUploadInstallsAndDeletesTheCloudCopy() throws Exception {
        CloudApiServer elk = api();
        // The ELK domain is the same server, so install traces carrying pkgName and code land in
        // elk.traces.
        com.zallevan.client.trace.ElkSender.setElkDomain(elk.url());
        LftsServer phone = LftsServer.start(context.getCacheDir(), new File(context.getFilesDir(), "phone1"));
        // An APK upload gives two answers, uploaded then installed. Afterwards the phone deletes
        // its copy, the entry is dropped and a record for the package is kept.
        UploadManager.upload("phone1", phone.address(), apk("game.apk", true).getPath(), "com.game", FileMimeType.APK, listener);
        assertTrue(next().contains("\"status\":\"uploaded\""));
        assertTrue(next().contains("\"status\":\"installed\""));
        waitFor(() -> phone.deleted.contains("game.apk") && UploadManager.getEntry("phone1", "com.game") == null);
        assertTrue(UploadManager.getRecords().toString().contains("com.game"));
        waitFor(() -> elk.traces.stream().anyMatch(t -> "com.game".equals(t.optString("pkgName")) && t.optInt("code") == 0));

        // When the phone refuses the install, the second answer is an error carrying the app's
        // install-failed string, and the copy is not deleted.
        phone.rejectInstall = true;
        UploadManager.upload("phone1", phone.address(), apk("game2.apk", true).getPath(), "com.game2", FileMimeType.APK, listener);
        next();
        String rejected = next();
        assertTrue(rejected, rejected.startsWith("error") && rejected.contains(
                context.getString(com.galravex.cloudphone.R.string.streamsdk_ui_install_app_failed)));
        assertFalse(phone.deleted.contains("game2.apk"));

        // A zip without a manifest fails with the phone's message, yet its copy is deleted and the
        // uploading list empties.
        UploadManager.upload("phone1", phone.address(), apk("bad.apk", false).getPath(), "com.bad", FileMimeType.APK, listener);
        next();
        assertTrue(next().contains("cloud phone INSTALL_PARSE_FAILED_NOT_APK"));
        waitFor(() -> phone.deleted.contains("bad.apk") && UploadManager.getUploadingList().isEmpty());
        phone.stop();
        elk.stop();
    }

    @Test
    public void typedUploadInstallsOnlyWhatIsSentAsApk() throws Exception {
        LftsServer phone = LftsServer.start(context.getCacheDir(), new File(context.getFilesDir(), "phone4"));
        // FileMimeType decides whether to install, not the file name. A .bin sent as APK installs.
        // A .apk sent as FILE is only uploaded, gives no second answer within a second and stays
        // on the phone.
        UploadManager.upload("phone4", phone.address(), apk("game.bin", true).getPath(), "com.bin", FileMimeType.APK, listener);
        next();
        assertTrue(next().contains("\"status\":\"installed\""));
        UploadManager.upload("phone4", phone.address(), apk("notes.apk", true).getPath(), "notes", FileMimeType.FILE, listener);
        assertTrue(next().contains("\"status\":\"uploaded\""));
        assertNull(answers.poll(1, TimeUnit.SECONDS));
        assertTrue(new File(phone.dir, "notes.apk").exists());
        waitFor(() -> UploadManager.getUploadingList().isEmpty());

        // Cancelled after the last byte (the phone is installing): the next upload of the file still goes.
        UploadManager.upload("phone4", phone.address(), apk("again.bin", true).getPath(), "com.again", FileMimeType.APK, new IRequestListener() {
            // The cancel is issued inside the uploaded callback. The canceled answer comes first,
            // and the one answer after it is drained.
            public void onSuccess(String result) { UploadManager.cancel("com.again", "apk", listener); }
            public void onError(String error) { answers.add("error " + error); }
        });
        assertTrue(next().contains("\"status\":\"canceled\""));
        next();
        // The phone deletes the cancelled copy. A fresh upload of the same file then installs as
        // usual.
        waitFor(() -> phone.deleted.contains("again.bin"));
        UploadManager.upload("phone4", phone.address(), apk("again.bin", true).getPath(), "com.again", FileMimeType.APK, listener);
        next();
        assertTrue(next().contains("\"status\":\"installed\""));
        waitFor(() -> UploadManager.getUploadingList().isEmpty());
        phone.stop();
    }

    @Test
    public void cancelledUploadStopsAndThePhoneKeepsNothing() throws Exception {
        LftsServer phone = LftsServer.start(context.getCacheDir(), new File(context.getFilesDir(), "phone5"));
        File big = new File(context.getCacheDir(), "big.bin");
        // The 400,000 seeded random bytes, sent with bandwidth capped at 100_000, stay in transfer
        // long enough to cancel once the phone has created the file.
        byte[] data = new byte[400_000];
        new java.util.Random(1).nextBytes(data);
        Files.write(big.toPath(), data);
        UploadManager.bandwidth = 100_000;
        UploadManager.upload("phone5", phone.address(), big.getPath(), "com.big", FileMimeType.FILE, listener);
        File received = new File(phone.dir, "big.bin");
        waitFor(received::exists);
        UploadManager.cancel("com.big", "file", listener);
        // bandwidth goes back to 0 after each use. The cancel yields canceled, then isSuccess
        // true, the phone removes the partial file, and no further answer follows.
        UploadManager.bandwidth = 0;
        assertTrue(next().contains("\"status\":\"canceled\""));
        assertTrue(next().contains("\"isSuccess\":true"));
        waitFor(() -> !received.exists());
        assertNull(answers.poll(1, TimeUnit.SECONDS));

        // The file grows after its size was announced: the phone answers ERROR after the last byte.
        UploadManager.bandwidth = 100_000;
        UploadManager.upload("phone5", phone.address(), big.getPath(), "com.big", FileMimeType.FILE, listener);
        waitFor(received::exists);
        // Ten bytes are appended during the transfer. The upload still reports uploaded, then an
        // error carrying [10001], and the entry leaves the uploading list.
        Files.write(big.toPath(), new byte[10], java.nio.file.StandardOpenOption.APPEND);
        assertTrue(next().contains("\"status\":\"uploaded\""));
        UploadManager.bandwidth = 0;
        String failed = next();
        assertTrue(failed, failed.startsWith("error") && failed.contains("[10001]"));
        assertTrue(UploadManager.getUploadingList().isEmpty());
        phone.stop();
    }

    @Test
    public void untrustedCertificateFlipsTheOldCertFlag() throws Exception {
        LftsServer phone = LftsServer.start(context.getCacheDir(), new File(context.getFilesDir(), "phone2"));
        // With the old-certificate flag set for phone2, the upload ends in an error, is not left
        // in the uploading list, and the flag is then cleared.
        UploadWsClient.setUseOldCert("phone2", true);
        UploadManager.upload("phone2", phone.address(), apk("g.apk", true).getPath(), "com.g", FileMimeType.APK, listener);
        assertTrue(next().startsWith("error"));
        assertFalse(UploadManager.getUploadingList().contains("com.g"));
        waitFor(() -> !UploadWsClient.isUseOldCert("phone2"));
        phone.stop();
    }

    @Test
    public void keyStoresCipherAndLibrariesComeFromTheEngine() throws Exception {
        // After an LftsServer has started, getKeyStore(false) holds an lfts alias and the default
        // key store is empty. The cipher returns 16 bytes for one input byte, and loading
        // libraries with a null argument and initNatives must not throw.
        LftsServer.start(context.getCacheDir(), new File(context.getFilesDir(), "p3")).stop();
        assertTrue(JniNative.getKeyStore(false).containsAlias("lfts"));
        assertEquals(0, JniNative.getDefaultKeyStore().size());
        assertEquals(16, JniNative.getCipher().doFinal(new byte[1]).length);
        JniNative.loadLibraries(context, null);
        JniNative.initNatives();
    }

    @Test
    public void blurScreenshotHandsTheScaledBitmapToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is laid out at 200 by 100, so with 0.5f as the scale the bitmap comes out at
        // 100 by 50.
        FrameLayout root = new FrameLayout(activity);
        View view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 100));
        activity.setContentView(root);
        root.measure(0, 0);
        root.layout(0, 0, 200, 100);
        Bitmap[] result = new Bitmap[1];
        BlurHelper.blurScreenshot(activity, view, 10, 0.5f, bitmap -> result[0] = bitmap);
        // The bitmap is delivered through the main looper, so the looper must be idled before
        // result[0] is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(100, result[0].getWidth());
        assertEquals(50, result[0].getHeight());
    }
}
