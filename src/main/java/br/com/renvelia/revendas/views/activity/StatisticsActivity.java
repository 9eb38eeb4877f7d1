/*
 * Shows comparative sales statistics for a current date range and a previous range, fetched from
 * StatisticService and listed through StatisticsAdapter. The four date TextViews are the shared
 * state: each shows a formatted date and carries a DateHolder tag, and buildRequestParams reads
 * only the tags. onCreate binds views and seeds default ranges, while onResume and each spinner or
 * filter change call loadStatistics. A successful response passes through addSummaryGroup and
 * removeFinancingEntries before it is shown. Date ranges are edited in StatisticsFilterActivity,
 * which returns formatted strings that applyFilterResult parses back into tags.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.StatisticsAdapter;
import br.com.renvelia.revendas.list.DateHolder;
import br.com.renvelia.revendas.model.ChartData;
import br.com.renvelia.revendas.model.ChartSeries;
import br.com.renvelia.revendas.model.DailyCount;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.model.SalesReport;
import br.com.renvelia.revendas.service.api.StatisticService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DateUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StatisticsActivity extends BaseActivity {

    /**
     * Package-private so the setupToolbar override in StatisticsVehicleActivity can pass it to the
     * base setup call.
     */
    Toolbar toolbar;

    private AppCompatSpinner periodSpinner;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private TextView currentInitialText;
    private TextView currentFinalText;

    private TextView previousInitialText;
    private TextView previousFinalText;
    private LinearLayout periodsLayout;

    /**
     * Replaced by each successful response, then rewritten in place by the summary and removal
     * steps before it reaches the adapter.
     */
    private List<ChartData> statistics = new ArrayList<>();
    /**
     * Order matters: positions 0, 1 and 2 are matched by the analytics switch and by
     * syncPreviousPeriod, and the first letter of each label becomes the period type sent to the
     * server.
     */
    private final List<String> periodLabels = new ArrayList<>();
    private String userRole;

    /**
     * Set to false just before a programmatic setSelection so the listener skips logging and
     * reloading for that one event; the listener sets it back to true each time it runs.
     */
    private boolean handleSpinnerEvent = true;

    /**
     * Package-private so the vehicle subclass can issue its own request through the same service.
     */
    final StatisticService statisticService = new StatisticService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics);

        // Role label of the stored session; it chooses the request branch in loadStatistics and
        // decides whether the options menu is inflated.
        userRole = new SessionDao().getSession(this).getLabel();

        // Views must be bound before setupViews writes texts and tags into them.
        bindViews();

        setupViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the one openFilterScreen uses; the result code isn't checked here, and
        // a null Intent or unchanged dates are handled inside applyFilterResult.
        if (requestCode == 0) {
            applyFilterResult(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ContextUtils.onActivityResumed(this);

        // Statistics reload on every resume, not only after creation, so coming back to this
        // screen refreshes the list.
        loadStatistics();
    }

    /**
     * Uses the aggregated request only for a MASTER user whose selected resale id is the string
     * "0"; any other role, or a master with a resale picked, gets the general request. Both
     * branches share the same callbacks: data goes to showStatistics, a plain message to a toast,
     * and a typed connection error to reportError.
     */
    void loadStatistics() {
        setLoading(true);

        // caso o perfil seja de gestor master
        if (userRole.equals(LoginResponse.UserRole.MASTER.getLabel())
                // e não tiver selecionado uma revenda específica
                && AppPreferences.getSelectedResaleId(this).equals("0")) {

            // requisita as estatísticas de todas as revendas
            statisticService.fetchMasterStatistics(this, buildRequestParams(), new ItemListener<List<ChartData>>() {
                @Override
                public void onSuccess(List<ChartData> response) {
                    showStatistics(response);
                }

                @Override
                public void onError(String error) {
                    showMessage(error);
                }

                @Override
                public void onError(String ignored, ConnectionErrorDialogFragment.ErrorType errorType) {
                    onRequestError(errorType);
                }
            });
        } else {
            // requisita as estatísticas da revenda selecionada
            statisticService.fetchGeneralStatistics(this, buildRequestParams(), new ItemListener<List<ChartData>>() {
                @Override
                public void onSuccess(List<ChartData> response) {
                    showStatistics(response);
                }

                @Override
                public void onError(String error) {
                    showMessage(error);
                }

                @Override
                public void onError(String ignored, ConnectionErrorDialogFragment.ErrorType errorType) {
                    onRequestError(errorType);
                }
            });
        }
    }

    /**
     * Builds the query from the DateHolder tags, not from the visible text. If getDisplayDate fails
     * partway through, the keys added before the failure are still sent.
     */
    Map<String, String> buildRequestParams() {
        Map<String, String> params = new HashMap<>();

        try {
            params.put("dataInicio", ((DateHolder) currentInitialText.getTag()).getDisplayDate());
            params.put("dataFim", ((DateHolder) currentFinalText.getTag()).getDisplayDate());

            params.put("anterior_dataInicio", ((DateHolder) previousInitialText.getTag()).getDisplayDate());
            params.put("anterior_dataFim", ((DateHolder) previousFinalText.getTag()).getDisplayDate());

            // Sends the lower-cased first letter of the selected label: "Diário" gives "d",
            // "Semanal" gives "s", "Mensal" gives "m".
            params.put("periodo-tipo", periodLabels.get(periodSpinner.getSelectedItemPosition()).substring(0, 1).toLowerCase());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * The swipe gesture is enabled only while a load runs and is disabled again when it ends, so
     * no pull-to-refresh can start between loads.
     */
    void setLoading(boolean show) {
        refreshLayout.setEnabled(show);
        refreshLayout.setRefreshing(show);
    }

    /**
     * Each success processes the list in place and then builds a fresh adapter and layout manager
     * over it instead of updating the existing adapter.
     */
    void showStatistics(List<ChartData> response) {
        setLoading(false);
        statistics = response;

        addSummaryGroup();

        removeFinancingEntries();

        StatisticsAdapter adapter = new StatisticsAdapter(this, statistics);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext()
                , LinearLayoutManager.VERTICAL
                , false);

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the loading state and shows the server's message as a toast.
     */
    void showMessage(String error) {
        setLoading(false);
        DialogUtils.showToast(this, error);
    }

    void onRequestError(ConnectionErrorDialogFragment.ErrorType errorType) {
        reportError(errorType);
    }

    /**
     * In the "visao_geral" chart, replaces the "propostas" and "financiamentos" series with one
     * series named "LEAD - Propostas" whose daily values are their sums. Returns at once on a null
     * or empty list. Any exception thrown inside, such as an index past the end of the shorter
     * value list, ends the method silently with whatever changes were already made.
     */
    void addSummaryGroup() {
        if (statistics == null || statistics.size() <= 0) {
            return;
        }

        try {
            ChartData overviewChart = null;
            Integer overviewIndex = null;

            ChartSeries newSerie = null;
            // Ends at the index of the last of the two source series met in the loop, so the
            // combined series is inserted right after it.
            int serieIndex = 0;

            SalesReport report = null;
            SalesReport leadReport = null;
            SalesReport report_previous = null;
            SalesReport leadReport_previous = null;


            // Only the first chart keyed "visao_geral" is used.
            for (int i = 0; i < statistics.size(); i++) {
                boolean stop = false;
                ChartData chart = statistics.get(i);

                if (chart.getKey().equals("visao_geral")) {
                    overviewIndex = i;
                    overviewChart = chart;
                    stop = true;
                }

                if (stop) {
                    break;
                }
            }

            if (overviewChart != null) {
                for (int i = 0; i < overviewChart.getSeries().size(); i++) {
                    ChartSeries serie = overviewChart.getSeries().get(i);
                    if (serie.getName().equals("propostas")) {
                        leadReport_previous = serie.getPrevious();
                        leadReport = serie.getCurrent();
                        serieIndex = i;
                    } else if (serie.getName().equals("financiamentos")) {
                        report_previous = serie.getPrevious();
                        report = serie.getCurrent();
                        serieIndex = i;
                    }
                }

                // The combined series is built only when both current reports exist; the two
                // source series are still removed further down either way.
                if (leadReport != null && report != null) {

                    newSerie = new ChartSeries();
                    newSerie.setName("LEAD - Propostas");

                    SalesReport newReport = new SalesReport();
                    newReport.setStartDate(leadReport.getStartDate());
                    newReport.setEndDate(leadReport.getEndDate());
                    newSerie.setCurrent(newReport);

                    int totalPrevious = 0;

                    // The previous report is built only when both previous reports exist;
                    // otherwise totalPrevious stays 0.
                    if (leadReport_previous != null && report_previous != null) {

                        SalesReport newReportPrevious = new SalesReport();
                        newReportPrevious.setStartDate(leadReport_previous.getStartDate());
                        newReportPrevious.setEndDate(leadReport_previous.getEndDate());
                        newSerie.setPrevious(newReportPrevious);

                        List<DailyCount> counts = new ArrayList<>();

                        // Walks the lead list and reads the financing list at the same index, so
                        // dates come from the lead report. Example: lead quantities 2 and 3 with
                        // financing 1 and 0 give daily counts 3 and 3 and a total of 6.
                        for (int i = 0; i < leadReport_previous.getValues().size(); i++) {

                            DailyCount count = new DailyCount();
                            count.setDate(leadReport_previous.getValues().get(i).getDate());
                            count.setQuantity(leadReport_previous.getValues().get(i).getQuantity() + report_previous.getValues().get(i).getQuantity());
                            totalPrevious += count.getQuantity();
                            counts.add(count);
                        }
                        newReportPrevious.setValues(counts);
                        // Totals are stored as strings.
                        newReportPrevious.setTotal(totalPrevious + "");

                        newSerie.setPrevious(newReportPrevious);

                    }

                    // Current-period sum; with a previous sum of 4 and a current sum of 6 the
                    // growth stored below is (6 - 4) * 100 / 4 = 50 percent.
                    int total = 0;
                    List<DailyCount> counts = new ArrayList<>();

                    for (int i = 0; i < leadReport.getValues().size(); i++) {

                        DailyCount count = new DailyCount();
                        count.setDate(leadReport.getValues().get(i).getDate());
                        count.setQuantity(leadReport.getValues().get(i).getQuantity() + report.getValues().get(i).getQuantity());
                        total += count.getQuantity();


                        counts.add(count);
                    }
                    newReport.setValues(counts);
                    newReport.setTotal(total + "");

                    newSerie.setCurrent(newReport);

                    // Calcula o crescimento (percentual)
                    newSerie.setPercentDiff(((float) (total - totalPrevious) * 100) / (float) totalPrevious);

                    // Placed right after the later source series, so once both are removed it sits
                    // at their former position.
                    overviewChart.getSeries().add(serieIndex + 1, newSerie);
                }

            }

            // Runs whenever the overview chart was found, even when no combined series was built,
            // so the two raw series are dropped from that chart in both cases.
            if (overviewIndex != null) {
                statistics.set(overviewIndex, overviewChart);

                for (int i = 0; i < overviewChart.getSeries().size(); i++) {
                    if (overviewChart.getSeries().get(i).getName().equals("propostas")
                            || overviewChart.getSeries().get(i).getName().equals("financiamentos")) {

                        // Removing shifts the next element into slot i, which the decrement below
                        // revisits.
                        overviewChart.getSeries().remove(i);
                        // o item seguinte passou para a posição i
                        --i;
                    }
                }
            }

        } catch (Exception ignored) {
            Log.i("", "");
        }
    }

    /**
     * Drops the "propostas" and "financiamentos" series from the first chart keyed "chat",
     * skipping charts with a null key. Returns at once on a null or empty list; a chart whose
     * series list is null is left as it is.
     */
    private void removeFinancingEntries() {
        if (statistics == null || statistics.size() <= 0) {
            return;
        }

        ChartData chatData = null;
        Integer chatDataIndex = 0;

        for (int i = 0; i < statistics.size(); i++) {
            if (statistics.get(i).getKey() == null) {
                continue;
            }

            if (statistics.get(i).getKey().equals("chat")) {
                chatData = statistics.get(i);
                chatDataIndex = i;
                break;
            }
        }

        if (chatData != null && chatData.getSeries() != null) {

            for (int i = 0; i < chatData.getSeries().size(); i++) {

                // Remove as séries de propostas e de financiamentos
                if (chatData.getSeries().get(i).getName().equals("propostas")
                        || chatData.getSeries().get(i).getName().equals("financiamentos")) {

                    chatData.getSeries().remove(i);
                    // o item seguinte passou para a posição i
                    --i;
                }

            }
        }

        if (chatData != null) {
            statistics.set(chatDataIndex, chatData);
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        periodsLayout = findViewById(R.id.ll_periods);
        refreshLayout = findViewById(R.id.swipe_refresh);
        periodSpinner = findViewById(R.id.spinner_period);

        recyclerView = findViewById(R.id.recycler);
        currentInitialText = findViewById(R.id.tv_current_initial);
        currentFinalText = findViewById(R.id.tv_current_final);
        previousInitialText = findViewById(R.id.tv_previous_initial);
        previousFinalText = findViewById(R.id.tv_previous_final);
    }

    /**
     * Seeds the default ranges: the current range ends today and starts 30 days earlier, and the
     * previous range starts 31 days before the current start. The previous end isn't set here;
     * syncPreviousPeriod derives it, and the spinner position, once the spinner exists.
     */
    private void setupViews() {
        setupToolbar();

        periodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterScreen();
            }
        });

        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        refreshLayout.setEnabled(false);

        // Disabled because its date is derived from the other three, not picked.
        previousFinalText.setEnabled(false);

        // A ParseException here is only logged, leaving the fields after the failing one without
        // text or tag.
        try {
            DateHolder current_final = new DateHolder(DateUtils.today());
            currentFinalText.setText(current_final.formatDate("dd MMM yyyy"));
            currentFinalText.setTag(current_final);

            DateHolder current_initial = DateUtils.addDays(current_final.getDate(), -30);

            currentInitialText.setText(current_initial.formatDate("dd MMM yyyy"));
            currentInitialText.setTag(current_initial);

            DateHolder previous_initial = DateUtils.addDays(current_initial.getDate(), -31);

            previousInitialText.setText(previous_initial.formatDate("dd MMM yyyy"));
            previousInitialText.setTag(previous_initial);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The spinner must be set up before syncPreviousPeriod selects a position on it.
        setupPeriodSpinner();
        syncPreviousPeriod();
    }

    /**
     * Package-private so the vehicle subclass can override it with its own title.
     */
    void setupToolbar() {
        setupToolbar(toolbar, "ESTATÍSTICAS");

        VectorDrawableCompat upArrow = VectorDrawableCompat.create(getResources()
                , R.drawable.ic_arrow_back_black_24dp
                , getTheme());

        if (upArrow != null) {
            upArrow.setColorFilter(ContextCompat.getColor(this
                    , R.color.very_dark_gray)
                    , PorterDuff.Mode.SRC_ATOP);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * Hands the error to BaseActivity's connection-error display, tagged with GET_STATISTICS_LIST.
     */
    private void reportError(ConnectionErrorDialogFragment.ErrorType errorType) {
        showConnectionError(this, ApiOperation.GET_STATISTICS_LIST, errorType);
        hideProgress();
    }

    /**
     * Passes the four displayed strings, not the tags, and starts the filter with request code 0,
     * which onActivityResult matches.
     */
    private void openFilterScreen() {

        String currentInitial = currentInitialText.getText().toString();
        String currentFinal = currentFinalText.getText().toString();

        String previousInitial = previousInitialText.getText().toString();
        String previousFinal = previousFinalText.getText().toString();

        Intent intent = new Intent(this, StatisticsFilterActivity.class);

        intent.putExtra("current_initial_date", currentInitial);
        intent.putExtra("current_final_date", currentFinal);
        intent.putExtra("previous_initial_date", previousInitial);
        intent.putExtra("previous_final_date", previousFinal);

        startActivityForResult(intent, 0);
    }

    /**
     * Labels are appended on each call, so this must run only once per activity instance.
     */
    private void setupPeriodSpinner() {
        periodLabels.add("Diário");
        periodLabels.add("Semanal");
        periodLabels.add("Mensal");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this
                , android.R.layout.simple_spinner_dropdown_item
                , periodLabels);

        periodSpinner.setAdapter(spinnerAdapter);

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Only user-driven selections log the analytics event for the chosen period and
                // reload; a selection made by syncPreviousPeriod is skipped once.
                if (handleSpinnerEvent) {
                    switch (position) {
                        case 0:
                            AnalyticsEvents.logGroupDailyClick(getApplicationContext());
                            break;
                        case 1:
                            AnalyticsEvents.logGroupWeeklyClick(getApplicationContext());
                            break;
                        case 2:
                            AnalyticsEvents.logGroupMonthlyClick(getApplicationContext());
                            break;
                    }
                    loadStatistics();
                }

                handleSpinnerEvent = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Picks the spinner position from the day gap between the current and previous start dates,
     * then derives the previous end by shifting the current end by that same gap. Thresholds on
     * the absolute gap: under 31 selects daily, 31 to 90 weekly, over 90 monthly; for example a
     * 45-day gap selects position 1.
     */
    private void syncPreviousPeriod() {
        long dif = DateUtils.daysBetween(((DateHolder) currentInitialText.getTag()).getDate()
                , ((DateHolder) previousInitialText.getTag()).getDate());

        // Cleared before setSelection so the resulting callback neither logs nor reloads.
        handleSpinnerEvent = false;

        // Define o tipo de período
        if (Math.abs(dif) < 31) {
            periodSpinner.setSelection(0);
        } else if (Math.abs(dif) > 30 && Math.abs(dif) < 91) {
            periodSpinner.setSelection(1);
        } else if (Math.abs(dif) > 90) {
            periodSpinner.setSelection(2);
        }

        DateHolder currentFinal = ((DateHolder) currentFinalText.getTag());

        DateHolder dateHolderPrevious;

        try {
            dateHolderPrevious = DateUtils.addDays(currentFinal.getDate(), dif);
            previousFinalText.setText(dateHolderPrevious.formatDate("dd MMM yyyy"));
            previousFinalText.setTag(dateHolderPrevious);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the filter screen's result. Returns early on null data or when both current dates
     * and the previous start are unchanged; the previous end is left out of that check because the
     * filter screen derives it from the other three. Strings are parsed with the pt-BR "dd MMM
     * yyyy" pattern; on a ParseException the tags from the failing field onward stay null while
     * the texts are still updated.
     */
    private void applyFilterResult(Intent data) {

        if (data == null) return;

        String oldCurrentInitial = currentInitialText.getText().toString();
        String oldCurrentFinal = currentFinalText.getText().toString();

        String oldPreviousInitial = previousInitialText.getText().toString();

        String currentInitial = data.getStringExtra("current_initial_date");
        String currentFinal = data.getStringExtra("current_final_date");
        String previousInitial = data.getStringExtra("previous_initial_date");
        String previousFinal = data.getStringExtra("previous_final_date");

        if (oldCurrentInitial.equals(currentInitial)
                && oldCurrentFinal.equals(currentFinal)
                && oldPreviousInitial.equals(previousInitial)) {
            return;
        }

        DateHolder currentInitialDate = null;
        DateHolder currentFinalDate = null;

        DateHolder previousInitialDate = null;
        DateHolder previousFinalDate = null;

        DateFormat format = new SimpleDateFormat("dd MMM yyyy", new Locale("pt", "BR"));

        try {
            currentInitialDate = new DateHolder(format.parse(currentInitial));
            currentFinalDate = new DateHolder(format.parse(currentFinal));
            previousInitialDate = new DateHolder(format.parse(previousInitial));
            previousFinalDate = new DateHolder(format.parse(previousFinal));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        currentInitialText.setText(currentInitial);
        currentInitialText.setTag(currentInitialDate);
        currentFinalText.setText(currentFinal);
        currentFinalText.setTag(currentFinalDate);

        previousInitialText.setText(previousInitial);
        previousInitialText.setTag(previousInitialDate);
        previousFinalText.setText(previousFinal);
        previousFinalText.setTag(previousFinalDate);

        // Reloads using the new tags.
        loadStatistics();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a MASTER session gets the menu items; other roles get none inflated.
        if(userRole.equals(LoginResponse.UserRole.MASTER.getLabel())) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_change_resale) {
            Intent i = new Intent(this, PopupResaleSelectActivity.class);
            startActivity(i);
        } else if (id == R.id.action_back) {
            finish();
        } else if (id == android.R.id.home) {
            finish();
        }

        // Every item, including unknown ids, is reported as handled.
        return true;
    }
}
