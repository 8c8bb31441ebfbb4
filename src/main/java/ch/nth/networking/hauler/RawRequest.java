package ch.nth.networking.hauler;

import android.content.Context;
import android.os.SystemClock;

import ch.nth.android.utils.appcontext.AppContext;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class that retrieves data from raw resources. The data is wrapped into
 * {@link Result}.
 */
@SuppressWarnings("WeakerAccess")
public class RawRequest extends Request {

    /**
     * Recorded as the request type in every SimpleRequestInfo this class produces.
     */
    private static final String TAG = "RawRequest";

    private final int mResourceId;

    /**
     * Creates a request which will consume data from a raw resource. In case
     * of exceptions while reading from the stream, one may look up the
     * corresponding request info (of type {@link SimpleRequestInfo}).
     *
     * @param resourceId The id of the resource. For example, {@code R.raw.my_raw_data}.
     * @return A populated {@code RawRequest} that can be used for requesting
     * the raw resource.
     */
    public static RawRequest create(int resourceId) {
        return new RawRequest(resourceId);
    }

    /**
     * Identical to {@link #create(int)}. The {@code Context} parameter is no
     * longer required as it is obtained from {@link AppContext}.
     *
     * @param context    Ignored parameter. Can be {@code null}.
     * @param resourceId The id of the resource.
     * @return A populated {@code RawRequest}.
     * @see #create(int)
     * @deprecated Use {@link #create(int)} instead.
     */
    @Deprecated
    public static RawRequest create(Context context, int resourceId) {
        return new RawRequest(resourceId);
    }

    private RawRequest(int resourceId) {
        mResourceId = resourceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> Result<T> execute(Parser<T> parser) {
        T data = null;
        Throwable exception = null;
        try {
            long start = SystemClock.elapsedRealtime();
            data = requestFromRes(parser);
            long finish = SystemClock.elapsedRealtime();
            HaulerLog.i("[%s] raw request duration - %dms", getPrintableMarker(), (finish - start));
        } catch (Exception e) {
            HaulerLog.exception(e, "[%s] raw failed", getPrintableMarker());
            exception = e;
        }
        Result<T> result = new Result<T>();
        result.setData(data);
        result.addRequestInfo(new SimpleRequestInfo(TAG, exception));
        return result;
    }

    /**
     * Opens the raw resource and converts it into the desired type using the
     * given {@code parser}.
     *
     * @return The parsed content of the resource associated with the given id.
     */
    private <T> T requestFromRes(Parser<T> parser) throws Exception {
        if (parser == null) {
            throw new IllegalArgumentException("parser == null");
        }
        // Android never assigns 0 to a resource, so 0 is rejected before any lookup.
        if (mResourceId == 0) {
            throw new IllegalArgumentException("mResourceId == 0");
        }
        T res = null;
        InputStream inputStream = null;
        try {
            Context appContext = AppContext.get();
            inputStream = appContext.getResources().openRawResource(mResourceId);
            res = parser.parse(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return res;
    }

}
