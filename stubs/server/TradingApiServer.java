// Stand-in for the trading API server: checks the request's sign with the SDK's rule, decrypts
// rsa_params with the private key it is given, and answers {code,msg,data} computed from the request.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.interfaces.RSAKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

import sdk.trade.core.net.util.SignUtil;

public class TradingApiServer extends StubHttpServer {
    /** code answered for a wrong or missing sign */
    public static final int SIGN_ERROR = 403;

    private final PrivateKey privateKey;
    private final String signKey;
    /** The last request's headers and (decrypted) params. */
    public volatile Map<String, String> lastHeaders;
    public volatile Map<String, Object> lastParams;

    public TradingApiServer(PrivateKey privateKey, String signKey) throws java.io.IOException {
        this.privateKey = privateKey;
        this.signKey = signKey;
    }

    @Override
    protected void handle(HttpExchange ex) throws Exception {
        Map<String, String> fields = readFields(ex);
        Map<String, Object> params = new HashMap<>(fields);
        if (fields.containsKey("rsa_params")) {
            params.clear();
            JSONObject json = new JSONObject(decrypt(fields.get("rsa_params")));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                params.put(k, json.get(k));
            }
        }
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
        lastHeaders = headers;
        lastParams = new HashMap<>(params);

        JSONObject reply = new JSONObject();
        Object sign = params.remove("sign");
        if (sign == null || !sign.equals(SignUtil.sign(SignUtil.joinParams(params), signKey))) {
            reply.put("code", SIGN_ERROR).put("msg", "sign error");
        } else {
            // The data only echoes the params without sign and timestamp, adding the path and the
            // method; no trade or other action is carried out, as the real API would do.
            params.remove("timestamp");
            JSONObject data = new JSONObject(params).put("path", ex.getRequestURI().getPath());
            reply.put("code", 200).put("msg", "ok").put("data", data.put("method", ex.getRequestMethod()));
        }
        answer(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String decrypt(String base64) throws Exception {
        byte[] data = Base64.getDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int block = ((RSAKey) privateKey).getModulus().bitLength() / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += block) {
            out.write(cipher.doFinal(data, i, block));
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
