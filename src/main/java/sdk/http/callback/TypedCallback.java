package sdk.http.callback;

/**
 * Base of the callbacks that receive a reply's data as T.
 */
public abstract class TypedCallback<T> {
}
