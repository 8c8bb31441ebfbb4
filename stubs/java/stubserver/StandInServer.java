/*
 * Stand-in server: replaces, on this machine, the servers that the app reads its content from
 * and that can't be had here (the config plist and the content that later parts of the app add).
 * It serves the files under a content folder, writing its own base address where a file says
 * {{base}}, with an ETag so that clients can revalidate, and hands paths that need real work to
 * the handlers registered for them. It listens on 127.0.0.1 only.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The port, from the system property stub.port or the environment's STUB_PORT. */
    public static final int PORT = Integer.parseInt(System.getProperty("stub.port",
            System.getenv("STUB_PORT") != null ? System.getenv("STUB_PORT") : "8080"));

    private static StandInServer sRunning;

    private final HttpServer mServer;
    private final File mContent;
    private final String mBase;
    private final PushHandler mPush = new PushHandler();

    private StandInServer(int port, File content) throws IOException {
        mContent = content;
        mBase = "http://127.0.0.1:" + port;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serveFile(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        mServer.createContext("/dms/", new DmsHandler(new File(content, "dms"), mBase));
        mServer.createContext("/push/", mPush);
        MasHandler mas = new MasHandler(new File(content, "mas/ads.json"), mBase);
        mServer.createContext("/mas/ad_api.jsp", mas);
        mServer.createContext("/mas/ad_api_fallback.jsp", mas);
        mServer.start();
    }

    /** Starts the server on {@link #PORT} with the content under stubs/content, unless it runs. */
    public static synchronized StandInServer start() throws IOException {
        if (sRunning == null) {
            sRunning = new StandInServer(PORT, new File(System.getProperty("stub.content", "stubs/content")));
        }
        return sRunning;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mServer.stop(0);
            sRunning = null;
        }
    }

    public String getBase() {
        return mBase;
    }

    /** The push app server's part, which keeps the registered tokens. */
    public PushHandler push() {
        return mPush;
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(mContent, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(mContent.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        String type = contentType(file.getName());
        if (type.startsWith("text/") || type.contains("xml") || type.contains("json")) {
            body = new String(body, StandardCharsets.UTF_8).replace("{{base}}", mBase).getBytes(StandardCharsets.UTF_8);
        }
        String etag = "\"" + digest(body) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            return;
        }
        send(exchange, 200, type, body);
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            OutputStream output = exchange.getResponseBody();
            output.write(body);
            output.close();
        }
    }

    /** The decoded parameters of a request's query. */
    static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                query.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "plist":
            case "xml":
                return "application/xml; charset=utf-8";
            case "json":
                return "application/json; charset=utf-8";
            case "html":
                return "text/html; charset=utf-8";
            case "png":
                return "image/png";
            case "jpg":
                return "image/jpeg";
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    private static String digest(byte[] body) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(body);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                text.append(String.format("%02x", hash[i]));
            }
            return text.toString();
        } catch (Exception e) {
            return Integer.toHexString(java.util.Arrays.hashCode(body));
        }
    }

    /** Runs the server until the process is stopped. */
    public static void main(String[] args) throws Exception {
        System.out.println("Stand-in server at " + start().getBase());
    }
}
