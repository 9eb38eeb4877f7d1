/*
 * Extends the Apache Commons Lang StringUtils with a short-count formatter and a SHA-1 hex helper,
 * so callers reach both sets of static methods through one class.
 */
package br.com.renvelia.revendas.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Locale;

public final class StringUtils extends org.apache.commons.lang3.StringUtils {

    /**
     * Formata um numero para ser dado short code
     */
    public static String formatCount(Number count) {

        // The loop divides by 1000 while the value is 1000 or more: 1234 gives 1.2k, 2500000 gives
        // 2.5M, and 999 stays at index 0 and prints as 999 with no decimals.
        String[] shorts = new String[]{"", "k", "M", "B"};
        float fcount = count.floatValue();
        int index;
        for (index = 0; index < shorts.length && Math.abs(fcount) >= 1000; index++) {
            fcount /= 1000;
        }
        String cutFloat = String.format(Locale.getDefault(), "%.1f", fcount);
        if (index == 0) {
            cutFloat = String.format(Locale.getDefault(), "%.0f", fcount);
        }
        // Some locales use a comma as the decimal separator, which would give 1,2k; this line
        // forces 1.2k.
        cutFloat = cutFloat.replace(",", ".");
        return cutFloat + shorts[index];
    }


    public static String sha1(String value) {
        MessageDigest mDigest;
        // Stays empty if hashing fails; otherwise it becomes 40 lowercase hex characters.
        String sha1 = "";
        try {
            mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.reset();
            mDigest.update(value.getBytes("UTF-8"));
            sha1 = toHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sha1;
    }

    private static String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // With %02x, a negative byte prints as its unsigned value, so -1 becomes ff.
            formatter.format("%02x", b);
        }
        String hex = formatter.toString();
        formatter.close();
        return hex;
    }
}
