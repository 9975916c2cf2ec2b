// STAND-IN for the ad server, for tests, the example and local runs; not the real service.
// Run: java stubs/java/adserver/AdServerStub.java [port]   (from the project root)
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in ad server on 127.0.0.1. POST /ad with {"upId":..,"adCount":..} answers
 * {"status":0,"adInfos":[...]} with up to adCount ads of that upId from stubs/data/ads.json
 * ("{base}" there becomes this server's address); GET /assets/NAME serves stubs/data/assets/NAME;
 * any /monitor/... request is printed. Every request is counted per path.
 */
public class AdServerStub {
    private static final Pattern UP_ID = Pattern.compile("\"upId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern AD_COUNT = Pattern.compile("\"adCount\"\\s*:\\s*(\\d+)");

    private final HttpServer server;
    private final Path dataDir = Paths.get("stubs", "data");
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();

    private AdServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in; port 0 takes any free port. */
    public static AdServerStub start(int port) throws IOException {
        return new AdServerStub(port);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many requests came for this path (without the query). */
    public int getHitCount(String path) {
        return hits.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        byte[] body = new byte[0];
        int code = 200;
        if (path.equals("/ad")) {
            body = answer(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else if (path.startsWith("/assets/")) {
            Path file = dataDir.resolve("assets").resolve(Paths.get(path).getFileName().toString());
            if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            } else {
                code = 404;
            }
        } else if (path.startsWith("/monitor/")) {
            System.out.println("monitor hit: " + exchange.getRequestURI());
        } else {
            code = 404;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] answer(String request) throws IOException {
        Matcher upId = UP_ID.matcher(request);
        Matcher count = AD_COUNT.matcher(request);
        String wanted = upId.find() ? upId.group(1) : "";
        int max = count.find() ? Integer.parseInt(count.group(1)) : 1;
        String data = new String(Files.readAllBytes(dataDir.resolve("ads.json")), StandardCharsets.UTF_8);
        List<String> ads = new ArrayList<>();
        for (String ad : objects(data.substring(data.indexOf('[', data.indexOf("\"ads\""))))) {
            Matcher m = UP_ID.matcher(ad);
            if (ads.size() < max && m.find() && m.group(1).equals(wanted)) {
                ads.add(ad.replace("{base}", getBaseUrl()));
            }
        }
        String json = "{\"status\":0,\"triggerId\":\"stub-" + System.nanoTime() + "\",\"adInfos\":["
                + String.join(",", ads) + "]}";
        return json.getBytes(StandardCharsets.UTF_8);
    }

    /** The objects directly inside the JSON array that the text starts with. */
    private static List<String> objects(String array) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean inString = false;
        for (int i = 0; i < array.length() && (i == 0 || depth > 0); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (depth++ == 1) {
                    start = i;
                }
            } else if ((c == '}' || c == ']') && --depth == 1) {
                out.add(array.substring(start, i + 1));
            }
        }
        return out;
    }

    public static void main(String[] args) throws IOException {
        AdServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("ad server stand-in at " + stub.getBaseUrl() + "/ad (data: " + stub.dataDir.toAbsolutePath() + ")");
    }
}
