/*
 * Formats axis values as pt-BR whole numbers. The integer format rounds half-even and groups with
 * periods, so 12345.6 becomes "12.346".
 */
package br.com.renvelia.revendas.custom;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.NumberFormat;
import java.util.Locale;

public class IntegerAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return NumberFormat.getIntegerInstance(new Locale("pt", "BR")).format(value);
    }
}
