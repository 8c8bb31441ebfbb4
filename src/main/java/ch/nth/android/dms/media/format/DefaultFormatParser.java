/*
 * Turns a format string such as "1280x720_hq" into a Size by cutting at the first underscore and
 * splitting what is left on 'x', so that example gives Size(1280, 720); input it cannot read gives
 * null instead of an exception.
 */
package ch.nth.android.dms.media.format;

import ch.nth.android.dms.media.Size;

public class DefaultFormatParser implements FormatParser {

    public static final String TAG = DefaultFormatParser.class.getSimpleName();

    @Override
    public Size parseFormat(String rawFormat) {
        // Parse raw format of form {width}x{height}_{optional attributes}

        int index = rawFormat.indexOf('_');
        // With no underscore, the whole string holds the dimensions.
        if (index == -1) {
            index = rawFormat.length();
        }
        String dimensionsFormat = rawFormat.substring(0, index);
        String[] dimensionsString = dimensionsFormat.split("x");

        Size size = null;
        try {
            int width = Integer.parseInt(dimensionsString[0]);
            int height = Integer.parseInt(dimensionsString[1]);
            size = new Size(width,height);
        }
        catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // A missing height (as in "640") or a non-numeric part ends up here, leaving size
            // null.
            System.out.println(TAG + " - " + "Can't parse size of media format: " + rawFormat);
        }
        return size;
    }
}
