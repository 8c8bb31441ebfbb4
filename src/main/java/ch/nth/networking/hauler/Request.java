/*
 * Base for requests: holds an integer marker for log prefixes and declares execute, which turns a
 * Parser into a Result.
 */
package ch.nth.networking.hauler;

/**
 * Base wrapper class.
 */
public abstract class Request {

    private int mMarker;

    public int getMarker() {
        return mMarker;
    }

    String getPrintableMarker() {
        // Zero, the default for an unset marker, prints as "-"; 7 prints "7".
        return mMarker == 0 ? "-" : String.valueOf(mMarker);
    }

    void setMarker(int marker) {
        mMarker = marker;
    }

    public abstract <T> Result<T> execute(Parser<T> parser);

}
