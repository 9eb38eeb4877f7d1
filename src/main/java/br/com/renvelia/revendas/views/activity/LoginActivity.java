/*
 * Signs a user in with the email and password typed on this screen. It checks that both fields are
 * non-empty, then makes two chained calls through one AccessCodeService: it gets an access code,
 * then trades that code plus the credentials for a token. On success it stores the session, email
 * and logged-in flag, then opens a screen chosen by the returned role. The login button is
 * disabled while a request runs and is enabled again on a validation failure, on any error and on
 * every resume.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.AccessCode;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.service.api.AccessCodeService;
import br.com.renvelia.revendas.service.api.LeadsApi;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.AppPreferences;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

/**
 * A login screen that offers login via email/password.
 */
public final class LoginActivity extends BaseActivity {

    /**
     * One instance serves both steps: requestAccessCode and then handleAccessCode's token
     * exchange.
     */
    private final AccessCodeService accessCodeService = new AccessCodeService();
    private LeadsApi leadsApi = new LeadsApi();
    /**
     * Loaded once in initViews; shakeFields plays this one animation on both the email field and
     * the password layout.
     */
    private Animation shakeAnimation;
    // UI references.
    private EditText emailField;
    private EditText passField;
    private TextInputLayout passLayout;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run after setContentView, because initViews looks up every view in the inflated
        // layout.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A successful login leaves the button disabled because the screen navigates away, so
        // returning to this screen must enable it again here.
        loginButton.setEnabled(true);
    }

    private void initViews() {
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        loginButton = findViewById(R.id.login_bt_send);
        emailField = findViewById(R.id.login_et_email);
        passField = findViewById(R.id.login_et_pass);
        passLayout = findViewById(R.id.login_ti_pass);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before validation, so every tap is counted, including taps with empty
                // fields.
                AnalyticsEvents.logSignInClick(getBaseContext());
                submit();
            }
        });

        findViewById(R.id.login_tv_recoverypass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logRecoveryPasswordClick(getBaseContext());
                openRecovery();
            }
        });
    }

    /**
     * Errors are only cleared here, never set; an empty field is signalled by the shake in submit
     * instead. Example: email "a@b" and an empty password returns false and clears only the email
     * error.
     */
    private boolean validateFields() {
        // True means both fields are non-empty and login may proceed; false means at least one
        // field is empty.
        boolean valid = true;

        if (emailField.getText().toString().equals("")) {
            valid = false;
        } else {
            emailField.setError(null);
        }
        if (passField.getText().toString().equals("")) {
            valid = false;
        } else {
            passField.setError(null);
        }
        return valid;
    }

    private void shakeFields() {
        emailField.startAnimation(shakeAnimation);
        // The password's TextInputLayout is animated rather than its EditText, so the whole input
        // block moves.
        passLayout.startAnimation(shakeAnimation);
    }

    private void requestAccessCode() {
        // The failure path hides this again through showError; on success the app moves to another
        // screen instead.
        showProgress("Carregando...");
        // First step of the login; both onError variants end in showError, which enables the
        // button again.
        accessCodeService.requestAccessCode(this, new ItemListener<AccessCode>() {
            @Override
            public void onSuccess(AccessCode accessCode) {
                handleAccessCode(accessCode);
            }

            @Override
            public void onError(String message) {
                showError(message);
            }

            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
                showError(message);
            }
        });
    }

    /**
     * Called after a valid access code is obtained.
     *
     * @param code Response from the previous auth request.
     */
    private void handleAccessCode(AccessCode code) {
        // The credentials are read when the code arrives, not at click time, so this step sends
        // whatever the fields hold at that moment.
        String email = emailField.getText().toString();
        String pass = passField.getText().toString();
        accessCodeService.requestTokenWithExtra(code.getCode(), email, pass, this,
                new ItemListener<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        // The session is stored before the preferences and the navigation, so the
                        // next screen finds it already saved.
                        new SessionDao().saveSession(LoginActivity.this, response.getAccessToken(),
                                response.getTokenType(), response.getRefreshToken(), response.getUserName(), response.getLoginType());
                        AppPreferences.setEmail(LoginActivity.this, response.getPrimaryEmail());
                        AppPreferences.setLoggedIn(LoginActivity.this, true);
                        AnalyticsEvents.logLogin(getBaseContext());
                        // The role is the same login type string that was just saved in the
                        // session.
                        String role = response.getLoginType();
                        navigateByRole(role);
                    }

                    @Override
                    public void onError(String message) {
                        showError(message);
                    }

                    @Override
                    public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
                        // Only this typed-error callback clears the logged-in flag; the plain
                        // onError above only shows the message.
                        AppPreferences.setLoggedIn(LoginActivity.this, false);
                        showError(message);

                    }
                });
    }

    private void navigateByRole(String role) {
        Intent i;
        // equals is called on the constant label, so a null role does not throw and leads to
        // openMain. Example: the MASTER or PHOTOGRAPH label opens ResaleSelectStarterActivity, and
        // any other value opens the main screen.
        if (LoginResponse.UserRole.MASTER.getLabel()
                .equals(role) || LoginResponse.UserRole.PHOTOGRAPH.getLabel().equals(role)) {
            i = new Intent(getBaseContext(), ResaleSelectStarterActivity.class);
            // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so Back does not
            // return to the login.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            openMain();
        }
    }

    private void submit() {
        // Disabled first to block repeated taps while a request runs; each failure path enables it
        // again.
        loginButton.setEnabled(false);
        if (validateFields()) {
            requestAccessCode();
        } else {
            shakeFields();
            loginButton.setEnabled(true);
        }
    }

    /**
     * Every failure ends here: it hides the progress, enables the button and shows the message as
     * a toast.
     */
    private void showError(String message) {
        hideProgress();
        loginButton.setEnabled(true);
        DialogUtils.showToast(this, message);
    }

    private void openRecovery() {
        // The scene transition animation is used only when isLollipop is true; otherwise a plain
        // start is used.
        if (isLollipop()) {
            startActivity(new Intent(LoginActivity.this, RecoveryPassActivity.class),
                    ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            startActivity(new Intent(LoginActivity.this, RecoveryPassActivity.class));
        }
    }

    private void openMain() {
        Intent i = new Intent(this, MainActivity.class);
        // The same task-clearing flags as in navigateByRole, so Back from the main screen does not
        // reopen the login.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
