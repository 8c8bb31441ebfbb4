package ch.nth.android.fcm.exceptions;

public class NetworkException extends Exception {

    /**
     * Fixed message for an app server request that failed or was refused.
     */
    public NetworkException() {
        super("app server request failed");
    }

    public NetworkException(String message) {
        super(message);
    }
}
