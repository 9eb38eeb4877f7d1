/*
 * Lists chart groups in a vertical list, where each row holds a title, a pager of
 * ChartPagerAdapter pages and a page indicator. bindHolder creates a row's pager adapter once,
 * using the group title and the session to decide whether a contact page may appear. It also
 * restores the page stored in the ChartData, so the selection survives rebinding. When a contact
 * page is dismissed, the row returns to its first page and the whole list rebinds, which refreshes
 * the indicator count.
 */
package br.com.renvelia.revendas.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ChartData;
import br.com.renvelia.revendas.model.ChartSeries;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.views.activity.BaseActivity;

import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter<StatisticsAdapter.ChartViewHolder> {

    private List<ChartData> items;
    private BaseActivity activity;

    public StatisticsAdapter(BaseActivity activity, List<ChartData> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public ChartViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createChartViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(ChartViewHolder viewHolder, int position) {
        bindHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position
        // and the pager adapter set on it stays with its group.
        return position;
    }

    public ChartViewHolder createChartViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_statistics_chart_recycler, parent, false);
        return new ChartViewHolder(view);
    }


    public void bindHolder(final ChartViewHolder holder, int position) {
        final ChartData data = items.get(position);
        // The pager adapter is made only on a holder's first bind; later binds just refresh the
        // indicator, the page and the title.
        if (holder.pager.getAdapter() == null) {
            ChartPagerAdapter statisticsChartAdapter;
            if (!data.getSeries().isEmpty()) {
                boolean shouldShowContactStep;
                // Only the groups titled "Visão Geral" and "E-mails" can show a contact page, and
                // only when the session allows it.
                if (data.getTitle().equals("Visão Geral")) {
                    shouldShowContactStep = AppSession.shouldShowGeneralContact(activity);
                } else if (data.getTitle().equals("E-mails")) {
                    shouldShowContactStep = AppSession.shouldShowEmailContact(activity);
                } else {
                    shouldShowContactStep = false;
                }
                statisticsChartAdapter = new ChartPagerAdapter(activity, data.getSeries(), data.getTitle(), data.getKey(), shouldShowContactStep);
            } else {
                // A group without series still gets one page, built from a series with no current
                // report and no name.
                statisticsChartAdapter = createEmptyAdapter();
            }
            holder.pager.setAdapter(statisticsChartAdapter);
            // On dismissal the row returns to the first page, and every row rebinds so the
            // indicator count matches the shorter pager.
            statisticsChartAdapter.setListener(new ChartPagerAdapter.DismissListener() {
                @Override
                public void onDismissed() {
                    holder.pager.setCurrentItem(0, true);
                    notifyDataSetChanged();
                }
            });
        }
        holder.indicator.setCount(holder.pager.getAdapter().getCount());
        holder.indicator.setSelection(data.getSelectedPage());
        // The stored page is restored on every bind, not only the first.
        holder.pager.setCurrentItem(data.getSelectedPage());
        holder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Saves the chosen page in the group data, which outlives the holder, so later
                // binds return to it.
                data.setSelectedPage(pos);
                holder.indicator.setSelection(data.getSelectedPage());
                AnalyticsEvents.logGraphSwipe(activity);
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        holder.titleView.setText(items.get(position).getTitle());
    }

    private ChartPagerAdapter createEmptyAdapter() {
        List<ChartSeries> series = new ArrayList<>();
        ChartSeries chartSerie = new ChartSeries();
        chartSerie.setCurrent(null);
        chartSerie.setName(null);
        series.add(chartSerie);
        return new ChartPagerAdapter(activity, series, null, null, false);
    }

    class ChartViewHolder extends RecyclerView.ViewHolder {
        ViewPager pager;
        TextView titleView;
        PageIndicatorView indicator;

        private ChartViewHolder(View view) {
            super(view);
            pager = view.findViewById(R.id.vp_charts);
            titleView = view.findViewById(R.id.tv_chart_titulo);
            indicator = view.findViewById(R.id.piv_charts);
            indicator.setUnselectedColor(ContextCompat.getColor(activity, R.color.very_light_gray));
            indicator.setSelectedColor(ContextCompat.getColor(activity, R.color.dark_gray));
        }
    }
}
