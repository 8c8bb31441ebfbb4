package ch.nth.oknet;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Called on the main thread when used through OkNet. No failure is reported after a success.
 */
public interface ResponseCallback<T> {

    /**
     * when request succeeded
     * @param response - the response object returned (raw, not parsed)
     * @param parsed - the parsed object
     */
    void onResponse(Response response, T parsed);

    /**
     * when request failed
     * @param request - the originating request
     * @param failure - the caught failure
     */
    void onFailure(Request request, Exception failure);
}
