// Part of the stand-in for the app's REST backend (tests and local runs): statistics counted from the stored
// dated events (estatistica/geral, master, veiculo, veiculo_geral) for the asked range, grouped by day (d),
// week (s) or month (m), beside the previous period.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static apiserver.StubApiServer.Access.RESALE;
import static apiserver.StubApiServer.Access.USER;
import static apiserver.StubApiServer.P;

final class StatisticsRoutes {

    /** The cards: chave, titulo, then the event kinds shown as its series (the app ties "E-mails" to chave "chat"). */
    private static final String[][] CHARTS = {{"visao_geral", "Visão Geral", "listados", "clicados", "propostas", "financiamentos"},
            {"chat", "E-mails", "chats", "emails", "propostas", "financiamentos"}};
    private static final DateTimeFormatter SHORT = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private StatisticsRoutes() {
    }

    static void register(StubApiServer server) {
        server.route("GET", P + "estatistica/geral", RESALE, r -> r.ok(charts(r, Collections.singletonList(r.resaleId()), null)));
        server.route("GET", P + "estatistica/master", USER, r -> {
            if (!"master".equals(Json.str(r.user(), "tipo_login"))) throw new Request.ApiError(403, "Estatísticas gerais só para usuários master.");
            r.ok(charts(r, Json.strings(r.user(), "revendas"), null));
        });
        server.route("GET", P + "estatistica/veiculo", RESALE, r -> {
            String vehicleId = Json.str(StockRoutes.own(r, r.requireQuery("veiculo_id"), null), "veiculo_id");
            r.ok(charts(r, Collections.singletonList(r.resaleId()), vehicleId));
        });
        server.route("GET", P + "estatistica/veiculo_geral", RESALE, r -> {
            String vehicleId = Json.str(StockRoutes.own(r, r.requireQuery("veiculo_id"), null), "veiculo_id");
            r.ok(totals(r.state, vehicleId, Json.parseDate(r.requireQuery("dataInicio"), "dataInicio").toLocalDate(),
                    Json.parseDate(r.requireQuery("dataFim"), "dataFim").toLocalDate()));
        });
    }

    /** [{chave, quantidade}] of listados, clicados and chats of a vehicle, within [from, to] when given. */
    static JsonArray totals(StubState state, String vehicleId, LocalDate from, LocalDate to) {
        JsonArray list = new JsonArray();
        for (String kind : new String[]{"listados", "clicados", "chats"}) {
            list.add(Json.obj("chave", kind, "quantidade", count(state, null, vehicleId, kind, from, to)));
        }
        return list;
    }

    private static int count(StubState state, List<String> resales, String vehicleId, String kind, LocalDate from, LocalDate to) {
        int sum = 0;
        for (StubState.Event event : state.events) {
            if (event.kind.equals(kind) && (resales == null || resales.contains(event.resaleId)) && (vehicleId == null || vehicleId.equals(event.vehicleId))
                    && (from == null || !event.day.isBefore(from)) && (to == null || !event.day.isAfter(to))) {
                sum += event.quantity;
            }
        }
        return sum;
    }

    private static JsonArray charts(Request r, List<String> resales, String vehicleId) throws IOException {
        LocalDate start = Json.parseDate(r.requireQuery("dataInicio"), "dataInicio").toLocalDate();
        LocalDate end = Json.parseDate(r.requireQuery("dataFim"), "dataFim").toLocalDate();
        if (end.isBefore(start)) throw new Request.ApiError(400, "dataFim anterior a dataInicio.");
        long days = end.toEpochDay() - start.toEpochDay() + 1;
        LocalDate previousStart = r.query("anterior_dataInicio") == null ? start.minusDays(days)
                : Json.parseDate(r.query("anterior_dataInicio"), "anterior_dataInicio").toLocalDate();
        LocalDate previousEnd = r.query("anterior_dataFim") == null ? previousStart.plusDays(days - 1)
                : Json.parseDate(r.query("anterior_dataFim"), "anterior_dataFim").toLocalDate();
        String period = r.query("periodo-tipo") == null ? "d" : r.query("periodo-tipo");
        if (!Arrays.asList("d", "s", "m").contains(period)) throw new Request.ApiError(400, "periodo-tipo deve ser d, s ou m.");
        int buckets = 0;
        while (!step(start, buckets, period).isAfter(end)) buckets++;
        boolean chatPlan = false;
        for (String resale : resales) chatPlan |= r.state.plans.get(resale).get("chat").getAsBoolean();
        JsonArray list = new JsonArray();
        for (String[] chart : CHARTS) {
            JsonArray series = new JsonArray();
            for (int k = 2; k < chart.length && (chatPlan || !chart[0].equals("chat")); k++) {
                JsonObject current = report(r.state, resales, vehicleId, chart[k], start, end, period, buckets);
                JsonObject previous = report(r.state, resales, vehicleId, chart[k], previousStart, previousEnd, period, buckets);
                int now = Integer.parseInt(Json.str(current, "total"));
                int before = Integer.parseInt(Json.str(previous, "total"));
                float difference = before == 0 ? (now == 0 ? 0 : 100) : (now - before) * 100f / before;
                series.add(Json.obj("nome", chart[k], "chave", chart[k], "status", 1, "diferenca_percentual", Math.round(difference * 10) / 10f,
                        "periodo_atual", current, "periodo_anterior", previous));
            }
            list.add(Json.obj("chave", chart[0], "titulo", chart[1], "graficos", series));
        }
        return list;
    }

    /** Bucket i of a period: day, week (7 days) or month steps from its start. */
    private static LocalDate step(LocalDate start, int i, String period) {
        return period.equals("m") ? start.plusMonths(i) : start.plusDays(period.equals("s") ? 7L * i : i);
    }

    /** SalesReport of one kind over [start, end] in the given number of buckets (all of them, zeros past the end). */
    private static JsonObject report(StubState state, List<String> resales, String vehicleId, String kind, LocalDate start, LocalDate end,
                                     String period, int buckets) {
        JsonArray values = new JsonArray();
        int total = 0;
        for (int i = 0; i < buckets; i++) {
            LocalDate from = step(start, i, period);
            LocalDate to = step(start, i + 1, period).minusDays(1);
            int quantity = from.isAfter(end) ? 0 : count(state, resales, vehicleId, kind, from, to.isAfter(end) ? end : to);
            total += quantity;
            values.add(Json.obj("data", Json.iso(from.atStartOfDay(Json.ZONE)), "quantidade", quantity));
        }
        return Json.obj("legenda", SHORT.format(start) + " a " + SHORT.format(end), "total", String.valueOf(total),
                "data_inicio", Json.iso(start.atStartOfDay(Json.ZONE)), "data_fim", Json.iso(end.atStartOfDay(Json.ZONE)), "valores", values);
    }
}
