/*
 * Shows each chart series as a pager page with a line chart of the current and previous sales
 * reports, their totals and the percentage change. The constructor may insert one contact page
 * after the first series whose current total is below the previous one, and instantiateItem builds
 * either kind of page from the items list. Chart pages go through bindViews, setupChart,
 * setupChartData and bindValues, which all share the view fields that bindViews fills. Answering
 * the contact page, or a successful contact request, calls removeContactPage, which drops that
 * page, stores the shown date and tells the DismissListener.
 */
package br.com.renvelia.revendas.adapter;

import android.app.ProgressDialog;
import android.graphics.DashPathEffect;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.constants.ChartDefaults;
import br.com.renvelia.revendas.custom.ChartMarkerView;
import br.com.renvelia.revendas.custom.DateAxisFormatter;
import br.com.renvelia.revendas.custom.IntegerAxisFormatter;
import br.com.renvelia.revendas.custom.IntegerValueFormatter;
import br.com.renvelia.revendas.model.ChartSeries;
import br.com.renvelia.revendas.model.SalesReport;
import br.com.renvelia.revendas.service.api.ContatoApi;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.views.activity.BaseActivity;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ChartPagerAdapter extends PagerAdapter {



    /**
     * Key that chooses which contact request is sent and which shown date is stored; only
     * "visao_geral" and "chat" have an effect.
     */
    private String chartType;
    private DismissListener listener;
    /**
     * Pages in display order: the given series plus at most one contact marker with id -999.
     */
    private List<ChartSeries> items;
    private BaseActivity activity;
    /**
     * This field and the view fields down to headerContainer are set only by bindViews, so they
     * point at the views of the latest page passed to it; the setup methods rely on running
     * straight after that call.
     */
    private LineChart chart;
    private TextView averageView;
    private TextView amountView;
    private TextView subtitleView;
    private TextView percentageView;
    private TextView contactBannerView;
    private LinearLayout bannerContainer;
    /**
     * Name of the chart group, placed into the question text of the contact page.
     */
    private String chartTitle;
    private RelativeLayout headerContainer;

    //contact
    private TextView titleView;
    private TextView yesView;
    private TextView noView;
    private ContatoApi apiService = new ContatoApi();
    /**
     * Created when the yes button is tapped, then dismissed and cleared by apiCallback when the
     * request ends.
     */
    private ProgressDialog progressDialog;
    /**
     * Shared result handler for the contact-page requests. On success it removes the contact page
     * and tells the user a consultant will get in touch, and every outcome closes the progress
     * dialog.
     */
    private final ItemListener apiCallback = new ItemListener() {
        @Override
        public void onSuccess(Object result) {
            removeContactPage();
            progressDialog.dismiss();
            progressDialog = null;
            DialogUtils.showMessageDialog(activity, "Um dos nossos consultores entrará em contato com a sua revenda dentro de poucos dias.","Solicitação recebida", null);
        }

        @Override
        public void onError(String message) {
                progressDialog.dismiss();
                progressDialog = null;
                DialogUtils.showToast(activity, message);

        }

        @Override
        public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
            progressDialog.dismiss();
            progressDialog = null;
            DialogUtils.showToast(activity, message);

        }
    };

    /**
     * Copies the series into a new list and inserts the contact marker right after the first
     * series that isDecreasing reports. Clearing shouldShowContact keeps it to one marker.
     * Example: A rising, B falling, C falling gives A, B, contact, C.
     */
    ChartPagerAdapter(BaseActivity activity, List<ChartSeries> items, String title, String chartType, boolean shouldShowContact) {
        this.activity      = activity;
        this.chartTitle    = title;
        this.chartType     = chartType;
        List<ChartSeries> seriesList = new ArrayList<>();
        for (ChartSeries item : items) {
            seriesList.add(item);
            if (shouldShowContact && isDecreasing(item)) {
                ChartSeries contact = new ChartSeries();
                // -999 is the marker id that instantiateItem and removeContactPage look for.
                contact.setId(-999);
                seriesList.add(contact);
                shouldShowContact = false;
            }
        }
        this.items = seriesList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    /**
     * Every page is built again after a change, so the pages after a removed contact page move
     * into its place.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        ChartSeries serie = items.get(position);
        if (serie.getId() == -999) {
             view = createContactPage();
        }
        else {
            view = createChartPage(position);
        }

        container.addView(view);
        return view;
    }

    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the shared view fields from an inflated chart page and makes its banner text log the
     * tap and then send a contact request.
     */
    public void bindViews(View view) {
        chart             = view.findViewById(R.id.linechart);
        averageView       = view.findViewById(R.id.tv_average);
        amountView        = view.findViewById(R.id.tv_amount);
        subtitleView      = view.findViewById(R.id.tv_sub_title);
        percentageView    = view.findViewById(R.id.tv_percentage);
        bannerContainer   = view.findViewById(R.id.container_contratar_banner);
        headerContainer   = view.findViewById(R.id.header_container);
        contactBannerView = view.findViewById(R.id.tv_contato_banner);
        contactBannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvents.logBannerInfoClick(activity);
                sendContactRequest();
            }
        });
    }

    /**
     * Shows the activity's progress indicator and then calls the API. On success the banner text
     * is hidden and a confirmation is shown. On either error, a dialog offers to try again, and
     * accepting calls this method anew, which starts a new request.
     */
    private void sendContactRequest() {
        activity.showProgress("Enviando...");
        apiService.loadBanner(activity, new ItemListener() {
            @Override
            public void onSuccess(Object result) {
                activity.hideProgress();
                contactBannerView.setVisibility(View.GONE);
                DialogUtils.showMessageDialog(activity,activity.getString(R.string.contato_banenr_result_message), activity.getString(R.string.contato_banenr_result_title),  null);

            }

            @Override
            public void onError(String message) {
               activity.hideProgress();
               DialogUtils.showMessageDialog(activity, activity.getString(R.string.contato_banner_erro_mensagem), activity.getString(R.string.contato_banner_erro_title), new DialogUtils.ConfirmListener() {
                   @Override
                   public void onPositive() {
                       sendContactRequest();
                   }

                   @Override
                   public void onNegative() {

                   }
               });
            }

            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
                activity.hideProgress();
                DialogUtils.showMessageDialog(activity, activity.getString(R.string.contato_banner_erro_mensagem), activity.getString(R.string.contato_banner_erro_title), new DialogUtils.ConfirmListener() {
                    @Override
                    public void onPositive() {
                        sendContactRequest();
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }
        });
    }

    /**
     * Sets how the chart behaves and looks: drag, scale and pinch zoom are on, the right axis is
     * off, the left axis starts at zero, and a marker view is built for this series.
     */
    private void setupChart(ChartSeries serie) {
        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);
        chart.getAxisRight().setEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getXAxis().setGridColor(activity.getResources().getColor(R.color.chart_grid_color));
        chart.getAxisLeft().setGridColor(activity.getResources().getColor(R.color.chart_grid_color));
        ChartMarkerView markerView = new ChartMarkerView(activity, R.layout.custom_marker_view, serie);
        markerView.setChartView(chart);
        chart.setMarker(markerView);
    }

    /**
     * Sets up the axes, then adds one line per report present, current first, so the current line
     * becomes data set 0. When neither report exists, no data is set, the no-data text is blanked
     * and the banner replaces the header.
     */
    private void setupChartData(ChartSeries chartSeries) {
        DateAxisFormatter axisFormatter = new DateAxisFormatter(chartSeries.getCurrent());
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularityEnabled(true);
        // A granularity of 1 gives one label per entry index, because the entries use their list
        // index as x.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setValueFormatter(axisFormatter);
        chart.getAxisLeft().setValueFormatter(new IntegerAxisFormatter());

        ArrayList<ILineDataSet> iLineDataSets = new ArrayList<>();

        if (chartSeries.getCurrent() != null) {
            LineDataSet actualDataSet = createActualDataSet(chartSeries.getCurrent());
            iLineDataSets.add(actualDataSet);
        }

        if (chartSeries.getPrevious() != null) {
            LineDataSet previousDataSet = createPreviousDataSet(chartSeries.getPrevious());
            iLineDataSets.add(previousDataSet);
        }

        if (iLineDataSets.size() > 0) {
            LineData lineData = new LineData(iLineDataSets);
            chart.setData(lineData);
        } else {
            chart.setNoDataText("");
            bannerContainer.setVisibility(View.VISIBLE);
            headerContainer.setVisibility(View.GONE);
        }

        Legend chartLegend = chart.getLegend();
        chartLegend.setForm(Legend.LegendForm.CIRCLE);
        chartLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
    }

    /**
     * Turns the current report's values into entries, with x as the list index and y as the
     * quantity, so three values give (0,q0), (1,q1), (2,q2). An empty list, or any exception while
     * reading the values, yields an empty unnamed data set, and setupChartData still adds it.
     */
    private LineDataSet createActualDataSet(SalesReport report) {
        if (report.getValues().isEmpty()) {
            return new LineDataSet(null, "");
        }
        ArrayList<Entry> entries = new ArrayList<>();
        try {
            for (int i = 0; i < report.getValues().size(); i++) {
                entries.add(new Entry(i, report.getValues().get(i).getQuantity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new LineDataSet(null, "");
        }

        LineDataSet ldsActual;
        // A newly inflated chart has no data yet, so new pages take the styled branch below. The
        // first branch reuses data set 0 only when the chart already holds data.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ldsActual = (LineDataSet) chart.getData().getDataSetByIndex(0);
            ldsActual.setValues(entries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            ldsActual = new LineDataSet(entries, report.getLegend());
            ldsActual.setColor(activity.getResources().getColor(R.color.chart_actual_line_color));
            ldsActual.setCircleColor(activity.getResources().getColor(R.color.chart_actual_line_color));
            ldsActual.setLineWidth(ChartDefaults.lineWidth);
            ldsActual.setCircleRadius(ChartDefaults.circleRadius);
            ldsActual.setDrawCircleHole(false);
            ldsActual.setValueFormatter(new IntegerValueFormatter());
            ldsActual.setValueTextColor(activity.getResources().getColor(R.color.chart_actual_line_color));
            ldsActual.setDrawFilled(true);
            ldsActual.setFormSize(ChartDefaults.valueTextSize);
            ldsActual.setFillColor(activity.getResources().getColor(R.color.chart_actual_line_color));
            ldsActual.setFormLineDashEffect(new DashPathEffect(new float[] { 10f, 5f }, 0f));
            // Once the entries exceed maxLabelCount, value labels are hidden by setting their size
            // to zero, so crowded lines show only their points.
            if (ldsActual.getEntryCount() > ChartDefaults.maxLabelCount) {
                ldsActual.setValueTextSize(0f);
            } else {
                ldsActual.setValueTextSize(ChartDefaults.textSize);
            }
        }
        return ldsActual;
    }

    /**
     * Builds the previous period's line in the same way as createActualDataSet, differing only in
     * its color and in having no fill under the line.
     */
    private LineDataSet createPreviousDataSet(SalesReport report) {
        if (report.getValues().isEmpty()) {
            return new LineDataSet(null, "");
        }
        ArrayList<Entry> entries = new ArrayList<>();
        try {
            for (int i = 0; i < report.getValues().size(); i++)
                entries.add(new Entry(i, report.getValues().get(i).getQuantity()));
        } catch (Exception e) {
            e.printStackTrace();
            return new LineDataSet(null, "");
        }
        LineDataSet ldsPast;
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ldsPast = (LineDataSet) chart.getData().getDataSetByIndex(0);
            ldsPast.setValues(entries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            ldsPast = new LineDataSet(entries, report.getLegend());
            ldsPast.setColor(activity.getResources().getColor(R.color.chart_previous_line_color));
            ldsPast.setCircleColor(activity.getResources().getColor(R.color.chart_previous_line_color));
            ldsPast.setLineWidth(ChartDefaults.lineWidth);
            ldsPast.setCircleRadius(ChartDefaults.circleRadius);
            ldsPast.setDrawCircleHole(false);
            ldsPast.setValueFormatter(new IntegerValueFormatter());
            ldsPast.setValueTextColor(activity.getResources().getColor(R.color.chart_previous_line_color));
            ldsPast.setDrawFilled(false);
            ldsPast.setFormSize(ChartDefaults.valueTextSize);
            ldsPast.setFormLineDashEffect(new DashPathEffect(new float[] { 10f, 5f }, 0f));
            if (ldsPast.getEntryCount() > ChartDefaults.maxLabelCount) {
                ldsPast.setValueTextSize(0f);
            } else {
                ldsPast.setValueTextSize(ChartDefaults.textSize);
            }
        }
        return ldsPast;
    }

    /**
     * Fills the header only when both reports exist: previous total, current total and series
     * name, each when non-null, then the percentage difference, which is colored by comparing the
     * totals.
     */
    private void bindValues(ChartSeries chartSerie) {
        if (chartSerie.getPrevious() == null || chartSerie.getCurrent() == null) {
            return;
        }

        if (chartSerie.getPrevious().getTotal() != null) {
            averageView.setText(activity.getString(R.string.text_previous_amount, ContextUtils.formatNumberPtBr(chartSerie.getPrevious().getTotal())));
        }

        if (chartSerie.getCurrent().getTotal() != null) {
            amountView.setText(ContextUtils.formatNumberPtBr(chartSerie.getCurrent().getTotal()));
        }

        if (chartSerie.getName() != null) {
            subtitleView.setText(chartSerie.getName());
        }

        amountView.setTextColor(activity.getResources().getColor(R.color.chart_actual_line_color));
        // The default locale's number format keeps at most one fraction digit, so a difference of
        // 12.34 shows as 12.3% (12,3% in a Brazilian locale).
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        decimalFormat.setMaximumFractionDigits(1);
        DecimalFormatSymbols otherSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormat.setDecimalFormatSymbols(otherSymbols);
        percentageView.setText(decimalFormat.format(chartSerie.getPercentDiff())+"%");

        // A total that fails to parse leaves zeros in place. A bad current total leaves both at
        // zero, giving the neutral color, and a bad previous total compares the current total
        // against zero.
        int actualTotal = 0, previousTotal = 0;
        try {
            actualTotal = Integer.parseInt(chartSerie.getCurrent().getTotal());
            previousTotal   = Integer.parseInt(chartSerie.getPrevious().getTotal());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Example: current 150 against previous 120 gives the smile color, 90 against 120 the sad
        // one, and equal totals the neutral one.
        if (actualTotal > previousTotal) {

            percentageView.setTextColor(ContextCompat.getColor(activity, R.color.icon_status_smile));
        } else if (actualTotal < previousTotal) {
            percentageView.setTextColor(ContextCompat.getColor(activity, R.color.icon_status_sad));
        } else {
            percentageView.setTextColor(ContextCompat.getColor(activity, R.color.icon_status_neutral));
        }
    }


    /**
     * True only when both reports exist, both totals parse as integers, and the current total is
     * smaller. Current "80" against previous "100" gives -20 and true, and totals that cannot be
     * parsed give false.
     */
    private boolean isDecreasing(ChartSeries serie) {
        boolean isDecreasing = false;
        SalesReport actual = serie.getCurrent();
        if (actual != null && serie.getPrevious() != null) {
            String actualAmount   = actual.getTotal();
            String previousAmount = serie.getPrevious().getTotal();
            try {
                int actualAmountValue   = Integer.parseInt(actualAmount);
                int previousAmountValue = Integer.parseInt(previousAmount);
                int amountDiff          = actualAmountValue - previousAmountValue;
                if (amountDiff < 0) {
                    isDecreasing = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return isDecreasing;
    }

    /**
     * Inflates a chart page and runs the setup steps in order. bindViews must come first, because
     * the other steps work on the fields it fills.
     */
    private View createChartPage(int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_statistics_chart_view_pager_adapter, null);
        ChartSeries serie = items.get(position);
        bindViews(view);
        setupChart(serie);
        setupChartData(serie);
        bindValues(serie);
        return view;
    }

    /**
     * Builds the contact question page, whose view fields are separate from the chart page fields.
     */
    private View createContactPage() {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_statistics_contact_view_pager_adapter, null);
        titleView = view.findViewById(R.id.tv_title);
        yesView   = view.findViewById(R.id.tv_yes);
        noView    = view.findViewById(R.id.tv_no);
        String title = String.format(Locale.getDefault(), "As estatísticas de %s mostram que houve queda no período indicado.", chartTitle);
        titleView.setText(title);
        yesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so apiCallback can dismiss it, and chartType
                // decides which request is sent.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Enviando...");
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                if (chartType.equals("visao_geral")) {
                    apiService.loadVisaoGeral(activity, apiCallback);
                } else if (chartType.equals("chat")) {
                    apiService.loadChat(activity, apiCallback);
                }
            }
        });

        noView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining removes the page at once, without sending a request.
                removeContactPage();
            }
        });
        return view;
    }

    /**
     * Does nothing while no DismissListener is set. Otherwise it removes the first marker page,
     * records the shown date for the chart type, refreshes the pager and notifies the listener.
     * The break ends the loop after the single removal.
     */
    private void removeContactPage() {
        if (listener != null) {
            for (int i = 0; i < items.size(); i++) {

                if (items.get(i).getId() == -999) {
                    items.remove(i);
                    if (chartType.equals("visao_geral")) {
                        AppSession.setGeneralContactShownDate(activity, new Date());
                    } else if (chartType.equals("chat")) {
                        AppSession.setEmailContactShownDate(activity, new Date());
                    }
                    // Makes the pager rebuild its pages against the shortened list, since
                    // getItemPosition reports every page as gone.
                    notifyDataSetChanged();
                    listener.onDismissed();
                    break;
                }
            }
        }
    }

    /**
     * Called by removeContactPage once the contact page is removed and the pager has been
     * refreshed.
     */
    interface DismissListener {
        void onDismissed();
    }
}
