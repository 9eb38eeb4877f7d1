/*
 * Shows a searchable list of resales for the signed-in user to pick before entering the main
 * screen. onCreate sets up the toolbar and calls initViews, which wires the search box, shows the
 * progress bar and starts loadResales. The fetch callback fills the shared resales list, builds
 * the adapter and only then attaches the click listener. Picking the entry with id "0" stores the
 * choice in AppPreferences and opens MainActivity at once. Any other entry is first sent to the
 * server with the device's Firebase token, and is stored only after that call succeeds.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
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
import br.com.renvelia.revendas.service.api.ResaleSelectService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

public class ResaleSelectStarterActivity extends BaseActivity
{
    ListView resaleList;
    SearchView searchView;
    /**
     * Stays null until a load returns at least one resale, which is why the search listener checks
     * it before filtering.
     */
    ResaleAdapter adapter;
    ProgressBar progressBar;
    /**
     * Backing list shared by the adapter and the click listener; it is created on the first
     * successful load, then cleared and refilled on later loads, so the same instance always holds
     * the rows.
     */
    ArrayList<DealerUser> resales;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_master_starter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("SELECIONAR REVENDA");

        initViews();
    }


    void initViews()
    {
        resaleList = findViewById(R.id.lvResales);
        searchView = findViewById(R.id.searchviewResale);
        progressBar = findViewById(R.id.progress);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            // Text-change callback: every keystroke re-filters the adapter. Typing before the list
            // loads filters nothing, since the adapter is only created on a successful load.
            @Override
            public boolean onQueryTextChange(String s)
            {
                if (adapter != null)
                {
                    adapter.getFilter().filter(s);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s)
            {
                // Returning false leaves submit handling to the SearchView's default behaviour,
                // since filtering already ran on each text change.
                return false;
            }
        });


        // The bar stays visible until one of the fetch callbacks hides it.
        progressBar.setVisibility(View.VISIBLE);
        loadResales();
    }

    void loadResales()
    {
        ResaleSelectService resaleSelectService = new ResaleSelectService();

        resaleSelectService.fetchResales(this,
                new ItemListener<List<DealerUser>>()
                {
                    @Override
                    public void onSuccess(List<DealerUser> items)
                    {
                        progressBar.setVisibility(View.GONE);

                        // Reusing the existing list instead of replacing it keeps an earlier
                        // adapter pointing at current data until a new one is built below.
                        if(resales == null)
                        {
                            resales = new ArrayList<>();
                        }
                        else
                        {
                            resales.clear();
                        }

                        if (items != null && items.size() != 0)
                        {
                            SessionDao sessionDao = new SessionDao();

                            // When the session's role label matches the master role, a synthetic
                            // "Loja Master" row is put first, so position 0 is that row and the
                            // fetched resales follow. For 3 fetched items a master user sees 4
                            // rows, other roles see 3.
                            if (sessionDao.getSession(ResaleSelectStarterActivity.this).getLabel().equals(LoginResponse.UserRole.MASTER.getLabel()))
                            {
                                DealerUser resale = new DealerUser("0", "Loja Master", "");
                                resales.add(resale);
                            }

                            resales.addAll(items);

                            adapter = new ResaleAdapter(ResaleSelectStarterActivity.this, resales);
                            resaleList.setAdapter(adapter);

                            // The listener is attached only after a non-empty load, so taps before
                            // then do nothing.
                            resaleList.setOnItemClickListener(createItemClickListener());
                        }
                        else
                        {
                            // A null or empty result shows this message and leaves no adapter or
                            // click listener set.
                            Toast.makeText(ResaleSelectStarterActivity.this, "Não há revendas disponíveis", Toast.LENGTH_SHORT).show();
                        }
                    }

                @Override
                public void onError(String s)
                {
                    // Both error callbacks only hide the progress bar and leave the list as it
                    // was.
                    progressBar.setVisibility(View.GONE);
                }

            @Override
            public void onError(String s, ConnectionErrorDialogFragment.ErrorType errorType)
            {
                progressBar.setVisibility(View.GONE);
        }
    });
    }

    AdapterView.OnItemClickListener createItemClickListener()
    {
        return new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Looks up the clicked row by its position in the activity's list.
                final DealerUser user = resales.get(position);


                //Id "0" é a Loja Master
                if(user.getUserId().equals("0"))
                {
                    // The master row needs no server call: its id and name go straight into
                    // preferences and MainActivity replaces this screen.
                    AppPreferences.setSelectedResaleId(ResaleSelectStarterActivity.this, user.getUserId());
                    AppPreferences.setSelectedResaleName(ResaleSelectStarterActivity.this, user.getUserName());

                    progressBar.setVisibility(View.GONE);

                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    ResaleSelectStarterActivity.this.startActivity(intent);
                    // Finishing removes this screen from the back stack, so pressing back in
                    // MainActivity does not return to the selection.
                    ResaleSelectStarterActivity.this.finish();
                }
                else
                {
                    progressBar.setVisibility(View.VISIBLE);

                    ResaleSelectService service = new ResaleSelectService();

                    // The request carries the chosen resale id and the device's current Firebase
                    // instance token.
                    DealerProfile model = new DealerProfile();
                    model.setUserId(user.getUserId());
                    model.setToken(FirebaseInstanceId.getInstance().getToken());

                    service.selectResale(ResaleSelectStarterActivity.this, model,
                            new ItemListener<Empty>()
                            {
                                @Override
                                public void onSuccess(Empty o)
                                {
                                    // Preferences change only after the server accepts the
                                    // selection, so a failed call leaves the stored resale
                                    // unchanged.
                                    AppPreferences.setSelectedResaleId(ResaleSelectStarterActivity.this, user.getUserId());
                                    AppPreferences.setSelectedResaleName(ResaleSelectStarterActivity.this, user.getUserName());

                                    progressBar.setVisibility(View.GONE);

                                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                    ResaleSelectStarterActivity.this.startActivity(intent);
                                    ResaleSelectStarterActivity.this.finish();
                                }

                                @Override
                                public void onError(String s)
                                {
                                    // Both failures show the same message and keep the user on
                                    // this list, where another row can be picked.
                                    Toast.makeText(ResaleSelectStarterActivity.this, R.string.message_change_resale_error, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(String s, ConnectionErrorDialogFragment.ErrorType errorType)
                                {
                                    Toast.makeText(ResaleSelectStarterActivity.this, R.string.message_change_resale_error, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        };
    }

}
