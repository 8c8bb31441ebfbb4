/*
 * A CallResult that also carries the parsed BadgesInfo; success() sets the data with no error, and
 * error() sets the error with no data.
 */
package ch.nth.android.fcm;

import android.support.annotation.NonNull;

public class BadgesInfoCallResult extends CallResult {
    private final BadgesInfo mBadgesInfo;

    public static BadgesInfoCallResult success(@NonNull FcmActionParams params, @NonNull BadgesInfo badgesInfo) {
        return new BadgesInfoCallResult(params, badgesInfo, null);
    }

    public static BadgesInfoCallResult error(@NonNull FcmActionParams params, @NonNull Exception error) {
        return new BadgesInfoCallResult(params, null, error);
    }

    private BadgesInfoCallResult(FcmActionParams params, BadgesInfo badgesInfo, Exception error) {
        super(params, error);
        mBadgesInfo = badgesInfo;
    }

    @Override
    public boolean isSuccess() {
        // Success needs both no error and non-null data, so a result built with a null BadgesInfo
        // despite the annotation still reports failure.
        return super.isSuccess() && mBadgesInfo != null;
    }

    public BadgesInfo getBadgesInfo() {
        return mBadgesInfo;
    }

    @Override
    public String toString() {
        return "BadgesInfoCallResult{" +
                "mBadgesInfo=" + mBadgesInfo +
                "} " + super.toString();
    }
}
