// Stand-in for the app's own server: the HTTPS front end that routes the app's calls to the Store.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The app server's stand-in: HTTPS on 127.0.0.1 with the key store named by System property
 * stubserver.keystore (PKCS12, password changeit), all state in memory.
 */
public final class AppServer {
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";

    private record Reply(int status, String type, byte[] body, String location) {
        static Reply json(int status, JsonElement body) {
            return new Reply(status, JSON, body.toString().getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private final Store store = new Store();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpsServer server;

    private AppServer(int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", "target/stub-server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on the port (0 = a free one). */
    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("app server stand-in failed to start", e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("App server stand-in on https://localhost:" + s.getPort());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            r = route(ex);
        } catch (Store.ApiError e) {
            r = Reply.json(e.status, Store.obj("description", e.getMessage()));
        } catch (RuntimeException e) {
            r = Reply.json(400, Store.obj("description", "bad request: " + e.getMessage()));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        if (r.location() != null) ex.getResponseHeaders().set("Location", r.location());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (method.equals("GET") && path.startsWith("images/")) {
            String name = URLDecoder.decode(path.substring("images/".length()), StandardCharsets.UTF_8);
            String type = URLConnection.guessContentTypeFromName(name);
            return new Reply(200, type == null ? "application/octet-stream" : type, store.file(name), null);
        }
        if (method.equals("GET") && (path.equals("userAgreement") || path.equals("userManual"))) {
            return new Reply(200, HTML, page(path).getBytes(StandardCharsets.UTF_8), null);
        }

        // The call's fields: query parameters, then the JSON body or the multipart text parts.
        JsonObject in = new JsonObject();
        for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) in.addProperty(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        Map<String, Multipart.Part> files = new HashMap<>();
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            for (Multipart.Part p : Multipart.parse(contentType, body)) {
                if (p.filename() == null) in.addProperty(p.name(), p.text());
                else files.put(p.name(), p);
            }
        } else if (body.length > 0) {
            JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                    .forEach(e -> in.add(e.getKey(), e.getValue()));
        }

        // Every call but login needs the token of the user named in "Username". The avatar upload
        // (UserProfileEditActivity) sends no headers, so it is let through on its "username" part.
        String user = store.signedIn(ex.getRequestHeaders().getFirst("Authorization"), ex.getRequestHeaders().getFirst("Username"));
        boolean open = path.equals("login") || path.equals("profileImage");
        if (user == null && !open) return Reply.json(401, Store.obj("description", "please sign in again"));

        switch (method + " " + path) {
            case "POST login": return Reply.json(200, store.login(in));
            case "GET event": return Reply.json(200, store.getEvent(in));
            case "POST event": return Reply.json(200, store.postEvent(in, user));
            case "POST eventStatus": return Reply.json(200, store.eventStatus(in));
            case "POST eventComment": return Reply.json(200, store.eventComment(in));
            case "GET profile": return Reply.json(200, store.profile(in));
            case "POST profile": return Reply.json(200, store.updateProfile(in));
            case "GET sap": return Reply.json(200, store.saps(in));
            case "GET slots": return Reply.json(200, store.slots(in));
            case "GET blockUser": return Reply.json(200, store.isBlocked(in));
            case "POST blockUser": return Reply.json(200, store.block(in));
            case "POST contacts": return Reply.json(200, store.contacts(in));
            case "POST report": return Reply.json(200, store.report(in));
            case "POST feedback": return Reply.json(200, store.feedback(in, files, user));
            case "POST profileImage": return uploaded(store.profileImage(in, files));
            case "POST eventImage": return uploaded(store.eventImage(in, files));
            default: return Reply.json(404, Store.obj("description", "no such call: " + method + " /" + path));
        }
    }

    private static Reply uploaded(String location) {
        return new Reply(201, JSON, "{}".getBytes(StandardCharsets.UTF_8), location);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String page(String name) {
        String title = name.equals("userAgreement") ? "User Agreement" : "User Manual";
        String text = name.equals("userAgreement")
                ? "<p>By using CurtainUps you agree to share your events only with people you invite, to respect other users, "
                + "and to let reported content be reviewed and removed.</p>"
                : "<p>Calendar: tap a day to see its events, + to add a public or private event, or use quick edit.</p>"
                + "<p>Chats: open a contact or group to chat, see their public events, and find free or matching time slots.</p>"
                + "<p>Me: edit your profile and follow your social activity points (saps).</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + text + "</body></html>";
    }
}
