/*
 * A replacement for the app's backend, which cannot be had here: the coupon service the app calls at
 * production.example, staging.example and sandbox.example (/service/..., and the images its data
 * names), the terms and privacy texts at app.example, and the Google Places web service
 * (autocomplete and details at maps.googleapis.com). It runs on this machine only; the app reaches
 * it through a proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so requests
 * arrive in absolute form and are routed by host and path.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class BackendServer {
    private static final int IMAGE_SIZE = 96;

    /** An endpoint that needs a signed-in user; id is the number at the end of the path, if any. */
    private interface Endpoint {
        JSONObject call(Store.User user, JSONObject body, long id) throws JSONException;
    }

    private final HttpServer mServer;
    private final Store mStore;
    private final Map<String, Endpoint> mEndpoints = new HashMap<>();

    private BackendServer(HttpServer server, Store store) {
        mServer = server;
        mStore = store;
        mEndpoints.put("/service/user/register_push", (u, body, id) -> store.registerPush(u, body));
        mEndpoints.put("/service/user/stats", (u, body, id) -> store.stats(u));
        mEndpoints.put("/service/coupons/categories", (u, body, id) -> store.categories());
        mEndpoints.put("/service/coupons/details/", (u, body, id) -> store.coupon(id));
        mEndpoints.put("/service/coupons/list_active_data", (u, body, id) -> store.wallet(u));
        mEndpoints.put("/service/coupons/add/", (u, body, id) -> store.addCoupon(u, id));
        mEndpoints.put("/service/coupons/remove/", (u, body, id) -> store.removeCoupon(u, id));
        mEndpoints.put("/service/coupons/redeem", (u, body, id) -> store.redeem(u, body));
        mEndpoints.put("/service/coupons/list_redeemed_by_time", (u, body, id) -> store.redeemed(u));
        mEndpoints.put("/service/businesses/featured", (u, body, id) -> store.featured(body));
        mEndpoints.put("/service/businesses/favorites", (u, body, id) -> store.favorites(u, body));
        mEndpoints.put("/service/businesses/add_favorite/", (u, body, id) -> store.addFavorite(u, id));
        mEndpoints.put("/service/businesses/remove_favorite/", (u, body, id) -> store.removeFavorite(u, id));
        mEndpoints.put("/service/locations/search", (u, body, id) -> store.search(body));
        mEndpoints.put("/service/locations/expiring", (u, body, id) -> store.expiring(body));
        mEndpoints.put("/service/locations/flash", (u, body, id) -> store.flash(body));
        mEndpoints.put("/service/locations/details/", (u, body, id) -> store.details(u, id, false));
        mEndpoints.put("/service/locations/details_flash/", (u, body, id) -> store.details(u, id, true));
        mEndpoints.put("/service/locations/comment", (u, body, id) -> store.comment(u, body, false));
        mEndpoints.put("/service/locations/comment/update", (u, body, id) -> store.comment(u, body, true));
        mEndpoints.put("/service/locations/comment/delete/", (u, body, id) -> store.deleteComment(u, id));
    }

    /** Starts the server on 127.0.0.1 at port (0 picks a free one), with the catalogue named by backend.catalogue. */
    public static BackendServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        Store store;
        try {
            store = new Store(Paths.get(System.getProperty("backend.catalogue", "stubs/server/catalogue.json")));
        } catch (JSONException e) {
            throw new IOException("Bad catalogue: " + e.getMessage(), e);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        BackendServer backend = new BackendServer(server, store);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Backend listening on 127.0.0.1:" + server.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            if (host.equals("app.example")) {
                String text = path.startsWith("/doc/") ? mStore.document(path.substring(5)) : null;
                send(exchange, text == null ? 404 : 200, "text/plain; charset=utf-8",
                        (text == null ? "Not found" : text).getBytes(StandardCharsets.UTF_8));
            } else if (host.equals("maps.googleapis.com")) {
                // The key parameter is never read, so every request gets an answer, unlike the
                // Google Places web service, which answers REQUEST_DENIED when the key is missing
                // or invalid.
                JSONObject json = path.equals("/maps/api/place/autocomplete/json") ? mStore.autocomplete(query.get("input"))
                        : path.equals("/maps/api/place/details/json") ? mStore.placeDetails(query.get("reference")) : null;
                sendJson(exchange, json);
            } else if (path.startsWith("/service/")) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                JSONObject json;
                try {
                    json = service(path, query, new JSONObject(text.isEmpty() ? "{}" : text));
                } catch (JSONException | IllegalArgumentException e) {
                    json = Store.status(4, "Invalid argument format: " + e.getMessage());
                }
                sendJson(exchange, json);
            } else {
                Integer colour = mStore.imageColour(path);
                if (colour == null) send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, "image/png", png(colour));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject service(String path, Map<String, String> query, JSONObject body) throws JSONException {
        switch (path) {
            case "/service/auth_tokens":
                return mStore.authTokens(body);
            case "/service/user/create":
                return mStore.createUser(body);
            case "/service/user/reset_password":
                return mStore.resetPassword(body);
        }
        String tail = path.substring(path.lastIndexOf('/') + 1);
        boolean hasId = !tail.isEmpty() && tail.chars().allMatch(Character::isDigit);
        Endpoint endpoint = mEndpoints.get(hasId ? path.substring(0, path.length() - tail.length()) : path);
        if (endpoint == null) return null;
        Store.User user = mStore.authenticate(query.get("user_id"), query.get("hash"));
        return user == null ? Store.status(2) : endpoint.call(user, body, hasId ? Long.parseLong(tail) : 0);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A plain square of one colour. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[IMAGE_SIZE * IMAGE_SIZE];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, IMAGE_SIZE, IMAGE_SIZE, pixels, 0, IMAGE_SIZE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        if (json == null) send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        else send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
