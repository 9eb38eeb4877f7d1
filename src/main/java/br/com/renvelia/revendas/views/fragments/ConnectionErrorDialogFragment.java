/*
 * Builds a dialog that shows an error message and image picked from the error type, and runs the
 * retry callback when the dialog body is tapped. Callers set the type and the listener before the
 * dialog is created. showError reads the type only inside onCreateDialog, so calling setErrorType
 * afterwards does not change a dialog that is already built.
 */
package br.com.renvelia.revendas.views.fragments;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.util.DialogUtils;

public class ConnectionErrorDialogFragment extends DialogFragment {

    private TextView errorText;
    private ImageView errorImage;

    private DialogUtils.ConfirmListener retryListener;

    private ErrorType errorType;

    public enum ErrorType {SERVER, INTERNET_CONNECTION}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested on the window before any content is added to
        // it; requesting it later throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_connection_error, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setView(view);

        // bindViews must run before showError, because showError writes into the text and image
        // views that bindViews looks up.
        bindViews(view);

        showError();

        return dialog.create();
    }

    public void setRetryListener(DialogUtils.ConfirmListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    private void bindViews(View view) {
        this.errorText = view.findViewById(R.id.tv_falha);
        this.errorImage = view.findViewById(R.id.iv_imagem);

        LinearLayout container = view.findViewById(R.id.frame_container);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing unless a retry listener is set; when one is set, it runs first
                // and then the dialog is dismissed.
                if (retryListener != null) {
                    retryListener.onPositive();
                    dismiss();
                }
            }
        });
    }

    private void showError() {
        String text;
        Drawable image;

        // Every value except INTERNET_CONNECTION shows the server error, including null when
        // setErrorType was never called.
        if (this.errorType == ErrorType.INTERNET_CONNECTION) {
            text = this.getResources().getString(R.string.no_internet_connection);
            image = ContextCompat.getDrawable(this.getActivity(), R.drawable.bg_sem_internet);
        } else {
            text = this.getResources().getString(R.string.server_connection_error);
            image = ContextCompat.getDrawable(this.getActivity(), R.drawable.bg_error_server);
        }

        this.errorText.setText(text);
        this.errorImage.setImageDrawable(image);
    }
}
