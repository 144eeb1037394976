package sdk.http;

/**
 * Reply of an {@link HttpClient#enqueue} call, delivered on the main thread. Both hooks do nothing
 * unless overridden.
 */
public interface HttpCallback {
    /**
     * A 2xx answer.
     *
     * @param body 响应体
     */
    default void onSuccess(String body) {
    }

    /**
     * No answer, or one that is not 2xx.
     *
     * @param e 原因
     */
    default void onFailure(Exception e) {
    }
}
