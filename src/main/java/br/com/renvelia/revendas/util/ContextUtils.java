package br.com.renvelia.revendas.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import br.com.renvelia.revendas.service.api.LogoutApi;
import br.com.renvelia.revendas.service.database.SessionDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public final class ContextUtils {

    private static final int MAX_PHOTO_SIDE = 1280;

    /**
     * Clears the local login (session row, logged-in flag, selected resale) and restarts the app
     * at its launcher, which then opens the login. Safe to call off the main thread.
     */
    public static void logoutAndRestart(Context context) {
        logout(context);
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * Clears the local login without restarting.
     */
    public static void logout(Context context) {
        new SessionDao().clearSession(context);
        AppPreferences.setLoggedIn(context, false);
        AppPreferences.setSelectedResaleId(context, "");
        AppPreferences.setSelectedResaleName(context, "");
        AppSession.setTokenSaved(context, false);
    }

    /**
     * The user's logout: tells the server, then logs out locally and restarts either way.
     */
    public static void logOut(Context context) {
        new LogoutApi().logout(context);
    }

    public static Intent createEmailIntent(Context context, String chooserTitle, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return Intent.createChooser(intent, chooserTitle);
    }

    public static Intent createShareTextIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    public static void dialPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /**
     * Formats a plain number the Brazilian way: "45000.00" gives "45.000", "1500.5" gives "1.500,50"
     * (cents always in two digits). Text that is not a number is returned as it is.
     */
    public static String formatNumberPtBr(String number) {
        try {
            BigDecimal value = new BigDecimal(number.trim());
            NumberFormat format = NumberFormat.getNumberInstance(new Locale("pt", "BR"));
            if (value.stripTrailingZeros().scale() > 0) format.setMinimumFractionDigits(2);
            return format.format(value);
        } catch (NumberFormatException | NullPointerException e) {
            return number;
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Number of activities in the app's current task, 0 when there is none.
     */
    public static int getTaskCount(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks(context);
        return tasks.isEmpty() ? 0 : tasks.get(0).numActivities;
    }

    public static boolean isChatActivityOnTop(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks(context);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getClassName().equals(context.getPackageName() + ".views.activity.ChatMensagensActivity");
    }

    public static boolean isOwnAppOnTop(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks(context);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    @SuppressWarnings("deprecation")
    private static List<ActivityManager.RunningTaskInfo> getRunningTasks(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningTasks(1);
    }

    /**
     * Hook for screens that want to be told when they come to the front; nothing reads it yet.
     */
    public static void onActivityResumed(Activity activity) {
    }

    /**
     * Scales the photo down (longest side at most 1280 px), saves it as JPEG in the app's cache and
     * returns the new file's Uri; on any failure the original file's Uri.
     */
    public static Uri compressAndGetUri(Context context, File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_PHOTO_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) return Uri.fromFile(file);
        // A new name for each photo: several picked at once are compressed within the same millisecond.
        try {
            File compressed = File.createTempFile("photo_", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(compressed)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return Uri.fromFile(compressed);
        } catch (IOException e) {
            return Uri.fromFile(file);
        }
    }

    public static String encodeImageToBase64(Context context, String filePath) {
        File file = new File(filePath);
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
        } catch (IOException e) {
            return "";
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static Bitmap loadBitmapFromFile(Context context, File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
