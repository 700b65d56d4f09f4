/*
 * Stand-in for the app's backend (its servers can't be reached from here). It runs in the test or start
 * JVM: HTTPS on 443 and plain HTTP on 80, on this machine; the hosts file and truststore that stubs/
 * builds point the code's base URLs here. Every reply is computed from the request and the in-memory
 * state (ServerState): no canned answers.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    /** One endpoint: computes the JSON reply from the request. */
    public interface Route {
        JSONObject handle(Request request) throws Exception;
    }

    /** One endpoint for a signed-in user: the user whom the request's token names. */
    public interface UserRoute {
        JSONObject handle(Request request, ServerState.User user) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> headers = new HashMap<>();

        Request(String method, String path, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
        }

        /** A form field, else a query parameter, else null. */
        public String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The session token: the Authorization header without "Bearer ", else a token or session field. */
        public String token() {
            String auth = headers.get("authorization");
            if (auth != null && !auth.trim().isEmpty()) {
                return auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
            }
            String token = param("token");
            return token != null ? token : param("session");
        }
    }

    private static StandInServer running;

    public final ServerState state = new ServerState();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private StandInServer() {
        route("/api/remote-config", request -> ok(new JSONObject(state.remoteConfig.toString())));
        LoginRoutes.register(this, state);
        LuckyDrawRoutes.register(this, state);
        MorningEveningRoutes.register(this, state);
        TigerRoutes.register(this, state);
        IdiomRoutes.register(this, state);
        TaskRoutes.register(this, state);
        RaceRoutes.register(this, state);
        WithdrawRoutes.register(this, state);
        MeRoutes.register(this, state);
        ZenvevoRoutes.register(this, state);
    }

    /** Starts the server once per JVM and returns it. */
    public static synchronized StandInServer start() throws Exception {
        if (running == null) {
            StandInServer server = new StandInServer();
            server.listen();
            running = server;
        }
        return running;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** An endpoint that refuses a token that names no user with 1001, the code that logs the app out. */
    public void userRoute(String path, UserRoute route) {
        route(path, request -> {
            ServerState.User user = state.userByToken(request.token());
            return user == null ? fail(LoginRoutes.SHOULD_LOGOUT, "请重新登录") : route.handle(request, user);
        });
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    private void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = new HashMap<>();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = readAll(exchange.getRequestBody());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                form = decode(body);
            }
            Request request = new Request(exchange.getRequestMethod(), path,
                    decode(exchange.getRequestURI().getRawQuery()), form);
            for (String name : exchange.getRequestHeaders().keySet()) {
                request.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            Route route = routes.get(path.replaceAll("/+$", ""));
            JSONObject reply;
            synchronized (state) {
                reply = route == null ? fail(404, "no such endpoint: " + path) : route.handle(request);
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(route == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            exchange.close();
        }
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String encoded) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }
}
