/*
 * Wraps one Date and turns it into text, either with a caller-supplied pattern in the Brazilian
 * Portuguese locale or through DateUtils.formatIsoDate.
 */
package br.com.renvelia.revendas.list;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds a date and formats it.
 */
public class DateHolder {

    Date date;

    public DateHolder(Date date) {
        this.date = date;
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter is shared between threads, and
     * month and weekday names come out in Portuguese.
     */
    public String formatDate(String pattern) {
        Locale brazil = new Locale("pt", "BR");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(this.date);
        return new SimpleDateFormat(pattern, brazil).format(calendar.getTime());
    }

    public Date getDate() {
        return this.date;
    }

    public String getDisplayDate() throws ParseException {
        return br.com.renvelia.revendas.util.DateUtils.formatIsoDate(this.date);
    }

}
