/*
 * Common base for parsers that turn an HTTP response into a T.
 */
package ch.nth.oknet.parser;

import com.squareup.okhttp.Response;

public abstract class ResponseParser<T> {

    public abstract T parseNetworkResponse(Response response) throws Exception;
}
