// Part of the stand-in for the app's REST backend (tests and local runs): the in-memory state of one
// server, loaded from /apiserver/seed.json (dates in the seed are relative to today). Tests read it back.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StubState {

    /** An issued OAuth2 token pair; login is null for an app token, resaleId "0" when no single resale is chosen. */
    public static class Token {
        public final String access;
        public final String refresh;
        public final String type = "Bearer";
        public final String login;
        public String resaleId;
        public boolean expired;

        Token(String access, String refresh, String login, String resaleId) {
            this.access = access;
            this.refresh = refresh;
            this.login = login;
            this.resaleId = resaleId;
        }
    }

    /** A count of one statistic (listados, clicados, chats, propostas, financiamentos, emails) for a vehicle on a day. */
    public static class Event {
        public final String resaleId;
        public final String vehicleId;
        public final String kind;
        public final LocalDate day;
        public final int quantity;

        public Event(String resaleId, String vehicleId, String kind, LocalDate day, int quantity) {
            this.resaleId = resaleId;
            this.vehicleId = vehicleId;
            this.kind = kind;
            this.day = day;
            this.quantity = quantity;
        }
    }

    static final String[] EVENT_KINDS = {"listados", "clicados", "chats", "propostas", "financiamentos", "emails"};

    String baseUrl = "";
    /** Users by login (login, senha, tipo_login, usuario_nome, usuario_email, revenda_id, revendas[]). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Resale profiles (DealerProfile JSON) by resale id. */
    public final Map<String, JsonObject> resales = new LinkedHashMap<>();
    /** Plan limits (PlanSettings JSON) by resale id. */
    public final Map<String, JsonObject> plans = new HashMap<>();
    public JsonObject about;
    public JsonObject catalog;
    /** Vehicles as the app reads them (model.Vehicle JSON) plus "_revenda" and "_lixeira" (in the trash). */
    public final List<JsonObject> vehicles = new ArrayList<>();
    /** Images served under /img/NAME: vehicle photos, resale logos, category images. */
    public final Map<String, byte[]> images = new HashMap<>();
    /** Chat customers by usuario_id. */
    public final Map<String, JsonObject> customers = new LinkedHashMap<>();
    /** Chat messages: id_servico, veiculo_id, usuario_id, from_usuario, msg, ultima_data, lida, lida_usuario, sub_usuario. */
    public final List<JsonObject> messages = new ArrayList<>();
    /** Archived chat threads as "veiculo_id|usuario_id". */
    public final Set<String> archivedThreads = new HashSet<>();
    public final List<Event> events = new ArrayList<>();
    /** Phone calls (ligacao) per resale: revenda_id, data, telefone, duracao, veiculo_id. */
    public final List<JsonObject> calls = new ArrayList<>();
    public final Map<String, Token> tokens = new HashMap<>();
    public final Map<String, Token> refreshTokens = new HashMap<>();
    public final Set<String> accessCodes = new HashSet<>();
    /** Push tokens saved by notificacao/token and trocar_revenda: token to resale id. */
    public final Map<String, String> pushTokens = new HashMap<>();
    /** Push tokens sent to the leads host: e-mail to token. */
    public final Map<String, String> leadsTokens = new HashMap<>();
    /** What the server was asked to send: e-mails (envia_email, recuperar_senha) and contact requests (contato/*). */
    public final List<JsonObject> outbox = new ArrayList<>();
    private int nextId = 1000;

    static StubState fromSeed() {
        StubState state = new StubState();
        try (InputStream in = StubState.class.getResourceAsStream("/apiserver/seed.json")) {
            if (in == null) throw new IllegalStateException("/apiserver/seed.json is not on the class path");
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            state.load(new JsonParser().parse(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the stub server seed", e);
        }
        return state;
    }

    private void load(JsonObject seed) {
        for (JsonElement user : seed.getAsJsonArray("usuarios")) users.put(Json.str(user.getAsJsonObject(), "login"), user.getAsJsonObject());
        about = seed.getAsJsonObject("informacoes");
        catalog = seed.getAsJsonObject("catalogo");
        for (JsonElement category : catalog.getAsJsonArray("categorias")) {
            String image = Json.str(category.getAsJsonObject(), "categoria_imagem");
            images.put(image, PhotoRoutes.placeholder(image));
        }
        for (JsonElement customer : seed.getAsJsonArray("clientes")) customers.put(Json.str(customer.getAsJsonObject(), "usuario_id"), customer.getAsJsonObject());
        Random random = new Random(7);
        LocalDate today = LocalDate.now(Json.ZONE);
        for (JsonElement element : seed.getAsJsonArray("revendas")) {
            JsonObject resale = element.getAsJsonObject();
            JsonObject profile = resale.getAsJsonObject("perfil");
            String resaleId = Json.str(profile, "usuario_id");
            resales.put(resaleId, profile);
            plans.put(resaleId, resale.getAsJsonObject("plano"));
            String logo = Json.str(profile, "revenda_logo_url_completa");
            images.put(logo, PhotoRoutes.placeholder(logo));
            for (JsonElement v : resale.getAsJsonArray("veiculos")) {
                JsonObject seedVehicle = v.getAsJsonObject();
                int days = seedVehicle.get("dias").getAsInt();
                JsonObject vehicle = StockRoutes.newVehicle(this, resaleId, Json.str(seedVehicle, "veiculo_id"), seedVehicle,
                        ZonedDateTime.now(Json.ZONE).minusDays(days).withHour(9));
                if (seedVehicle.has("lixeira")) vehicle.addProperty("_lixeira", true);
                List<String> photos = new ArrayList<>();
                for (int i = 1; i <= seedVehicle.get("fotos").getAsInt(); i++) photos.add(newPhoto(Json.str(vehicle, "veiculo_id"), null));
                vehicle.add("veiculo_foto", Json.array(photos));
                JsonObject rates = resale.getAsJsonObject("eventos_por_dia");
                for (int day = Math.min(days, 90); day >= 0; day--) {
                    for (String kind : EVENT_KINDS) {
                        JsonArray rate = rates.getAsJsonArray(kind);
                        double mean = rate.get(0).getAsDouble() * (1 + (rate.get(1).getAsDouble() - 1) * (90 - day) / 90.0);
                        int quantity = (int) Math.floor(random.nextDouble() * 2 * mean + random.nextDouble());
                        if (quantity > 0) events.add(new Event(resaleId, Json.str(vehicle, "veiculo_id"), kind, today.minusDays(day), quantity));
                    }
                }
            }
            for (JsonElement call : resale.getAsJsonArray("ligacoes")) {
                JsonObject row = call.getAsJsonObject().deepCopy();
                row.addProperty("revenda_id", resaleId);
                row.addProperty("data", Json.iso(ZonedDateTime.now(Json.ZONE).minusMinutes(row.remove("minutos").getAsLong())));
                calls.add(row);
            }
            loadChats(resale.getAsJsonArray("conversas"), Json.str(profile, "usuario_nome"));
        }
        Json.sort(messages, "ultima_data_asc", JsonObject::get);
        for (JsonObject message : messages) message.addProperty("id_servico", String.valueOf(nextId()));
    }

    /** Threads of the seed: messages ["c" (customer) or "r" (resale), minutes ago, text]; the last nao_lidas customer messages are unread. */
    private void loadChats(JsonArray threads, String resaleName) {
        ZonedDateTime now = ZonedDateTime.now(Json.ZONE);
        for (JsonElement element : threads) {
            JsonObject thread = element.getAsJsonObject();
            String vehicleId = Json.str(thread, "veiculo_id");
            String customerId = Json.str(thread, "usuario_id");
            if (thread.has("arquivada")) archivedThreads.add(vehicleId + "|" + customerId);
            int unread = thread.has("nao_lidas") ? thread.get("nao_lidas").getAsInt() : 0;
            JsonArray lines = thread.getAsJsonArray("mensagens");
            for (int i = 0; i < lines.size(); i++) {
                JsonArray line = lines.get(i).getAsJsonArray();
                boolean fromCustomer = line.get(0).getAsString().equals("c");
                JsonObject message = Json.obj("veiculo_id", vehicleId, "usuario_id", customerId, "from_usuario", fromCustomer,
                        "msg", line.get(2).getAsString(), "ultima_data", Json.iso(now.minusMinutes(line.get(1).getAsLong())),
                        "lida", !fromCustomer || i < lines.size() - unread, "lida_usuario", fromCustomer ? -1 : 2,
                        "sub_usuario", Json.obj("usuario_nome", fromCustomer ? "" : resaleName));
                messages.add(message);
            }
        }
    }

    /** A new id for vehicles, messages and photos. */
    int nextId() {
        return ++nextId;
    }

    /** Names a new photo of the vehicle and stores its bytes (a placeholder image when null). */
    String newPhoto(String vehicleId, byte[] bytes) {
        String name = "veiculo_" + vehicleId + "_" + nextId() + ".jpg";
        images.put(name, bytes == null ? PhotoRoutes.placeholder(name) : bytes);
        return name;
    }

    /** The vehicle with this id (in the trash or not), or null. */
    public JsonObject vehicle(String id) {
        for (JsonObject vehicle : vehicles) if (Json.str(vehicle, "veiculo_id").equals(id)) return vehicle;
        return null;
    }

    /** The messages of one chat thread, oldest first. */
    public List<JsonObject> thread(String vehicleId, String customerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : messages) {
            if (Json.str(message, "veiculo_id").equals(vehicleId) && Json.str(message, "usuario_id").equals(customerId)) list.add(message);
        }
        return list;
    }
}
