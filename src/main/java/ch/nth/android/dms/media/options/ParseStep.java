package ch.nth.android.dms.media.options;

/**
 * Marker interface for the steps used to pick a media format.
 */
public interface ParseStep {

}
