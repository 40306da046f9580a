// Part of the driver API stand-in (stubs/server): a small working replacement for the app's server, not the real one.
package driverapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the driver API: http://127.0.0.1:PORT/driver/api/rest/v4/NAME, where NAME is the
 * path of an http.ApiService method. Each answer is {code, msg, data} as JSON. Requests are
 * handled one at a time against the Store.
 *
 * Run alone: java -cp ... driverapi.DriverApiServer [port]
 */
public class DriverApiServer {

    public static final int DEFAULT_PORT = 18085;
    public static final String BASE_PATH = "/driver/api/rest/v4/";

    /** Answers one call: returns a Reply, or any object that becomes the data of a success. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    private static DriverApiServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private boolean log;

    /** Every area's routes, one line each. */
    private void registerRoutes() {
        AccountRoutes.register(this);
        AppRoutes.register(this);
        ScreenRoutes.register(this);
        FlowRoutes.register(this);
        WorkRoutes.register(this);
        MakeUpRoutes.register(this);
        SettleRoutes.register(this);
        RegisterRoutes.register(this);
        PtHyRoutes.register(this);
        ViewFlowRoutes.register(this);
    }

    private DriverApiServer(int port, Store store) throws IOException {
        this.store = store;
        registerRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "driverapi");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /** Starts the server on the port, or returns the one already running there. */
    public static synchronized DriverApiServer start(int port) {
        if (running != null) {
            if (running.port() == port) {
                return running;
            }
            stop();
        }
        try {
            running = new DriverApiServer(port, new Store());
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the driver API on port " + port, e);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The running server's state. */
    public static synchronized Store store() {
        if (running == null) {
            throw new IllegalStateException("the driver API is not running");
        }
        return running.store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE_PATH;
    }

    /** Serves the path (below BASE_PATH, e.g. "login") with the handler. */
    public void route(String path, Handler handler) {
        if (routes.put(path, handler) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String full = exchange.getRequestURI().getPath();
        int status = 200;
        Reply reply;
        try {
            Handler handler = full.startsWith(BASE_PATH) ? routes.get(full.substring(BASE_PATH.length())) : null;
            if (handler == null) {
                status = 404;
                reply = Reply.error(Reply.NOT_FOUND, "no such path: " + full);
            } else {
                Request req = new Request(exchange, store);
                try {
                    Object result = handler.handle(req);
                    reply = result instanceof Reply ? (Reply) result : Reply.ok(result);
                } catch (ApiError e) {
                    reply = Reply.error(e.code, e.getMessage());
                }
            }
        } catch (ApiError e) {
            reply = Reply.error(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = Reply.error(-500, String.valueOf(e));
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        if (log) {
            System.out.println(exchange.getRequestMethod() + " " + full + " -> " + status + " code " + reply.code);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        DriverApiServer server = start(port);
        server.log = true;
        System.out.println("driver API at " + server.baseUrl() + " (" + server.routes.size() + " paths)");
        Thread.currentThread().join();
    }
}
