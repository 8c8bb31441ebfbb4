/*
 * Settings for UnregisterCall, built through the nested Builder. They hold an optional sender ID
 * and a flag choosing whether to delete the whole instance ID.
 */
package ch.nth.android.fcm;

public class UnregisterParams implements FcmActionParams {

    private String mSenderId;
    /**
     * False by default, which selects token deletion and then requires a non-empty sender ID.
     */
    private boolean mDeleteInstanceId;

    private UnregisterParams(Builder builder) {
        mSenderId = builder.mSenderId;
        mDeleteInstanceId = builder.mDeleteInstanceId;
    }

    public String getSenderId() {
        return mSenderId;
    }

    public boolean isDeleteInstanceId() {
        return mDeleteInstanceId;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Prints no field values, only the class name followed by empty braces.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("UnregisterParams{");
        sb.append('}');
        return sb.toString();
    }

    public static class Builder {

        private String mSenderId;
        private boolean mDeleteInstanceId;

        public Builder() {
        }

        /**
         * A null source leaves the defaults: no sender ID and the flag false.
         */
        public Builder(UnregisterParams params) {
            if (params != null) {
                mSenderId = params.mSenderId;
                mDeleteInstanceId = params.mDeleteInstanceId;
            }
        }

        public Builder setSenderId(String senderId) {
            mSenderId = senderId;
            return this;
        }

        public Builder setDeleteInstanceId(boolean deleteInstanceId) {
            mDeleteInstanceId = deleteInstanceId;
            return this;
        }

        public UnregisterParams build() {
            return new UnregisterParams(this);
        }
    }
}
