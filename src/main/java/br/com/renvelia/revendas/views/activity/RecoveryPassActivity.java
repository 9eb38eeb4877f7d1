/*
 * Password recovery screen. Pressing send checks that the login field is not empty, then runs
 * three chained asynchronous calls: get an access code, exchange it for a token that SessionDao
 * stores as the session, then request recovery for the typed login. The send button stays disabled
 * while the chain runs. Any failure goes through showError, which hides progress, re-enables the
 * button and shows a toast. On success the server's message is shown and the screen closes.
 */
package br.com.renvelia.revendas.views.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.AccessCode;
import br.com.renvelia.revendas.model.ErrorInfo;
import br.com.renvelia.revendas.model.LoginResponse;
import br.com.renvelia.revendas.service.api.AccessCodeService;
import br.com.renvelia.revendas.service.api.RecoveryPassService;
import br.com.renvelia.revendas.service.api.listener.ApiMarker;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

public class RecoveryPassActivity extends BaseActivity{

    private static final String TAG = "RecoveryPassActivity";

    private Toolbar toolbar;
    EditText loginField;
    Button sendButton;

    Animation shakeAnimation;

    private final AccessCodeService verificationService = new AccessCodeService();
    private RecoveryPassService recoveryService = new RecoveryPassService();
    private ApiMarker apiMarker = new ApiMarker() {};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery_pass);

        initViews();
    }

    public void initViews(){
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        toolbar = findViewById(R.id.toolbar);
        loginField = findViewById(R.id.recovery_et_login);
        sendButton = findViewById(R.id.recovery_bt_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                submit();
            }
        });

        setupToolbar(toolbar, "Recuperar Senha");
    }

    public void submit() {
        // Disabled first so repeated taps cannot start a second chain. It is re-enabled on a
        // validation failure or by showError.
        sendButton.setEnabled(false);
        if (validateLogin()) {
            requestVerification();
        } else {
            shakeLoginField();
            sendButton.setEnabled(true);
        }
    }

    public void requestVerification(){
        showProgress("Carregando...");
        verificationService.requestAccessCode(this, new ItemListener<AccessCode>() {
            @Override
            public void onSuccess(AccessCode response) {
                handleVerificationResponse(response);
            }
            @Override
            public void onError(String message) {
                showError(message);
            }
            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType type) {
                showError(message);
            }
        });
    }

    public void handleVerificationResponse(AccessCode response){
        // The code from the first call is exchanged for a token. The session is stored before
        // sendRecovery runs, so the recovery request follows only a successful exchange.
        verificationService.requestToken(response.getCode(), this, new ItemListener<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                new SessionDao().saveSession(RecoveryPassActivity.this, response.getAccessToken(), response.getTokenType(), response.getRefreshToken(), response.getUserName(), response.getLoginType());
                sendRecovery();
            }
            @Override
            public void onError(String message) {
                showError(message);
            }
            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType type) {
                showError(message);
            }
        });
    }

    public void sendRecovery(){
        // The login is read again at send time rather than kept from validation.
        recoveryService.requestPasswordRecovery(this, loginField.getText().toString(), new ItemListener<ErrorInfo>() {
            @Override
            public void onSuccess(ErrorInfo errorInfo) {
                // The success message is shown through showError because it also hides progress
                // and re-enables the button before the screen closes.
                showError(errorInfo.getMessage());
                finish();
            }
            @Override
            public void onError(String message) {
                showError(message);
            }
            @Override
            public void onError(String message, ConnectionErrorDialogFragment.ErrorType type) {
                showError(message);
            }
        });
    }

    /**
     * Shared exit for every failure in the three steps, and for the final success message.
     */
    public void showError(String message){
        hideProgress();
        sendButton.setEnabled(true);
        DialogUtils.showToast(this, message);
    }

    public boolean validateLogin() {
        boolean valid = true;
        String login = loginField.getText().toString();
        // Only an exactly empty string fails, so a login of spaces such as "   " passes
        // validation.
        if (login.equals("")) {
            valid = false;
        } else {
            // Clears any error mark left from an earlier attempt. A failed check sets no error
            // text, because submit shakes the field instead.
            loginField.setError(null);
        }
        return valid;
    }

    public void shakeLoginField(){
        loginField.startAnimation(shakeAnimation);
    }
}
