/*
 * Checks the statistics screens against figures recomputed from the stub server's event list.
 * total sums event quantities by kind, an inclusive day range, an optional vehicle and a set of
 * resale ids, while date and number format them in Brazilian Portuguese the way the screens are
 * expected to show them. Charts load asynchronously and their pages are rebuilt when data arrives,
 * so the helpers card, pageAt, page and shownPage walk from the RecyclerView of cards into each
 * card's ViewPager of chart pages, waiting through idleUntil. The tests cover the default ranges
 * and grouping, a new range from the filter screen, the master view, one vehicle, the stock rows,
 * the merged lead series, the chart marker and the contact page offered after a drop.
 */
package br.com.renvelia.revendas.views.activity;

import static br.com.renvelia.revendas.AppTestSupport.idleUntil;
import static br.com.renvelia.revendas.AppTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import apiserver.StubState;
import br.com.renvelia.revendas.AppTestSupport;
import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.util.StringUtils;

/**
 * The h1000dp qualifier gives a 1000dp tall screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class StatisticsActivityTest {

    /**
     * Locale for the expected dates and numbers, which use pt-BR month names and separators.
     */
    private static final Locale BR = new Locale("pt", "BR");
    /**
     * Every expected range is counted back from this day.
     */
    private final LocalDate today = LocalDate.now();
    @Rule
    public final AppTestSupport.StubServer server = new AppTestSupport.StubServer();

    @Test
    public void showsTheLastThirtyDaysAgainstThePreviousThirtyWeekByWeek() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // Waiting for the first page also waits for the charts to load, so the range labels below
        // are filled in.
        View page = page(activity, 0, 0);

        // The current range covers today minus 30 through today, which is 31 days, and the
        // previous range covers today minus 61 through today minus 31, the same 31 days just
        // before it.
        assertEquals(date(today.minusDays(30)), text(activity, R.id.tv_current_initial));
        assertEquals(date(today), text(activity, R.id.tv_current_final));
        assertEquals(date(today.minusDays(61)), text(activity, R.id.tv_previous_initial));
        assertEquals(date(today.minusDays(31)), text(activity, R.id.tv_previous_final));
        // Weekly grouping is the default.
        assertEquals("Semanal", ((Spinner) activity.findViewById(R.id.spinner_period)).getSelectedItem());
        assertEquals("Visão Geral", text(card(activity, 0), R.id.tv_chart_titulo));
        assertEquals("E-mails", text(card(activity, 1), R.id.tv_chart_titulo));
        assertEquals("listados", text(page, R.id.tv_sub_title));
        // Expected amount: every "listados" event of resale "1" in the current range, for all
        // vehicles (vehicleId null).
        assertEquals(number(total("listados", today.minusDays(30), today, null, "1")), text(page, R.id.tv_amount));
        assertEquals("Período anterior: " + number(total("listados", today.minusDays(61), today.minusDays(31), null, "1")),
                text(page, R.id.tv_average));
        // 31 days grouped by week give 5 points: four full weeks plus one 3-day remainder.
        assertEquals(5, ((LineChart) page.findViewById(R.id.linechart)).getData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void changingTheGroupingReloadsTheCharts() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        page(activity, 0, 0);

        ((Spinner) activity.findViewById(R.id.spinner_period)).setSelection(0);

        // Position 0 is the daily grouping, shown by the chart reaching 31 points, one per day;
        // the total over the same range must not change.
        idleUntil("daily points", () -> entries(activity) == 31);
        assertEquals(number(total("listados", today.minusDays(30), today, null, "1")), text(page(activity, 0, 0), R.id.tv_amount));
    }

    @Test
    public void theFilterScreenReturnsANewRangeThatReloadsTheCharts() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        page(activity, 0, 0);

        // The period row opens the filter screen; its intent is kept so the result can be
        // delivered back against it.
        activity.findViewById(R.id.ll_periods).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        StatisticsFilterActivity filter = Robolectric.buildActivity(StatisticsFilterActivity.class, request).setup().get();
        filter.findViewById(R.id.tv_current_initial).performClick();
        idleUntil("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate start = today.minusDays(10);
        // DatePicker months start at 0, while LocalDate months start at 1.
        picker.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("date set", () -> text(filter, R.id.tv_current_initial).equals(date(start)));
        // The previous range keeps its start at today minus 61 and takes the new current length,
        // 11 days, so it ends at today minus 51.
        assertEquals(date(today.minusDays(51)), text(filter, R.id.tv_previous_final));
        filter.findViewById(R.id.button).performClick();
        // Feeds the filter's result back to the statistics screen as if it had returned from
        // startActivityForResult.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        String amount = number(total("listados", start, today, null, "1"));
        // The reload is asynchronous and the list is rebuilt, so the test polls until the shown
        // amount matches the new total; shownAmount is null in between.
        idleUntil("new range", () -> amount.equals(shownAmount(activity)));
        assertEquals(date(start), text(activity, R.id.tv_current_initial));
        assertEquals("Período anterior: " + number(total("listados", today.minusDays(61), today.minusDays(51), null, "1")),
                text(page(activity, 0, 0), R.id.tv_average));
    }

    @Test
    public void aMasterOnTheMasterViewGetsTheFiguresOfAllItsResales() {
        logIn(RuntimeEnvironment.getApplication(), "master@exemplo.com.br", "master123");
        // With "0" stored as the selected resale, the expected amount below sums resales 2 and 3
        // together.
        AppPreferences.setSelectedResaleId(RuntimeEnvironment.getApplication(), "0");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();

        assertEquals(number(total("listados", today.minusDays(30), today, null, "2", "3")), text(page(activity, 0, 0), R.id.tv_amount));
    }

    @Test
    public void aRefusedMasterViewRangeShowsTheServersMessageAndStopsTheRefresh() {
        logIn(RuntimeEnvironment.getApplication(), "master@exemplo.com.br", "master123");
        AppPreferences.setSelectedResaleId(RuntimeEnvironment.getApplication(), "0");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        card(activity, 0);

        activity.findViewById(R.id.ll_periods).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The current range ends before it starts, so the server refuses it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("current_initial_date", date(today)).putExtra("current_final_date", date(today.minusDays(5)))
                .putExtra("previous_initial_date", date(today.minusDays(40))).putExtra("previous_final_date", date(today.minusDays(45))));

        idleUntil("message", () -> "dataFim anterior a dataInicio.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the pull-to-refresh spinner must have stopped.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    @Test
    public void oneVehiclesStatisticsOpenFromItsDetails() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
        Vehicle vehicle = new Vehicle();
        vehicle.setId("103");
        VehicleDetailsActivity details = Robolectric.buildActivity(VehicleDetailsActivity.class,
                new Intent().putExtra("Vehicle", vehicle)).setup().get();
        // The vehicle has loaded once its price shows with the R$ prefix.
        idleUntil("vehicle", () -> text(details, R.id.tv_vehicle_value).startsWith("R$"));

        details.onOptionsItemSelected(new RoboMenuItem(R.id.menu_vehicle_details_statistics));
        Intent intent = shadowOf(details).getNextStartedActivity();
        // StatisticsVehicleActivity is assignable to StatisticsActivity, so the same helpers read
        // its cards.
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsVehicleActivity.class, intent).setup().get();

        JsonObject stored = server.state().vehicles.stream().filter(v -> v.get("veiculo_id").getAsString().equals("103")).findFirst().get();
        // The title joins the stored vehicle's brand and parent model name with a space.
        assertEquals(stored.get("veiculo_marca").getAsString() + " " + stored.get("modelo_nome_pai").getAsString(), text(activity, R.id.toolbar_title));
        // Only events of vehicle "103" within resale "1" count here.
        assertEquals(number(total("listados", today.minusDays(30), today, "103", "1")), text(page(activity, 0, 0), R.id.tv_amount));
    }

    @Test
    public void stockRowsShowTheVehiclesCountsSinceItWasListed() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
        StockActivity stock = Robolectric.buildActivity(StockActivity.class).setup().get();
        // The adapter field is set only after the stock has loaded.
        idleUntil("stock", () -> stock.adapter != null);
        String id = stock.adapter.getItems().get(0).getId();
        // The first item of the adapter's list is shown at adapter position 1, so that row belongs
        // to the id read above.
        View row = ((RecyclerView) stock.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;

        idleUntil("counts", () -> !text(row, R.id.txt_listed).isEmpty());
        // The expected counts cover one year back from today.
        LocalDate listed = today.minusYears(1);
        assertEquals(StringUtils.formatCount(total("listados", listed, today, id, "1")), text(row, R.id.txt_listed));
        assertEquals(StringUtils.formatCount(total("clicados", listed, today, id, "1")), text(row, R.id.txt_clicked));
        assertEquals(StringUtils.formatCount(total("chats", listed, today, id, "1")), text(row, R.id.txt_chats));
    }

    @Test
    public void theOverviewSumsProposalsAndFinancingIntoOneLeadSeriesAndTheEmailsCardDropsThem() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();

        // The overview card shows listados, clicados and a lead series, while the emails card
        // shows chats and emails.
        assertEquals(Arrays.asList("listados", "clicados", "LEAD - Propostas"), subtitles(card(activity, 0)));
        assertEquals(Arrays.asList("chats", "emails"), subtitles(card(activity, 1)));
        View lead = pageAt(card(activity, 0).findViewById(R.id.vp_charts), 2);
        // The lead series is the sum of propostas and financiamentos over the same range.
        int now = total("propostas", today.minusDays(30), today, null, "1") + total("financiamentos", today.minusDays(30), today, null, "1");
        int before = total("propostas", today.minusDays(61), today.minusDays(31), null, "1")
                + total("financiamentos", today.minusDays(61), today.minusDays(31), null, "1");
        assertEquals(number(now), text(lead, R.id.tv_amount));
        assertEquals("Período anterior: " + number(before), text(lead, R.id.tv_average));
        DecimalFormat percent = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        percent.setMaximumFractionDigits(1);
        // Change as a percentage with at most one decimal in the default locale; for example now
        // 12 and before 10 give (12 - 10) * 100 / 10 = 20, shown as "20%".
        assertEquals(percent.format((now - before) * 100f / before) + "%", text(lead, R.id.tv_percentage));
    }

    @Test
    public void theMarkerComparesEachWeekWithTheSameWeekOfThePreviousPeriod() {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        LineChart chart = page(activity, 0, 0).findViewById(R.id.linechart);
        View marker = (View) chart.getMarker();

        // x = 1 picks the second weekly point of the current series.
        chart.getMarker().refreshContent(new Entry(1, 0), null);

        // The first week runs from today minus 30 to today minus 24, so the second starts at today
        // minus 23; its previous-period counterpart starts 31 days earlier, at today minus 54.
        LocalDate week = today.minusDays(23);
        LocalDate previousWeek = today.minusDays(54);
        int now = total("listados", week, week.plusDays(6), null, "1");
        int before = total("listados", previousWeek, previousWeek.plusDays(6), null, "1");
        DateTimeFormatter day = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", BR);
        assertEquals(day.format(week), text(marker, R.id.tv_marker_actual_date));
        assertEquals(day.format(previousWeek), text(marker, R.id.tv_marker_previous_date));
        assertEquals(number(now), text(marker, R.id.tv_actual_marker_value));
        assertEquals(number(before), text(marker, R.id.tv_previous_marker_value));
        // Rounded half up to one decimal; for example now 15 and before 12 give 1500 / 12 = 125.0,
        // shown as "Alteração +125.0%". The plus sign appears only for a rise.
        BigDecimal change = new BigDecimal((now - before) * 100).divide(new BigDecimal(before), 1, RoundingMode.HALF_UP);
        assertEquals("Alteração " + (now > before ? "+" : "") + change + "%", text(marker, R.id.tv_marker_diff));
    }

    @Test
    public void aDropOffersTheContactPageAfterTheFallingSeriesAndYesSendsTheRequest() {
        StatisticsActivity activity = vehicleStatistics("102");
        ViewPager pager = card(activity, 1).findViewById(R.id.vp_charts);
        // For vehicle 102 the emails card holds three pages, with the contact page at position 1,
        // after the falling series.
        assertEquals(3, pager.getAdapter().getCount());
        View contact = pageAt(pager, 1);
        assertEquals("As estatísticas de E-mails mostram que houve queda no período indicado.", text(contact, R.id.tv_title));

        contact.findViewById(R.id.tv_yes).performClick();

        // Accepting removes the contact page, leaving two pages, and the request lands at the end
        // of the server's outbox.
        idleUntil("request sent", () -> pager.getAdapter().getCount() == 2);
        JsonObject sent = server.state().outbox.get(server.state().outbox.size() - 1);
        assertEquals("chat", sent.get("origem").getAsString());
        // Once answered, the session no longer offers the email contact.
        assertFalse(AppSession.shouldShowEmailContact(activity));
    }

    @Test
    public void dismissingTheContactPageBringsTheNextChartInItsPlace() {
        StatisticsActivity activity = vehicleStatistics("102");
        ViewPager pager = card(activity, 1).findViewById(R.id.vp_charts);

        // Declining removes the contact page at once; the count is checked without waiting.
        pageAt(pager, 1).findViewById(R.id.tv_no).performClick();

        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("emails", text(pageAt(pager, 1), R.id.tv_sub_title));
        assertFalse(AppSession.shouldShowEmailContact(activity));
    }

    @Test
    public void aRefusedRequestShowsTheServersMessage() {
        // The server refuses vehicle 201, and its message must appear as a toast.
        vehicleStatistics("201");

        idleUntil("message", () -> "Veículo não encontrado.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** One vehicle's statistics, opened by the resale user with the vehicle as its extra. */
    private static StatisticsActivity vehicleStatistics(String vehicleId) {
        logIn(RuntimeEnvironment.getApplication(), "revenda@exemplo.com.br", "revenda123");
        Vehicle vehicle = new Vehicle();
        vehicle.setId(vehicleId);
        return Robolectric.buildActivity(StatisticsVehicleActivity.class, new Intent().putExtra("Vehicle", vehicle)).setup().get();
    }

    /** The row of one card, scrolled into view once the charts have loaded (the tall screen shows both cards at once). */
    private static View card(StatisticsActivity activity, int card) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        idleUntil("charts", () -> recycler.getAdapter() != null);
        // Only laid-out rows have view holders, so the card is scrolled into place first.
        recycler.scrollToPosition(card);
        idleUntil("card " + card, () -> recycler.findViewHolderForAdapterPosition(card) != null);
        return recycler.findViewHolderForAdapterPosition(card).itemView;
    }

    private static View page(StatisticsActivity activity, int card, int index) {
        // This takes the pager's child in view order, which matches the page index only while the
        // pager has not been turned; pageAt finds a page by its scroll position instead.
        return ((ViewPager) card(activity, card).findViewById(R.id.vp_charts)).getChildAt(index);
    }

    private static List<String> subtitles(View card) {
        ViewPager pager = card.findViewById(R.id.vp_charts);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            View page = pageAt(pager, i);
            // Pages without a subtitle, such as the contact page, are skipped.
            if (page.findViewById(R.id.tv_sub_title) != null) names.add(text(page, R.id.tv_sub_title));
        }
        return names;
    }

    /** The page at a position, brought in by turning the pager there and laid out (pages are rebuilt when data arrives). */
    private static View pageAt(ViewPager pager, int position) {
        // Jumps without smooth scrolling, so the target page lines up with scrollX once laid out.
        pager.setCurrentItem(position, false);
        View[] page = new View[1];
        idleUntil("page " + position + " shown", () -> {
            // Each poll advances the main looper by one 16ms frame, so the pending layout and page
            // creation can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (int c = 0; c < pager.getChildCount(); c++) {
                View child = pager.getChildAt(c);
                // The adapter identifies its pages by the view itself, and the page whose left
                // edge sits at the pager's scrollX is the one on screen.
                if (pager.getAdapter().isViewFromObject(child, child) && child.getLeft() == pager.getScrollX()) page[0] = child;
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** The first chart page as shown now, or null while the list is being rebuilt. */
    private static View shownPage(StatisticsActivity activity) {
        // The holder is null while the list is being rebuilt.
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(0);
        return holder == null ? null : ((ViewPager) holder.itemView.findViewById(R.id.vp_charts)).getChildAt(0);
    }

    private static String shownAmount(StatisticsActivity activity) {
        return shownPage(activity) == null ? null : text(shownPage(activity), R.id.tv_amount);
    }

    private static int entries(StatisticsActivity activity) {
        View page = shownPage(activity);
        // -1 while no page exists, so a wait on a count keeps polling.
        return page == null ? -1 : ((LineChart) page.findViewById(R.id.linechart)).getData().getDataSetByIndex(0).getEntryCount();
    }

    private int total(String kind, LocalDate from, LocalDate to, String vehicleId, String... resales) {
        List<String> resaleIds = Arrays.asList(resales);
        int sum = 0;
        for (StubState.Event event : server.state().events) {
            // A null vehicleId counts events of every vehicle; resale ids must match one of those
            // given.
            if (event.kind.equals(kind) && resaleIds.contains(event.resaleId) && (vehicleId == null || vehicleId.equals(event.vehicleId))
                    && !event.day.isBefore(from) && !event.day.isAfter(to)) {
                sum += event.quantity;
            }
        }
        return sum;
    }

    private static String date(LocalDate day) {
        // Day, abbreviated month and four-digit year, with month names in pt-BR.
        return DateTimeFormatter.ofPattern("dd MMM yyyy", BR).format(day);
    }

    private static String number(int value) {
        // pt-BR integers use "." to group thousands, so 1234 becomes "1.234".
        return NumberFormat.getIntegerInstance(BR).format(value);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Separate overload because an Activity is not a View, although it offers the same
     * findViewById lookup.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
