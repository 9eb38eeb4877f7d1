/*
 * Shows an about screen: it tints the toolbar's back arrow, writes a version label, then asks
 * AboutApi for a LegalLinks object and fills the about text from it. The privacy and terms rows
 * get click handlers only once that load succeeds, and each opens a dialog with the matching text.
 * A plain error shows a toast and closes the screen. A connection error goes to the shared retry
 * dialog, and a retry comes back through onFilterChanged, which loads again.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.LegalLinks;
import br.com.renvelia.revendas.service.api.AboutApi;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

public class AboutActivity extends BaseActivity {
    private Context context;
    private Toolbar toolbar;
    private LinearLayout termsLayout;
    private LinearLayout privacyLayout;
    private TextView aboutText;
    private TextView versionText;
    private AboutApi service = new AboutApi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned on before setContentView so the support library can load vector drawables that
        // the inflated layout refers to.
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_about);

        // Looked up before setupToolbar, which passes this field on and so needs it set first.
        toolbar = findViewById(R.id.toolbar);

        setupToolbar();
        bindViews();
        // Runs last because the load callbacks write into the views that bindViews has just found.
        loadAbout();
    }

    @Override
    public void onFilterChanged(ApiOperation op) {
        loadAbout();
        super.onFilterChanged(op);
    }

    private void bindViews() {
        aboutText = findViewById(R.id.tv_text_sobre);
        versionText = findViewById(R.id.tv_version);

        String code = String.valueOf(191);

        // The label is built from two fixed values, so it changes only when these literals are
        // edited.
        versionText.setText(String.format("Versão: %s (%s)", "1.1.11", code));

        privacyLayout = findViewById(R.id.ll_politica);
        termsLayout = findViewById(R.id.ll_termos);
    }

    private void setupToolbar() {
        setupToolbar(toolbar, "SOBRE");
        VectorDrawableCompat d = VectorDrawableCompat.create(getResources(),
                R.drawable.ic_arrow_back_black_24dp, getTheme());

        // If the vector can't be created, or there is no action bar, the default up indicator is
        // left as it is.
        if (d != null) {
            d.setColorFilter(android.support.v4.content.ContextCompat.getColor(this, R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(d);
            }
        }
    }

    private void loadAbout() {
        showProgress("Carregando...");

        service.loadAbout(this, new ItemListener<LegalLinks>() {
            @Override
            public void onSuccess(LegalLinks links) {
                hideProgress();
                showAbout(links);
            }

            @Override
            public void onError(String message) {
                hideProgress();
                // Shows the message, then the screen closes.
                DialogUtils.showToast(AboutActivity.this, message);
                finish();
            }

            @Override
            public void onError(String message, ErrorType errorType) {
                // A connection error goes to BaseActivity's retry handling; a retry comes back
                // through onFilterChanged and calls loadAbout again.
                handleError(errorType);
            }
        });
    }

    /**
     * A null result returns early, which leaves the about text empty and the two rows without
     * click handlers. Each call sets new listeners that hold the links from that call, so a reload
     * replaces the earlier ones.
     */
    private void showAbout(final LegalLinks links) {
        if (links == null) {
            return;
        }

        aboutText.setText(links.getAbout());

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showMessageDialog(AboutActivity.this, links.getPolicy(), "Política de Privacidade",
                        null);
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showMessageDialog(AboutActivity.this, links.getTerms(), "Termos de Uso",
                        null);
            }
        });
    }

    /**
     * Reports GET_ITEM as the failed operation, then hides the spinner that loadAbout showed.
     */
    private void handleError(ErrorType errorType) {
        showConnectionError(this, ApiOperation.GET_ITEM, errorType);
        hideProgress();
    }
}
