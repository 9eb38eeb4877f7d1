/*
 * Lets the user pick which resale the app works for. The list is fetched through
 * ResaleSelectService. Master users also get a "Loja Master" entry with id "0", and the search box
 * filters the adapter. Picking the resale already stored in AppPreferences just closes the popup.
 * Picking "0" deletes the push token through NotificationTokenApi, and any other choice sends that
 * resale's id with the push token to selectResale. The new id and name are saved in AppPreferences
 * only after the call succeeds; a failure shows a toast and keeps the popup open.
 */
package br.com.renvelia.revendas.views.activity;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.ResaleAdapter;
import br.com.renvelia.revendas.dealer.DealerUser;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.Empty;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.service.api.ApiClient;
import br.com.renvelia.revendas.service.api.NotificationTokenApi;
import br.com.renvelia.revendas.service.api.ResaleSelectService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used for changing the currently user's selected resale.
 */
public class PopupResaleSelectActivity extends BaseActivity {

    SearchView searchView;
    ListView resaleList;
    /**
     * Backing list for the adapter, also read by click position in the item listener. It is
     * created on the first successful load and cleared on later ones.
     */
    ArrayList<DealerUser> resales;
    /**
     * Stays null until a non-empty list has loaded, which the search listener checks before
     * filtering.
     */
    ResaleAdapter resaleAdapter;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_resale_select);
        initViews();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        resaleList = findViewById(R.id.lvResales);
        searchView = findViewById(R.id.searchviewResale);
        progressBar = findViewById(R.id.progress);
        setDialogSize();
        setRoundedWindowBackground();
        initToolbar();



        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // the adapter only exists once the resales have been loaded
                if (resaleAdapter != null) {
                    resaleAdapter.getFilter().filter(query);
                }
                return true;
            }
        });

        // The spinner is shown before the request starts, and every callback of loadResales hides
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        loadResales();
    }

    /**
     * Fetches the resales asynchronously; the results arrive in the ItemListener callbacks below.
     */
    void loadResales() {
        ResaleSelectService resaleSelectService = new ResaleSelectService();
        resaleSelectService.fetchResales(this, new ItemListener<List<DealerUser>>() {
            @Override
            public void onSuccess(List<DealerUser> response) {
                progressBar.setVisibility(View.GONE);
                // The same list is reused across loads. It is emptied before the new response is
                // added, so entries are not duplicated.
                if (resales == null) {
                    resales = new ArrayList<>();
                } else {
                    resales.clear();
                }

                // With no resales only a toast is shown. No adapter or click listener is set, so
                // the list stays empty and search does nothing.
                if(response == null || response.size() == 0) {
                    Toast.makeText(PopupResaleSelectActivity.this, "Não há revendas disponíveis", Toast.LENGTH_SHORT).show();
                } else {
                    SessionDao session = new SessionDao();
                    // The login type of the stored session decides whether the master entry is
                    // offered. That entry is added first, so in a master user's list the response
                    // items start at index 1.
                    if( session.getSession( PopupResaleSelectActivity.this ).getLabel().equals( LoginResponse.UserRole.MASTER.getLabel() ) ) {
                        // master users also get the store-wide entry with id "0"
                        DealerUser item = new DealerUser("0", "Loja Master", "");
                        resales.add(item);
                    }


                    resales.addAll(response);
                    // A new adapter and click listener are attached on every non-empty load.
                    resaleAdapter = new ResaleAdapter(PopupResaleSelectActivity.this, resales);
                    resaleList.setAdapter(resaleAdapter);
                    resaleList.setOnItemClickListener(createItemClickListener());

                }
            }

            @Override
            public void onError(String errorMessage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String errorMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, "TROCAR REVENDA");
    }

    AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DealerUser resale = resales.get(position);
                // The chosen entry is compared with the resale id stored in AppPreferences. Equal
                // ids mean nothing changes, and the popup just closes.
                if(resale.getUserId().equals(AppPreferences.getSelectedResaleId(PopupResaleSelectActivity.this))) {
                    finish();
                } else if (resale.getUserId().equals("0")) {
                    // The master entry calls deleteToken instead of selectResale, passing the same
                    // FirebaseInstanceId value that other choices send as the push token.
                    NotificationTokenApi tokenApi = new NotificationTokenApi();
                    progressBar.setVisibility(View.VISIBLE);
                    tokenApi.deleteToken(PopupResaleSelectActivity.this, FirebaseInstanceId.getInstance().getToken(), new ApiClient.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i("", "");
                            // The selection is saved only after the token call succeeds. A failure
                            // leaves the previous resale selected and the popup open.
                            AppPreferences.setSelectedResaleId(PopupResaleSelectActivity.this, resale.getUserId());
                            AppPreferences.setSelectedResaleName(PopupResaleSelectActivity.this, resale.getUserName());
                            progressBar.setVisibility(View.GONE);
                            finish();
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(PopupResaleSelectActivity.this, R.string.message_change_resale_error, Toast.LENGTH_SHORT).show();
                        }


                    });


                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    ResaleSelectService resaleSelectService = new ResaleSelectService();

                    // The request carries the chosen resale's user id and the push token from
                    // FirebaseInstanceId.
                    DealerProfile profile = new DealerProfile();
                    profile.setUserId(resale.getUserId());
                    profile.setToken(FirebaseInstanceId.getInstance().getToken());

                    resaleSelectService.selectResale(PopupResaleSelectActivity.this, profile, new ItemListener<Empty>() {
                            @Override
                            public void onSuccess(Empty response) {
                                // As in the master branch, the preferences change only on success,
                                // and then the popup closes.
                                AppPreferences.setSelectedResaleId(PopupResaleSelectActivity.this, resale.getUserId());
                                AppPreferences.setSelectedResaleName(PopupResaleSelectActivity.this, resale.getUserName());
                                progressBar.setVisibility(View.GONE);
                                finish();
                            }

                        @Override
                        public void onError(String errorMessage) {
                            // Both failure kinds show the same change-resale error toast and leave
                            // the popup open for another try.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(PopupResaleSelectActivity.this, R.string.message_change_resale_error, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                            public void onError(String errorMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(PopupResaleSelectActivity.this, R.string.message_change_resale_error, Toast.LENGTH_SHORT).show();

                            }
                    });

                }
            }
        };
    }
}
