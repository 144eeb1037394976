// Stand-in for an object-storage service with signed URLs: a PUT to a URL it signed stores the
// body and answers 200; any other PUT answers 403.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectStorageServer extends StubHttpServer {
    private final String secret = UUID.randomUUID().toString();
    /** Stored objects by key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public ObjectStorageServer() throws java.io.IOException {
    }

    /** A URL that allows one PUT of the object key. */
    public String signedUrl(String key) throws Exception {
        return baseUrl() + "/" + key + "?Signature=" + signature(key);
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        String key = ex.getRequestURI().getPath().substring(1);
        String query = String.valueOf(ex.getRequestURI().getQuery());
        if (!"PUT".equals(ex.getRequestMethod()) || !query.equals("Signature=" + signature(key))) {
            answer(ex, 403, new byte[0]);
            return;
        }
        objects.put(key, readBody(ex));
        answer(ex, 200, new byte[0]);
    }

    private String signature(String key) throws Exception {
        // The signature covers only the secret and the key, so a URL signed here never expires,
        // unlike real signed URLs, which carry an expiry time.
        byte[] d = MessageDigest.getInstance("SHA-256").digest((secret + key).getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, d));
    }
}
