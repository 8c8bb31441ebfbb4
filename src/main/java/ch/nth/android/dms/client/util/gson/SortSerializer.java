/*
 * Gson serializer turning a field-to-SortDirection map into a flat JSON object of numeric
 * directions; DmsClientUtil registers it for exactly that map type.
 */
package ch.nth.android.dms.client.util.gson;

import ch.nth.android.dms.client.sort.SortDirection;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class SortSerializer implements JsonSerializer<Map<String, SortDirection>> {

    @Override
    public JsonElement serialize(Map<String, SortDirection> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();
        for (String field : src.keySet()) {
            // For example a LinkedHashMap {name: ASC, age: DESC} becomes {"name":1,"age":-1},
            // keeping the map's insertion order.
            obj.add(field, new JsonPrimitive(src.get(field).getValue()));
        }
        return obj;
    }
}
