package ch.nth.android.dms.client.util;

import ch.nth.android.dms.client.fields.FieldInclusion;
import ch.nth.android.dms.client.fields.Fields;
import ch.nth.android.dms.client.query.Query;
import ch.nth.android.dms.client.sort.Sort;
import ch.nth.android.dms.client.sort.SortDirection;
import ch.nth.android.dms.client.util.gson.DateSerializer;
import ch.nth.android.dms.client.util.gson.FieldSerializer;
import ch.nth.android.dms.client.util.gson.SortSerializer;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DmsClientUtil {

    public static final String CONTENT_CHARSET = "UTF-8";
    /**
     * The Z is quoted, so it is written as a literal character, not a zone offset.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";
    /**
     * Shared instance built once, with the type adapters registered by newGsonInstance.
     */
    private static final Gson sGson = newGsonInstance();

    private DmsClientUtil() {
        super();
    }

    /**
     * Creates a Gson instance with the date, sort and field type adapters registered.
     */
    public static Gson newGsonInstance() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        // These adapters apply only when the serialized type is given as exactly this
        // parameterized Map type; see sortToJson and fieldsToJson.
        Type sortType = new TypeToken<Map<String, SortDirection>>() {}.getType();
        builder.registerTypeAdapter(sortType, new SortSerializer());
        Type fieldType = new TypeToken<Map<String, FieldInclusion>>() {}.getType();
        builder.registerTypeAdapter(fieldType, new FieldSerializer());
        return builder.create();
    }

    /**
     * Converts a Map of query parameters into a String of "url encoded" name-value pairs.
     *
     * @param parameters Map of query parameters to encode
     *
     * @return A String of URL-encoded name-value pairs, delimited
     *         by {@link #PARAMETER_SEPARATOR}
     */
    public static String queryMapToParameters(Map<String, String> parameters) {
        StringBuilder paramBuilder = new StringBuilder();

        // Use the entry set, so we can extract values from the
        // entry instead of having to do the get(key) lookups
        Set<Map.Entry<String, String>> paramSet = parameters
                .entrySet();
        Iterator<Map.Entry<String, String>> iterator = paramSet
                .iterator();

        // Pairs come out in the map's own iteration order.
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = encode(entry.getKey());
            String value;
            // A null value gives "name=" with an empty value; the key is always encoded.
            String val = entry.getValue();

            if (val != null) {
                value = encode(val);
            } else {
                value = "";
            }

            // The separator goes only between pairs, so there is none at the start or end.
            // Example: {"a b": "x&y", "c": null} gives "a+b=x%26y&c=".
            if (paramBuilder.length() > 0) {
                paramBuilder.append(PARAMETER_SEPARATOR);
            }

            paramBuilder.append(key).append(NAME_VALUE_SEPARATOR)
                    .append(value);
        }

        return paramBuilder.toString();
    }

    /**
     * URL-encodes a String; uses {@link #CONTENT_CHARSET}
     *
     * @param content The text to encode
     *
     * @return The URL-safe version of the String
     */
    private static String encode(String content)
            throws IllegalArgumentException {
        try {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
            return URLEncoder.encode(content, CONTENT_CHARSET);
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 is a charset every Java platform must support. The checked exception is
            // rethrown unchecked so callers need not handle it.
            throw new IllegalArgumentException(uee);
        }
    }

	//
	// Json helper
	//

    public static String queryToJson(Query query) {
        // Gson serializes the map by its runtime contents. Nested maps and lists built by
        // Expression come out as JSON objects and arrays.
        return sGson.toJson(query.getQuery());
    }

    public static String sortToJson(Sort sort) {
        Type sortType = new TypeToken<Map<String, SortDirection>>() {}.getType();
        // The explicit type is what selects SortSerializer. Without it, Gson sees only the runtime
        // LinkedHashMap class and skips the adapter.
        return sGson.toJson(sort.getSort(), sortType);
    }

    public static String fieldsToJson(Fields fields) {
        Type fieldType = new TypeToken<Map<String, FieldInclusion>>() {}.getType();
        // Same as sortToJson: the explicit type makes Gson use FieldSerializer.
        return sGson.toJson(fields.getFields(), fieldType);
    }

}
