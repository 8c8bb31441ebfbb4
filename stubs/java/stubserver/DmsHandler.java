/*
 * Stand-in for a DMS server: answers the data API that ch.nth.android.dms and NewsDmsProvider
 * call, over the JSON arrays in stubs/content/dms/{appId}/{class}.json.
 *   GET /dms/data/{appId}/{class}?query=&sort=&page_number=&page_size=  -> {"total":n,"data":[...]}
 *   GET /dms/data/{appId}/{class}/np                                      -> the bare array
 *   GET /dms/data/{appId}/{class}/{_id}                                   -> one object
 *   GET /dms/script/execute/{appId}/latest?page_size=n                    -> the newest n of each category
 * The query is the Mongo-like filter the client writes: fields (dotted paths, "$id" for list
 * membership), $or, $and, $regex, $eq, $ne, $gt, $gte, $lt, $lte, $in, $nin.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class DmsHandler implements HttpHandler {

    private final File mData;
    private final String mBase;

    DmsHandler(File data, String base) {
        mData = data;
        mBase = base;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().substring("/dms/".length()).split("/");
            Map<String, String> params = StandInServer.query(exchange.getRequestURI().getRawQuery());
            JsonElement answer;
            if (path.length >= 3 && path[0].equals("data")) {
                JsonArray all = load(path[1], path[2]);
                if (path.length == 3) {
                    answer = list(all, params);
                } else if (path[3].equals("np")) {
                    answer = all;
                } else {
                    answer = byId(all, path[3]);
                }
            } else if (path.length == 4 && path[0].equals("script") && path[3].equals("latest")) {
                answer = latest(load(path[2], "item"), params);
            } else {
                answer = null;
            }
            if (answer == null) {
                StandInServer.send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                StandInServer.send(exchange, 200, "application/json; charset=utf-8",
                        new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            StandInServer.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonArray load(String appId, String clazz) throws IOException {
        File file = new File(new File(mData, appId), clazz + ".json");
        if (!file.isFile()) {
            return new JsonArray();
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{{base}}", mBase);
        return JsonParser.parseString(text).getAsJsonArray();
    }

    private static JsonObject byId(JsonArray all, String id) {
        for (JsonElement element : all) {
            if (element.getAsJsonObject().has("_id") && id.equals(element.getAsJsonObject().get("_id").getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject list(JsonArray all, Map<String, String> params) {
        List<JsonObject> matching = new ArrayList<>();
        JsonObject query = params.containsKey("query") ? JsonParser.parseString(params.get("query")).getAsJsonObject() : new JsonObject();
        for (JsonElement element : all) {
            if (matches(element.getAsJsonObject(), query)) {
                matching.add(element.getAsJsonObject());
            }
        }
        if (params.containsKey("sort")) {
            sort(matching, JsonParser.parseString(params.get("sort")).getAsJsonObject());
        }
        int size = params.containsKey("page_size") ? Integer.parseInt(params.get("page_size")) : matching.size();
        int page = params.containsKey("page_number") ? Integer.parseInt(params.get("page_number")) : 0;
        JsonArray data = new JsonArray();
        for (int i = page * size; i < Math.min(matching.size(), (page + 1) * size); i++) {
            data.add(matching.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", matching.size());
        answer.add("data", data);
        return answer;
    }

    private static JsonObject latest(JsonArray items, Map<String, String> params) {
        int perCategory = params.containsKey("page_size") ? Integer.parseInt(params.get("page_size")) : 3;
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement element : items) {
            sorted.add(element.getAsJsonObject());
        }
        JsonObject newestFirst = new JsonObject();
        newestFirst.addProperty("pubdate", -1);
        sort(sorted, newestFirst);
        Map<String, Integer> counts = new LinkedHashMap<>();
        JsonArray data = new JsonArray();
        for (JsonObject item : sorted) {
            String category = item.getAsJsonArray("categories").get(0).getAsString();
            int count = counts.containsKey(category) ? counts.get(category) : 0;
            if (count < perCategory) {
                counts.put(category, count + 1);
                data.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", data.size());
        answer.add("data", data);
        return answer;
    }

    private static void sort(List<JsonObject> list, final JsonObject sort) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject first, JsonObject second) {
                for (Map.Entry<String, JsonElement> field : sort.entrySet()) {
                    int order = compareValues(resolve(first, field.getKey()), resolve(second, field.getKey()));
                    if (order != 0) {
                        return order * field.getValue().getAsInt();
                    }
                }
                return 0;
            }
        });
    }

    private static JsonElement resolve(JsonElement value, String path) {
        for (String part : path.split("\\.")) {
            if (part.equals("$id")) {
                continue;
            }
            if (value == null || !value.isJsonObject()) {
                return null;
            }
            value = value.getAsJsonObject().get(part);
        }
        return value;
    }

    private static boolean matches(JsonObject document, JsonObject query) {
        for (Map.Entry<String, JsonElement> entry : query.entrySet()) {
            String key = entry.getKey();
            if (key.equals("$or") || key.equals("$and")) {
                boolean any = false;
                boolean all = true;
                for (JsonElement part : entry.getValue().getAsJsonArray()) {
                    boolean match = matches(document, part.getAsJsonObject());
                    any |= match;
                    all &= match;
                }
                if (key.equals("$or") ? !any : !all) {
                    return false;
                }
            } else if (!matchesValue(resolve(document, key), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    /** A list value matches when one of its elements does. */
    private static boolean matchesValue(JsonElement value, JsonElement condition) {
        if (value != null && value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                if (matchesValue(element, condition)) {
                    return true;
                }
            }
            return false;
        }
        if (!condition.isJsonObject()) {
            return condition.equals(value);
        }
        for (Map.Entry<String, JsonElement> operator : condition.getAsJsonObject().entrySet()) {
            JsonElement operand = operator.getValue();
            boolean match;
            switch (operator.getKey()) {
                case "$regex":
                    match = value != null && value.isJsonPrimitive()
                            && Pattern.compile(operand.getAsString()).matcher(value.getAsString()).find();
                    break;
                case "$eq":
                    match = operand.equals(value);
                    break;
                case "$ne":
                    match = !operand.equals(value);
                    break;
                case "$gt":
                    match = value != null && compareValues(value, operand) > 0;
                    break;
                case "$gte":
                    match = value != null && compareValues(value, operand) >= 0;
                    break;
                case "$lt":
                    match = value != null && compareValues(value, operand) < 0;
                    break;
                case "$lte":
                    match = value != null && compareValues(value, operand) <= 0;
                    break;
                case "$in":
                case "$nin":
                    boolean found = false;
                    for (JsonElement candidate : operand.getAsJsonArray()) {
                        found |= candidate.equals(value);
                    }
                    match = operator.getKey().equals("$in") == found;
                    break;
                default:
                    throw new IllegalArgumentException("unknown operator " + operator.getKey());
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    /** Numbers by value, everything else as text; a missing value comes first. */
    private static int compareValues(JsonElement first, JsonElement second) {
        if (first == null || first.isJsonNull()) {
            return second == null || second.isJsonNull() ? 0 : -1;
        }
        if (second == null || second.isJsonNull()) {
            return 1;
        }
        if (first instanceof JsonPrimitive && second instanceof JsonPrimitive
                && ((JsonPrimitive) first).isNumber() && ((JsonPrimitive) second).isNumber()) {
            return Double.compare(first.getAsDouble(), second.getAsDouble());
        }
        return first.toString().compareTo(second.toString());
    }
}
