package ch.nth.networking.hauler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the data that results from a given set of requests. The data is
 * of type {@code <T>}. Holds information about individual request strategies
 * inside a list that can be obtained through {@code getRequestsInfo()}.
 * <pre>
 * Not thread safe.
 * </pre>
 *
 * @param <T> The type of the parsed data.
 */
public class Result<T> {

    private T mData;

    /**
     * Capacity 2 fits the usual network entry plus one cache entry.
     */
    private final List<RequestInfo> mRequestsInfo = new ArrayList<RequestInfo>(2);


    /**
     * Contains the data that must have been constructed via a {@link Parser}
     * to any given {@link Request}.
     */
    public T getData() {
        return mData;
    }

    /**
     * Sets the data received from the various {@link Request}s.
     */
    public void setData(T data) {
        mData = data;
    }


    /**
     * The list of all the {@link RequestInfo} for the requests that were
     * executed.
     *
     * @return An unmodifiable {@link List} which may or may not have elements
     * inside it.
     */
    public List<RequestInfo> getRequestsInfo() {
        // The returned list is a read-only view, so infos added later still show up in it.
        return Collections.unmodifiableList(mRequestsInfo);
    }

    /**
     * Adds a {@link RequestInfo} which contains information about the
     * respective request that was fired.
     */
    public void addRequestInfo(RequestInfo requestInfo) {
        mRequestsInfo.add(requestInfo);
    }


    /**
     * Injects the data from the {@code otherResult} into this result. If
     * this object already has data in it's {@link #mData} field, then it is
     * not injected. The request info of {@code otherResult} is always added.
     */
    public void inject(Result<T> otherResult) {
        if (otherResult != null) {
            if (mData == null) {
                mData = otherResult.getData();
            }
            mRequestsInfo.addAll(otherResult.mRequestsInfo);
        }
    }


    /**
     * Test whether the respective request has been a success or not.
     *
     * @return {@code true} if {@link #mData} is not {@code null}, else {@code false}.
     */
    public boolean isSuccess() {
        return mData != null;
    }


    @Override
    public String toString() {
        return "Result{" +
                "mData=" + mData +
                ", mRequestsInfo=" + mRequestsInfo +
                '}';
    }

}
