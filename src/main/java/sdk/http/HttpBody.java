/*
 * The package-private hook means only sdk.http subclasses can implement it; HttpClient is what
 * calls it.
 */
package sdk.http;

import okhttp3.RequestBody;

/**
 * Body of an {@link HttpRequest}.
 */
public abstract class HttpBody {
    abstract RequestBody toRequestBody();
}
