/*
 * Shows the trash version of a vehicle's conversation list, reusing the parent's loading, paging
 * and sorting. It adds "chat_status" set to "1" to every request, hides the row actions and
 * renames the toolbar. The per-row action restores a conversation instead of archiving it.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

public final class ChatConversasArchiveActivity extends ChatConversasActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, because the parent's first fetch and first
        // adapter read them there.
        requestParams.put("chat_status", "1");
        showActions = false;
        super.onCreate(savedInstanceState);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("LIXEIRA DO CHAT");
    }

    // In the trash the item action restores the conversation instead of archiving it
    @Override
    void deleteConversation(final View v) {
        // Follows the same flow as the parent's archive call. The row leaves this list only after
        // the server confirms, and then "chat_message_recovery" is broadcast. Failures only hide
        // progress and show a toast.
        int adapterPosition = recyclerView.getChildAdapterPosition(v);
        String veiculoId = getIntent().getStringExtra("veiculo_id");
        String conversaId = adapter.getItems().get(adapterPosition).getUserId();
        showProgress("Restaurando...");
        chatApi.restoreConversa(this, veiculoId, conversaId, new ItemListener<ApiResponse<String>>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                hideProgress();
                adapter.removeItem(adapterPosition);
                sendBroadcast(new Intent("chat_message_recovery"));
            }

            @Override
            public void onError(String response) {
                hideProgress();
                DialogUtils.showToast(ChatConversasArchiveActivity.this, response);
            }

            @Override
            public void onError(String errorMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                hideProgress();
                DialogUtils.showToast(ChatConversasArchiveActivity.this, errorMessage);
            }
        });
    }
}
