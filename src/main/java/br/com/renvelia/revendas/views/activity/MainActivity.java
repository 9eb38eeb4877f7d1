/*
 * Hosts the logged-in dashboard: a toolbar, a drawer, and a bottom bar that switches between a
 * home fragment and a "more" fragment, plus a tab that opens the new-advert screen. The chosen tab
 * lives in static fields, so it outlasts the activity instance, and onResume selects it again.
 * Each resume sends the push token if it has not been saved yet, sets which tabs are visible from
 * the stored session role and the selected resale, and fetches dealer data and plan limits. Two
 * broadcast receivers, registered in onCreate and removed in onDestroy, turn chat and lead
 * notification intents into on-screen notifications. The MASTER and PHOTOGRAPH roles get a menu to
 * change the resale, and its result re-checks the visibility of tab position 1.
 */
package br.com.renvelia.revendas.views.activity;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.interfaces.Marker;
import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.payload.TokenHolder;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.model.PushNotification;
import br.com.renvelia.revendas.model.PlanSettings;
import br.com.renvelia.revendas.service.api.LeadsApi;
import br.com.renvelia.revendas.service.api.NotificationTokenApi;
import br.com.renvelia.revendas.service.api.ResaleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.util.PermissionUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;
import br.com.renvelia.revendas.views.fragments.HomeFragment;
import br.com.renvelia.revendas.views.fragments.MoreFragment;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import io.fabric.sdk.android.Fabric;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

public final class MainActivity extends BaseActivity
        implements Marker, OnTabSelectListener, OnTabReselectListener {

    /**
     * Static, so it is shared by all instances of this activity; it is written only by
     * loadDealerProfile's success callback.
     */
    private static DealerProfile dealerProfile;
    /**
     * Intent extra key; when the launching intent carries it, onCreate opens that URL with
     * ACTION_VIEW.
     */
    private final String boletoUrlKey = "url_boleto";
    private BottomBar bottomBar;
    private ResaleService resaleService = new ResaleService();
    private NotificationTokenApi notificationTokenApi = new NotificationTokenApi();
    private ImageView logoImage;
    private Toolbar toolbar;

    /**
     * Only 0 (home) and 2 (more) are ever stored; the new-advert tab opens an activity without
     * changing it. Because it is static, onResume can select the same tab after the activity is
     * recreated.
     */
    public static int currentTab;

    /**
     * Used as the fragment tag in showFragment's replace; it is set together with currentTab.
     */
    public static String currentTag = "home";

    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents that carry the parcelable "notification_obj" extra are shown; any other
            // broadcast is ignored.
            if (intent.hasExtra("notification_obj")) {
                Bundle b = intent.getExtras();
                PushNotification n = b.getParcelable("notification_obj");

                showNotification(n, NotificationType.CHAT);
            }
        }
    };

    private final BroadcastReceiver leadsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("veio no broad", "veio aqui");
            // Same handling as chatReceiver, but the notification is shown with the LEAD type.
            if (intent.hasExtra("notification_obj")) {
                Bundle b = intent.getExtras();
                PushNotification n = b.getParcelable("notification_obj");

                showNotification(n, NotificationType.LEAD);
            }
        }
    };
    private LeadsApi leadsApi = new LeadsApi();
    private ResaleService resaleInfoService = new ResaleService();

    /**
     * Kept so that going back to the home tab reuses the same HomeFragment; MoreFragment is
     * created anew each time.
     */
    HomeFragment homeFragment;


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and finishes the activity only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }

    /*
    Construído para ser compatível com as versões antigas do android
    * */
    @Override
    protected void setupToolbar(Toolbar bar, String title) {

        // The logo is hidden on every call; createFragment and initViews show it again after
        // calling this for the home view.
        logoImage.setVisibility(View.GONE);
        // Define o título da Toolbar
        bar.setTitle("");


        // The toolbar becomes the support action bar only once; later calls reuse it.
        if (getSupportActionBar() == null) {
            setSupportActionBar(bar);
        }
        if (isLollipop()) {

            bar.setElevation(0);

            // Any exception from setting the action bar elevation is caught and printed, so
            // toolbar setup continues.
            try {
                getSupportActionBar().setElevation(0.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Caso a Activity tenha uma activity pai (android:parentActivityName), exibe o título
        if (getParentActivityIntent() != null) {
            // The title is shown only when the activity has a parent intent. An existing
            // toolbar_title view is reused; otherwise the toolbar_text layout is inflated and
            // added. A null title falls back to the activity title.
            if (bar.findViewById(R.id.toolbar_title) != null) {
                TextView titleView = bar.findViewById(R.id.toolbar_title);
                if (title != null) {
                    titleView.setText(title);
                } else {
                    titleView.setText(getTitle());
                }

            } else {
                View v = LayoutInflater.from(this).inflate(R.layout.toolbar_text, null);
                bar.addView(v);

                TextView titleView = v.findViewById(R.id.toolbar_title);

                if (title != null) {
                    titleView.setText(title);
                } else {
                    titleView.setText(getTitle());
                }
            }

        }
    }

    @Override
    public void onTabSelected(int tabId) {
        switch (tabId) {
            case R.id.tab_home:
                // The guard skips the fragment replace when the tab is already showing. Example:
                // if currentTab is 0 and home is selected, nothing happens.
                if (currentTab != 0) {
                    currentTab = 0;
                    currentTag = "home";
                    showFragment();
                }
                break;

            case R.id.tab_more:
                if (currentTab != 2) {
                    currentTab = 2;
                    currentTag = "mais";
                    showFragment();
                }
                break;

            // currentTab is left unchanged, so onResume selects the previous tab again after the
            // new-advert screen closes.
            case R.id.tab_new_advert:

                openNewAdvert();
                break;
            // An unknown tab id resets currentTab to 0 without replacing the fragment.
            default:
                currentTab = 0;
                break;
        }
    }

    @Override
    public void onTabReSelected(int tabId) {
        // Tapping the new-advert tab while it is already selected fires a reselect rather than a
        // select, so it is handled here too.
        if (tabId == R.id.tab_new_advert) {
            openNewAdvert();
        }
    }

    /**
     * Besides picking the fragment for currentTab, this sets up the toolbar for that tab; an
     * unknown index yields an empty Fragment.
     */
    private Fragment createFragment() {

        Fragment fragment;
        switch (currentTab) {
            case 0:
                if (homeFragment != null) {
                    fragment = homeFragment;
                } else {
                    homeFragment = new HomeFragment();
                    fragment = homeFragment;
                }

                // setupToolbar hides the logo, so home shows it again right after.
                setupToolbar(toolbar, "");
                logoImage.setVisibility(View.VISIBLE);

                break;
            case 2:
                MoreFragment moreFragment = new MoreFragment();
                moreFragment.setListener(this);
                fragment = moreFragment;
                setupToolbar(toolbar, "MAIS");
                break;
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }

    private void initViews() {
        bottomBar = findViewById(R.id.bottomBar);
        toolbar = findViewById(R.id.toolbar);
        logoImage = findViewById(R.id.img_logo);

        setupToolbar(toolbar, "");
        logoImage.setVisibility(View.VISIBLE);
    }

    private void showFragment() {

        Fragment fragment = createFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in frame_container and tags the new one with
        // currentTag.
        transaction.replace(R.id.frame_container, fragment, currentTag);
        transaction.commit();
    }

    private void openNewAdvert() {
        Intent intent = new Intent(this, NewAdvertActivity.class);
        intent.putExtra("newadvert", true);
        startActivity(intent);
    }

    /**
     * Sets the visibility of tab position 1 from the stored session. MASTER hides it when the
     * selected resale id is "0" and shows it otherwise; PHOTOGRAPH always hides it; every other
     * role shows it.
     */
    private void setupBottomBar() {

        bottomBar.setOnTabSelectListener(this);
        bottomBar.setOnTabReselectListener(this);
        SessionDao sessionDao = new SessionDao();
        BannerItem session = sessionDao.getSession(this);
        // Without a stored session (logged out while in the background) the tabs stay as they are.
        if (session == null) {
            return;
        }

        if (session.getLabel().equals(LoginResponse.UserRole.MASTER.getLabel())) {
            // equals is called on the stored id, so getSelectedResaleId must not return null here.
            if (AppPreferences.getSelectedResaleId(this).equals("0")) {
                bottomBar.getTabAtPosition(1)
                        .setVisibility(View.GONE);
            } else {
                bottomBar.getTabAtPosition(1)
                        .setVisibility(View.VISIBLE);
            }
        } else {
            if (session.getLabel().equals(LoginResponse.UserRole.PHOTOGRAPH.getLabel())) {
                bottomBar.getTabAtPosition(1)
                        .setVisibility(View.GONE);
            } else {
                bottomBar.getTabAtPosition(1)
                        .setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadDealerProfile() {
        // Stores the profile both in the static field and in preferences; both error callbacks do
        // nothing.
        resaleService.fetchResaleData(this, new ItemListener<DealerProfile>() {
            @Override
            public void onSuccess(DealerProfile dealerProfile) {
                MainActivity.dealerProfile = dealerProfile;
                AppPreferences.saveResale(MainActivity.this, dealerProfile);
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {

            }
        });
    }

    private void loadResaleInfo() {
        final SessionDao sessionDao = new SessionDao();
        // Without a stored session, no plan settings are requested.
        if (sessionDao.getSession(this) == null) {
            return;
        }

        resaleService.fetchResaleInfo(this, new ItemListener<PlanSettings>() {
            @Override
            public void onSuccess(PlanSettings info) {
                // The limits are saved first, then the home fragment gets the label read again
                // from the session.
                sessionDao.updateLimits(getApplicationContext(), info.getHasVehicleLimit(), info.getVehicleLimit(), info.getChatEnabled());
                if (homeFragment != null) {
                    homeFragment.setUserLabel(sessionDao.getSession(MainActivity.this).getLabel());
                }
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {

            }
        });
    }

    private void requestPermissions() {
        // PermissionUtils is given this full list and requests the ones that are missing.
        ArrayList<String> permissions = new ArrayList<>(
                Arrays.asList(
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE,
                        READ_CONTACTS,
                        WRITE_CONTACTS,
                        CALL_PHONE,
                        CAMERA
                ));
        PermissionUtils.requestMissingPermissions(this, permissions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Fabric.with(this, new Crashlytics());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        initViews();
        requestPermissions();

        // Only on a fresh start; after recreation the fragment manager brings back the fragment
        // that was showing.
        if (savedInstanceState == null) {
            showFragment();
        }
        // Both receivers are removed in onDestroy, keeping registration paired with the activity's
        // lifetime.
        this.registerReceiver(chatReceiver, new IntentFilter("intent_notification_chat_closed"));
        this.registerReceiver(leadsReceiver, new IntentFilter("intent_notification_leads_closed"));

        Log.d("token firebase", MessageFormat.format("Token: {0}", FirebaseInstanceId.getInstance()
                .getToken()));

        // Opens the URL carried in the url_boleto extra with any app that handles ACTION_VIEW.
        if (getIntent().hasExtra(boletoUrlKey)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getIntent().getExtras()
                    .getString(boletoUrlKey)));
            startActivity(intent);
        }

        // Turns off the Realtime Database's local disk persistence.
        FirebaseDatabase.getInstance()
                .setPersistenceEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPushToken();
        setupBottomBar();
        // This request only feeds dealerProfileListener, which stores the email; loadDealerProfile
        // below makes its own request to store the profile.
        resaleInfoService.fetchResaleData(this, dealerProfileListener);
        // Brings back the tab kept in the static currentTab.
        bottomBar.selectTabAtPosition(currentTab);
        loadResaleInfo();
        loadDealerProfile();
    }

    public final ItemListener<DealerProfile> dealerProfileListener = new ItemListener<DealerProfile>() {
        @Override
        public void onSuccess(DealerProfile response) {
            // The first entry of getUserEmails is preferred; a null or empty list falls back to
            // getUserEmail. Example: a list of two addresses stores the first one.
            if (response.getUserEmails() != null && response.getUserEmails()
                    .size() > 0) {
                AppPreferences.setEmail(MainActivity.this, response.getUserEmails()
                        .get(0));
            } else {
                AppPreferences.setEmail(MainActivity.this, response.getUserEmail());
            }
        }

        @Override
        public void onError(String message) {

        }

        @Override
        public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {

        }
    };


    private void refreshPushToken() {
        // Runs only while AppSession reports no saved token.
        if (!AppSession.isTokenSaved(this)) {
            String refreshedToken = FirebaseInstanceId.getInstance()
                    .getToken();
            // A null token is logged and skipped; since this runs on every resume, a later resume
            // tries again.
            if (refreshedToken == null) {
                Log.d("Token Notificação", MessageFormat.format("refreshedToken {0}", refreshedToken));
                return;
            }
            TokenHolder t = new TokenHolder();
            t.setToken(refreshedToken);
            notificationTokenApi.saveToken(this, t);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registrations in onCreate and runs before super.onDestroy.
        unregisterReceiver(chatReceiver);
        unregisterReceiver(leadsReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SessionDao sessionDao = new SessionDao();

        // A missing session or label makes the menu code throw; the exception is swallowed, and
        // the method returns true with no items inflated.
        try {
            BannerItem session = sessionDao.getSession(this);

            String role = session.getLabel();
            // Only MASTER and PHOTOGRAPH get menu_main with its change-resale item.
            if (role.equals(LoginResponse.UserRole.MASTER.getLabel()) || role.equals(LoginResponse.UserRole.PHOTOGRAPH.getLabel())) {
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.menu_main, menu);
                return super.onCreateOptionsMenu(menu);
            }
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_change_resale) {
            // Request code 0x0 is the case onActivityResult handles.
            startActivityForResult(new Intent(this, PopupResaleSelectActivity.class), 0x0);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for code 0x0, whatever its resultCode, re-checks tab position 1 from the
        // selected resale id alone, without setupBottomBar's role check. Example: an id of "0"
        // hides the tab.
        switch (requestCode) {
            case 0x0:
                if (AppPreferences.getSelectedResaleId(this).equals("0")) {
                    bottomBar.getTabAtPosition(1)
                            .setVisibility(View.GONE);
                } else {
                    bottomBar.getTabAtPosition(1)
                            .setVisibility(View.VISIBLE);
                }
                break;
        }
    }

}
