/*
 * Shows the dealer account screen: a header with logo, name and email, and a menu of rows that
 * open editing, insights, a contact email, the store rating page, the about screen and logout.
 * Views are bound once in onCreateView. Each onResume re-tints the icons, attaches the click
 * handlers, applies the role-based row visibility and then loads the profile. loadProfile either
 * fills the header from preferences or fetches the dealer through ResaleService, whose callback
 * stores the result in resale and binds it. A failed fetch reports a connection error under
 * GET_ITEM, and onFilterChanged reloads the profile for that same operation.
 */
package br.com.renvelia.revendas.views.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.service.api.ResaleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.ImageLoader;
import br.com.renvelia.revendas.views.activity.AboutActivity;
import br.com.renvelia.revendas.views.activity.InsightActivity;
import br.com.renvelia.revendas.views.activity.ResaleEditActivity;
import br.com.renvelia.revendas.interfaces.Marker;

public final class MoreFragment extends BaseFragment {

    private ImageView logoImage;
    private TextView nameText, emailText;
    private LinearLayout editResaleLayout;
    private ImageView editResaleIcon, editResaleArrow;
    private LinearLayout insightsLayout;
    private ImageView insightsIcon, insightsArrow;
    private LinearLayout contactLayout;
    private ImageView contactIcon, contactArrow;
    private LinearLayout aboutLayout;
    private ImageView aboutIcon, aboutArrow;
    private LinearLayout reviewLayout;
    private ImageView reviewIcon, reviewArrow;
    private LinearLayout logoutLayout;
    private ImageView logoutArrow;

    private ResaleService resaleService = new ResaleService();
    /**
     * Null until the first successful fetch; contactUs tolerates null, while bindResale runs only
     * after onSuccess has set it.
     */
    private DealerProfile resale;
    private Marker listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        bindViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume rather than once, so row visibility follows the current session
        // role and selected resale each time the screen returns; it needs bindViews to have run
        // first.
        setupItems();
        loadProfile();
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        // Only GET_ITEM, the operation reported by resaleCallback's connection error, reloads the
        // profile; every operation still reaches the base class afterwards.
        if (operation == ApiOperation.GET_ITEM) {
            loadProfile();
        }
        super.onFilterChanged(operation);
    }

    private void bindViews(View view) {
        logoImage = view.findViewById(R.id.img_logo);
        nameText = view.findViewById(R.id.txt_name);
        emailText = view.findViewById(R.id.txt_email);

        editResaleLayout = view.findViewById(R.id.ll_edit_resale);
        editResaleIcon = view.findViewById(R.id.img_edit_resale);
        editResaleArrow = view.findViewById(R.id.img_edit_resale_go);

        insightsLayout = view.findViewById(R.id.ll_insights);
        insightsIcon = view.findViewById(R.id.img_insights);
        insightsArrow = view.findViewById(R.id.img_insights_go);

        contactLayout = view.findViewById(R.id.ll_contact);
        contactIcon = view.findViewById(R.id.img_contact);
        contactArrow = view.findViewById(R.id.img_contact_go);

        reviewLayout = view.findViewById(R.id.ll_review);
        reviewIcon = view.findViewById(R.id.img_review);
        reviewArrow = view.findViewById(R.id.img_review_go);

        aboutLayout = view.findViewById(R.id.ll_about);
        aboutIcon = view.findViewById(R.id.img_about);
        aboutArrow = view.findViewById(R.id.img_about_go);

        logoutLayout = view.findViewById(R.id.ll_logout);
        logoutArrow = view.findViewById(R.id.img_logout_go);
    }

    private void setupItems() {
        // Each icon gets its own mutated drawable, so the gray tint stays on that view's copy of
        // the resource.
        editResaleIcon.setImageDrawable(getTintedIcon(R.drawable.ic_create_black_24dp));
        insightsIcon.setImageDrawable(getTintedIcon(R.drawable.ic_equalizer_black_24dp));
        contactIcon.setImageDrawable(getTintedIcon(R.drawable.ic_email_black_24dp));
        reviewIcon.setImageDrawable(getTintedIcon(R.drawable.ic_star_black_24dp));
        aboutIcon.setImageDrawable(getTintedIcon(R.drawable.ic_help_black_24dp));

        // A separate chevron instance is built for each row instead of one drawable shared by six
        // views.
        editResaleArrow.setImageDrawable(getChevronIcon());
        insightsArrow.setImageDrawable(getChevronIcon());
        contactArrow.setImageDrawable(getChevronIcon());
        reviewArrow.setImageDrawable(getChevronIcon());
        aboutArrow.setImageDrawable(getChevronIcon());
        logoutArrow.setImageDrawable(getChevronIcon());

        editResaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditResale();
            }
        });
        insightsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openInsights();
            }
        });
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactUs();
            }
        });
        reviewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateApp();
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAbout();
            }
        });
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });
        // Master sessions show or hide contact and edit depending on whether the selected resale
        // id is "0". Photograph sessions lose four rows and keep only about and logout. Other
        // roles leave visibility as the layout or an earlier pass set it.
        BannerItem sessions = new SessionDao().getSession(getActivity());
        if (sessions.getLabel().equals(LoginResponse.UserRole.MASTER.getLabel())) {
            // "0" is the same value that loadProfile handles from preferences without any network
            // fetch.
            if (AppPreferences.getSelectedResaleId(getActivity()).equals("0")) {
                contactLayout.setVisibility(View.GONE);
                editResaleLayout.setVisibility(View.GONE);
            }else {
                contactLayout.setVisibility(View.VISIBLE);
                editResaleLayout.setVisibility(View.VISIBLE);
            }
        }else if (sessions.getLabel().equals(LoginResponse.UserRole.PHOTOGRAPH.getLabel())){
            editResaleLayout.setVisibility(View.GONE);
            insightsLayout.setVisibility(View.GONE);
            contactLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Called only from resaleCallback.onSuccess. The email line shows the first address in the
     * list; with a null or empty list it keeps its previous text. The insights row is shown or
     * hidden by the profile's insights flag, after setupItems has run.
     */
    private void bindResale() {
        ImageLoader.loadCircleImage(getContext(), resale.getLogoUrl(), logoImage);

        nameText.setText(resale.getUserName());

        if (resale.getUserEmails() != null && resale.getUserEmails().size() > 0) {
            emailText.setText(resale.getUserEmails().get(0));
        }

        insightsLayout.setVisibility(resale.getInsights() ? View.VISIBLE : View.GONE);
    }

    private Drawable getTintedIcon(int icon) {
        // mutate gives this drawable its own state so the color filter does not spread to other
        // users of the same resource; SRC_ATOP paints the color only over the icon's opaque
        // pixels, keeping its shape.
        Drawable drawable = ContextCompat.getDrawable(getContext(), icon).mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    private Drawable getChevronIcon() {
        // Same tinting as getTintedIcon but fixed to the chevron resource and the light gray
        // color.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_chevron_right_black_24dp).mutate();
        drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    private void loadProfile() {
        // With id "0", the name comes from preferences and the logo becomes the tinted master
        // icon. No request is made and resale keeps whatever it held before.
        if (AppPreferences.getSelectedResaleId(getActivity()).equals("0")){
            nameText.setText(AppPreferences.getSelectedResaleName(getContext()));
            logoImage.setImageDrawable(getTintedIcon(R.drawable.resale_master_icon));
        }else {
            // Asynchronous; the header is filled later by resaleCallback, not by this method.
            resaleService.fetchResaleData(getContext(), resaleCallback);
        }
    }

    public void setListener(Marker listener) {
        this.listener = listener;
    }

    private void openEditResale() {
        startActivity(new Intent(getActivity(), ResaleEditActivity.class));
    }

    private void openInsights() {
        startActivity(new Intent(getActivity(), InsightActivity.class));
    }

    private void contactUs() {
        String subject = "[APP-Revenda] Contato via app Android";

        // The dealer name is appended in braces only once a profile has loaded. For a dealer named
        // Foo, the subject ends with " - {Foo}". Before loading, the plain subject is used.
        String dealerName = resale != null ? resale.getUserName() : null;
        if (dealerName != null) {
            subject = "[APP-Revenda] Contato via app Android - {" + dealerName + "}";
        }

        // The helper builds the email intent with a chooser title, a fixed recipient and the
        // subject chosen above.
        startActivity(ContextUtils.createEmailIntent(getContext(), "Selecione o e-mail que deseja utilizar:",
                "support@company.example", subject));
    }

    private void rateApp() {
        String appPackage = getContext().getPackageName();
        // The store URI is the google_market_path string resource followed by this app's package
        // name.
        Uri uri = Uri.parse(getString(R.string.google_market_path) + appPackage);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of this task's back stack once the user leaves
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the market URI; it opens the store's web page
            // for the same package instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + appPackage)));
        }
    }

    private void openAbout() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    private void confirmLogout() {
        // The activity is cast to AppCompatActivity for the dialog helper. Only the positive
        // button logs out; the negative one just closes the dialog.
        DialogUtils.showConfirmDialog((AppCompatActivity) getActivity(), "Deseja realmente sair?", "SAIR", new DialogUtils.ConfirmListener() {
            @Override
            public void onPositive() {
                ContextUtils.logOut(getContext());
            }

            @Override
            public void onNegative() {
            }
        });
    }

    /**
     * A single callback instance is reused by every fetch. Both error paths check isAdded so that
     * no toast or dialog is shown once the fragment has left its activity.
     */
    private final ItemListener<DealerProfile> resaleCallback = new ItemListener<DealerProfile>() {
        @Override
        public void onSuccess(DealerProfile resale) {
            MoreFragment.this.resale = resale;
            bindResale();
        }

        @Override
        public void onError(String message) {
            if (isAdded()) {
                DialogUtils.showToast(getContext(), message);
            }
        }

        @Override
        public void onError(String reason, ConnectionErrorDialogFragment.ErrorType errorType) {
            if (isAdded()) {
                // Passing GET_ITEM links the error to onFilterChanged, which calls loadProfile
                // again for that operation.
                showConnectionError(MoreFragment.this, ApiOperation.GET_ITEM, errorType);
                dismissLoading();
            }
        }
    };
}
