/*
 * Deserializes an XML HTTP response body into an instance of a fixed class, using a Simple XML
 * serializer and the charset taken from the body. The body is read through a stream reader that is
 * closed in every case, and a missing body yields null.
 */
package ch.nth.oknet.parser;

import ch.nth.oknet.OkUtils;

import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SimpleXmlResponseParser<T> extends ResponseParser<T> {

    private static final String TAG = SimpleXmlResponseParser.class.getSimpleName();

    protected final Serializer mSerializer;

    protected Class<T> mClazz;
    /**
     * Passed as the strict flag on each read, and it stays false unless a subclass sets it.
     */
    protected boolean mStrict;

    public SimpleXmlResponseParser(Class<T> clazz) {
        this(clazz, new Persister());
    }

    public SimpleXmlResponseParser(Class<T> clazz, Serializer serializer) {
        if (clazz == null) {
            throw new IllegalArgumentException("clazz == null");
        }
        if (serializer == null) {
            throw new IllegalArgumentException("serializer == null");
        }
        mClazz = clazz;
        mSerializer = serializer;
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }

        Charset charset = OkUtils.getCharset(body);
        InputStreamReader bis = null;
        try {
            bis = new InputStreamReader(body.byteStream(), charset);

            if (mClazz != null) {
                return mSerializer.read(mClazz, bis, mStrict);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            // Errors from close are swallowed so they cannot replace the parsed value or the
            // exception thrown while parsing.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignored) {

                }
            }
        }

        return null;
    }
}
