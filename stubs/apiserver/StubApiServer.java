// Stand-in for the app's REST backend (the real one cannot be had), for tests and local runs: a small
// HTTP server on the JDK's com.sun.net.httpserver with in-memory state loaded from seed.json. It serves
// both hosts the app uses (base /rest-app/v9/... and leads /api/Usuario/...) and the images it lists.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubApiServer {

    /** Base path of the dealer portal routes; every one of them needs a token. */
    public static final String P = "/rest-app/v9/portal_revendas/";

    /** Who may call a route: anyone, any valid token (also the app token), a user, a user with one resale selected. */
    public enum Access { NONE, APP, USER, RESALE }

    public interface Handler {
        void handle(Request request) throws IOException;
    }

    private static class Route {
        final String method;
        final String path;
        final Access access;
        final Handler handler;

        Route(String method, String path, Access access, Handler handler) {
            this.method = method;
            this.path = path;
            this.access = access;
            this.handler = handler;
        }

        boolean matches(String method, String path) {
            if (!this.method.equals(method)) return false;
            return this.path.endsWith("*") ? path.startsWith(this.path.substring(0, this.path.length() - 1)) : this.path.equals(path);
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final StubState state;
    private HttpServer server;
    private ExecutorService executor;
    private final AtomicInteger answering = new AtomicInteger();
    private volatile long lastAnswered;

    private StubApiServer() {
        state = StubState.fromSeed();
        AuthRoutes.register(this);
        ResaleRoutes.register(this);
        LeadsRoutes.register(this);
        StockRoutes.register(this);
        CatalogRoutes.register(this);
        PhotoRoutes.register(this);
        ChatRoutes.register(this);
        StatisticsRoutes.register(this);
    }

    /** Starts a server with fresh state from the seed on 127.0.0.1 (port 0 = any free port). */
    public static StubApiServer start(int port) {
        StubApiServer stub = new StubApiServer();
        try {
            stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("Stub API server cannot listen on port " + port, e);
        }
        stub.server.createContext("/", stub::dispatch);
        stub.executor = Executors.newCachedThreadPool();
        stub.server.setExecutor(stub.executor);
        stub.state.baseUrl = stub.getBaseUrl();
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws InterruptedException {
        String port = args.length > 0 ? args[0] : System.getProperty("stub.port", "8089");
        StubApiServer stub = start(Integer.parseInt(port.trim()));
        System.out.println("Stub API server: " + stub.getBaseUrl());
        System.out.println("Point the app at it with -Dapi.base.url=" + stub.getBaseUrl() + " -Dapi.leads.url=" + stub.getBaseUrl());
        Thread.currentThread().join();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Test hook: no request is being answered and the last one ended at least that long ago. */
    public boolean quietFor(long millis) {
        return answering.get() == 0 && System.currentTimeMillis() - lastAnswered >= millis;
    }

    /** The in-memory state, for tests that read back what the app wrote. */
    public StubState state() {
        return state;
    }

    /** Test hook: every access token issued so far becomes expired, so the next call gets 401 and the app must refresh. */
    public void expireAccessTokens() {
        synchronized (state) {
            for (StubState.Token token : state.tokens.values()) token.expired = true;
        }
    }

    void route(String method, String path, Access access, Handler handler) {
        routes.add(new Route(method, trimSlash(path), access, handler));
    }

    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        answering.incrementAndGet();
        Request request = new Request(exchange, state);
        try {
            String path = trimSlash(exchange.getRequestURI().getPath());
            Route found = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                if (route.matches(exchange.getRequestMethod(), path)) found = route;
                if (route.matches(route.method, path)) pathKnown = true;
            }
            if (found == null) {
                throw new Request.ApiError(pathKnown ? 405 : 404, pathKnown ? "Método não permitido." : "Recurso não encontrado.");
            }
            synchronized (state) {
                checkAccess(request, found.access);
                found.handler.handle(request);
            }
        } catch (Request.ApiError e) {
            request.error(e.status, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            request.error(500, "Erro interno do servidor: " + e);
        } finally {
            exchange.close();
            lastAnswered = System.currentTimeMillis();
            answering.decrementAndGet();
        }
    }

    private void checkAccess(Request request, Access access) {
        if (access == Access.NONE) return;
        String header = request.header("Authorization");
        String[] parts = header == null ? new String[0] : header.trim().split("\\s+");
        StubState.Token token = parts.length == 2 ? state.tokens.get(parts[1]) : null;
        if (token == null || token.expired || !token.type.equalsIgnoreCase(parts[0])) {
            throw new Request.ApiError(401, "Token de acesso inválido ou expirado.");
        }
        request.token = token;
        if (access == Access.APP) return;
        if (token.login == null) throw new Request.ApiError(403, "Acesso permitido somente a usuários autenticados.");
        if (access == Access.RESALE && "0".equals(token.resaleId)) throw new Request.ApiError(400, "Selecione uma revenda.");
    }
}
