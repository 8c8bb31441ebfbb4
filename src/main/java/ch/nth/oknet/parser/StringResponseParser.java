/*
 * Returns the whole response body as a String, or null when the response has no body.
 */
package ch.nth.oknet.parser;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

public class StringResponseParser extends ResponseParser<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
