/*
 * Parses, formats and compares dates, built around the ISO pattern yyyy-MM-dd'T'HH:mm:ssZ held in
 * a shared static formatter. Most methods parse an ISO string through parseIsoDate or
 * parseToMillis. They then either reformat it with the Brazilian Portuguese locale or compare it
 * with the current day's local midnight. Every parse failure reaches the caller as a
 * ParseException.
 */
package br.com.renvelia.revendas.util;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import br.com.renvelia.revendas.list.DateHolder;

public class DateUtils
{
    /**
     * The Z letter writes the offset in RFC 822 form, such as -0300.
     */
    private static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    private static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Used only for output, so the month names from formatDate's MMM come out in Portuguese.
     */
    private static Locale brazilLocale = new Locale("pt", "BR");


    /**
     * Retorna a data atual no formato ISO
     */
    public static String nowIsoString()
    {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return isoDateTimeFormat.format(date);
    }
    public static Date parseDate(String date, String format) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.parse(date);
    }


    public static Date today() {
        return Calendar.getInstance().getTime();
    }

    public static Date yesterday() throws ParseException {
        Calendar calendar = Calendar.getInstance();
        // Exactly 86,400,000 ms before now, keeping the current time of day.
        calendar.setTimeInMillis(calendar.getTimeInMillis() - 24 * 60 * 60 * 1000);
        return calendar.getTime();
    }
    public static DateHolder addDays(Date current, long daysToAdd) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(current);

        // daysToAdd is a long, so the product is computed in long arithmetic; for example, 2 days
        // adds 172,800,000 ms.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + daysToAdd * 24 * 60 * 60 * 1000);

        return new DateHolder(calendar.getTime());
    }


    public static long daysBetween(Date first, Date second)
    {
        Calendar firstDay = Calendar.getInstance();
        firstDay.setTime(first);
        // Both dates are truncated to local midnight so the hour of day does not change the count.
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);

        Calendar secondDay = Calendar.getInstance();
        secondDay.setTime(second);
        secondDay.set(Calendar.HOUR_OF_DAY, 0);
        secondDay.set(Calendar.MINUTE, 0);
        secondDay.set(Calendar.SECOND, 0);
        secondDay.set(Calendar.MILLISECOND, 0);


        long diff = secondDay.getTime().getTime() - firstDay.getTime().getTime();
        // convert truncates toward zero. The 10th at 23:00 to the 11th at 01:00 gives 1, and a
        // second date earlier than the first gives a negative count.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static long parseToMillis(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseIsoDate(date));
        return calendar.getTimeInMillis();
    }


    public static Date parseIsoDate(String date) throws ParseException {
        return isoDateTimeFormat.parse(date);
    }


    /**
     * The input is parsed with the default-locale ISO formatter, but the output pattern is applied
     * with the Brazilian locale.
     */
    public static String formatDate(String isoDate, String outPattern) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseIsoDate(isoDate));

        SimpleDateFormat out = new SimpleDateFormat(outPattern, brazilLocale);
        return out.format(calendar.getTime());
    }

    public static String formatIsoDate(Date date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return isoDateTimeFormat.format(calendar.getTime());
    }


    public static String formatRelativeTime(String isoTimeString) throws ParseException {
        long itemTime = DateUtils.parseToMillis(isoTimeString);

        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long offset = now - calendar.getTimeInMillis();
        BigInteger shortDateRangeInMillis = new BigInteger(String.valueOf(1471228928));
        // offset is the time elapsed since local midnight, so startOfDay equals today's
        // 00:00:00.000. For example, at 14:30 the offset is 52,200,000 ms.
        long startOfDay = now - offset;

        // Items after today's midnight show only HH:mm, and items within the 24 hours before it
        // show "ONTEM". Older ones use "dd MMM" up to the next threshold and "dd/MM/yyyy" beyond
        // it.
        if(itemTime > startOfDay) {
            return DateUtils.formatDate(isoTimeString, "HH:mm");
        }
        else if(itemTime > startOfDay - 24 * 60 * 60 * 1000) {
            return "ONTEM";
        }
        else if(itemTime > startOfDay - shortDateRangeInMillis.longValue()) {
            return DateUtils.formatDate(isoTimeString, "dd MMM");
        }
        else {
            return DateUtils.formatDate(isoTimeString, "dd/MM/yyyy");
        }
    }


    public static String formatRelativeDate(String isoTimeString) throws ParseException {
        long itemTime = DateUtils.parseToMillis(isoTimeString);

        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long offset = now - calendar.getTimeInMillis();
        BigInteger shortDateRangeInMillis = new BigInteger(String.valueOf(1471228928));
        long startOfDay = now - offset;

        // Same thresholds as formatRelativeTime, but items from today return "HOJE" and the oldest
        // items keep the year through "dd MMM yyyy".
        if(itemTime > startOfDay) {
            return "HOJE";
        }
        else if(itemTime > startOfDay - 24 * 60 * 60 * 1000) {
            return "ONTEM";
        }
        else if(itemTime > startOfDay - shortDateRangeInMillis.longValue()) {
            return DateUtils.formatDate(isoTimeString, "dd MMM");
        }
        else {
            return DateUtils.formatDate(isoTimeString, "dd MMM yyyy");
        }
    }


    public static boolean isSameDay(String first, String second) throws ParseException {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTimeInMillis(DateUtils.parseToMillis(first));

        Calendar secondCalendar = Calendar.getInstance();
        secondCalendar.setTimeInMillis(DateUtils.parseToMillis(second));

        return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                && firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR);
    }
}
