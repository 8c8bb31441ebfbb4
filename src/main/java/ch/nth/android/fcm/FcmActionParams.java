package ch.nth.android.fcm;

/**
 * The parameters of one push action (register, unregister, change language, category, badge
 * calls), as carried by its result.
 */
public interface FcmActionParams {
}
