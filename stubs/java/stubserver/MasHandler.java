/*
 * Stand-in for the MAS ad server's ad API (/mas/ad_api.jsp and /mas/ad_api_fallback.jsp): without
 * a verify_id it hands one out; with one, it answers the ad that stubs/content/mas/ads.json gives
 * that endpoint for the app id asked (app_api_id), or an empty answer where it has none. The
 * config plist and the creatives are plain files under stubs/content/mas/.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;

class MasHandler implements HttpHandler {

    private final File mAds;
    private final String mBase;

    MasHandler(File ads, String base) {
        mAds = ads;
        mBase = base;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String endpoint = exchange.getRequestURI().getPath().replaceFirst("^/mas/", "");
            Map<String, String> query = StandInServer.query(exchange.getRequestURI().getRawQuery());
            JsonObject answer;
            if (!query.containsKey("verify_id")) {
                answer = new JsonObject();
                answer.addProperty("verify_id", UUID.randomUUID().toString());
            } else {
                String text = new String(Files.readAllBytes(mAds.toPath()), StandardCharsets.UTF_8).replace("{{base}}", mBase);
                JsonObject ads = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject(endpoint);
                String appId = query.get("app_api_id");
                answer = ads != null && appId != null && ads.has(appId) ? ads.getAsJsonObject(appId) : new JsonObject();
                if (answer.size() > 0) {
                    answer.addProperty("verify_id", query.get("verify_id"));
                }
            }
            StandInServer.send(exchange, 200, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }
}
