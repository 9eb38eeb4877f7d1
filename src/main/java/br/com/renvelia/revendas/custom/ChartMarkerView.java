/*
 * Popup marker for a chart that compares two series. For the highlighted entry it reads the point
 * at the same x index in the current and previous series of comparison, then shows each date, each
 * quantity and the percentage change between them. Each of the five views is filled in its own try
 * block, so a missing index, a null or a formatting failure hides only that view and leaves the
 * others visible. getOffset places the marker above the touched point.
 */
package br.com.renvelia.revendas.custom;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ChartSeries;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DateUtils;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.math.BigDecimal;

public class ChartMarkerView extends MarkerView {

    /**
     * Kept to resolve the colors of the percentage text in buildDiffText.
     */
    private Context context;

    /**
     * Supplies the current and previous series; the entry's x value serves as an index into the
     * value lists of both.
     */
    private ChartSeries comparison;

    private TextView actualDateView;
    private TextView previousDateView;

    private TextView actualValueView;
    private TextView previousValueView;

    private TextView diffView;

    public ChartMarkerView(Context context,
                           int layoutResource,
                           ChartSeries comparison) {
        super(context, layoutResource);

        this.comparison = comparison;
        this.context = context;

        actualDateView = findViewById(R.id.tv_marker_actual_date);
        previousDateView = findViewById(R.id.tv_marker_previous_date);

        actualValueView = findViewById(R.id.tv_actual_marker_value);
        previousValueView = findViewById(R.id.tv_previous_marker_value);

        diffView = findViewById(R.id.tv_marker_diff);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        try {
            // x is truncated to int, so an entry at x = 3.0 reads element 3. An index past the end
            // of the list lands in the catch and hides the date view.
            String actualDate = String.valueOf(comparison.getCurrent()
                    .getValues().get((int) e.getX()).getDate());
            actualDateView.setText(DateUtils.formatDate(actualDate, "EEE, dd MMM yyyy"));
            actualDateView.setVisibility(VISIBLE);
        } catch (Exception e1) {
            actualDateView.setVisibility(GONE);
        }

        try {
            String actualValue = String.valueOf(comparison.getCurrent()
                    .getValues().get((int) e.getX()).getQuantity());
            actualValueView.setText("" + ContextUtils.formatNumberPtBr(actualValue));
            actualValueView.setVisibility(VISIBLE);
        } catch (Exception e1) {
            actualValueView.setVisibility(GONE);
        }

        try {
            String previousDate = String.valueOf(comparison.getPrevious()
                    .getValues().get((int) e.getX()).getDate());
            previousDateView.setText(DateUtils.formatDate(previousDate, "EEE, dd MMM yyyy"));
            previousDateView.setVisibility(VISIBLE);
        } catch (Exception e1) {
            previousDateView.setVisibility(GONE);
        }

        try {
            String previousValue = String.valueOf(comparison.getPrevious()
                    .getValues().get((int) e.getX()).getQuantity());
            previousValueView.setText("" + ContextUtils.formatNumberPtBr(previousValue));
            previousValueView.setVisibility(VISIBLE);
        } catch (Exception e1) {
            previousValueView.setVisibility(GONE);
        }

        // Reads both quantities again as ints so the change can be computed exactly with
        // BigDecimal.
        try {
            int actualValue = (comparison.getCurrent()
                    .getValues().get((int) e.getX()).getQuantity());
            int previousValue = (comparison.getPrevious()
                    .getValues().get((int) e.getX()).getQuantity());

            BigDecimal value = new BigDecimal(actualValue - previousValue);
            BigDecimal hundred = new BigDecimal(100);
            BigDecimal divisor = new BigDecimal(previousValue);

            // Example: current 120 and previous 100 give (20 × 100) / 100 = 20.0, and current 101
            // with previous 3 gives 9800 / 3 = 3266.7 at one decimal rounded half up. A previous
            // value of 0 makes divide throw, so the diff view is hidden.
            BigDecimal percentChange = value.multiply(hundred).divide(divisor, 1, BigDecimal.ROUND_HALF_UP);

            diffView.setText(buildDiffText(percentChange), TextView.BufferType.SPANNABLE);
            diffView.setVisibility(VISIBLE);
        } catch (Exception e1) {
            diffView.setVisibility(GONE);
        }

        // Called after the texts change so the base class works with the new content.
        super.refreshContent(e, highlight);
    }

    /**
     * Prefixes "Alteração ". A positive change gets a plus sign and the smile color, for example
     * "+20.0%". Zero and negative changes use the sad color; negatives already carry their minus
     * from BigDecimal's text, and zero shows as "0.0%".
     */
    private SpannableStringBuilder buildDiffText(BigDecimal number) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(new SpannableString("Alteração "));
        if (number.compareTo(BigDecimal.ZERO) > 0){
            String value = "+" + number + "%";
            SpannableString numberText = new SpannableString(value);
            numberText.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.icon_status_smile)), 0, value.length(), 0);
            sb.append(numberText);
        } else {
            String value = number + "%";
            SpannableString numberText = new SpannableString(value);
            numberText.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.icon_status_sad)), 0, value.length(), 0);
            sb.append(numberText);
        }
        return sb;
    }

    @Override
    public MPPointF getOffset() {
        // Moving left by half the width and up by the full height puts the marker's bottom center
        // on the touched point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
