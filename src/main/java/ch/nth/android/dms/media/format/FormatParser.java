/*
 * Contract for reading a Size out of a raw media format string.
 */
package ch.nth.android.dms.media.format;

import ch.nth.android.dms.media.Size;

public interface FormatParser {

    public Size parseFormat(String rawFormat);
}
