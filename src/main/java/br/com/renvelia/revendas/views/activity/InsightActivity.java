/*
 * A screen that shows a bundled HTML insights page in a WebView, with toolbar buttons to go back
 * and forward in its history. The stored session supplies an Authorization value that is attached
 * alongside client headers to requests the WebView makes. When a page load fails with an
 * authentication error, requestInsights fetches an access code, exchanges it for a token, saves
 * the new session and calls setupWebView again to reload the page with it. Page start, finish and
 * error each invalidate the options menu so the back and forward items are re-enabled or dimmed to
 * match the WebView's history.
 */
package br.com.renvelia.revendas.views.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.model.AccessCode;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.service.api.AccessCodeService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InsightActivity extends BaseActivity {

    private Context context;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Session read from SessionDao; subtitle and title are joined with a space to form the
     * Authorization value.
     */
    private BannerItem credentials;
    private Map<String, String> headers;

    private Toolbar toolbar;
    private AccessCodeService insightService = new AccessCodeService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_repasse);
        context = this;

        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, "INSIGHTS");

        // Tints the clear icon with SRC_ATOP so it takes the dark gray color, then uses it as the
        // toolbar's home indicator; tapping it finishes the activity.
        VectorDrawableCompat drawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear_black_24dp, getTheme());
        drawable.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);

        webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                // Redrawing the menu makes onPrepareOptionsMenu re-check whether the WebView can
                // go back or forward.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                invalidateOptionsMenu();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                invalidateOptionsMenu();

                // authentication or proxy authentication error: renew the session
                if (errorCode == ERROR_AUTHENTICATION || errorCode == ERROR_PROXY_AUTHENTICATION) {
                    requestInsights();
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {

                // credentials must be set before the first request, which holds because
                // setupWebView assigns it before loadUrl.
                request.getRequestHeaders().put("Authorization", credentials.getSubtitle() + " " + credentials.getTitle());
                request.getRequestHeaders().put("Client-Id", "<client-id>");
                request.getRequestHeaders().put("Client-Secret", "<client-secret>");
                request.getRequestHeaders().put("Content-Type", "application/x-www-form-urlencoded");

                return super.shouldInterceptRequest(view, request);
            }

        });

        setupWebView();
    }

    /**
     * Reloads the session on every call, so after handleAccessCode saves a new token the page is
     * reloaded with the new Authorization value. JavaScript is enabled and the bridge is exposed
     * to page scripts under the name Android before the local asset page is loaded.
     */
    public void setupWebView() {
        SessionDao sessionDao = new SessionDao();
        credentials = sessionDao.getSession(context);

        // The same four headers as in shouldInterceptRequest, built from the freshly read session.
        headers = new HashMap<String, String>();
        headers.put("Authorization", credentials.getSubtitle() + " " + credentials.getTitle());
        headers.put("Client-Id", "<client-id>");
        headers.put("Client-Secret", "<client-secret>");
        headers.put("Content-Type", "application/x-www-form-urlencoded");


        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new JavascriptBridge(this), "Android");

        webView.loadUrl("file:///android_asset/page_insights.html");
    }


    private void goBackPage() {
        if (webView.canGoBack())
            webView.goBack();
    }

    private void goForwardPage() {
        if (webView.canGoForward())
            webView.goForward();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Position 0 of the menu tracks back history and position 1 forward history; an
        // unavailable item is disabled and its icon alpha set to 130 of 255, roughly half opacity.
        if (!webView.canGoBack()) {
            menu.getItem(0).setEnabled(false);
            menu.getItem(0).getIcon().setAlpha(130);
        } else {
            menu.getItem(0).setEnabled(true);
            menu.getItem(0).getIcon().setAlpha(255);
        }

        if (!webView.canGoForward()) {
            menu.getItem(1).setEnabled(false);
            menu.getItem(1).getIcon().setAlpha(130);
        } else {
            menu.getItem(1).setEnabled(true);
            menu.getItem(1).getIcon().setAlpha(255);
        }

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each check is independent and the item is always passed on to the base class as well.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if (item.getItemId() == R.id.action_back) {
            goBackPage();
        }
        if (item.getItemId() == R.id.action_forward) {
            goForwardPage();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * First step of session renewal: on success the access code goes to handleAccessCode; failures
     * are not acted on.
     */
    public void requestInsights() {
        insightService.requestAccessCode(this, new ItemListener<AccessCode>() {
            @Override
            public void onSuccess(AccessCode accessCode) {
                handleAccessCode(accessCode);
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onError(String message, ErrorType errorType) {

            }
        });
    }

    /**
     * Exchanges the access code for a token, stores the new session fields through SessionDao and
     * reloads the page through setupWebView.
     */
    public void handleAccessCode(AccessCode accessCode) {
        insightService.requestToken(accessCode.getCode(), this, new ItemListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                SessionDao sessionDao = new SessionDao();
                sessionDao.saveSession(InsightActivity.this,
                        loginResponse.getAccessToken(),
                        loginResponse.getTokenType(),
                        loginResponse.getRefreshToken(),
                        loginResponse.getUserName(),
                        loginResponse.getLoginType());

                setupWebView();
            }

            @Override
            public void onError(String message) {

            }

            @Override
            public void onError(String message, ErrorType errorType) {

            }
        });
    }

    /**
     * Object exposed to page JavaScript as Android; only methods marked with JavascriptInterface
     * can be called from the page.
     */
    public class JavascriptBridge {
        Context context;

        /** Instantiate the interface and set the context */
        JavascriptBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void func1(String s) {

        }

        @JavascriptInterface
        public void showToast(String toast) {

        }

        @JavascriptInterface
        public void chamadaAjax(String first, String second, String third) throws JSONException {

            JSONObject js = new JSONObject(third);
        }

    }

}
