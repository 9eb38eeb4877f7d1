// Part of the stand-in for the app's REST backend (tests and local runs): the resale's chat with buyers
// (chat/conversas, mensagens, mensagem, busca, arquivar, restaurar). A thread is one buyer on one vehicle;
// chat_status 1 = archived threads only, 99 = all, absent = the ones not archived.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import static apiserver.StubApiServer.Access.RESALE;
import static apiserver.StubApiServer.P;

final class ChatRoutes {

    private ChatRoutes() {
    }

    static void register(StubApiServer server) {
        server.route("GET", P + "chat/conversas", RESALE, ChatRoutes::conversations);
        server.route("GET", P + "chat/mensagens", RESALE, ChatRoutes::messages);
        server.route("POST", P + "chat/mensagem", RESALE, ChatRoutes::send);
        server.route("GET", P + "chat/busca", RESALE, ChatRoutes::search);
        server.route("POST", P + "chat/arquivar", RESALE, r -> archive(r, true));
        server.route("POST", P + "chat/restaurar", RESALE, r -> archive(r, false));
    }

    /** One Conversation per thread of the resale (of one vehicle when vehicleId is given), as of its last message. */
    static List<JsonObject> threads(Request r, String status, String vehicleId) {
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject message : r.state.messages) {
            String key = Json.str(message, "veiculo_id") + "|" + Json.str(message, "usuario_id");
            JsonObject vehicle = r.state.vehicle(Json.str(message, "veiculo_id"));
            boolean archived = r.state.archivedThreads.contains(key);
            if (!r.resaleId().equals(Json.str(vehicle, "_revenda")) || vehicleId != null && !vehicleId.equals(Json.str(vehicle, "veiculo_id"))
                    || "1".equals(status) != archived && !"99".equals(status)) {
                continue;
            }
            JsonObject row = conversation(r, message, vehicle);
            JsonObject previous = rows.get(key);
            int unread = previous == null ? 0 : previous.get("total_nao_respondidas").getAsInt();
            row.addProperty("total_nao_respondidas", unread + (message.get("lida").getAsBoolean() ? 0 : 1));
            row.addProperty("chat_status", archived ? 1 : 0);
            rows.put(key, row);
        }
        return new ArrayList<>(rows.values());
    }

    /** A message as the app's Conversation, with its buyer and vehicle. */
    private static JsonObject conversation(Request r, JsonObject message, JsonObject vehicle) {
        JsonObject customer = r.state.customers.get(Json.str(message, "usuario_id"));
        JsonObject row = Json.obj("id_servico", Json.str(message, "id_servico"), "veiculo_id", Json.str(message, "veiculo_id"),
                "usuario_id", Json.str(message, "usuario_id"), "usuario_nome", Json.str(customer, "usuario_nome"),
                "usuario_telefone", Json.str(customer, "usuario_telefone"), "usuario_celular", Json.str(customer, "usuario_celular"),
                "usuario_telefone_arr", Json.array(Json.strings(customer, "usuario_telefone_arr")),
                "ultima_data", Json.str(message, "ultima_data"), "total_nao_respondidas", message.get("lida").getAsBoolean() ? 0 : 1,
                "msg", Json.str(message, "msg"), "from_usuario", message.get("from_usuario").getAsBoolean(),
                "sub_usuario", message.get("sub_usuario").deepCopy(), "lida_usuario", message.get("lida_usuario").getAsInt());
        row.add("veiculo", StockRoutes.view(r, vehicle, false));
        return row;
    }

    private static JsonElement sortField(JsonObject row, String field) {
        int unread = row.get("total_nao_respondidas").getAsInt();
        if (field.equals("tem_nao_respondidas")) return new JsonPrimitive(unread > 0 ? 1 : 0);
        if (field.equals("total_nao_lidas")) return new JsonPrimitive(unread);
        return row.get(field);
    }

    private static void conversations(Request r) throws IOException {
        String vehicleId = r.query("veiculo_id");
        if (vehicleId != null) StockRoutes.own(r, vehicleId, null);
        List<JsonObject> rows = threads(r, r.query("chat_status"), vehicleId);
        if (vehicleId == null) {
            Map<String, JsonObject> byVehicle = new LinkedHashMap<>();
            for (JsonObject row : rows) {
                JsonObject previous = byVehicle.get(Json.str(row, "veiculo_id"));
                int unread = row.get("total_nao_respondidas").getAsInt();
                if (previous != null) unread += previous.get("total_nao_respondidas").getAsInt();
                if (previous == null || Json.str(row, "ultima_data").compareTo(Json.str(previous, "ultima_data")) > 0) {
                    byVehicle.put(Json.str(row, "veiculo_id"), row);
                }
                byVehicle.get(Json.str(row, "veiculo_id")).addProperty("total_nao_respondidas", unread);
            }
            rows = new ArrayList<>(byVehicle.values());
        }
        int unread = 0;
        for (JsonObject row : rows) unread += row.get("total_nao_respondidas").getAsInt();
        Json.sort(rows, r.query("ordem") == null ? "ultima_data_desc" : r.query("ordem"), ChatRoutes::sortField);
        final int totalUnread = unread;
        r.page(rows, 10, items -> Json.obj("total_nao_respondidas", totalUnread, "conversas", items), "sucesso");
    }

    /** The messages of one thread, one Conversation each (newest first by default); the buyer's messages become read. */
    private static void messages(Request r) throws IOException {
        List<JsonObject> thread = ownThread(r, r.requireQuery("veiculo_id"), r.requireQuery("usuario_id"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject message : thread) {
            message.addProperty("lida", true);
            rows.add(conversation(r, message, r.state.vehicle(Json.str(message, "veiculo_id"))));
        }
        Json.sort(rows, r.query("ordem") == null ? "ultima_data@id_servico_desc" : r.query("ordem"), ChatRoutes::sortField);
        r.page(rows, 20, items -> Json.obj("total_nao_respondidas", 0, "conversas", items), "sucesso");
    }

    private static List<JsonObject> ownThread(Request r, String vehicleId, String customerId) {
        StockRoutes.own(r, vehicleId, null);
        List<JsonObject> thread = r.state.thread(vehicleId, customerId);
        if (thread.isEmpty()) throw new Request.ApiError(404, "Conversa não encontrada.");
        return thread;
    }

    /** A reply of the resale: stored as sent (lida_usuario 0) by the token's user; it answers the buyer's messages. */
    private static void send(Request r) throws IOException {
        JsonObject body = r.json();
        String text = Json.str(body, "mensagem");
        if (Json.isEmpty(text)) throw new Request.ApiError(400, "Digite uma mensagem.");
        List<JsonObject> thread = ownThread(r, Json.str(body, "veiculo_id"), Json.str(body, "usuario_id"));
        for (JsonObject message : thread) message.addProperty("lida", true);
        r.state.messages.add(Json.obj("id_servico", String.valueOf(r.state.nextId()), "veiculo_id", Json.str(body, "veiculo_id"),
                "usuario_id", Json.str(body, "usuario_id"), "from_usuario", false, "msg", text,
                "ultima_data", Json.iso(ZonedDateTime.now(Json.ZONE)), "lida", true, "lida_usuario", 0,
                "sub_usuario", Json.obj("usuario_nome", Json.str(r.user(), "usuario_nome"))));
        r.ok(null, "Mensagem enviada.");
    }

    /** Threads whose messages, buyer or vehicle match every word of termo, grouped by vehicle. */
    private static void search(Request r) throws IOException {
        String[] words = r.query("termo") == null ? new String[0] : r.query("termo").toLowerCase(Locale.ROOT).trim().split("\\s+");
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject row : threads(r, r.query("chat_status") == null ? "99" : r.query("chat_status"), null)) {
            JsonObject vehicle = row.getAsJsonObject("veiculo");
            StringBuilder text = new StringBuilder(Json.str(row, "usuario_nome") + " " + Json.str(vehicle, "veiculo_marca") + " "
                    + Json.str(vehicle, "modelo_nome_pai") + " " + Json.str(vehicle, "veiculo_modelo") + " " + Json.str(vehicle, "veiculo_placa"));
            for (JsonObject message : r.state.thread(Json.str(row, "veiculo_id"), Json.str(row, "usuario_id"))) text.append(' ').append(Json.str(message, "msg"));
            boolean found = true;
            for (String word : words) found &= text.toString().toLowerCase(Locale.ROOT).contains(word);
            if (!found) continue;
            JsonObject group = groups.get(Json.str(row, "veiculo_id"));
            if (group == null) {
                groups.put(Json.str(row, "veiculo_id"), group = Json.obj("veiculo", vehicle, "lista_conversas", new JsonArray(),
                        "ultima_data", Json.str(row, "ultima_data"), "total_nao_respondidas", 0));
            }
            group.getAsJsonArray("lista_conversas").add(Json.obj("veiculo_id", Json.str(row, "veiculo_id"), "usuario_id", Json.str(row, "usuario_id"),
                    "usuario_nome", Json.str(row, "usuario_nome"), "usuario_telefone", Objects.toString(Json.str(row, "usuario_telefone"), ""),
                    "total_nao_respondidas", Json.str(row, "total_nao_respondidas"), "msg", Json.str(row, "msg"), "chat_status", row.get("chat_status")));
            group.addProperty("total_nao_respondidas", group.get("total_nao_respondidas").getAsInt() + row.get("total_nao_respondidas").getAsInt());
            if (Json.str(row, "ultima_data").compareTo(Json.str(group, "ultima_data")) > 0) group.addProperty("ultima_data", Json.str(row, "ultima_data"));
        }
        List<JsonObject> list = new ArrayList<>(groups.values());
        Json.sort(list, r.query("ordem") == null ? "ultima_data_desc" : r.query("ordem"), ChatRoutes::sortField);
        boolean none = list.isEmpty();
        r.page(list, 10, items -> items.size() == 0 ? null : Json.obj("conversas", items), none ? "Nenhuma conversa encontrada." : "sucesso");
    }

    /** Archives or restores one thread, or every thread of the vehicle when usuario_id is absent. */
    private static void archive(Request r, boolean archive) throws IOException {
        String vehicleId = r.form("veiculo_id");
        String customerId = r.form("usuario_id");
        StockRoutes.own(r, vehicleId, null);
        int changed = 0;
        for (JsonObject message : r.state.messages) {
            String key = Json.str(message, "veiculo_id") + "|" + Json.str(message, "usuario_id");
            if (Json.str(message, "veiculo_id").equals(vehicleId) && (Json.isEmpty(customerId) || Json.str(message, "usuario_id").equals(customerId))
                    && (archive ? r.state.archivedThreads.add(key) : r.state.archivedThreads.remove(key))) {
                changed++;
            }
        }
        if (changed == 0) throw new Request.ApiError(404, archive ? "Nenhuma conversa a arquivar." : "Nenhuma conversa arquivada.");
        r.ok(new JsonPrimitive(changed + (archive ? " conversa(s) arquivada(s)." : " conversa(s) restaurada(s).")));
    }
}
