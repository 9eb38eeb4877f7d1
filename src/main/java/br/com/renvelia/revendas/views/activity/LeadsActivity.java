/*
 * A screen that opens a leads web page in a full WebView and keeps the user's push token
 * registered with the leads service. The page address is built by LoginUrl.buildAuthUrl from an
 * optional pending action taken from the launch intent, either from a push notification or from an
 * explicit action extra. On every resume, when an email is stored in preferences, the current
 * Firebase token is sent with a hash of that email, and the result is only logged.
 */
package br.com.renvelia.revendas.views.activity;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.LoginUrl;
import br.com.renvelia.revendas.model.PushNotification;
import br.com.renvelia.revendas.service.api.LeadsApi;
import br.com.renvelia.revendas.service.api.ResaleService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.util.StringUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import com.google.firebase.iid.FirebaseInstanceId;

public class LeadsActivity extends BaseActivity {

    private ResaleService resaleService = new ResaleService();
    private LeadsApi leadsService = new LeadsApi();
    private WebView webView;
    private String leadsUrl = "";
    private String pendingAction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leads);
        webView = findViewById(R.id.web);

        // Remote debugging of WebView contents is turned on only for debuggable builds on API 19
        // and later, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        if (getIntent().hasExtra("notification_obj")) {
            PushNotification notification = getIntent().getExtras().getParcelable("notification_obj");
            pendingAction = notification.getAction();
        }

        // Checked after the notification extra, so an explicit action extra overrides the
        // notification's action.
        if (getIntent().hasExtra("action")) {
            pendingAction = (String) getIntent().getExtras().get("action");
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress is reported repeatedly; every value below 100 calls showProgress again
                // and only 100 hides it.
                if (progress == 100) {
                    hideProgress();
                } else {
                    showProgress("Carregando...");
                }
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("MyApplication", message + " -- From line "
                        + lineNumber + " of "
                        + sourceID);
            }

        });

        // Both overloads route through one helper, the String version for older platforms and the
        // WebResourceRequest version for API 24 and later.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return shouldOverrideUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrl(request.getUrl().toString());
            }

            private boolean shouldOverrideUrl(String url) {
                // Returning true tells the WebView the host handled the URL, so the WebView itself
                // does not load it.
                return true;
            }
        });

        leadsUrl = LoginUrl.buildAuthUrl(this, pendingAction);
        webView.loadUrl(leadsUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the token is re-sent each time the screen returns while an
        // email is stored.
        if (!StringUtils.isEmpty(AppPreferences.getEmail(this))) {
            sendPushToken();
        }
    }

    public void sendPushToken() {
        LoginUrl info = new LoginUrl();
        info.setEmail(AppPreferences.getEmail(this));
        // FirebaseInstanceId.getToken can return null before the token has been generated, in
        // which case null is sent as the session key.
        info.setSessionKey(FirebaseInstanceId.getInstance().getToken());
        // The hash is the SHA-1 of the email followed by the key_leads string resource.
        info.setHash(StringUtils.sha1(AppPreferences.getEmail(this) + getResources().getString(R.string.key_leads)));
        info.setEnabled(true);

        // Success and both error callbacks only write to the log; nothing is retried or shown to
        // the user.
        leadsService.sendToken(this, info, new ItemListener<LoginUrl>() {
            @Override
            public void onSuccess(LoginUrl response) {
                Log.d("sendTokenLeads", "sucesso");
            }

            @Override
            public void onError(String message) {
                Log.d("sendTokenLeads", "erro");
            }

            @Override
            public void onError(String message, ErrorType errorType) {
                Log.d("sendTokenLeads", "falha");
            }
        });
    }

}
