/*
 * Turns an HTTP response body into an object of type T with Gson, reading the body as a character
 * stream in the charset taken from the body. Each instance targets either a Class or a reflective
 * Type. The parse method uses the Class when it is set and otherwise the Type. It returns null
 * when the response has no body, and it closes the reader whether or not parsing succeeds.
 */
package ch.nth.oknet.parser;

import ch.nth.oknet.OkUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class GsonResponseParser<T> extends ResponseParser<T> {

    private static final String TAG = GsonResponseParser.class.getSimpleName();

    protected final Gson mGson;

    /**
     * The constructors set only one of mClazz and mType, and the other stays null.
     */
    protected Class<T> mClazz;
    protected Type mType;

    public GsonResponseParser(Class<T> clazz) {
        this(clazz, new Gson());
    }

    public GsonResponseParser(Class<T> clazz, Gson gson) {
        if (clazz == null) {
            throw new IllegalArgumentException("clazz == null");
        }
        if (gson == null) {
            throw new IllegalArgumentException("gson == null");
        }
        mClazz = clazz;
        mGson = gson;
    }

    /**
     * This form handles generic targets such as a list of some element type, which a Class object
     * cannot express.
     */
    public GsonResponseParser(Type type) {
        this(type, new Gson());
    }

    public GsonResponseParser(Type type, Gson gson) {
        if (type == null) {
            throw new IllegalArgumentException("type == null");
        }
        if (gson == null) {
            throw new IllegalArgumentException("gson == null");
        }
        mType = type;
        mGson = gson;
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }

        Charset charset = OkUtils.getCharset(body);
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(body.byteStream(), charset));
            if (mClazz != null) {
                return mGson.fromJson(reader, mClazz);
            } else if (mType != null) {
                return mGson.fromJson(reader, mType);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            // Closing the JsonReader also closes the reader and body stream beneath it, and a
            // failure to close is ignored so it cannot replace the parsed value or the parse
            // exception.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {

                }
            }
        }

        return null;
    }
}
