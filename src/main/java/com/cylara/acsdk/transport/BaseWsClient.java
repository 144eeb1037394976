/*
 * Base for the engine's WebSocket links. Subclasses override the Impl hooks, and each connect
 * builds a new Java-WebSocket client whose callbacks forward to those hooks. setupTls only stores
 * a socket factory, which is applied to sockets made by later connects, so it must run before
 * connect to matter. Both send methods check isOpen first, so they return false before the
 * handshake completes or after close. connect itself returns before the socket opens.
 */
package com.cylara.acsdk.transport;

import com.cylara.utils.Log;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

/**
 * WebSocket client base over Java-WebSocket. Each connect makes a new socket to the given URL.
 * A text frame {"action":"knock"} means the server is ready (onKnockImpl()); other JSON text
 * frames go to onMessageImpl(JSONObject), binary frames to onMessageImpl(ByteBuffer).
 */
public abstract class BaseWsClient {

    public final String uri;
    private SSLSocketFactory socketFactory;
    private WebSocketClient socket;

    public BaseWsClient(String uri) {
        this.uri = uri;
    }

    /** TLS for the next connect: the store's keys and the store's certificates as trust. */
    public void setupTls(KeyStore keyStore, String password) throws Exception {
        // One KeyStore supplies both the client's own keys, unlocked by the password, and the
        // certificates it trusts.
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        // A null SecureRandom lets the TLS provider use its default source.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        socketFactory = context.getSocketFactory();
    }

    /** Connects to url with the params as its query; false when the URL is invalid. */
    public boolean connect(String url, Map<String, String> params) {
        // Builds ?k1=v1&k2=v2 with each value URL-encoded as UTF-8 and keys appended as given. For
        // {token: "a b"} the URL gains ?token=a+b, and an empty map adds nothing.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        try {
            // Every call replaces socket with a new client. An earlier client is not closed here.
            socket = new WebSocketClient(new URI(url + query)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.info("Transport", "open " + uri);
                }

                @Override
                public void onMessage(String message) {
                    // Text that is not JSON, or a hook that throws, is logged and the frame is
                    // dropped.
                    try {
                        JSONObject object = new JSONObject(message);
                        if ("knock".equals(object.optString("action"))) {
                            onKnockImpl();
                        } else {
                            onMessageImpl(object);
                        }
                    } catch (Exception e) {
                        Log.error("Transport", "message " + e);
                    }
                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    BaseWsClient.this.onMessageImpl(bytes);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    BaseWsClient.this.onCloseImpl(code, reason);
                }

                @Override
                public void onError(Exception ex) {
                    BaseWsClient.this.onErrorImpl(ex);
                }
            };
            if (socketFactory != null) {
                socket.setSocketFactory(socketFactory);
            }
            // Java-WebSocket's connect() returns at once and opens in the background. true
            // therefore means only that the URL parsed and the attempt began; later failures reach
            // onErrorImpl and onCloseImpl.
            socket.connect();
            return true;
        } catch (Exception e) {
            Log.error("Transport", "connect " + e);
            return false;
        }
    }

    public boolean isOpen() {
        // False before the first connect and while a handshake is still under way.
        return socket != null && socket.isOpen();
    }

    public void close() {
        // Does nothing before the first connect. The reference is kept, so isOpen turns false once
        // the close completes.
        if (socket != null) {
            socket.close();
        }
    }

    /** Sends a text frame; false when not connected. */
    public boolean send(String text) {
        // Checking first avoids the library's send throwing on a socket that is not open.
        if (!isOpen()) {
            return false;
        }
        socket.send(text);
        return true;
    }

    /** Sends a binary frame; false when not connected. */
    public boolean send(ByteBuffer data) {
        if (!isOpen()) {
            return false;
        }
        socket.send(data);
        return true;
    }

    /**
     * Default hooks only log. Subclasses override them to react to close and errors.
     */
    public void onCloseImpl(int code, String reason) {
        Log.info("Transport", "closed " + code + " " + reason);
    }

    public void onErrorImpl(Exception e) {
        Log.error("Transport", "error " + e);
    }

    /**
     * Binary frames are ignored unless a subclass overrides this.
     */
    public void onMessageImpl(ByteBuffer data) {
    }

    public void onMessageImpl(JSONObject object) {
    }

    /** The server is ready. */
    public void onKnockImpl() {
    }
}
