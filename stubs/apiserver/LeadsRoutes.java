// Part of the stand-in for the app's REST backend (tests and local runs): the leads host's two routes
// (/api/Usuario/receiveNotificationToken, /api/Usuario/authenticateNative), keyed by a user's or a resale's e-mail.
package apiserver;

import com.google.gson.JsonObject;

import java.util.Locale;

import static apiserver.StubApiServer.Access.NONE;

final class LeadsRoutes {

    private LeadsRoutes() {
    }

    static void register(StubApiServer server) {
        // Stores (insert=true) or removes the push token of a known user's e-mail; hash must be present.
        server.route("GET", "/api/Usuario/receiveNotificationToken", NONE, r -> {
            String email = knownEmail(r, r.query("email"), r.query("hash"));
            if (Boolean.parseBoolean(r.query("insert"))) r.state.leadsTokens.put(email, r.requireQuery("token"));
            else r.state.leadsTokens.remove(email);
            r.sendEmpty();
        });
        server.route("POST", "/api/Usuario/authenticateNative", NONE, r -> {
            JsonObject body = r.json();
            String email = knownEmail(r, Json.str(body, "email"), Json.str(body, "hash"));
            r.send(200, Json.obj("email", email, "autenticado", true, "token_registrado", r.state.leadsTokens.containsKey(email)));
        });
    }

    private static String knownEmail(Request r, String email, String hash) {
        if (Json.isEmpty(email) || Json.isEmpty(hash)) throw new Request.ApiError(400, "E-mail e hash são obrigatórios.");
        for (JsonObject user : r.state.users.values()) {
            if (email.trim().equalsIgnoreCase(Json.str(user, "usuario_email"))) return email.trim().toLowerCase(Locale.ROOT);
        }
        // The app keeps the resale's first e-mail once the main screen has read the profile.
        for (JsonObject resale : r.state.resales.values()) {
            for (String known : Json.strings(resale, "usuario_email_arr")) {
                if (email.trim().equalsIgnoreCase(known)) return email.trim().toLowerCase(Locale.ROOT);
            }
        }
        throw new Request.ApiError(404, "Usuário não encontrado no portal de leads.");
    }
}
