// Part of the stand-in for the app's REST backend (tests and local runs): the vehicle catalogue
// (veiculo/categorias, marcas, modelos, versoes, valores_por_versao, tipos, tipoPrecos, cores, combustiveis, acessorios).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static apiserver.StubApiServer.Access.USER;
import static apiserver.StubApiServer.P;

final class CatalogRoutes {

    private CatalogRoutes() {
    }

    static void register(StubApiServer server) {
        server.route("GET", P + "veiculo/categorias", USER, r -> {
            JsonArray list = new JsonArray();
            for (JsonElement category : r.state.catalog.getAsJsonArray("categorias")) {
                JsonObject c = category.getAsJsonObject();
                list.add(Json.obj("categoria_id", Json.str(c, "categoria_id"), "categoria_nome", Json.str(c, "categoria_nome"),
                        "categoria_imagem_url_completa", r.state.baseUrl + "/img/" + Json.str(c, "categoria_imagem")));
            }
            r.ok(list);
        });
        server.route("GET", P + "veiculo/marcas", USER, r -> r.ok(children(r, "categorias", "categoria_id", r.requireQuery("categoria_id"), "marcas")));
        server.route("GET", P + "veiculo/modelos", USER, r -> r.ok(children(r, "marcas", "marca_id", r.requireQuery("marca_id"), "modelos")));
        server.route("GET", P + "veiculo/versoes", USER, r -> r.ok(children(r, "modelos", "modelo_novo_id", r.requireQuery("modelo_id"), "versoes")));
        server.route("GET", P + "veiculo/cores", USER, r -> r.ok(r.state.catalog.get("cores")));
        server.route("GET", P + "veiculo/combustiveis", USER, r -> r.ok(r.state.catalog.get("combustiveis")));
        server.route("GET", P + "veiculo/tipos", USER, r -> r.ok(r.state.catalog.get("tipos")));
        server.route("GET", P + "veiculo/tipoPrecos", USER, r -> r.ok(r.state.catalog.get("tipoPrecos")));
        server.route("GET", P + "veiculo/acessorios", USER, CatalogRoutes::accessories);
        server.route("GET", P + "veiculo/valores_por_versao", USER, CatalogRoutes::valuesPerVersion);
    }

    /** The catalogue level below the node with this id (categorias > marcas > modelos > versoes), without the deeper levels. */
    private static JsonArray children(Request r, String level, String idKey, String id, String childLevel) {
        for (JsonObject[] path : walk(r.state)) {
            JsonObject node = path[level.equals("categorias") ? 0 : level.equals("marcas") ? 1 : 2];
            if (node != null && id.equals(Json.str(node, idKey))) {
                JsonArray list = new JsonArray();
                for (JsonElement child : node.getAsJsonArray(childLevel)) {
                    JsonObject copy = child.getAsJsonObject().deepCopy();
                    copy.remove("marcas");
                    copy.remove("modelos");
                    copy.remove("versoes");
                    list.add(copy);
                }
                return list;
            }
        }
        throw new Request.ApiError(404, "Não encontrado: " + idKey + " " + id + ".");
    }

    /** Every [category, brand, model, version] path of the catalogue (deeper members null for an empty level). */
    private static List<JsonObject[]> walk(StubState state) {
        List<JsonObject[]> paths = new ArrayList<>();
        for (JsonElement c : state.catalog.getAsJsonArray("categorias")) {
            paths.add(new JsonObject[]{c.getAsJsonObject(), null, null, null});
            for (JsonElement b : c.getAsJsonObject().getAsJsonArray("marcas")) {
                paths.add(new JsonObject[]{c.getAsJsonObject(), b.getAsJsonObject(), null, null});
                for (JsonElement m : b.getAsJsonObject().getAsJsonArray("modelos")) {
                    paths.add(new JsonObject[]{c.getAsJsonObject(), b.getAsJsonObject(), m.getAsJsonObject(), null});
                    for (JsonElement v : m.getAsJsonObject().getAsJsonArray("versoes")) {
                        paths.add(new JsonObject[]{c.getAsJsonObject(), b.getAsJsonObject(), m.getAsJsonObject(), v.getAsJsonObject()});
                    }
                }
            }
        }
        return paths;
    }

    /** [category, brand, model, version] of a version id, or null. */
    static JsonObject[] findVersion(StubState state, String versionId) {
        for (JsonObject[] path : walk(state)) if (path[3] != null && versionId.equals(Json.str(path[3], "modelo_id"))) return path;
        return null;
    }

    /** The name of the item with this id in a list, or null. */
    static String name(JsonArray list, String idKey, String nameKey, String id) {
        if (list == null || id == null) return null;
        for (JsonElement item : list) if (id.equals(Json.str(item.getAsJsonObject(), idKey))) return Json.str(item.getAsJsonObject(), nameKey);
        return null;
    }

    /** The VehicleOptions of a category (acessorios, portas, cambio, banco, completo, mais_usados); empty lists for an unknown one. */
    static JsonObject options(StubState state, String categoryId) {
        JsonObject options = categoryId == null ? null : state.catalog.getAsJsonObject("opcoes").getAsJsonObject(categoryId);
        return options != null ? options : Json.obj("acessorios", new JsonArray(), "portas", new JsonArray(), "cambio", new JsonArray(),
                "banco", new JsonArray(), "completo", Json.obj("acessorio_id", null, "acessorios", new JsonArray()), "mais_usados", new JsonArray());
    }

    private static void accessories(Request r) throws IOException {
        String categoryId = r.requireQuery("categoria_id");
        if (!r.state.catalog.getAsJsonObject("opcoes").has(categoryId)) throw new Request.ApiError(404, "Categoria não encontrada: " + categoryId + ".");
        JsonObject options = options(r.state, categoryId).deepCopy();
        List<String> mostUsed = Json.strings(options, "mais_usados");
        options.remove("mais_usados");
        if ("true".equals(r.query("apenas_mais_usados"))) {
            JsonArray filtered = new JsonArray();
            for (JsonElement accessory : options.getAsJsonArray("acessorios")) {
                if (mostUsed.contains(Json.str(accessory.getAsJsonObject(), "acessorio_id"))) filtered.add(accessory);
            }
            options.add("acessorios", filtered);
        }
        r.ok(options);
    }

    /** Average price and count of the stored vehicles (all resales, not in the trash) of a version and model year. */
    private static void valuesPerVersion(Request r) throws IOException {
        String versionId = r.requireQuery("versao_id");
        String year = r.requireQuery("ano");
        if (findVersion(r.state, versionId) == null) throw new Request.ApiError(404, "Versão não encontrada: " + versionId + ".");
        double sum = 0;
        int count = 0;
        for (JsonObject vehicle : r.state.vehicles) {
            if (versionId.equals(Json.str(vehicle, "versao_id")) && year.equals(Json.str(vehicle, "veiculo_anoM")) && !vehicle.has("_lixeira")) {
                sum += Double.parseDouble(Json.str(vehicle, "veiculo_valor"));
                count++;
            }
        }
        r.ok(Json.obj("versao_id", versionId, "ano", year, "quantidade", count, "valor_medio", count == 0 ? null : String.format(Locale.ROOT, "%.2f", sum / count)));
    }
}
