/*
 * Formats chart point values as pt-BR integers. The float is rounded half-even to a whole number
 * and grouped with periods, so 1500.5 shows as "1.500".
 */
package br.com.renvelia.revendas.custom;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.NumberFormat;
import java.util.Locale;

public class IntegerValueFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return NumberFormat.getIntegerInstance(new Locale("pt", "BR")).format((value));
    }
}
