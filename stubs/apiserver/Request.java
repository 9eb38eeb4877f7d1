// Part of the stand-in for the app's REST backend (tests and local runs): one HTTP call, with readers for
// query, form and JSON bodies, the caller's token, and writers for the ApiResponse envelope and errors.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Request {

    /** Ends a call with an HTTP error status and the body {"msg": "..."}. */
    public static class ApiError extends RuntimeException {
        final int status;

        public ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private final HttpExchange exchange;
    final StubState state;
    StubState.Token token;
    private String body;
    private Map<String, List<String>> query;
    private Map<String, List<String>> form;
    private boolean sent;

    Request(HttpExchange exchange, StubState state) {
        this.exchange = exchange;
        this.state = state;
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** First value of a query parameter, or null. */
    public String query(String name) {
        if (query == null) query = parse(exchange.getRequestURI().getRawQuery());
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** Every value of a repeated query parameter such as fotos[]. */
    public List<String> queryAll(String name) {
        query(name);
        List<String> values = query.get(name);
        return values == null ? new ArrayList<String>() : values;
    }

    public String requireQuery(String name) {
        String value = query(name);
        if (value == null || value.isEmpty()) throw new ApiError(400, "Parâmetro obrigatório ausente: " + name + ".");
        return value;
    }

    /** A field of a form-encoded body, or null. */
    public String form(String name) {
        if (form == null) form = parse(body());
        List<String> values = form.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The JSON object body; 400 when it is missing or not an object. */
    public JsonObject json() {
        try {
            JsonElement element = new JsonParser().parse(body());
            if (element.isJsonObject()) return element.getAsJsonObject();
        } catch (JsonSyntaxException ignored) {
            // answered below
        }
        throw new ApiError(400, "Corpo JSON inválido.");
    }

    public String body() {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new ApiError(400, "Corpo da requisição ilegível.");
            }
        }
        return body;
    }

    /** The logged-in user of the token (null for an app token). */
    public JsonObject user() {
        return token == null || token.login == null ? null : state.users.get(token.login);
    }

    /** The resale the token speaks for ("0" = none chosen, the master's overall view). */
    public String resaleId() {
        return token == null ? null : token.resaleId;
    }

    /** Sends ApiResponse {cod "1", msg, conteudo}. */
    public void ok(JsonElement content) throws IOException {
        ok(content, "sucesso");
    }

    public void ok(JsonElement content, String msg) throws IOException {
        send(200, envelope(content, msg));
    }

    /** Sends one page of the list (query pagina, 1-based, and por-pagina or the given default) in the envelope. */
    public void page(List<? extends JsonElement> all, int defaultPerPage) throws IOException {
        page(all, defaultPerPage, items -> items, "sucesso");
    }

    /** The same, with the page's items wrapped into the content by wrap. */
    public void page(List<? extends JsonElement> all, int defaultPerPage, Function<JsonArray, JsonElement> wrap, String msg) throws IOException {
        int perPage = Math.max(1, number(query("por-pagina"), defaultPerPage));
        int page = Math.max(1, number(query("pagina"), 1));
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) items.add(all.get(i));
        JsonObject envelope = envelope(wrap.apply(items), msg);
        envelope.addProperty("total", all.size());
        envelope.addProperty("por_pagina", String.valueOf(perPage));
        envelope.addProperty("na_pagina", String.valueOf(items.size()));
        envelope.addProperty("pagina", String.valueOf(page));
        envelope.addProperty("paginas", (all.size() + perPage - 1) / perPage);
        send(200, envelope);
    }

    private static JsonObject envelope(JsonElement content, String msg) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("cod", "1");
        envelope.addProperty("msg", msg);
        envelope.add("conteudo", content == null ? JsonNull.INSTANCE : content);
        return envelope;
    }

    static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Número inválido: " + value + ".");
        }
    }

    public void send(int status, JsonElement json) throws IOException {
        send(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An empty 200 (routes whose reply the app reads as Void). */
    public void sendEmpty() throws IOException {
        if (sent) return;
        sent = true;
        exchange.sendResponseHeaders(200, -1);
    }

    public void send(int status, String contentType, byte[] bytes) throws IOException {
        if (sent) return;
        sent = true;
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    void error(int status, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("msg", msg);
        try {
            send(status, json);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static Map<String, List<String>> parse(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            List<String> values = map.get(key);
            if (values == null) map.put(key, values = new ArrayList<>());
            values.add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
