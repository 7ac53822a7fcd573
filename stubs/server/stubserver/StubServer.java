// Stub server for local runs and tests: a stand-in for the app's config server
// (api/queryConfigByKey) and for the image classifier's token and advanced_general
// endpoints, not the real services. Run: java stubs/server/stubserver/StubServer.java [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;

/**
 * Serves three JSON endpoints on the loopback interface with the JDK HttpServer: config lookups
 * answered from a data file read once at start, token requests that mint random tokens into a
 * shared set, and image classification that accepts only those tokens. start reads the config,
 * registers one handler that routes by path suffix over merged query and form parameters, and
 * returns the running server. Classification decodes a base64 image, sorts sampled pixels into
 * eight colour classes, and reports up to five classes ranked by pixel share.
 */
public class StubServer {

    // keyword, root, colour; Chinese text as Unicode escapes so the file compiles in any locale
    private static final String[][] CATEGORIES = {
            {"\u7eff\u8272\u690d\u7269", "\u690d\u7269-\u7eff\u690d", "\u7eff\u8272"}, // green plant (leaves or grass)
            {"\u82b1\u5349", "\u690d\u7269-\u82b1\u5349", "\u7ea2\u7d2b\u8272"}, // flowers (red/purple)
            {"\u5411\u65e5\u8475", "\u690d\u7269-\u82b1\u5349", "\u9ec4\u8272"}, // sunflower (yellow)
            {"\u732b", "\u52a8\u7269-\u54fa\u4e73\u52a8\u7269", "\u68d5\u6a59\u8272"}, // cat (brown/orange fur)
            {"\u5929\u7a7a", "\u81ea\u7136\u98ce\u666f-\u5929\u7a7a", "\u84dd\u8272"}, // sky or water (blue)
            {"\u767d\u9e6d", "\u52a8\u7269-\u9e1f\u7c7b", "\u767d\u8272"}, // egret (white feathers)
            {"\u7532\u866b", "\u52a8\u7269-\u6606\u866b", "\u6df1\u8272"}, // beetle (dark)
            {"\u5ca9\u77f3", "\u81ea\u7136\u98ce\u666f-\u5ca9\u77f3", "\u7070\u8272"}, // rock (grey)
    };
    /**
     * Row indices into CATEGORIES; colourClass returns one of them, so this order must match the
     * rows above.
     */
    private static final int GREEN = 0, RED = 1, YELLOW = 2, BROWN = 3, BLUE = 4, WHITE = 5, DARK = 6, GREY = 7;

    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Seeded with the start time, then incremented once per classify call that has a valid token,
     * including calls that fail on the image.
     */
    private static final AtomicLong LOG_ID = new AtomicLong(System.currentTimeMillis());

    public static HttpServer start(int port) throws IOException {
        // The system property stub.config overrides the path; an unreadable file makes start throw
        // before any socket is bound.
        Map<String, String> config = readConfig(Path.of(System.getProperty("stub.config", "stubs/server/config.json")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            // Closing the exchange after each request ends the response, including the 500 path.
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                Map<String, String> params = params(exchange);
                // Matching by suffix lets any base path in front reach the same handler. An
                // unknown config key still gets HTTP 200, with the error in the body.
                if (path.endsWith("api/queryConfigByKey")) {
                    String reply = config.get(params.getOrDefault("key", ""));
                    send(exchange, 200, reply != null ? reply : "{\"code\":404,\"msg\":\"unknown key\"}");
                } else if (path.endsWith("/oauth/2.0/token")) {
                    send(exchange, 200, token(params));
                } else if (path.endsWith("/rest/2.0/image-classify/v2/advanced_general")) {
                    send(exchange, 200, classify(params));
                } else {
                    send(exchange, 404, "{\"error\":\"not found\"}");
                }
            } catch (RuntimeException e) {
                // Only runtime failures become a bodiless 500; an IOException leaves the handler.
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        // A non-numeric port argument makes parseInt throw before the server starts.
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub server listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static String token(Map<String, String> params) {
        // Only grant_type is checked; any other parameters are ignored.
        if (!"client_credentials".equals(params.get("grant_type"))) {
            return "{\"error\":\"unsupported_grant_type\",\"error_description\":\"grant type not supported\"}";
        }
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        // 16 random bytes give 32 hex digits after the fixed prefix. expires_in is only reported:
        // TOKENS is never pruned, so a token stays valid until the process exits.
        String token = "24." + HexFormat.of().formatHex(bytes);
        TOKENS.add(token);
        return "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}";
    }

    private static String classify(Map<String, String> params) {
        // Only tokens issued by token in this process pass.
        if (!TOKENS.contains(params.get("access_token"))) {
            return "{\"error_code\":110,\"error_msg\":\"Access token invalid or no longer valid\"}";
        }
        long logId = LOG_ID.incrementAndGet();
        BufferedImage image;
        try {
            // Android's Base64.DEFAULT wraps lines; a '+' sent unencoded arrives as a space.
            String base64 = params.getOrDefault("image", "").replaceAll("[\r\n]", "").replace(' ', '+');
            image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64)));
        } catch (IllegalArgumentException | IOException e) {
            image = null;
        }
        // Bad base64 makes decode throw IllegalArgumentException, and ImageIO.read returns null
        // for bytes in no format it reads; both end in error 216201.
        if (image == null) {
            return "{\"error_code\":216201,\"error_msg\":\"image format error\",\"log_id\":" + logId + "}";
        }
        int baikeNum;
        try {
            // An absent, non-numeric or negative baike_num leaves every result without baike_info.
            baikeNum = Integer.parseInt(params.getOrDefault("baike_num", "0").trim());
        } catch (NumberFormatException e) {
            baikeNum = 0;
        }

        // Count the pixels of each colour class, sampling about 250,000 of them at most.
        int w = image.getWidth(), h = image.getHeight();
        // Example: 2000x1500 is 3,000,000 pixels; 3,000,000 / 250,000 = 12, sqrt is about 3.46,
        // ceil gives step 4, so 500x375 = 187,500 pixels are sampled. Images of 250,000 pixels or
        // fewer use step 1. The double product avoids int overflow on large images.
        int step = Math.max(1, (int) Math.ceil(Math.sqrt(w * (double) h / 250_000)));
        int[] counts = new int[CATEGORIES.length];
        int total = 0;
        float[] hsb = new float[3];
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int rgb = image.getRGB(x, y);
                // getRGB packs ARGB; alpha is dropped, so a transparent pixel counts by its colour
                // bits.
                Color.RGBtoHSB((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, hsb);
                // RGBtoHSB gives hue in 0..1, scaled here to degrees.
                counts[colourClass(hsb[0] * 360, hsb[1], hsb[2])]++;
                total++;
            }
        }
        Integer[] order = {0, 1, 2, 3, 4, 5, 6, 7};
        // Sorts class indices by descending count; object sorting is stable, so ties keep
        // CATEGORIES order.
        Arrays.sort(order, (a, b) -> counts[b] - counts[a]);

        StringBuilder results = new StringBuilder();
        int n = 0;
        // Stops after five results or at the first empty class, since all later ones are empty
        // too; n ends as the number of results.
        for (; n < 5 && counts[order[n]] > 0; n++) {
            String[] c = CATEGORIES[order[n]];
            // total is at least 1 here because every image has a pixel at (0, 0); e.g. 93,750 of
            // 187,500 samples gives score 0.5000.
            double share = (double) counts[order[n]] / total;
            results.append(n > 0 ? "," : "").append("{\"keyword\":").append(quote(c[0]))
                    .append(",\"score\":").append(String.format(Locale.ROOT, "%.4f", share))
                    .append(",\"root\":").append(quote(c[1]));
            // With baike_num=2 only the first two results carry a description; its URLs are empty
            // strings.
            if (n < baikeNum) {
                // "Picture WxH: about P% of the pixels are <colour>, so <keyword>."
                String description = String.format(Locale.ROOT, "\u56fe\u7247%dx%d\u4e2d\u7ea6%.1f%%\u7684\u50cf\u7d20\u5448%s\uff0c\u5224\u65ad\u4e3a%s\u3002",
                        w, h, share * 100, c[2], c[0]);
                results.append(",\"baike_info\":{\"baike_url\":\"\",\"image_url\":\"\",\"description\":")
                        .append(quote(description)).append('}');
            }
            results.append('}');
        }
        return "{\"log_id\":" + logId + ",\"result_num\":" + n + ",\"result\":[" + results + "]}";
    }

    /**
     * Checks run in order, so darkness beats everything and low saturation beats hue. Examples:
     * hue 60, saturation 0.6, brightness 0.5 gives BROWN, but brightness 0.7 gives YELLOW; hue 200
     * gives BLUE, and hue 300 gives RED.
     */
    private static int colourClass(float hue, float saturation, float brightness) {
        if (brightness < 0.2f) return DARK;
        if (saturation < 0.15f) return brightness > 0.8f ? WHITE : GREY;
        if (hue < 15 || hue >= 270) return RED;
        if (hue < 45 || (hue < 70 && brightness < 0.55f)) return BROWN;
        if (hue < 70) return YELLOW;
        if (hue < 170) return GREEN;
        return BLUE;
    }

    /** Query and form body parameters together. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Query and body are joined and split on '&', so a body parameter replaces a query
        // parameter of the same name. Parts without '=' or with an empty name are dropped.
        // URLDecoder turns '+' into a space, which classify reverses.
        for (String part : (Objects.toString(exchange.getRequestURI().getRawQuery(), "") + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length is known in advance, so the response carries a fixed Content-Length.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    /** Reads the top-level object of the data file: key -> the raw JSON text of its value. */
    private static Map<String, String> readConfig(Path file) throws IOException {
        String s = Files.readString(file);
        Map<String, String> map = new HashMap<>();
        // Starts past the first '{' and reads "key": value pairs from there.
        int i = s.indexOf('{') + 1;
        while (true) {
            int keyStart = s.indexOf('"', i);
            if (keyStart < 0) return map;
            int keyEnd = endOfString(s, keyStart);
            int valueStart = s.indexOf(':', keyEnd) + 1;
            int depth = 0;
            // Walks the value while tracking nesting depth. It stops at a comma at depth 0, or at
            // a closing bracket that would drop depth below zero, which ends the top-level object.
            // Example: {"a":{"b":1},"c":2} maps a to {"b":1} and c to 2.
            for (i = valueStart; i < s.length(); i++) {
                char ch = s.charAt(i);
                // Skips a whole string so brackets and commas inside it are not counted; the minus
                // 1 offsets the loop's i++.
                if (ch == '"') i = endOfString(s, i) - 1;
                else if (ch == '{' || ch == '[') depth++;
                else if ((ch == '}' || ch == ']') && depth-- == 0) break;
                else if (ch == ',' && depth == 0) break;
            }
            // The key is taken raw between its quotes, so escapes in it stay undecoded.
            map.put(s.substring(keyStart + 1, keyEnd - 1), s.substring(valueStart, i).trim());
            // The last pair ends at the closing brace rather than a comma.
            if (i >= s.length() || s.charAt(i) != ',') return map;
            i++;
        }
    }

    /** Index just past the closing quote of the string starting at {@code start}. */
    private static int endOfString(String s, int start) {
        int i = start + 1;
        while (s.charAt(i) != '"') i += s.charAt(i) == '\\' ? 2 : 1;
        return i + 1;
    }
}
