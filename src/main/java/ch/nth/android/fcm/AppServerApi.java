/*
 * Builds the HTTP requests sent to the app server, with one factory method per action. Each method
 * reads the URL, headers, body and method from its params object and falls back to a fixed HTTP
 * method when none is set. It then builds a HurlRequest with both caching options set false. Only
 * the register request uses the plain server URL; the others take the params' final URL instead.
 */
package ch.nth.android.fcm;

import android.text.TextUtils;

import ch.nth.networking.hauler.HurlRequest;
import ch.nth.networking.hauler.Request;

import java.util.Map;

class AppServerApi {

    /**
     * Registration defaults to POST when no method is set; TextUtils.isEmpty treats an empty
     * string as unset, just as it does null.
     */
    static Request getRegisterRequest(RegisterParams registerParams) {
        String url = registerParams.getAppServerUrl();
        Map<String, String> headers = registerParams.getRequestHeaders();
        String body = registerParams.getPostBody();
        String method = registerParams.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "POST";
        }

        // The builder chain is the same in all six methods; only the URL source and the default
        // method differ.
        return new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();
    }

    /**
     * Language changes default to PUT.
     */
    static Request getChangeLanguageRequest(ChangeLanguageParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "PUT";
        }

        return new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();
    }

    /**
     * Adding a category defaults to POST, the same default as registration.
     */
    static Request getAddCategoryRequest(CategoryParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "POST";
        }

        return new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();
    }

    /**
     * Deleting defaults to DELETE. It takes the same CategoryParams as adding, so when the params
     * set a method explicitly, both methods build the same request.
     */
    static Request getDeleteCategoryRequest(CategoryParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "DELETE";
        }

        return new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();
    }

    /**
     * Badge resets default to PUT.
     */
    static Request getResetBadgeRequest(ResetBadgeParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "PUT";
        }

        return new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();
    }

    /**
     * Badge queries default to GET. The post body is still passed, so custom body parameters
     * produce a body even on a GET.
     */
    static Request getBadgesRequest(BadgesInfoParams params) {
        String url = params.getFinalUrl();
        Map<String, String> headers = params.getRequestHeaders();
        String body = params.getPostBody();
        String method = params.getRequestMethod();
        if (TextUtils.isEmpty(method)) {
            method = "GET";
        }

        return new HurlRequest.Builder()
                .setUrl(url)
                .setCacheOnSuccess(false)
                .setCacheFallback(false)
                .setRequestMethod(method)
                .addHeaders(headers)
                .setBody(body)
                .build();
    }

}
