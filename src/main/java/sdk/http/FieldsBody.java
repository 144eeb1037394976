/*
 * Turns a params map into a multipart/form-data body for HttpClient. Builder.params must be set,
 * since a null map throws in toRequestBody.
 */
package sdk.http;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Params sent as multipart/form-data fields.
 */
public class FieldsBody extends HttpBody {
    private final Map<String, Object> params;

    FieldsBody(Builder builder) {
        // Keeps the builder's map itself, so changes made to it before sending still show up.
        params = builder.params;
    }

    @Override
    RequestBody toRequestBody() {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Every value goes through String.valueOf: 600 becomes "600" and null becomes "null".
            form.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
        }
        // A multipart body needs one part at least.
        return params.isEmpty() ? RequestBody.create(new byte[0], MultipartBody.FORM) : form.build();
    }

    public static class Builder {
        private Map<String, Object> params;

        public Builder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public FieldsBody build() {
            return new FieldsBody(this);
        }
    }
}
