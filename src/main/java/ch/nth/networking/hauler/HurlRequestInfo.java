package ch.nth.networking.hauler;

/**
 * Stores the {@link Throwable} received from the caught exception when
 * querying through {@link java.net.HttpURLConnection}, along with the
 * response code and the error response. Can be considered as a wrapper
 * of the exception.
 */
public class HurlRequestInfo implements RequestInfo {

    /**
     * Null when the network call succeeded.
     */
    private Throwable mThrowable;

    /**
     * 0 when no response code was read, for example after a connect timeout.
     */
    private int mResponseCode;

    /**
     * Null unless error stream dumping was enabled and the code was 400 or higher.
     */
    private Object mErrorResponse;


    HurlRequestInfo(Throwable throwable, int responseCode, Object errorResponse) {
        mThrowable = throwable;
        mResponseCode = responseCode;
        mErrorResponse = errorResponse;
    }

    @Override
    public Throwable getError() {
        return mThrowable;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public Object getErrorResponse() {
        return mErrorResponse;
    }

    @Override
    public String toString() {
        return "HurlRequestInfo{" +
                "mThrowable=" + mThrowable +
                ", mResponseCode=" + mResponseCode +
                ", mErrorResponse=" + mErrorResponse +
                '}';
    }

}
