/*
 * Date dialog that opens on yesterday, or on selectedDate if one was set, and passes the chosen
 * date to a DateSetListener. onCreateDialog builds a DatePickerDialog with this fragment as its
 * callback and applies minDate when it is positive. The latest pickable date is yesterday, except
 * when a preset selection and a positive maxDate are both present. setSelectedDate has to be
 * called before the dialog is created for it to take effect.
 */
package br.com.renvelia.revendas.custom;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private long minDate = -1;
    private long maxDate = -1;
    private long selectedDate = -1;
    private DateSetListener dateSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the previous day as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Subtracting one day gives yesterday. The same instant later becomes the upper limit, so
        // today and later dates can't be picked.
        c.setTimeInMillis(c.getTimeInMillis() - DateUtils.DAY_IN_MILLIS);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        if(selectedDate > 0) {
            Calendar selectedDateCal = Calendar.getInstance();
            selectedDateCal.setTimeInMillis(selectedDate);

            year = selectedDateCal.get(Calendar.YEAR);
            month = selectedDateCal.get(Calendar.MONTH);
            day = selectedDateCal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);
            if(minDate > 0){
                dpd.getDatePicker().setMinDate(minDate);
            }
            if(maxDate >0){
                dpd.getDatePicker().setMaxDate(maxDate);
            }else{
                dpd.getDatePicker().setMaxDate(c.getTimeInMillis());
            }
            return dpd;
        }

        DatePickerDialog dpd = new DatePickerDialog(getActivity(), this, year, month, day);

        if(minDate > 0){
            dpd.getDatePicker().setMinDate(minDate);
        }
        dpd.getDatePicker().setMaxDate(c.getTimeInMillis());

        return dpd;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Without a listener the chosen date is dropped.
        if(dateSetListener != null){
            // month follows Calendar numbering, where January is 0, as DatePickerDialog delivers
            // it.
            dateSetListener.onDateSet(view, year, month, day);
        }
    }

    public void setSelectedDate(long selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setDateSetListener(DateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    public interface DateSetListener{
        void onDateSet(DatePicker view, int year, int month, int day);
    }
}
