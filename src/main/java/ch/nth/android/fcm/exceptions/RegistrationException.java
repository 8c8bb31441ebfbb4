/*
 * Checked exception for a registration problem; the no-argument form supplies a fixed default
 * message.
 */
package ch.nth.android.fcm.exceptions;

public class RegistrationException extends Exception {

    public RegistrationException() {
        super("FCM not registered or token changed");
    }

    public RegistrationException(String message) {
        super(message);
    }
}
