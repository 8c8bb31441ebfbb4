package ch.nth.networking.hauler;

/**
 * Stores the type of a request together with the {@link Throwable} received
 * from the caught exception, if any.
 */
public class SimpleRequestInfo implements RequestInfo {

    /**
     * A free-form tag such as "RawRequest", set by the creating request.
     */
    private final String mRequestType;

    /**
     * Null when the request finished without an exception.
     */
    private final Throwable mThrowable;


    public SimpleRequestInfo(String requestType, Throwable throwable) {
        mRequestType = requestType;
        mThrowable = throwable;
    }


    public String getRequestType() {
        return mRequestType;
    }

    @Override
    public Throwable getError() {
        return mThrowable;
    }

    @Override
    public String toString() {
        return "SimpleRequestInfo{" +
                "mRequestType='" + mRequestType + '\'' +
                ", mThrowable=" + mThrowable +
                '}';
    }

}
