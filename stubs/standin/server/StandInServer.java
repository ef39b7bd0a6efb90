// Server stand-in: stands in for the app's own servers, which can't be had here. One small HTTP
// server on a free loopback port answers the app's api/v2 and v1 calls, uploads and file URLs from
// an in-memory Store seeded from seed.json. Each part of the app has one handler class.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The handler classes, one a part of the app. Add a part here. */
    private static Part[] parts() {
        return new Part[]{
                new FileHandlers(),
                new StartHandlers(),
                new PushHandlers(),
                new MyselfHandlers(),
                new CircleHandlers(),
                new SchoolHandlers(),
                new ChatHandlers(),
                new LearnHandlers(),
                new SafetyHandlers(),
                new ServiceMainHandlers(),
                new OnlineHandlers(),
        };
    }

    /** One part's handlers: it adds its routes. */
    public interface Part {
        void register(Routes routes);
    }

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /**
     * The table of paths. A pattern is a path without the leading "/", split at "/": a segment
     * "{name}" matches any one segment (also an empty one) and lands in req.vars, a last segment
     * "**" matches the rest. Method "*" matches every method. With auth, the Uid and AccessToken
     * headers must name a token that the login gave, else 401.
     */
    public static class Routes {
        private final List<Route> list = new ArrayList<>();

        public void add(String method, String pattern, boolean auth, Handler handler) {
            list.add(new Route(method, pattern, auth, handler));
        }

        public void get(String pattern, boolean auth, Handler handler) {
            add("GET", pattern, auth, handler);
        }

        public void post(String pattern, boolean auth, Handler handler) {
            add("POST", pattern, auth, handler);
        }

        public void any(String pattern, boolean auth, Handler handler) {
            add("*", pattern, auth, handler);
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.auth = auth;
            this.handler = handler;
        }

        int literals() {
            int n = 0;
            for (String s : segments) {
                if (!s.equals("**") && !(s.startsWith("{") && s.endsWith("}"))) {
                    n++;
                }
            }
            return n;
        }

        boolean matches(String method, String[] path, Req req) {
            if (!this.method.equals("*") && !this.method.equalsIgnoreCase(method)) {
                return false;
            }
            for (int i = 0; i < segments.length; i++) {
                String s = segments[i];
                if (s.equals("**") && i == segments.length - 1) {
                    StringBuilder rest = new StringBuilder();
                    for (int j = i; j < path.length; j++) {
                        rest.append(j > i ? "/" : "").append(path[j]);
                    }
                    req.vars.put("**", rest.toString());
                    return true;
                }
                if (i >= path.length) {
                    return false;
                }
                if (s.startsWith("{") && s.endsWith("}")) {
                    req.vars.put(s.substring(1, s.length() - 1), path[i]);
                } else if (!s.equals(path[i])) {
                    return false;
                }
            }
            return segments.length == path.length;
        }
    }

    private volatile Store store;
    private final Routes routes = new Routes();
    private HttpServer http;
    private ServerSocket front;
    private ExecutorService executor;

    private StandInServer(Store store) {
        this.store = store;
        for (Part part : parts()) {
            part.register(routes);
        }
    }

    /** Starts on a free loopback port and points the app at it (System property xiaoxin.server). */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer(Store.load());
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-server");
                t.setDaemon(true);
                return t;
            });
            server.http.setExecutor(server.executor);
            server.http.createContext("/", server::serve);
            server.http.start();
            server.front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            server.executor.execute(server::accept);
            server.store.setHost("127.0.0.1:" + server.port());
            System.setProperty("xiaoxin.server", "http://127.0.0.1:" + server.port() + "/");
            log("listening on http://127.0.0.1:" + server.port() + "/");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in did not start", e);
        }
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
        }
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return front.getLocalPort();
    }

    /**
     * The port the app calls: the JDK's server refuses a request whose path begins with "//" (as
     * FirstPagerActivity's Global.UrlApi + "/api/..." gives), so each connection comes in here and
     * goes on to it with those slashes taken as one, as web servers do. Each answer closes its
     * connection (serve), so every request comes in on a connection of its own.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            StringBuilder line = new StringBuilder();
            for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
                line.append((char) b);
            }
            OutputStream out = back.getOutputStream();
            out.write((line.toString().replaceFirst(" //+", " /") + "\n").getBytes(StandardCharsets.ISO_8859_1));
            executor.execute(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException ignored) {
                    // the answer is in and both ends are closed
                }
            });
            back.getInputStream().transferTo(c.getOutputStream());
        } catch (IOException e) {
            log("connection: " + e);
        }
    }

    /** Starts again from the seed on the same port (each test class begins with it). */
    public void reset() {
        Store fresh = Store.load();
        fresh.setHost("127.0.0.1:" + port());
        store = fresh;
    }

    public Store store() {
        return store;
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Req req = new Req(exchange, path, body, this);
            reply = dispatch(req);
            log(req.method + " /" + path + " -> " + reply.status);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "standin.error", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(Req req) throws Exception {
        String[] path = req.path.split("/", -1);
        // The most specific route wins (most literal segments), so "users/sig" beats "users/{uid}".
        Route best = null;
        for (Route route : routes.list) {
            req.vars.clear();
            if (route.matches(req.method, path, req) && (best == null || route.literals() > best.literals())) {
                best = route;
            }
        }
        req.vars.clear();
        for (Route route : best == null ? new ArrayList<Route>() : java.util.Collections.singletonList(best)) {
            if (route.matches(req.method, path, req)) {
                synchronized (store) {
                    if (route.auth) {
                        String uid = req.header("Uid");
                        if (!store.tokenValid(uid, req.header("AccessToken"))) {
                            return Reply.error(401, "apis.token.invalid", "登录已失效，请重新登录");
                        }
                        req.uid = uid;
                    }
                    if (!req.method.equalsIgnoreCase("GET")) {
                        String body = req.header("Content-Type").startsWith("multipart/")
                                ? "(" + req.body.length + " bytes)" : req.body();
                        store.record(req.method, req.path, req.uid, body);
                    }
                    return route.handler.handle(req);
                }
            }
        }
        return Reply.error(404, "standin.nopath", "no handler for " + req.method + " /" + req.path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
