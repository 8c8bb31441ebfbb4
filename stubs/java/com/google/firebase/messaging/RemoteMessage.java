/*
 * Stand-in for Firebase Cloud Messaging, whose served versions need Google's servers to issue a
 * token: one token per installation, kept in the app's preferences until it is deleted.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A data message as it arrives. */
public class RemoteMessage {

    private final Map<String, String> mData;

    private RemoteMessage(Map<String, String> data) {
        mData = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** Builds a message, as the sender does. */
    public static class Builder {

        private final Map<String, String> mData = new HashMap<>();

        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mData);
        }
    }
}
