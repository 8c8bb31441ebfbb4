/*
 * Stand-in for the push app server that FcmApi calls (under {base}/push/): it checks the API key
 * ("Authorization: ApiKey <key>", the key being the system property stub.push.apikey, by default
 * the one in stubs/content/config), keeps the registered tokens with their language, categories
 * and badges, and answers:
 *   POST   tokens                                   register (JSON body: deviceId, token, lang, categories)
 *   PUT    tokens/changeTokenLang?lang=&token=
 *   POST   tokens/addCategory?category=&token=
 *   DELETE tokens/deleteCategory?category=&token=
 *   PUT    tokens/resetBadge?token=&badgeValue=
 *   PUT    tokens/resetCategoryBadge?token=&badgeValue=&category=
 *   GET    tokens/getCategoryBadges?token=           {"badge_total_count": n, "<category>": n, ...}
 * A wrong key is refused with 401, an unknown token with 404.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class PushHandler implements HttpHandler {

    /** What the server keeps for one token. */
    public static class Registration {
        public String deviceId;
        public String lang;
        public final Set<String> categories = new LinkedHashSet<>();
        public final Map<String, Integer> badges = new LinkedHashMap<>();
    }

    private final String mApiKey = System.getProperty("stub.push.apikey", "push-test-key");
    private final Map<String, Registration> mTokens = new HashMap<>();

    public synchronized Registration registration(String token) {
        return mTokens.get(token);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            int code;
            String answer = "{}";
            synchronized (this) {
                if (!("ApiKey " + mApiKey).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    code = 401;
                } else {
                    String call = exchange.getRequestURI().getPath().replaceFirst("^/push/", "");
                    Map<String, String> query = StandInServer.query(exchange.getRequestURI().getRawQuery());
                    String method = exchange.getRequestMethod();
                    Registration registration = mTokens.get(query.get("token"));
                    if (call.equals("tokens") && method.equals("POST")) {
                        JsonObject body = JsonParser.parseReader(
                                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                        Registration registered = new Registration();
                        registered.deviceId = text(body.get("deviceId"));
                        registered.lang = text(body.get("lang"));
                        if (body.has("categories")) {
                            for (JsonElement category : body.getAsJsonArray("categories")) {
                                registered.categories.add(category.getAsString());
                            }
                        }
                        mTokens.put(body.get("token").getAsString(), registered);
                        code = 201;
                    } else if (registration == null) {
                        code = 404;
                    } else {
                        code = 200;
                        if (call.equals("tokens/changeTokenLang") && method.equals("PUT")) {
                            registration.lang = query.get("lang");
                        } else if (call.equals("tokens/addCategory") && method.equals("POST")) {
                            registration.categories.add(query.get("category"));
                        } else if (call.equals("tokens/deleteCategory") && method.equals("DELETE")) {
                            registration.categories.remove(query.get("category"));
                            registration.badges.remove(query.get("category"));
                        } else if (call.equals("tokens/resetBadge") && method.equals("PUT")) {
                            registration.badges.put("badge_total_count", Integer.parseInt(query.get("badgeValue")));
                        } else if (call.equals("tokens/resetCategoryBadge") && method.equals("PUT")) {
                            registration.badges.put(query.get("category"), Integer.parseInt(query.get("badgeValue")));
                        } else if (call.equals("tokens/getCategoryBadges") && method.equals("GET")) {
                            answer = new Gson().toJson(registration.badges);
                        } else {
                            code = 404;
                        }
                    }
                }
            }
            StandInServer.send(exchange, code, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            StandInServer.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
