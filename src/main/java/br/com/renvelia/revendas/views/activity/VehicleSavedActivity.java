/*
 * Shows the screen that follows saving a vehicle, driven by a VehicleShare passed in the launching
 * intent under PlateNotesFragment.EXTRA_VEHICLE_SAVED. onCreate wires the views first, then reads
 * that extra, requests the full Vehicle by its id and renders the impact message. The "see advert"
 * button stays disabled until the fetch callback stores the Vehicle in veh, so openAdvertDetails
 * can only navigate once it exists. The share, email and call actions all read the contact data of
 * savedVehicle, which is set only when the extra is present; without it they share nothing.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.model.VehicleShare;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ContactInsertIntent;
import br.com.renvelia.revendas.util.ContactUtils;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.service.api.StockService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;
import br.com.renvelia.revendas.views.fragments.PlateNotesFragment;

import java.util.List;
import java.util.Locale;

public class VehicleSavedActivity extends BaseActivity {

    /**
     * One StockService per activity instance, used only by loadAdvert.
     */
    private final StockService stockService = new StockService();
    /**
     * Set only by the success callback in loadAdvert; it stays null while the request is pending
     * or after it fails.
     */
    Vehicle veh;
    /**
     * Deserialized from the launching intent in onCreate and left null when that extra is absent;
     * every share, email, call and menu handler reads it.
     */
    VehicleShare savedVehicle;
    TextView impactText;
    Button newAdButton;
    Button seeAdButton;
    LinearLayout whatsButton;
    LinearLayout emailButton;
    LinearLayout callButton;
    Toolbar toolbar;
    /**
     * Rebuilt from savedVehicle on every share menu click.
     */
    String shareText;

    /**
     * Builds "…em mais de N%?" where only the percentage is red and 1.5 times larger. For example,
     * a percentage of 37.6 is formatted by "%.0f" to "38", so the highlighted part reads "38%".
     */
    private SpannableStringBuilder buildImpactMessage() {

        float perc = savedVehicle.getPercentage();
        // A percentage of exactly zero is replaced by 500, so the text reads "500%" instead of
        // "0%".
        if (perc == 0) perc = 500;
        SpannableStringBuilder message = new SpannableStringBuilder();
        SpannableString question = new SpannableString("Quer aumentar o impacto do seu anúncio\n em mais de ");
        message.append(question);
        String percent = String.format(Locale.getDefault(), "%.0f", perc) + "%";
        SpannableString percentText = new SpannableString(percent);
        // Both spans cover only the percent string, so the text around it keeps the TextView's
        // default style.
        percentText.setSpan(new ForegroundColorSpan(Color.RED), 0, percent.length(), 0); // set color
        percentText.setSpan(new RelativeSizeSpan(1.5f), 0, percent.length(), 0); // make it larger
        message.append(percentText);
        SpannableString questionMark = new SpannableString("?");
        message.append(questionMark);

        return message;
    }

    /**
     * Logs the call click, then dials the number when ContactUtils reports a contact photo for it;
     * otherwise it opens the insert-contact flow of insertContact.
     */
    private void openContact(String phone) {

        AnalyticsEvents.logNewAdStep15CallClick(this);
        if (ContactUtils.hasContactPhoto(this, phone)) {
            ContextUtils.dialPhone(this, phone);
        } else {
            insertContact();
        }
    }

    /**
     * Opens the new-advert flow and finishes this screen, so Back does not return here; on API 21
     * and above scene-transition options are passed along.
     */
    public void openNewAdvert() {

        AnalyticsEvents.logNewAdStep15NewAdClick(this);
        if (isLollipop()) {
            Intent intent = new Intent(this, NewAdvertActivity.class);
            intent.putExtra("newadvert", true);
            Bundle bundle = ActivityOptions
                    .makeSceneTransitionAnimation(this).toBundle();
            startActivity(intent, bundle);
            finish();
        } else {

            Intent intent = new Intent(VehicleSavedActivity.this, NewAdvertActivity.class);
            intent.putExtra("newadvert", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Passes veh as an extra keyed by its simple class name. While veh is null the click is only
     * logged and nothing opens, on either API branch.
     */
    public void openAdvertDetails() {

        AnalyticsEvents.logNewAdStep15SeeAdClick(this);
        if (isLollipop()) {

            Intent intent = new Intent(this, VehicleDetailsActivity.class);
            if (veh != null) {
                intent.putExtra(Vehicle.class.getSimpleName(), veh);
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                finish();
            }
        } else {

            Intent intent = new Intent(this, VehicleDetailsActivity.class);
            if (veh != null) {
                intent.putExtra(Vehicle.class.getSimpleName(), veh);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Sends the share message and the vehicle URL, separated by a blank line, as plain text to one
     * app chosen by package name. If that package has no matching activity, startActivity throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    private void whatsappShare() {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.putExtra(Intent.EXTRA_TEXT, savedVehicle.getShareMessage() + ("\n\n") + savedVehicle.getVehicleUrl());
        try {
            startActivity(sendIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            DialogUtils.showToast(this, "Whatsapp não instalado.");
        }
    }

    /**
     * Uses the first contact email together with the contact's subject and HTML body; the intent
     * from buildEmailIntent is shown through a chooser. Without a saved vehicle nothing is sent.
     */
    private void emailShare() {

        if (savedVehicle == null) return;
        String email = savedVehicle.getContact().getEmails().get(0);
        String subject = savedVehicle.getContact().getSubject();
        String msg = savedVehicle.getContact().getMessage();
        Intent emailIntent = buildEmailIntent(email, subject, msg);
        startActivity(Intent.createChooser(emailIntent, "Enviar Email usando:"));
    }

    /**
     * Acts only when there is a saved vehicle whose contact has at least one phone; the first
     * number is used.
     */
    private void callShare() {

        if (savedVehicle != null && savedVehicle.getContact().getPhones() != null && savedVehicle.getContact().getPhones().size() > 0) {
            String phone = savedVehicle.getContact().getPhones().get(0);
            openContact(phone);
        }
    }

    /**
     * Prefers an ACTION_SENDTO mailto: URI and falls back to ACTION_SEND only when the package
     * manager finds no activity for it. The email-click analytics event is logged here, so every
     * caller of this method counts as an email click.
     */
    public Intent buildEmailIntent(String address, String subject, String body) {

        AnalyticsEvents.logNewAdStep15EmailClick(this);
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // Each part is percent-encoded, and the HTML body is reduced to plain text first. For
        // example, a subject "Olá mundo" becomes "Ol%C3%A1%20mundo".
        emailIntent.setData(Uri.parse("mailto:" + Uri.encode(address) + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(Html.fromHtml(body).toString())));
        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        // No app handles mailto: fall back to a generic send intent
        if (matches.isEmpty()) {
            // The fallback carries the address as a one-element array and the body as styled text
            // instead of inside a URI.
            emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/html");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        }
        return emailIntent;
    }

    /**
     * Prefills an insert-contact screen with the contact's name, first phone and first email, both
     * tagged as work entries.
     */
    public void insertContact() {

        String contactName = savedVehicle.getContact().getName();
        String contactPhone = savedVehicle.getContact().getPhones().get(0);
        String contactEmail = savedVehicle.getContact().getEmails().get(0);

        ContactInsertIntent i = new ContactInsertIntent(contactName).addPhone(contactPhone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK).addEmail(contactEmail, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        startActivity(i.build());
    }

    /**
     * Like setupToolbar in BaseActivity, but always with zero elevation and the close icon as the
     * home indicator. A null title falls back to the activity title, and a new toolbar_text view
     * is inflated and added on each call.
     */
    private void setupCloseToolbar(Toolbar toolbar, String title) {

        toolbar.setTitle(title == null ? getTitle() : title);
        setSupportActionBar(toolbar);
        if (isLollipop()) {

            toolbar.setElevation(0);
            try {
                getSupportActionBar().setElevation(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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

        // SRC_ATOP tints only the icon's drawn pixels with very_dark_gray.
        VectorDrawableCompat upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear_black_24dp, getTheme());
        upArrow.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Must run after setContentView, because every findViewById here depends on that layout. The
     * share-app button is hidden (GONE), so its listener can't fire while the layout keeps it
     * hidden.
     */
    public void initViews() {

        impactText = findViewById(R.id.tv_aumentar_impacto);
        newAdButton = findViewById(R.id.bt_new_add);
        seeAdButton = findViewById(R.id.bt_see_add);
        whatsButton = findViewById(R.id.bt_whats);
        whatsButton.setVisibility(View.GONE);
        emailButton = findViewById(R.id.bt_email);
        callButton = findViewById(R.id.bt_ligar);
        toolbar = findViewById(R.id.toolbar);
        setupCloseToolbar(toolbar, "FIM");
        newAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewAdvert();
            }
        });
        seeAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAdvertDetails();
            }
        });
        // Stays disabled with loading text until loadAdvert's success callback re-enables it and
        // supplies veh.
        seeAdButton.setEnabled(false);
        seeAdButton.setText("CARREGANDO...");
        whatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatsappShare();
            }
        });
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailShare();
            }
        });
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callShare();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_saved);
        initViews();

        // Without the extra, no fetch is made and the impact text keeps its layout content.
        if (getIntent().hasExtra(PlateNotesFragment.EXTRA_VEHICLE_SAVED)) {

            savedVehicle = (VehicleShare) getIntent().getSerializableExtra(PlateNotesFragment.EXTRA_VEHICLE_SAVED);
            loadAdvert(savedVehicle.getVehicleId());
            impactText.setText(buildImpactMessage(), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * The vehicle id is placed in the filter's model-name field, and only results with photos are
     * requested. On success the button is enabled and the vehicle stored; both error callbacks
     * leave it disabled and show "ERRO".
     */
    private void loadAdvert(String vehicleId) {

        SearchFilter mSearchFilter = new SearchFilter();
        mSearchFilter.setModelName(vehicleId);
        mSearchFilter.setOnlyWithPhotos(true);

        stockService.fetchVehicle(this, mSearchFilter, new ItemListener<Vehicle>() {
            @Override
            public void onSuccess(Vehicle veh) {

                seeAdButton.setEnabled(true);
                seeAdButton.setText("VER ANÚNCIO");
                VehicleSavedActivity.this.veh = veh;
            }

            @Override
            public void onError(String reason) {

                seeAdButton.setText("ERRO");
            }

            @Override
            public void onError(String msg, ConnectionErrorDialogFragment.ErrorType type) {

                seeAdButton.setText("ERRO");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vehicle_saved, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Share logs an event and builds the same message-plus-URL text as the single-app share, or
     * shows a toast when there is no saved vehicle; home logs a cancel and finishes. Both paths
     * still return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_share) {

            AnalyticsEvents.logNewAdStep15ShareClick(this);
            shareText = savedVehicle == null ? null : savedVehicle.getShareMessage() + "\n\n" + savedVehicle.getVehicleUrl();

            if (shareText != null) {
                shareText(shareText);
            } else {
                DialogUtils.showToast(this, "Nada para compartilhar");
            }
        } else if (item.getItemId() == android.R.id.home) {

            AnalyticsEvents.logNewAdStep15CancelClick(this);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Wraps the text intent from ContextUtils in a chooser, so the user picks the target app.
     */
    public void shareText(String message) {

        Intent shareIntent = ContextUtils.createShareTextIntent(message);
        startActivity(Intent.createChooser(shareIntent, "Compartilhar usando:"));
    }

}
