package ch.nth.android.fcm;

import ch.nth.networking.hauler.Parser;
import ch.nth.networking.hauler.toolbox.Transformer;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the app server's badge counts, a JSON object of category to count with the total under
 * "badge_total_count". Values that are not numbers are left out.
 */
public class BadgesInfoParser implements Parser<BadgesInfo> {

    @Override
    public BadgesInfo parse(InputStream input) throws Exception {
        JSONObject json = new JSONObject(Transformer.streamToString(input));
        Map<String, Integer> badges = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Number) {
                badges.put(key, ((Number) value).intValue());
            } else {
                try {
                    badges.put(key, Integer.parseInt(String.valueOf(value).trim()));
                } catch (NumberFormatException e) {
                    // not a count
                }
            }
        }
        return new BadgesInfo(badges);
    }
}
