// Stand-in for the cloud phone's WSS file-transfer service (/setup/lfts) on 127.0.0.1: checks the sign, receives files, installs those sent as APK, drops a cancelled one.
package com.zallevan.stub;

import static com.cylara.lfts.FileTransfer.ACK;
import static com.cylara.lfts.FileTransfer.BEGIN;
import static com.cylara.lfts.FileTransfer.CANCEL;
import static com.cylara.lfts.FileTransfer.DATA;
import static com.cylara.lfts.FileTransfer.DONE;
import static com.cylara.lfts.FileTransfer.END;
import static com.cylara.lfts.FileTransfer.ERROR;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public class LftsServer extends WebSocketServer {

    public static final String PASSWORD = "<KEY_PASSWORD>";
    public static final String SALT = "<SIGN_SALT>";

    /** Where received files are kept. */
    public final File dir;
    /** When set, the phone's user refuses installs. */
    public volatile boolean rejectInstall;
    public final List<String> deleted = new CopyOnWriteArrayList<>();
    private final CountDownLatch started = new CountDownLatch(1);

    /**
     * Makes a key store for 127.0.0.1 as certDir/wss.p12 (the store the client's engine reads)
     * and serves TLS with it on a free port.
     */
    public static LftsServer start(File certDir, File dir) throws Exception {
        File store = new File(certDir, "wss.p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "lfts", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        LftsServer server = new LftsServer(dir);
        server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        server.start();
        server.started.await(10, TimeUnit.SECONDS);
        return server;
    }

    LftsServer(File dir) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.dir = dir;
        dir.mkdirs();
        setReuseAddr(true);
    }

    /** host:port for wss://. */
    public String address() {
        return "127.0.0.1:" + getPort();
    }

    /** The handshake's query parameters, each value URL-decoded. */
    static JSONObject query(ClientHandshake handshake) throws Exception {
        JSONObject query = new JSONObject();
        String raw = URI.create(handshake.getResourceDescriptor()).getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
        }
        return query;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        try {
            JSONObject query = query(handshake);
            String expected = CloudApiServer.md5(query.optString("t") + "&" + query.optString("token") + "&" + SALT);
            if (!handshake.getResourceDescriptor().startsWith("/setup/lfts") || !expected.equals(query.optString("sign"))) {
                conn.close(4003, "bad sign");
                return;
            }
            conn.send(new JSONObject().put("action", "knock").toString());
        } catch (Exception e) {
            conn.close(4003, e.toString());
        }
    }

    /** One transfer per connection: the file being written and its header. */
    static class Transfer {
        JSONObject head;
        File file;
        OutputStream out;
        long received;
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        short method = frame.getShort();
        Transfer t = conn.getAttachment();
        try {
            if (method == BEGIN) {
                t = new Transfer();
                t.head = new JSONObject(StandardCharsets.UTF_8.decode(frame).toString());
                t.file = new File(dir, new File(t.head.getString("fileName")).getName());
                t.out = new FileOutputStream(t.file);
                conn.setAttachment(t);
            } else if (method == DATA) {
                byte[] data = new byte[frame.remaining()];
                frame.get(data);
                t.received += data.length;
                t.out.write(data);
                conn.send(ByteBuffer.allocate(10).putShort(ACK).putLong(t.received).flip());
            } else if (method == CANCEL) {
                t.out.close();
                t.file.delete();
                conn.setAttachment(null);
            } else if (method == END) {
                t.out.close();
                if (t.received != t.head.getLong("size")) {
                    throw new IOException("size " + t.received + " != " + t.head.getLong("size"));
                }
                byte[] done = new JSONObject().put("filename", t.file.getName()).put("size", t.received)
                        .toString().getBytes(StandardCharsets.UTF_8);
                conn.send(ByteBuffer.allocate(2 + done.length).putShort(DONE).put(done).flip());
                if ("APK".equals(t.head.optString("type"))) {
                    conn.send(install(t).toString());
                }
            }
        } catch (Exception e) {
            byte[] msg = e.toString().getBytes(StandardCharsets.UTF_8);
            conn.send(ByteBuffer.allocate(2 + msg.length).putShort(ERROR).put(msg).flip());
        }
    }

    /** An APK installs when it is a zip holding AndroidManifest.xml and the user allows it. */
    JSONObject install(Transfer t) throws Exception {
        JSONObject result = new JSONObject().put("action", "installApk")
                .put("pkgName", t.head.optString("pkgName")).put("filename", t.file.getName());
        // Nothing is installed here and no signature is verified. Any zip with an entry named
        // AndroidManifest.xml counts as a valid package, and rejectInstall only changes the
        // reported result, where a real device would parse and verify the package before
        // installing it.
        try (ZipFile zip = new ZipFile(t.file)) {
            if (zip.getEntry("AndroidManifest.xml") == null) {
                throw new IOException("no AndroidManifest.xml");
            }
            return result.put("result", rejectInstall ? "rejected" : "success").put("stdout", "Success");
        } catch (IOException e) {
            return result.put("result", "fail")
                    .put("stderr", "Failure [INSTALL_PARSE_FAILED_NOT_APK: " + e.getMessage() + "]");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        try {
            JSONObject json = new JSONObject(message);
            String name = new File(json.optString("filename")).getName();
            if ("deleteFile".equals(json.optString("action")) && new File(dir, name).delete()) {
                deleted.add(name);
            }
        } catch (Exception e) {
            conn.close(4000, e.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
