/*
 * Base activity for the app's screens. It tracks whether the activity is between onStart and
 * onStop, owns one reusable progress dialog, builds the toolbar with a custom title view, posts
 * chat and lead notifications and shows a connection-error dialog. The resumed flag set in onStart
 * and cleared in onStop decides whether showConnectionError may show anything, and onStop also
 * dismisses the progress dialog. canShowDialog is cleared whenever a dialog is requested and set
 * again in onFilterChanged.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.interfaces.FilterListener;
import br.com.renvelia.revendas.model.PushNotification;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import java.util.Date;

public class BaseActivity extends AppCompatActivity implements FilterListener {

    protected boolean backEnabled = true;
    Toolbar toolbar;
    /**
     * False from a showConnectionError call until onFilterChanged runs.
     */
    boolean canShowDialog = true;
    /**
     * Created on the first showProgress call and reused after that.
     */
    private ProgressDialog progressDialog;
    /**
     * Despite its name, this is true between onStart and onStop, not onResume and onPause.
     */
    boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {

        super.onStart();
        resumed = true;
    }

    @Override
    protected void onStop() {

        // A dialog still showing is closed whenever the activity stops; the next showProgress call
        // shows it again.
        super.onStop();
        resumed = false;
        if (progressDialog != null) {

            progressDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds a fixed placeholder entry so the state bundle is never empty. If the superclass
        // save throws IllegalStateException, it is caught and onPostResume runs instead.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            super.onPostResume();
        }
    }

    /**
     * The up arrow behaves like Back instead of navigating to a declared parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        super.onBackPressed();
        return true;
    }

    /**
     * Sets the title, a tinted edit icon as the overflow icon and elevation 20 on API 21 and
     * above. Screens with a parent activity reuse an existing toolbar_title view if the toolbar
     * has one and show a back arrow; other screens always inflate a new title view and show a
     * close icon.
     */
    void setupToolbar(Toolbar toolbar, String title) {

        toolbar.setTitle(title == null ? getTitle() : title);
        VectorDrawableCompat menuIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_create_black_24dp, getTheme());
        menuIcon.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
        toolbar.setOverflowIcon(menuIcon);
        setSupportActionBar(toolbar);
        if (isLollipop()) {

            toolbar.setElevation(20);
            try {
                getSupportActionBar().setElevation(20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (getParentActivityIntent() != null) {

            if (toolbar.findViewById(R.id.toolbar_title) != null) {

                TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
                if (title != null) {
                    tvTitle.setText(title);
                } else {
                    tvTitle.setText(getTitle());
                }
            } else {

                View tv = LayoutInflater.from(this).inflate(R.layout.toolbar_text, null);
                toolbar.addView(tv);
                final TextView tvTitle = tv.findViewById(R.id.toolbar_title);
                if (title != null) {
                    tvTitle.setText(title);
                } else {
                    tvTitle.setText(getTitle());
                }
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            VectorDrawableCompat upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black_24dp, getTheme());
            upArrow.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } else {

            View tv = LayoutInflater.from(this).inflate(R.layout.toolbar_text, null);
            toolbar.addView(tv);
            final TextView tvTitle = tv.findViewById(R.id.toolbar_title);
            if (title != null) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText(getTitle());
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            VectorDrawableCompat upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear_black_24dp, getTheme());
            upArrow.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    /**
     * Keeps a single dialog instance; each call updates the message and shows it only if it is
     * hidden, so repeated calls just change the text.
     */
    public void showProgress(String aMsg) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage(aMsg);
        progressDialog.setIndeterminate(true);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void hideProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    void showNotification(PushNotification not, NotificationType type) {

        Intent intent = null;
        // The id is the current time in whole seconds, so notifications posted in different
        // seconds get different ids. Two posted in the same second share an id, and the later one
        // replaces the earlier; for example, 12345678 ms and 12345999 ms both give 12345.
        int id = (int) (new Date().getTime() / 1000);
        switch (type) {

            case CHAT:
                intent = new Intent(this, ChatMensagensActivity.class);
                break;
            case LEAD:
                intent = new Intent(this, LeadsActivity.class);
                break;
        }
        intent.putExtra("notification_obj", not);

        String CHANNEL_ID = "ChannelId";

        // Points to a raw resource in this package, which is used as the sound both on the builder
        // and on the channel.
        Uri notificationSound = Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.iphone);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentTitle(not.getTitle())
                .setContentText(not.getMessage())
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setNumber(2)
                .setPriority(Notification.PRIORITY_DEFAULT);
        // FLAG_ONE_SHOT lets the pending intent be sent only once; the request code is the
        // notification id, and FLAG_UPDATE_CURRENT gives a replaced notification its new extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivities(this, id, new Intent[]{intent}, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(not.getMessage());
        style.setBigContentTitle(not.getTitle());
        style.setSummaryText("");
        builder.setStyle(style);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0 and above need a notification channel. It is created on every call, using
        // the current notification title as its user-visible name and the same sound with
        // notification usage attributes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name = not.getTitle();
            String description = "";
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.setSound(notificationSound, audioAttributes);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        mNotificationManager.notify(id, builder.build());
    }

    /**
     * Clears canShowDialog even when nothing is shown, then returns early if the activity is not
     * started. Otherwise it shows the error dialog; a positive answer passes op back to the given
     * listener, and a negative answer does nothing.
     */
    public void showConnectionError(FilterListener listener, ApiOperation op, ConnectionErrorDialogFragment.ErrorType errorType) {

        canShowDialog = false;
        if (!resumed) {

            return;
        }

        ConnectionErrorDialogFragment dialog = new ConnectionErrorDialogFragment();
        dialog.setErrorType(errorType);
        dialog.show(getSupportFragmentManager(), "TAG");
        dialog.setRetryListener(new DialogUtils.ConfirmListener() {
            @Override
            public void onPositive() {
                listener.onFilterChanged(op);
            }

            @Override
            public void onNegative() {

            }
        });
    }

    /**
     * Allows the connection-error dialog to be requested again.
     */
    @Override
    public void onFilterChanged(ApiOperation op) {
        canShowDialog = true;
    }

    /**
     * Sizes the window to 90% of the screen width and 85% of its height, truncated to whole
     * pixels. For example, a 1080×1920 display gives a 972×1632 window.
     */
    protected void setDialogSize() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dialogWidth = (int) (dm.widthPixels * 0.9);
        int dialogHeight = (int) (dm.heightPixels * 0.85);
        getWindow().setLayout(dialogWidth, dialogHeight);
    }

    /**
     * The corner radius is 5 pixels, not density-scaled units.
     */
    protected void setRoundedWindowBackground() {

        GradientDrawable windowBackground = new GradientDrawable();
        windowBackground.setCornerRadius(5);
        getWindow().setBackgroundDrawable(windowBackground);
    }

    /**
     * Selects which activity a notification opens: the chat messages screen or the leads screen.
     */
    public enum NotificationType {

        CHAT, LEAD
    }
}
