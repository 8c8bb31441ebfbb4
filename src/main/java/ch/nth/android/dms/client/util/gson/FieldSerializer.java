/*
 * Gson serializer that writes a map of field names to FieldInclusion as a flat JSON object,
 * pairing each field with the primitive built from its getValue.
 */
package ch.nth.android.dms.client.util.gson;

import ch.nth.android.dms.client.fields.FieldInclusion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

public class FieldSerializer implements JsonSerializer<Map<String, FieldInclusion>> {

    @Override
    public JsonElement serialize(Map<String, FieldInclusion> src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject obj = new JsonObject();
        for (String field : src.keySet()) {
            // Each key is looked up again in the map, so entries appear in the map's own key
            // order.
            obj.add(field, new JsonPrimitive(src.get(field).getValue()));
        }
        return obj;
    }
}
