/*
 * Labels chart x-axis values as dates. The axis value is truncated to an index into the report's
 * values, and that entry's date is formatted as dd/MMM.
 */
package br.com.renvelia.revendas.custom;

import br.com.renvelia.revendas.model.SalesReport;
import br.com.renvelia.revendas.util.DateUtils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class DateAxisFormatter implements IAxisValueFormatter {

    private SalesReport chartData;

    public DateAxisFormatter(SalesReport data){
        chartData = data;
    }
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Any failure, such as an index outside the list, prints the stack trace and gives an
        // empty label, so axis drawing goes on.
        try {
            return DateUtils.formatDate(chartData.getValues().get((int)(value)).getDate(), "dd/MMM");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
