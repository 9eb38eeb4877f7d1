// Part of the stand-in for the app's REST backend (tests and local runs): the resale's profile and plan
// (revenda/dados GET+PUT, revenda/info), about texts, contact requests, push tokens, repasse, calls,
// home insights and the error-report e-mail (site/envia_email).
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static apiserver.StubApiServer.Access.APP;
import static apiserver.StubApiServer.Access.NONE;
import static apiserver.StubApiServer.Access.RESALE;
import static apiserver.StubApiServer.Access.USER;
import static apiserver.StubApiServer.P;

final class ResaleRoutes {

    /** Profile members the app may not change with PUT revenda/dados. */
    private static final List<String> FIXED = Arrays.asList("usuario_id", "revenda_logo_url_completa", "revenda_tel_max", "insights", "token");

    private ResaleRoutes() {
    }

    static void register(StubApiServer server) {
        server.route("GET", P + "revenda/dados", RESALE, r -> r.ok(profile(r)));
        server.route("PUT", P + "revenda/dados", RESALE, ResaleRoutes::changeProfile);
        server.route("GET", P + "revenda/info", RESALE, r -> r.ok(r.state.plans.get(r.resaleId())));
        server.route("GET", P + "informacoes/all", APP, r -> r.ok(r.state.about));
        for (final String origin : new String[]{"visao_geral", "banner", "chat"}) {
            server.route("POST", P + "contato/" + origin, RESALE, r -> contact(r, origin));
        }
        server.route("POST", P + "notificacao/token", USER, r -> {
            String token = Json.str(r.json(), "token");
            if (Json.isEmpty(token)) throw new Request.ApiError(400, "Token de notificação ausente.");
            r.state.pushTokens.put(token, r.resaleId());
            r.ok(null, "Token salvo.");
        });
        server.route("DELETE", P + "notificacao/token", USER, r -> {
            boolean removed = r.state.pushTokens.remove(r.requireQuery("token")) != null;
            JsonObject reply = Json.obj("cod", removed ? "1" : "0", "msg", removed ? "Token excluído." : "Token não encontrado.");
            r.send(200, reply);
        });
        server.route("GET", P + "repasse/url", RESALE, r -> r.ok(new JsonPrimitive(r.state.baseUrl + "/repasse?revenda_id=" + r.resaleId())));
        server.route("GET", P + "ligacao", RESALE, r -> {
            List<JsonObject> calls = new ArrayList<>();
            for (JsonObject call : r.state.calls) if (r.resaleId().equals(Json.str(call, "revenda_id"))) calls.add(call);
            Json.sort(calls, r.query("ordem") == null ? "data_desc" : r.query("ordem"), JsonObject::get);
            r.page(calls, 10);
        });
        server.route("GET", P + "insights/home", RESALE, ResaleRoutes::insights);
        server.route("POST", "/rest-app/v9/site/envia_email/enviar/*", NONE, r -> {
            String message;
            try {
                message = new String(Base64.getMimeDecoder().decode(String.valueOf(r.form("mensagem"))), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new Request.ApiError(400, "Mensagem com Base64 inválido.");
            }
            if (Json.isEmpty(r.form("to"))) throw new Request.ApiError(400, "Destinatário ausente.");
            r.state.outbox.add(Json.obj("dominio", r.form("dominio"), "to", r.form("to"), "assunto", r.form("assunto"),
                    "mensagem", message, "reply_to", r.form("reply_to"), "data", Json.iso(ZonedDateTime.now(Json.ZONE))));
            r.sendEmpty();
        });
    }

    private static JsonObject profile(Request r) {
        JsonObject profile = r.state.resales.get(r.resaleId()).deepCopy();
        profile.addProperty("revenda_logo_url_completa", r.state.baseUrl + "/img/" + Json.str(profile, "revenda_logo_url_completa"));
        return profile;
    }

    private static void changeProfile(Request r) throws IOException {
        JsonObject changes = r.json();
        JsonObject stored = r.state.resales.get(r.resaleId());
        int maxPhones = stored.get("revenda_tel_max").getAsInt();
        if (Json.strings(changes, "usuario_telefone_arr").size() > maxPhones) {
            throw new Request.ApiError(400, "Seu plano permite no máximo " + maxPhones + " telefones.");
        }
        List<String> emails = Json.strings(changes, "usuario_email_arr");
        if (changes.has("usuario_email") && !changes.get("usuario_email").isJsonNull()) {
            for (String email : Json.str(changes, "usuario_email").split(";")) emails.add(email.trim());
        }
        for (String email : emails) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Request.ApiError(400, "E-mail inválido: " + email + ".");
        }
        for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
            if (!FIXED.contains(entry.getKey()) && stored.has(entry.getKey())) stored.add(entry.getKey(), entry.getValue());
        }
        r.ok(new JsonPrimitive("Dados da revenda atualizados."));
    }

    /** Stores a request for the sales team; a second one from the same screen within 30 days is not stored again. */
    private static void contact(Request r, String origin) throws IOException {
        ZonedDateTime now = ZonedDateTime.now(Json.ZONE);
        for (JsonObject sent : r.state.outbox) {
            if (r.resaleId().equals(Json.str(sent, "revenda_id")) && origin.equals(Json.str(sent, "origem"))
                    && Json.parseDate(Json.str(sent, "data"), "data").isAfter(now.minusDays(30))) {
                r.ok(null, "Sua solicitação já foi registrada. Nossa equipe entrará em contato em breve.");
                return;
            }
        }
        r.state.outbox.add(Json.obj("revenda_id", r.resaleId(), "origem", origin, "data", Json.iso(now)));
        r.ok(null, "Recebemos sua solicitação. Nossa equipe entrará em contato em breve.");
    }

    private static void insights(Request r) throws IOException {
        int withoutPhoto = 0;
        for (JsonObject vehicle : StockRoutes.stock(r, false)) if (vehicle.getAsJsonArray("veiculo_foto").size() == 0) withoutPhoto++;
        int unanswered = 0;
        for (JsonObject row : ChatRoutes.threads(r, "99", null)) unanswered += row.get("total_nao_respondidas").getAsInt();
        int clicks = 0;
        for (StubState.Event event : r.state.events) {
            if (r.resaleId().equals(event.resaleId) && event.kind.equals("clicados") && event.day.isAfter(LocalDate.now(Json.ZONE).minusDays(30))) {
                clicks += event.quantity;
            }
        }
        r.send(200, Json.obj("cod", "1", "msg", "sucesso", "conteudo", Json.obj("total_estoque", StockRoutes.stock(r, false).size(),
                "veiculos_sem_foto", withoutPhoto, "conversas_nao_respondidas", unanswered, "clicados_30_dias", clicks)));
    }
}
