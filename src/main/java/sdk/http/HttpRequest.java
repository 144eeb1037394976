/*
 * Copies the Builder's fields into final fields that HttpClient.enqueue reads; the maps are
 * shared, not copied. url has no default and must be set, while method defaults to GET.
 */
package sdk.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One request: url, method, headers, and a body or query params.
 */
public class HttpRequest {
    final String url;
    final String method;
    final Map<String, String> headers;
    final HttpBody body;
    final Map<String, Object> queryParams;

    public HttpRequest(Builder builder) {
        url = builder.url;
        method = builder.method;
        headers = builder.headers;
        body = builder.body;
        queryParams = builder.queryParams;
    }

    public static class Builder {
        public String url;
        public String method = "GET";
        public HttpBody body;
        public Map<String, Object> queryParams;
        /**
         * Starts empty and is never null, which HttpClient.addHeaders relies on when it iterates.
         */
        private final Map<String, String> headers = new HashMap<>();

        public Builder headers(Map<String, String> headers) {
            // Adds to earlier entries, and later calls overwrite entries with the same name; a
            // null map throws.
            this.headers.putAll(headers);
            return this;
        }
    }
}
