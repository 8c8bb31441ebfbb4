/*
 * Parses and formats Date values for both Simple XML and Gson. Reading tries the custom patterns
 * registered through addCustomFormatter, then seven built-in patterns in order, and returns the
 * first successful parse or null. Writing always uses the first built-in pattern, which the reader
 * accepts again. Each instance copies the custom patterns when it is built, so patterns must be
 * registered before an instance is made to affect it.
 */
package ch.nth.news.lib.data.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.transform.Transform;

public class DateTransformer implements Transform<Date>, JsonSerializer<Date>, JsonDeserializer<Date> {

    private final static String TAG = "DateTransformer";

    /**
     * Shared registry of extra patterns that every later instance copies.
     */
    private static List<SimpleDateFormat> sCustomFormatters;
    private List<SimpleDateFormat> customFormatters;
    private List<SimpleDateFormat> formatters = new ArrayList<>();

    public DateTransformer() {
        // Only the pattern text is copied, so the new formats use the default locale and time
        // zone, not those of the registered format.
        if(sCustomFormatters != null) { // per-instance copies of the shared custom formatters
            customFormatters = new ArrayList<>(sCustomFormatters.size());
            for(SimpleDateFormat customFormatter : sCustomFormatters) {
                customFormatters.add(new SimpleDateFormat(customFormatter.toPattern()));
            }
        }
        // Order matters: each text goes to the first pattern that parses it. For example,
        // "2015-03-01T10:00:00Z" fails the first pattern at 'T', fails the second where ".SSS" is
        // expected, fails the third and fourth, and is read by the fifth; a bare "2015-03-01" is
        // read by the sixth. Because the 'Z' there is a literal, that time is taken in the default
        // time zone.
        formatters.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        formatters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"));
        formatters.add(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss"));
        formatters.add(new SimpleDateFormat("dd.MM.yyyy HH:mm"));
        formatters.add(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"));
        formatters.add(new SimpleDateFormat("yyyy-MM-dd"));
        formatters.add(new SimpleDateFormat("yyyyMMddHHmmss"));
    }

    /**
     * Null is ignored; instances built earlier keep their old copies.
     */
    public static void addCustomFormatter(SimpleDateFormat simpleDateFormat) {
        if(simpleDateFormat != null) {
            if(sCustomFormatters == null) {
                sCustomFormatters = new ArrayList<>(2);
            }
            sCustomFormatters.add(simpleDateFormat);
        }
    }

    @Override
    public Date read(String value) throws Exception {
        // check first custom formatters
        if(customFormatters != null) {
            for(SimpleDateFormat formatter : customFormatters) {
                try {
                    // The first pattern that parses wins. A null value makes each parse throw, and
                    // the exception is caught, so null input returns null.
                    return formatter.parse(value);
                } catch (Exception ignore) { }
            }
        }
        for(SimpleDateFormat formatter : formatters) {
            try {
                return formatter.parse(value);
            } catch (Exception ignore) {

            }
        }
        return null;
    }

    @Override
    public String write(Date value) throws Exception {
        // Written without milliseconds or zone, in the default time zone.
        return (value == null) ? null : formatters.get(0).format(value);
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if(json != null) {
            // check first custom formatters
            if(customFormatters != null) {
                for(SimpleDateFormat formatter : customFormatters) {
                    try {
                        return formatter.parse(json.getAsString());
                    } catch (Exception ignore) { }
                }
            }
            // Unlike read, this loop catches only ParseException, so other exceptions thrown while
            // parsing escape to Gson.
            for(SimpleDateFormat formatter : formatters) {
                try {
                    return formatter.parse(json.getAsString());
                } catch (ParseException ignore) {

                }
            }
        }
        return null;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return (src == null) ? null : new JsonPrimitive(formatters.get(0).format(src));
    }
}
