// Part of the stand-in for the app's REST backend (tests and local runs): the stock of the token's resale
// (estoque/listar, total, veiculo GET/POST/PUT/DELETE, lixeira_listar, lixeira_restaurar).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static apiserver.StubApiServer.Access.RESALE;
import static apiserver.StubApiServer.P;

final class StockRoutes {

    /** Payload keys (payload.Vehicle) copied to vehicle keys (model.Vehicle) as they are. */
    private static final String[][] COPIED = {{"tipo_id", "tipo_id"}, {"veiculo_valor", "veiculo_valor"},
            {"quantia_parcelas", "veiculo_parcela"}, {"valor_parcela", "valor_parcela"}, {"veiculo_observacao", "veiculo_observacao"},
            {"tipoPreco_id", "tipoPreco_id"}, {"placa", "veiculo_placa"}, {"ano_fabricacao", "veiculo_anoF"},
            {"ano_modelo", "veiculo_anoM"}, {"veiculo_km", "veiculo_km"}, {"banco_id", "banco_id"},
            {"veiculo_mostra_km", "veiculo_mostra_km"}, {"tags", "veiculo_tags"}};

    private StockRoutes() {
    }

    static void register(StubApiServer server) {
        server.route("GET", P + "estoque/listar", RESALE, r -> list(r, false));
        server.route("GET", P + "estoque/lixeira_listar", RESALE, r -> list(r, true));
        server.route("GET", P + "estoque/total", RESALE, r -> r.ok(Json.obj("total", stock(r, false).size(), "veiculos", new JsonArray())));
        server.route("GET", P + "estoque/veiculo", RESALE, r -> r.ok(view(r, own(r, r.requireQuery("veiculo_id"), null), false)));
        server.route("POST", P + "estoque/veiculo", RESALE, StockRoutes::create);
        server.route("PUT", P + "estoque/veiculo", RESALE, StockRoutes::change);
        server.route("DELETE", P + "estoque/veiculo", RESALE, r -> {
            JsonObject vehicle = own(r, r.requireQuery("veiculo_id"), false);
            vehicle.addProperty("_lixeira", true);
            vehicle.addProperty("data_atualizacao", Json.iso(ZonedDateTime.now(Json.ZONE)));
            r.ok(new JsonPrimitive("Veículo movido para a lixeira."));
        });
        server.route("POST", P + "estoque/lixeira_restaurar", RESALE, r -> {
            JsonObject vehicle = own(r, Json.str(r.json(), "veiculo_id"), true);
            checkPlanLimit(r);
            vehicle.remove("_lixeira");
            vehicle.addProperty("data_atualizacao", Json.iso(ZonedDateTime.now(Json.ZONE)));
            r.ok(new JsonPrimitive("Veículo restaurado."));
        });
    }

    /** The resale's vehicles in the stock (trash false) or in the trash (true). */
    static List<JsonObject> stock(Request r, boolean trash) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject vehicle : r.state.vehicles) {
            if (r.resaleId().equals(Json.str(vehicle, "_revenda")) && trash == vehicle.has("_lixeira")) list.add(vehicle);
        }
        return list;
    }

    /** A vehicle of the token's resale; trash null = in the stock or the trash. 404 otherwise. */
    static JsonObject own(Request r, String id, Boolean trash) {
        JsonObject vehicle = id == null ? null : r.state.vehicle(id);
        if (vehicle == null || !r.resaleId().equals(Json.str(vehicle, "_revenda")) || trash != null && trash != vehicle.has("_lixeira")) {
            throw new Request.ApiError(404, "Veículo não encontrado" + (Boolean.TRUE.equals(trash) ? " na lixeira." : "."));
        }
        return vehicle;
    }

    private static void list(Request r, boolean trash) throws IOException {
        final List<JsonObject> vehicles = new ArrayList<>();
        String[] words = r.query("busca") == null ? new String[0] : r.query("busca").toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (JsonObject vehicle : stock(r, trash)) {
            String text = (Json.str(vehicle, "veiculo_marca") + " " + Json.str(vehicle, "modelo_nome_pai") + " " + Json.str(vehicle, "veiculo_modelo")
                    + " " + Json.str(vehicle, "veiculo_placa") + " " + Json.str(vehicle, "veiculo_placa").replace("-", "")).toLowerCase(Locale.ROOT);
            boolean found = true;
            for (String word : words) found &= text.contains(word);
            if (found) vehicles.add(vehicle);
        }
        Json.sort(vehicles, r.query("ordem") == null ? "veiculo_id_desc" : r.query("ordem"), (v, field) -> sortField(r.state, v, field));
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject vehicle : vehicles) views.add(view(r, vehicle, "true".equals(r.query("estatisticas"))));
        r.page(views, 15);
    }

    private static JsonElement sortField(StubState state, JsonObject vehicle, String field) {
        if (field.equals("temFoto")) return new JsonPrimitive(vehicle.getAsJsonArray("veiculo_foto").size() > 0 ? 1 : 0);
        if (field.equals("veiculo_anoF_anoM")) {
            return new JsonPrimitive(Request.number(Json.str(vehicle, "veiculo_anoF"), 0) * 10000 + Request.number(Json.str(vehicle, "veiculo_anoM"), 0));
        }
        if (field.equals("totalLeads")) {
            int leads = 0;
            for (StubState.Event event : state.events) {
                if (event.vehicleId.equals(Json.str(vehicle, "veiculo_id")) && !event.kind.equals("listados") && !event.kind.equals("clicados")) {
                    leads += event.quantity;
                }
            }
            return new JsonPrimitive(leads);
        }
        return vehicle.get(field);
    }

    /** The vehicle as the app reads it: gearbox names, photo base URL, share link, and the statistic totals when asked. */
    static JsonObject view(Request r, JsonObject vehicle, boolean withStatistics) {
        JsonObject view = Json.publicCopy(vehicle);
        JsonArray gearboxes = CatalogRoutes.options(r.state, Json.str(vehicle, "categoria_id")).getAsJsonArray("cambio");
        List<String> names = new ArrayList<>();
        for (String id : Json.strings(vehicle, "cambio")) {
            String name = CatalogRoutes.name(gearboxes, "acessorio_id", "acessorio_nome", id);
            names.add(name != null ? name : id);
        }
        view.add("cambio", Json.array(names));
        view.addProperty("veiculo_foto_url", r.state.baseUrl + "/img/");
        view.addProperty("share_short_url", r.state.baseUrl + "/anuncio/" + Json.str(vehicle, "veiculo_id"));
        if (withStatistics) view.add("estatisticas", StatisticsRoutes.totals(r.state, Json.str(vehicle, "veiculo_id"), null, null));
        return view;
    }

    private static void create(Request r) throws IOException {
        JsonObject payload = r.json();
        checkPlanLimit(r);
        JsonObject vehicle = newVehicle(r.state, r.resaleId(), String.valueOf(r.state.nextId()), payload, ZonedDateTime.now(Json.ZONE));
        vehicle.add("veiculo_foto", new JsonArray());
        r.ok(share(r, vehicle), "Veículo cadastrado com sucesso.");
    }

    private static void change(Request r) throws IOException {
        JsonObject payload = r.json();
        JsonObject vehicle = own(r, Json.str(payload, "veiculo_id"), false);
        apply(r.state, vehicle, payload);
        vehicle.addProperty("data_atualizacao", Json.iso(ZonedDateTime.now(Json.ZONE)));
        r.ok(share(r, vehicle), "Veículo alterado com sucesso.");
    }

    private static void checkPlanLimit(Request r) {
        JsonObject plan = r.state.plans.get(r.resaleId());
        if (plan.get("tem_limite_veiculos").getAsBoolean() && stock(r, false).size() >= plan.get("limite_veiculos").getAsInt()) {
            throw new Request.ApiError(400, "Limite de " + plan.get("limite_veiculos").getAsInt() + " veículos do seu plano atingido.");
        }
    }

    /** Builds and stores a vehicle from a payload (payload.Vehicle JSON); also used for the seed. */
    static JsonObject newVehicle(StubState state, String resaleId, String id, JsonObject payload, ZonedDateTime registered) {
        if (Json.isEmpty(Json.str(payload, "versao_id"))) throw new Request.ApiError(400, "Informe a versão do veículo.");
        JsonObject vehicle = Json.obj("veiculo_id", id, "_revenda", resaleId, "veiculo_status", 1,
                "veiculo_dtCadastro", Json.REGISTERED.format(registered), "data_atualizacao", Json.iso(registered),
                "veiculo_observacao", "", "veiculo_parcela", "0", "valor_parcela", "0", "veiculo_portas", "", "veiculo_placa", "", "veiculo_tags", new JsonArray(), "cambio", new JsonArray(),
                "acessorios_ids_arr", new JsonArray(), "acessorios_nomes_arr", new JsonArray());
        apply(state, vehicle, payload);
        state.vehicles.add(vehicle);
        return vehicle;
    }

    /** Copies the payload's fields onto the vehicle and fills the names from the catalogue. */
    static void apply(StubState state, JsonObject vehicle, JsonObject payload) {
        for (String[] keys : COPIED) {
            JsonElement value = payload.get(keys[0]);
            if (value != null && !value.isJsonNull()) vehicle.add(keys[1], value.deepCopy());
        }
        String versionId = Json.str(payload, "versao_id");
        if (versionId != null) {
            JsonObject[] path = CatalogRoutes.findVersion(state, versionId);
            if (path == null) throw new Request.ApiError(400, "Versão do veículo não encontrada: " + versionId + ".");
            vehicle.addProperty("versao_id", versionId);
            vehicle.addProperty("categoria_id", Json.str(path[0], "categoria_id"));
            vehicle.addProperty("veiculo_marca", Json.str(path[1], "marca_nome"));
            vehicle.addProperty("modelo_nome_pai", Json.str(path[2], "modelo_nome"));
            vehicle.addProperty("veiculo_modelo", Json.str(path[3], "modelo_nome"));
        }
        String category = Json.str(vehicle, "categoria_id");
        named(vehicle, payload, "cor_id", "veiculo_cor", "cor_nome", CatalogRoutes.name(state.catalog.getAsJsonArray("cores"), "cor_id", "cor_nome", Json.str(payload, "cor_id")));
        named(vehicle, payload, "combustivel_id", "veiculo_combustivel", "combustivel_nome",
                CatalogRoutes.name(state.catalog.getAsJsonArray("combustiveis"), "combustivel_id", "combustivel_nome", Json.str(payload, "combustivel_id")));
        named(vehicle, payload, "porta_id", "veiculo_portas", "porta_nome",
                CatalogRoutes.name(CatalogRoutes.options(state, category).getAsJsonArray("portas"), "acessorio_id", "acessorio_nome", Json.str(payload, "porta_id")));
        if (payload.has("cambio") && payload.get("cambio").isJsonArray()) {
            // stored as catalogue ids: the wizard sends ids, the vehicle editor the names it read
            JsonArray gearboxes = CatalogRoutes.options(state, category).getAsJsonArray("cambio");
            List<String> ids = new ArrayList<>();
            for (String gearbox : Json.strings(payload, "cambio")) {
                String id = CatalogRoutes.name(gearboxes, "acessorio_nome", "acessorio_id", gearbox);
                ids.add(id != null ? id : gearbox);
            }
            vehicle.add("cambio", Json.array(ids));
        }
        if (payload.has("acessorios") && payload.get("acessorios").isJsonArray()) {
            List<String> ids = Json.strings(payload, "acessorios");
            List<String> names = new ArrayList<>();
            JsonObject options = CatalogRoutes.options(state, category);
            for (String accessoryId : ids) {
                // the app sends the "completo" package's id as one more checked item
                String name = accessoryId.equals(Json.str(options.getAsJsonObject("completo"), "acessorio_id")) ? "Completo"
                        : CatalogRoutes.name(options.getAsJsonArray("acessorios"), "acessorio_id", "acessorio_nome", accessoryId);
                if (name == null) throw new Request.ApiError(400, "Acessório não encontrado: " + accessoryId + ".");
                names.add(name);
            }
            vehicle.add("acessorios_ids_arr", Json.array(ids));
            vehicle.add("acessorios_nomes_arr", Json.array(names));
        }
        vehicle.addProperty("share_msg", "Confira este " + Json.str(vehicle, "veiculo_marca") + " " + Json.str(vehicle, "modelo_nome_pai") + " "
                + Json.str(vehicle, "veiculo_modelo") + " " + Json.str(vehicle, "veiculo_anoF") + "/" + Json.str(vehicle, "veiculo_anoM")
                + " por R$ " + Json.str(vehicle, "veiculo_valor"));
    }

    /** Sets an id and its name: the name from the catalogue, else the one the payload sends; 400 for an unknown id without a name. */
    private static void named(JsonObject vehicle, JsonObject payload, String idKey, String nameKey, String payloadNameKey, String catalogName) {
        String id = Json.str(payload, idKey);
        if (Json.isEmpty(id)) return;
        String name = catalogName != null ? catalogName : Json.str(payload, payloadNameKey);
        if (name == null) throw new Request.ApiError(400, "Valor não encontrado para " + idKey + ": " + id + ".");
        vehicle.addProperty(idKey, id);
        vehicle.addProperty(nameKey, name);
    }

    /**
     * VehicleShare after a save: the link, the share text, the resale's contacts, and percentagem, how many
     * percent more clicks the resale's vehicles with photos get than those without (0 when unknown).
     */
    private static JsonObject share(Request r, JsonObject vehicle) {
        JsonObject profile = r.state.resales.get(r.resaleId());
        int[] clicks = new int[2];
        int[] count = new int[2];
        for (JsonObject v : stock(r, false)) {
            int withPhotos = v.getAsJsonArray("veiculo_foto").size() > 0 ? 1 : 0;
            count[withPhotos]++;
            for (JsonElement stat : StatisticsRoutes.totals(r.state, Json.str(v, "veiculo_id"), null, null)) {
                if (Json.str(stat.getAsJsonObject(), "chave").equals("clicados")) clicks[withPhotos] += stat.getAsJsonObject().get("quantidade").getAsInt();
            }
        }
        float percent = count[0] == 0 || count[1] == 0 || clicks[0] == 0 ? 0
                : Math.max(0, 100f * ((float) clicks[1] / count[1]) / ((float) clicks[0] / count[0]) - 100f);
        String title = Json.str(vehicle, "veiculo_marca") + " " + Json.str(vehicle, "modelo_nome_pai") + " " + Json.str(vehicle, "veiculo_modelo");
        JsonObject contact = Json.obj("nome", Json.str(profile, "usuario_nome"), "email-assunto", title + " - " + Json.str(profile, "usuario_nome"),
                "email-msg", Json.str(vehicle, "share_msg"), "usuario_telefone_arr", profile.get("usuario_telefone_arr").deepCopy(),
                "usuario_email_arr", profile.get("usuario_email_arr").deepCopy());
        return Json.obj("veiculo_id", Json.str(vehicle, "veiculo_id"), "contato", contact,
                "url_veiculo", r.state.baseUrl + "/anuncio/" + Json.str(vehicle, "veiculo_id"), "msg_share_veiculo", Json.str(vehicle, "share_msg"),
                "percentagem", Math.round(percent * 10) / 10f);
    }
}
