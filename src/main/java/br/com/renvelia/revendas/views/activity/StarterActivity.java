/*
 * Routes the app's launch to its first screen and then finishes itself. onCreate first resets the
 * feed-tag preferences. When AppPreferences reports a login, it reads the stored session. Master
 * and photographer roles go to resale selection until a resale has been stored, other roles go
 * straight to MainActivity, and a missing session goes to login. A deep link in the launch intent
 * is then handled before finishing. Without a login, a default 30-day summary range is saved and
 * the login screen opens, and handleViewIntent is also reached through onNewIntent, acting only
 * while a session exists.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.list.DateHolder;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.service.api.LeadsApi;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.util.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class StarterActivity extends Activity
{

    private String logTag = StarterActivity.class.getName();
    private LeadsApi apiService = new LeadsApi();



    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        //Limpa as preferências da tag do feed
        clearTagFeedPreferences();

        if (AppPreferences.isLoggedIn(this)) 
        {
            AnalyticsEvents.logSilentLogin(this);


            SessionDao sessionDao = new SessionDao();
            BannerItem session = sessionDao.getSession(this);

            // If no session user is stored, the login screen opens, even though the preferences
            // say the user is logged in.
            if(session != null)
            {
                String userRole = session.getLabel();

                //Usuário Master
                if(LoginResponse.UserRole.MASTER.getLabel().equals(userRole))
                {
                    Intent intent = null;

                    // Until a resale has been chosen and stored, the user goes to
                    // ResaleSelectStarterActivity, which stores the choice and then opens
                    // MainActivity itself.
                    if (AppPreferences.getSelectedResaleId(this).equals(""))
                    {
                        intent = new Intent(getBaseContext(), ResaleSelectStarterActivity.class);
                    }
                    else
                    {
                        intent = new Intent(getBaseContext(), MainActivity.class);
                    }

                    startActivity(intent);
                }
                //Usuário Fotógrafo
                else if(LoginResponse.UserRole.PHOTOGRAPH.getLabel().equals(userRole))
                {
                    Intent intent = null;

                    if (AppPreferences.getSelectedResaleId(this).equals(""))
                    {
                        intent = new Intent(getBaseContext(), ResaleSelectStarterActivity.class);
                    }
                    else
                    {
                        intent = new Intent(getBaseContext(), MainActivity.class);
                    }

                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(getBaseContext(), MainActivity.class);
                    startActivity(intent);
                }
            }
            else
            {
                startActivity(new Intent(getBaseContext(), LoginActivity.class));
            }

            // Runs after the routed screen is started, so a chat screen opened by a deep link is
            // started after it and sits on top.
            handleViewIntent(getIntent());

            finish();

        }
        else
        {
            saveResumePreferences();

            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(intent);

            finish();
        }



    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // When a new launch intent reaches this activity, only the deep link is handled; the role
        // routing is not repeated.
        handleViewIntent(intent);
    }


    private void clearTagFeedPreferences()
    {
        // Uses the same "MyPrefsResale" file as saveResumePreferences; apply updates the in-memory
        // values at once and writes them to disk in the background.
        SharedPreferences prefs = getSharedPreferences("MyPrefsResale", MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // The flag is turned off and the id blanked on every launch, so no feed tag filter carries
        // over from an earlier run.
        editor.putBoolean("controle_tag_feed", false);
        editor.putString("id_tag_feed", "");
        editor.apply();
    }

    private void saveResumePreferences()
    {
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsResale", MODE_PRIVATE).edit();

        try
        {
            Calendar calendar = Calendar.getInstance();
            Date currentLocalTime = calendar.getTime();

            DateHolder endDate = new DateHolder(currentLocalTime);
            // The range ends at the current local time and starts 30 days earlier, and both ends
            // are written as yyyy-MM-dd strings.
            DateHolder startDate = DateUtils.addDays(endDate.getDate(), -30L);

            editor.putString("data_fim", String.valueOf(endDate.formatDate("yyyy-MM-dd")));
            editor.putString("data_inicio", String.valueOf(startDate.formatDate("yyyy-MM-dd")));
            // The control value and its "1 mês" label are stored together with the range as the
            // default summary period.
            editor.putInt("resume_control", 2);
            editor.putString("resume_date", "1 mês");
        }
        catch (ParseException e)
        {
            // If a ParseException is thrown, keys already put before it are still committed by the
            // apply below, and the rest keep their earlier values.
            e.printStackTrace();
        }

        editor.apply();
    }

    private void handleViewIntent(Intent intent)
    {
        SessionDao sessionDao = new SessionDao();
        BannerItem session = sessionDao.getSession(this);

        // Deep links are ignored while no session is stored.
        if(session == null)
        {
            return;
        }

        String action = intent.getAction();
        Uri data = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && data != null)
        {
            // Only the veiculo_id query parameter is passed on. A link ending in "?veiculo_id=42"
            // passes "42", and a link without it passes null as the extra.
            String veiculoId = data.getQueryParameter("veiculo_id");
            Intent i = new Intent(this, ChatConversasActivity.class);
            i.putExtra("veiculo_id", veiculoId);

            startActivityForResult(i, 1);
        }
    }

}
