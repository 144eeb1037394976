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
 * A text frame {"action":"knock"} means the server is ready (StreamSdkW()); other JSON text
 * frames go to StreamSdkQ(JSONObject), binary frames to StreamSdkQ(ByteBuffer).
 */
public abstract class StreamSdkQ {

    public final String uri;
    private SSLSocketFactory socketFactory;
    private WebSocketClient socket;

    public StreamSdkQ(String uri) {
        this.uri = uri;
    }

    /** TLS for the next connect: the store's keys and the store's certificates as trust. */
    public void StreamSdkQ(KeyStore keyStore, String password) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        socketFactory = context.getSocketFactory();
    }

    /** Connects to url with the params as its query; false when the URL is invalid. */
    public boolean StreamSdkQ(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        try {
            socket = new WebSocketClient(new URI(url + query)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.info("Transport", "open " + uri);
                }

                @Override
                public void onMessage(String message) {
                    try {
                        JSONObject object = new JSONObject(message);
                        if ("knock".equals(object.optString("action"))) {
                            StreamSdkW();
                        } else {
                            StreamSdkQ(object);
                        }
                    } catch (Exception e) {
                        Log.error("Transport", "message " + e);
                    }
                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    StreamSdkQ.this.StreamSdkQ(bytes);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    StreamSdkQ.this.StreamSdkQ(code, reason);
                }

                @Override
                public void onError(Exception ex) {
                    StreamSdkQ.this.StreamSdkQ(ex);
                }
            };
            if (socketFactory != null) {
                socket.setSocketFactory(socketFactory);
            }
            socket.connect();
            return true;
        } catch (Exception e) {
            Log.error("Transport", "connect " + e);
            return false;
        }
    }

    public boolean isOpen() {
        return socket != null && socket.isOpen();
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }

    /** Sends a text frame; false when not connected. */
    public boolean StreamSdkQ(String text) {
        if (!isOpen()) {
            return false;
        }
        socket.send(text);
        return true;
    }

    /** Sends a binary frame; false when not connected. */
    public boolean StreamSdkW(ByteBuffer data) {
        if (!isOpen()) {
            return false;
        }
        socket.send(data);
        return true;
    }

    public void StreamSdkQ(int code, String reason) {
        Log.info("Transport", "closed " + code + " " + reason);
    }

    public void StreamSdkQ(Exception e) {
        Log.error("Transport", "error " + e);
    }

    public void StreamSdkQ(ByteBuffer data) {
    }

    public void StreamSdkQ(JSONObject object) {
    }

    /** The server is ready. */
    public void StreamSdkW() {
    }
}
