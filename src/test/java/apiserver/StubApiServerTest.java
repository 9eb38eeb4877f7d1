/*
 * Drives a stub API server over real HTTP to pin down the rules that the app's login, token
 * refresh and stock calls depend on. Each test gets a new server in start, which is stopped in
 * stop, so a deletion in one test leaves another's counts untouched. Every request goes through
 * call, which stores the response code in status and returns the JSON object of either the success
 * or the error body; the tests then assert on both.
 */
package apiserver;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The stub server's own rules that the app's login, token refresh and stock jobs rest on. */
public class StubApiServerTest {

    private static final String FORM = "application/x-www-form-urlencoded";
    private static final String JSON = "application/json";
    /**
     * Path prefix shared by the dealer-portal routes the tests call.
     */
    private static final String P = "/rest-app/v9/portal_revendas/";

    private StubApiServer server;
    /**
     * Response code of the latest call; each assertion on it must come right after the call it
     * checks.
     */
    private int status;

    @Before
    public void start() {
        // Port 0 lets the server take a free port, so tests reach it only through getBaseUrl.
        server = StubApiServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loginChecksThePasswordAndUsesAnAccessCodeOnce() throws IOException {
        // One code serves both attempts: the wrong password gets 401 with the server's message,
        // and the right password afterwards gets 400, because the failed attempt has already used
        // up the code.
        String code = accessCode();
        JsonObject wrong = call("POST", "/rest-app/v9/oauth2/token", null, FORM, login(code, "errada"));
        assertEquals(401, status);
        assertEquals("Login ou senha inválidos.", wrong.get("msg").getAsString());
        call("POST", "/rest-app/v9/oauth2/token", null, FORM, login(code, "revenda123"));
        assertEquals(400, status);

        JsonObject session = call("POST", "/rest-app/v9/oauth2/token", null, FORM, login(accessCode(), "revenda123"));
        assertEquals(200, status);
        assertEquals("revenda", session.get("tipo_login").getAsString());
        assertEquals("1", session.get("revenda_id").getAsString());
    }

    @Test
    public void expiredTokensGet401AndOnlyAKnownRefreshTokenRenewsThem() throws IOException {
        JsonObject session = call("POST", "/rest-app/v9/oauth2/token", null, FORM, login(accessCode(), "revenda123"));
        // The issued access token is now stale, so a protected call gets 401, the answer the app's
        // refresh reacts to.
        server.expireAccessTokens();
        call("GET", P + "revenda/info", session.get("access_token").getAsString(), null, null);
        assertEquals(401, status);

        call("POST", "/rest-app/v9/oauth2/token", null, FORM, refresh("desconhecido"));
        assertEquals(400, status);
        // The genuine refresh token gives a new access token that works again; sending that same
        // refresh token a second time gets 400, so each refresh token is good for one renewal
        // only.
        JsonObject renewed = call("POST", "/rest-app/v9/oauth2/token", null, FORM, refresh(session.get("refresh_token").getAsString()));
        assertEquals(200, status);
        JsonObject plan = call("GET", P + "revenda/info", renewed.get("access_token").getAsString(), null, null);
        assertEquals(30, plan.getAsJsonObject("conteudo").get("limite_veiculos").getAsInt());
        call("POST", "/rest-app/v9/oauth2/token", null, FORM, refresh(session.get("refresh_token").getAsString()));
        assertEquals(400, status);
    }

    @Test
    public void stockListIsPagedSortedAndSearched() throws IOException {
        String token = userToken();
        // 20 vehicles at 15 a page make 2 pages; the first must hold 15 prices already in
        // ascending order, checked against a naturally sorted copy.
        JsonObject first = call("GET", P + "estoque/listar?pagina=1&ordem=veiculo_valor_asc&por-pagina=15&estatisticas=false", token, null, null);
        assertEquals(20, first.get("total").getAsInt());
        assertEquals(2, first.get("paginas").getAsInt());
        List<Double> prices = new ArrayList<>();
        for (JsonElement vehicle : first.getAsJsonArray("conteudo")) prices.add(vehicle.getAsJsonObject().get("veiculo_valor").getAsDouble());
        assertEquals(15, prices.size());
        List<Double> sorted = new ArrayList<>(prices);
        sorted.sort(null);
        assertEquals(sorted, prices);
        JsonObject second = call("GET", P + "estoque/listar?pagina=2&ordem=veiculo_valor_asc&por-pagina=15", token, null, null);
        // The page number comes back as a string, and the last page holds the remaining 20 - 15 =
        // 5 vehicles.
        assertEquals("2", second.get("pagina").getAsString());
        assertEquals(5, second.getAsJsonArray("conteudo").size());

        // "@" joins criteria: the two vehicles without photos first, the dearer one first
        JsonArray noPhotoFirst = call("GET", P + "estoque/listar?ordem=temFoto_asc@veiculo_valor_desc", token, null, null).getAsJsonArray("conteudo");
        assertEquals("106", noPhotoFirst.get(0).getAsJsonObject().get("veiculo_id").getAsString());
        assertEquals("114", noPhotoFirst.get(1).getAsJsonObject().get("veiculo_id").getAsString());
        // busca filters by text, here matching 3 of the 20 vehicles.
        assertEquals(3, call("GET", P + "estoque/listar?busca=onix", token, null, null).get("total").getAsInt());
    }

    @Test
    public void deletedVehicleGoesToTheTrashAndIsRestoredOnce() throws IOException {
        String token = userToken();
        // Deleting vehicle 101 drops the stock from 20 to 19 and moves it to the trash, which then
        // lists 3, so 2 were there already.
        call("DELETE", P + "estoque/veiculo?veiculo_id=101", token, null, null);
        assertEquals(200, status);
        assertEquals(19, call("GET", P + "estoque/total", token, null, null).getAsJsonObject("conteudo").get("total").getAsInt());
        assertEquals(3, call("GET", P + "estoque/lixeira_listar", token, null, null).get("total").getAsInt());

        call("POST", P + "estoque/lixeira_restaurar", token, JSON, "{\"veiculo_id\":\"101\"}");
        assertEquals(200, status);
        assertEquals(20, call("GET", P + "estoque/listar", token, null, null).get("total").getAsInt());
        // With 101 back in stock the trash no longer holds it, so restoring it again gets 404.
        call("POST", P + "estoque/lixeira_restaurar", token, JSON, "{\"veiculo_id\":\"101\"}");
        assertEquals(404, status);
    }

    private String accessCode() throws IOException {
        return call("POST", "/rest-app/v9/oauth2", null, FORM, "response_type=code&client_id=YOUR_CLIENT_ID").get("access_code").getAsString();
    }

    private static String login(String code, String password) {
        return "grant_type=authorization_code&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&code=" + code
                + "&access=portal_revendas&login=revenda%40exemplo.com.br&password=" + password;
    }

    private static String refresh(String refreshToken) {
        return "grant_type=refresh_token&client_id=portal%3ACLIENT_SECRET_PLACEHOLDER&client_secret=revendas%3ACLIENT_SECRET_PLACEHOLDER&refresh_token="
                + refreshToken;
    }

    private String userToken() throws IOException {
        return call("POST", "/rest-app/v9/oauth2/token", null, FORM, login(accessCode(), "revenda123")).get("access_token").getAsString();
    }

    /**
     * Sends one request and returns its body parsed as a JSON object, for success and error
     * answers alike; a body that is not a JSON object makes the parse throw.
     */
    private JsonObject call(String method, String path, String token, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        // Output is enabled and the Content-Type set only when there is a body, so GET and DELETE
        // calls send none.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on 4xx and 5xx codes, so those answers are
        // read from the error stream instead.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
