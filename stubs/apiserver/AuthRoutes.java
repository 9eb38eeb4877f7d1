// Part of the stand-in for the app's REST backend (tests and local runs): OAuth2 (access code, token by
// login and password or as an app token, refresh), logout, password recovery, and the resale choice of
// master and photographer users (listar_revendas, trocar_revenda).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static apiserver.StubApiServer.Access.APP;
import static apiserver.StubApiServer.Access.NONE;
import static apiserver.StubApiServer.Access.USER;
import static apiserver.StubApiServer.P;

final class AuthRoutes {

    /** The client id and secret pairs the app sends: for the login (AccessCodeService) and for the refresh (TokenAuthenticator). */
    private static final List<String> CLIENTS = Arrays.asList("YOUR_CLIENT_ID YOUR_CLIENT_SECRET",
            "portal:CLIENT_SECRET_PLACEHOLDER revendas:CLIENT_SECRET_PLACEHOLDER");

    private AuthRoutes() {
    }

    static void register(StubApiServer server) {
        server.route("POST", "/rest-app/v9/oauth2", NONE, r -> {
            if (!"code".equals(r.form("response_type")) || !"YOUR_CLIENT_ID".equals(r.form("client_id"))) {
                throw new Request.ApiError(400, "Requisição de código de acesso inválida.");
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            r.state.accessCodes.add(code);
            r.send(200, Json.obj("access_code", code));
        });
        server.route("POST", "/rest-app/v9/oauth2/token", NONE, AuthRoutes::token);
        server.route("POST", P + "logout", APP, r -> {
            r.state.tokens.remove(r.token.access);
            r.state.refreshTokens.remove(r.token.refresh);
            r.sendEmpty();
        });
        server.route("GET", P + "login/recuperar_senha", APP, r -> {
            JsonObject user = r.state.users.get(r.requireQuery("login").trim());
            if (user == null) throw new Request.ApiError(404, "Login não encontrado.");
            r.state.outbox.add(Json.obj("to", Json.str(user, "usuario_email"), "assunto", "Recuperação de senha",
                    "mensagem", "Siga as instruções para criar uma nova senha.", "data", Json.iso(ZonedDateTime.now(Json.ZONE))));
            r.send(200, Json.obj("msg", "Enviamos as instruções para recuperar a senha ao e-mail " + Json.str(user, "usuario_email") + "."));
        });
        server.route("GET", P + "login/listar_revendas", USER, r -> {
            JsonArray list = new JsonArray();
            for (String id : Json.strings(r.user(), "revendas")) {
                JsonObject profile = r.state.resales.get(id);
                list.add(Json.obj("usuario_id", id, "usuario_nome", Json.str(profile, "usuario_nome"),
                        "revenda_minlogo_url_completa", r.state.baseUrl + "/img/" + Json.str(profile, "revenda_logo_url_completa")));
            }
            r.ok(list);
        });
        server.route("POST", P + "login/trocar_revenda", USER, r -> {
            JsonObject body = r.json();
            String resaleId = Json.str(body, "usuario_id");
            if (!Json.strings(r.user(), "revendas").contains(resaleId)) throw new Request.ApiError(403, "Você não tem acesso a esta revenda.");
            r.token.resaleId = resaleId;
            if (!Json.isEmpty(Json.str(body, "token"))) r.state.pushTokens.put(Json.str(body, "token"), resaleId);
            r.ok(new JsonObject());
        });
    }

    private static void token(Request r) throws IOException {
        if (!CLIENTS.contains(r.form("client_id") + " " + r.form("client_secret"))) throw new Request.ApiError(401, "Cliente não autorizado.");
        String login;
        String resaleId;
        if ("refresh_token".equals(r.form("grant_type"))) {
            StubState.Token old = r.state.refreshTokens.remove(String.valueOf(r.form("refresh_token")));
            if (old == null) throw new Request.ApiError(400, "Refresh token inválido.");
            r.state.tokens.remove(old.access);
            login = old.login;
            resaleId = old.resaleId;
        } else if ("authorization_code".equals(r.form("grant_type"))) {
            if (!r.state.accessCodes.remove(String.valueOf(r.form("code")))) throw new Request.ApiError(400, "Código de acesso inválido ou já utilizado.");
            login = r.form("login");
            if (login != null) {
                JsonObject user = r.state.users.get(login.trim());
                if (!"portal_revendas".equals(r.form("access")) || user == null || !Json.str(user, "senha").equals(r.form("password"))) {
                    throw new Request.ApiError(401, "Login ou senha inválidos.");
                }
                login = login.trim();
            }
            resaleId = login == null ? "0" : Json.str(r.state.users.get(login), "revenda_id");
        } else {
            throw new Request.ApiError(400, "grant_type não suportado.");
        }
        StubState.Token token = new StubState.Token(UUID.randomUUID().toString().replace("-", ""), UUID.randomUUID().toString().replace("-", ""), login, resaleId);
        r.state.tokens.put(token.access, token);
        r.state.refreshTokens.put(token.refresh, token);
        JsonObject user = login == null ? new JsonObject() : r.state.users.get(login);
        JsonObject reply = Json.obj("access_token", token.access, "token_type", token.type, "refresh_token", token.refresh,
                "revenda_id", login == null ? "" : Json.str(user, "revenda_id"));
        for (String key : new String[]{"usuario_nome", "tipo_login", "usuario_email"}) {
            JsonElement value = user.get(key);
            reply.addProperty(key, value == null ? "" : value.getAsString());
        }
        r.send(200, reply);
    }
}
