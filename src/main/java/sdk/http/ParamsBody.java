/*
 * Turns a params map into an application/x-www-form-urlencoded body. FormBody encodes names and
 * values, and an empty map gives an empty body.
 */
package sdk.http;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Params sent as application/x-www-form-urlencoded.
 */
public class ParamsBody extends HttpBody {
    private final Map<String, Object> params;

    ParamsBody(Builder builder) {
        // Keeps the builder's map itself; a null map throws in toRequestBody.
        params = builder.params;
    }

    @Override
    RequestBody toRequestBody() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // String.valueOf makes 600 into "600" and null into "null".
            form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        return form.build();
    }

    public static class Builder {
        private Map<String, Object> params;

        public Builder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public ParamsBody build() {
            return new ParamsBody(this);
        }
    }
}
