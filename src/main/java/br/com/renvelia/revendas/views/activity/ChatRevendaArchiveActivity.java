/*
 * Reuses the conversation list for archived chats: before the base onCreate runs it adds
 * "chat_status" to every request and turns off the base recovery receivers, then sends row taps to
 * the archived conversation screen. Swipe and long-press actions restore a conversation instead of
 * archiving it, and a successful restore broadcasts "chat_recovery", which the base list listens
 * for to reload. Its own receiver reloads this list when a message is recovered.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

public final class ChatRevendaArchiveActivity extends ChatRevendaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must be put before super.onCreate, because the base's first loadChats already sends the
        // map; resetPage leaves this entry alone, so every later page keeps it.
        requestParams.put("chat_status", "1");

        // Set before super.onCreate so the base neither registers refreshReceiver nor unregisters
        // it in onDestroy, and the adapter is built with false.
        registerRecoveryReceivers = false;

        super.onCreate(savedInstanceState);
        nextActivity = ChatConversasArchiveActivity.class;

        // The base skipped this action because registerRecoveryReceivers is false, so it is
        // registered here with this class's own receiver.
        registerReceiver(messageRecoveryReceiver, new IntentFilter("chat_message_recovery"));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy; the base then skips refreshReceiver because the
        // flag is false.
        unregisterReceiver(messageRecoveryReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the archive entry so the archive cannot be opened from itself.
        menu.findItem(R.id.menu_lixeira).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    void initToolbar() {
        setupToolbar(toolbar, "LIXEIRA DO CHAT");

        VectorDrawableCompat upArrow = VectorDrawableCompat.create(
                getResources(), R.drawable.ic_clear_black_24dp, getTheme());
        if (upArrow != null) {
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    @Override
    void onChatAction(View itemView) {
        final int position = recyclerView.getChildAdapterPosition(itemView);

        // An ArrayIndexOutOfBoundsException while reading the row shows a generic error toast and
        // sends no request.
        try {
            String vehicleId = adapter.getItems().get(position).getVehicleId();

            showProgress("Restaurando...");
            apiService.restoreConversa(this, vehicleId, null,
                    new ItemListener<ApiResponse<String>>() {
                        @Override
                        public void onSuccess(ApiResponse<String> result) {
                            ChatRevendaArchiveActivity.this.hideProgress();

                            adapter.removeItem(position);
                            // Tells the base list, which registers for "chat_recovery", to reload
                            // so the restored conversation shows up there.
                            sendBroadcast(new Intent("chat_recovery"));
                        }

                        @Override
                        public void onError(String message) {
                            ChatRevendaArchiveActivity.this.hideProgress();
                            DialogUtils.showToast(ChatRevendaArchiveActivity.this, message);
                        }

                        @Override
                        public void onError(String title,
                                                      ConnectionErrorDialogFragment.ErrorType errorType) {
                            ChatRevendaArchiveActivity.this.hideProgress();
                            DialogUtils.showToast(ChatRevendaArchiveActivity.this, title);
                        }
                    }
            );
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBounds) {
            DialogUtils.showToast(this, getString(R.string.erro_nao_esperado));
        }
    }

    private final BroadcastReceiver messageRecoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A recovered message reloads this list from page 1 with the archive status still set.
            resetPage();
            loadChats();
        }
    };
}
