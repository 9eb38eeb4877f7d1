/*
 * Lists the chat conversations for one vehicle, whose id arrives as the "veiculo_id" extra and
 * goes with every request through the shared requestParams map, alongside "pagina" and "ordem".
 * The first page is fetched in these cases: on create, on swipe-to-refresh, on a sort change, on
 * an item-list filter change, and when a "chat_new_notification" broadcast arrives. Each
 * successful first page replaces the adapter and advances the page number, while scrolling to the
 * end appends later pages to that same adapter. Opening a conversation records its position, so a
 * later OK result can subtract its unread messages from the header total and the launcher badge
 * and report the read count back. Row actions archive a conversation or dial one of the customer's
 * phones.
 */
package br.com.renvelia.revendas.views.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.BaseSwipeAdapter;
import br.com.renvelia.revendas.adapter.ConversationAdapter;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.Conversation;
import br.com.renvelia.revendas.model.ConversationSummary;
import br.com.renvelia.revendas.model.PushNotification;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.list.SortOptions;
import br.com.renvelia.revendas.service.api.ChatApi;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.EndlessScrollListener;
import br.com.renvelia.revendas.util.ViewUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatConversasActivity extends BaseActivity {

    /**
     * Rebuilt by setupAdapter on every successful first-page fetch; the archive subclass also
     * reads it when restoring a row.
     */
    ConversationAdapter adapter;
    RecyclerView recyclerView;
    private CircleImageView avatarImage;
    private SwipeRefreshLayout refreshLayout;
    private TextView unreadText;
    private TextView nameText;
    private TextView versionText;
    private TextView plateText;
    private CardView vehicleCard;
    Toolbar toolbar;
    /**
     * Last successful response, holding the page number that updatePaging reads and the unread
     * total that subtractUnanswered edits in place. Stays null until a fetch returns at least one
     * conversation.
     */
    private ApiResponse<ConversationSummary> summaryResponse;
    /**
     * Adapter position of the last conversation opened through openChat, read by
     * markConversationRead and subtractUnanswered when a result comes back.
     */
    private int selectedPosition;
    /**
     * Running sum of unread messages cleared while this screen is open, handed back to the caller
     * as the "read" extra.
     */
    private int readCount = 0;

    /**
     * Passed to each new adapter; the archive subclass sets it to false before super.onCreate so
     * that even the first adapter gets the value.
     */
    boolean showActions = true;
    /**
     * One map shared by every loadConversas call: "veiculo_id", "pagina" and "ordem", plus
     * "chat_status" in the archive subclass. Paging and refreshes both mutate it, so "pagina" must
     * go back to "1" before any fetch that replaces the list.
     */
    Map<String, String> requestParams = new HashMap<>();
    private SortOptions sortOptions;
    ChatApi chatApi = new ChatApi();

    /**
     * Row action callback from the adapter; it dials or offers the phones of the conversation at
     * that position.
     */
    private final ConversationAdapter.ConversationListener conversationListener = new ConversationAdapter.ConversationListener() {
        @Override
        public void onConversationAction(int position) {
            showPhoneOptions(position);
        }
    };

    /**
     * Registered only between onResume and onPause, so the notification is shown only while this
     * screen is in the foreground. Intents without a "notification_obj" extra are ignored.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("notification_obj")) {
                PushNotification notification = intent.getExtras().getParcelable("notification_obj");
                ChatConversasActivity.this.showNotification(notification, NotificationType.CHAT);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversas);

        // Without a vehicle id there is nothing to load, so the screen shows a toast and finishes.
        if (getIntent().hasExtra("veiculo_id")) {
            String veiculoId = getIntent().getStringExtra("veiculo_id");
            requestParams.put("veiculo_id", veiculoId);
        } else {
            DialogUtils.showToast(this, "Erro");
            finish();
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        bindViews();
        setupToolbar(toolbar, "CHAT");
        setupSwipeRefresh();
        setupSortOptions();
        // Must run after setupSortOptions so that the first request already carries "pagina" and
        // "ordem".
        fetchConversas();
        VectorDrawableCompat arrowIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_back_black_24dp, getTheme());
        arrowIcon.setColorFilter(getResources().getColor(R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(arrowIcon);
        // Registered here and unregistered in onDestroy, so new-message refreshes reach the list
        // even while the screen is paused.
        registerReceiver(refreshReceiver, new IntentFilter("chat_new_notification"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(notificationReceiver, new IntentFilter("intent_notification_chat_closed"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(notificationReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 with RESULT_OK is treated as the opened conversation having been read.
        // With a loaded summary, the row is cleared locally without a network call; otherwise the
        // first page is reloaded.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (summaryResponse != null) {
                // Order matters: subtractUnanswered reads the row's unread count, which
                // markConversationRead then sets to zero. Reversed, nothing would be taken off the
                // total.
                subtractUnanswered();
                markConversationRead();
                sendReadResult();
            } else {
                resetPageParam();
                fetchConversas();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stock_trash, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_sort) {
            // Choosing an option restarts from page 1 with the new "ordem" value. It also stores
            // the SortOptions, so the next visit opens with the same order.
            DialogUtils.showSingleChoiceDialog(this, getString(R.string.alert_filtros_title), sortOptions.getSelectedIndex(), sortOptions.getLabels(), new DialogUtils.SingleChoiceListener() {
                @Override
                public void onItemSelected(int position) {
                    sortOptions.selectOption(position);
                    resetPageParam();
                    requestParams.put("ordem", sortOptions.getSelectedValue());
                    fetchConversas();
                    AppSession.saveObject(ChatConversasActivity.this, sortOptions, SortOptions.chatConversationSortKey);
                }
            });
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        // Only the item-list operation triggers a reload, and it always restarts from page 1.
        if (operation == ApiOperation.GET_ITENS_LIST) {
            resetPageParam();
            fetchConversas();
        }
        super.onFilterChanged(operation);
    }

    /**
     * Loads the page named in requestParams. When that page holds conversations, it becomes
     * summaryResponse, the page counter advances, the header is redrawn and the adapter is
     * replaced.
     */
    private void fetchConversas() {
        refreshLayout.setRefreshing(true);
        chatApi.loadConversas(this, requestParams, new ItemListener<ApiResponse<ConversationSummary>>() {
            @Override
            public void onSuccess(ApiResponse<ConversationSummary> response) {
                refreshLayout.setRefreshing(false);
                // An empty page is ignored, so the current list, header and page number stay as
                // they were.
                if(response.getContent().getConversations().size() > 0) {
                    summaryResponse = response;
                    updatePaging();
                    updateHeader();
                    setupAdapter();
                }
            }

            @Override
            public void onError(String errorMessage) {
                refreshLayout.setRefreshing(false);
                DialogUtils.showToast(ChatConversasActivity.this, errorMessage);
            }

            @Override
            public void onError(String errorMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                // handleApiError also stops the refresh spinner, which the success and error paths
                // stop themselves.
                handleApiError(ApiOperation.GET_ITENS_LIST, errorType);
            }
        });
    }

    // The header shows the vehicle of the first conversation
    private void updateHeader() {
        // Relies on fetchConversas calling this only after checking that the page is non-empty.
        final Vehicle vehicle = summaryResponse.getContent().getConversations().get(0).getVehicle();
        if(vehicle.getPhotos().size() > 0) {
            // The first photo's path is appended to the vehicle's base URL. A failed load falls
            // back to the same no-photo drawable used when the vehicle has no photos.
            Glide.with(getApplicationContext())
                    .load(vehicle.getPhotoUrl() + vehicle.getPhotos().get(0))
                    .error(ViewUtils.getNoPhotoDrawable(this))
                    .into(avatarImage);
        } else {
            Drawable drawable = ViewUtils.getNoPhotoDrawable(this);
            avatarImage.setImageDrawable(drawable);
        }
        nameText.setText(vehicle.getBrand() + " " + vehicle.getModelParent());
        versionText.setText(vehicle.getModel());
        plateText.setText(vehicle.getPlate());

        // The listener captures this vehicle, so every header update replaces it with the current
        // first conversation's vehicle.
        vehicleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openVehicleDetails(vehicle);
            }
        });
    }

    /**
     * Starts paging at "1" and picks the sort order. On the first visit it creates SortOptions,
     * selects option 0 and stores it under chatConversationSortKey; later visits reuse the stored
     * object. The returned map is requestParams itself.
     */
    private Map<String, String> setupSortOptions() {
        requestParams.put("pagina", "1");
        if(AppSession.loadObject(this, SortOptions.chatConversationSortKey) == null) {
            sortOptions = new SortOptions(this, SortOptions.chatConversationSortKey);
            sortOptions.selectOption(0);
            AppSession.saveObject(this, sortOptions, SortOptions.chatConversationSortKey);
        } else {
            sortOptions = AppSession.loadObject(this, SortOptions.chatConversationSortKey);
        }
        requestParams.put("ordem", sortOptions.getSelectedValue());
        return requestParams;
    }

    private void bindViews() {
        toolbar             = findViewById(R.id.toolbar);
        unreadText          = findViewById(R.id.tv_chat_unread);
        nameText            = findViewById(R.id.tv_nome);
        versionText         = findViewById(R.id.tv_version);
        plateText           = findViewById(R.id.tv_placa);
        avatarImage         = findViewById(R.id.civ);
        recyclerView        = findViewById(R.id.recycler);
        refreshLayout       = findViewById(R.id.swipe_refresh);
        vehicleCard         = findViewById(R.id.tv_chat_unread_container);
    }

    /**
     * Builds a fresh adapter over summaryResponse's conversations and wires the click, action and
     * long-press handlers. It passes the adapter through RecyclerViewSwipeManager, attaches the adapter it returns,
     * and sets an endless-scroll listener, in place of the previous one, that appends later pages.
     */
    private void setupAdapter() {
        adapter = new ConversationAdapter(this, summaryResponse.getContent().getConversations(), showActions, conversationListener);
        adapter.setListener(new BaseSwipeAdapter.SwipeAdapterListener() {
            @Override
            public void onItemClick(View v) {
                openChat(v);
            }

            @Override
            public void onActionClick(View deleteView, View v) {
                // Both ids go to deleteConversation, which archives here and restores in the
                // archive subclass.
                switch (deleteView.getId()) {
                    case R.id.delete:
                    case R.id.recovery:
                        deleteConversation(v);
                        break;
                }
            }

            @Override
            public void onItemLongClick(final View anchor) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ChatConversasActivity.this);
                // The long-press menu has a single entry, which runs the same path as the swipe
                // action on the pressed row.
                dialogBuilder.setItems(new String[]{"Excluir"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteConversation(anchor);
                    }
                });
                dialogBuilder.create().show();
            }
        });

        RecyclerViewSwipeManager swipeHelper = new RecyclerViewSwipeManager();
        RecyclerView.Adapter wrapper = swipeHelper.createWrappedAdapter(adapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(wrapper);
        swipeHelper.attachRecyclerView(recyclerView);
        // Each load appends a null row first, then requests the page currently held in "pagina".
        EndlessScrollListener scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // Placeholder item for the loading footer
                adapter.getItems().add(null);
                adapter.notifyItemInserted(adapter.getItemCount() - 1);

                chatApi.loadConversas(ChatConversasActivity.this, requestParams, new ItemListener<ApiResponse<ConversationSummary>>() {
                    @Override
                    public void onSuccess(ApiResponse<ConversationSummary> response) {
                        // On a non-empty page, the null row is removed and the new conversations
                        // are appended at the end. Clearing loading allows the next request. An
                        // empty page only removes the null row and sets finished, which ends
                        // further loads.
                        if(response.getContent().getConversations().size() > 0) {
                            adapter.getItems().remove(adapter.getItemCount() - 1);
                            adapter.notifyItemRemoved(adapter.getItemCount());
                            adapter.getItems().addAll(adapter.getItemCount(), response.getContent().getConversations());
                            adapter.notifyItemRangeInserted(adapter.getItemCount() - response.getContent().getConversations().size(), response.getContent().getConversations().size());
                            // summaryResponse now points at the latest page, so the page number
                            // and the header total follow it, while the adapter keeps every page
                            // loaded so far.
                            summaryResponse = response;
                            updatePaging();
                            loading = false;
                        } else {
                            adapter.getItems().remove(adapter.getItemCount() - 1);
                            adapter.notifyItemRemoved(adapter.getItemCount());
                            finished = true;
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        DialogUtils.showToast(ChatConversasActivity.this, errorMessage);
                        adapter.getItems().remove(adapter.getItemCount() - 1);
                        adapter.notifyItemRemoved(adapter.getItemCount());
                        loading = false;
                    }

                    @Override
                    public void onError(String errorMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                        DialogUtils.showToast(ChatConversasActivity.this, errorMessage);
                        adapter.getItems().remove(adapter.getItemCount() - 1);
                        adapter.notifyItemRemoved(adapter.getItemCount());
                        loading = false;
                    }
                });
            }
        };

        scrollListener.setLayoutManager((LinearLayoutManager) recyclerView.getLayoutManager());
        recyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * Only the page is reset; the sort order, vehicle id and any "chat_status" stay in the map.
     */
    private void resetPageParam() {
        requestParams.put("pagina", "1");
    }

    // The next request asks for the page after the one just received
    private void updatePaging() {
        // The server returns the page as a string; receiving page "2" sets "pagina" to "3".
        // parseInt throws NumberFormatException if the value is not numeric.
        requestParams.put("pagina", String.valueOf(Integer.parseInt(summaryResponse.getPage()) + 1));
        updateUnreadCount(summaryResponse.getContent().getUnansweredCount());
    }

    private void updateUnreadCount(int unreadCount) {
        // The resource text is used as a MessageFormat pattern, with the count as argument 0.
        String text = getResources().getString(R.string.chat_revenda_plurals_resource);
        unreadText.setText(MessageFormat.format(text, unreadCount));
    }

    private void setupSwipeRefresh() {
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPageParam();
                fetchConversas();
            }
        });

        // setDistanceToTriggerSync takes the pull distance in pixels.
        refreshLayout.setDistanceToTriggerSync(150);
    }

    private void handleApiError(ApiOperation operation, ConnectionErrorDialogFragment.ErrorType errorType) {
        showConnectionError(this, operation, errorType);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Stores the tapped row's position for the later read bookkeeping and sends its Conversation
     * as a Serializable extra; the cast requires the item to implement Serializable.
     */
    private void openChat(View v) {
        int adapterPosition = recyclerView.getChildAdapterPosition(v);
        selectedPosition = adapterPosition;
        Intent intent = new Intent(this, ChatMensagensActivity.class);
        intent.putExtra("chat_conversas", (Serializable) adapter.getItems().get(adapterPosition));
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        startActivityForResult(intent, 1);
    }

    /**
     * Archives the tapped row's conversation on the server for the intent's vehicle. The row is
     * removed locally, and "chat_message_delete" is broadcast, only after success. The position is
     * taken before the request, so it names the row as it was when tapped; failures only hide
     * progress and show a toast.
     */
    void deleteConversation(final View v) {
        int adapterPosition = recyclerView.getChildAdapterPosition(v);
        String veiculoId = getIntent().getStringExtra("veiculo_id");
        String conversaId = adapter.getItems().get(adapterPosition).getUserId();
        showProgress("Excluindo...");
        chatApi.archiveConversa(this, veiculoId, conversaId, new ItemListener<ApiResponse<String>>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                hideProgress();
                adapter.removeItem(adapterPosition);
                sendBroadcast(new Intent("chat_message_delete"));
            }

            @Override
            public void onError(String response) {
                hideProgress();
                DialogUtils.showToast(ChatConversasActivity.this, response);
            }

            @Override
            public void onError(String errorMessage, ConnectionErrorDialogFragment.ErrorType errorType) {
                hideProgress();
                DialogUtils.showToast(ChatConversasActivity.this, errorMessage);
            }
        });
    }

    /**
     * Collects the mobile phone first, then the other phones, skipping blank entries. No number
     * gives a toast, exactly one is dialled at once, and two or more open a chooser. For example,
     * a blank mobile with two filled phones shows a two-item list.
     */
    void showPhoneOptions(int position) {
        Conversation conversa = adapter.getItems().get(position);
        String mobilePhone = conversa.getUserMobile();
        List<String> phones = conversa.getPhones();
        final List<String> cleanList = new ArrayList<>();
        if(mobilePhone != null && mobilePhone.trim().length() > 0) {
            cleanList.add(mobilePhone);
        }

        for(String phone : phones) {
            if(phone.trim().length() > 0) {
                cleanList.add(phone);
            }
        }

        if(cleanList.size() == 0) {
            DialogUtils.showToast(this, "O cliente não informou um número de telefone.");
            return;
        }

        if(cleanList.size() == 1) {
            ContextUtils.dialPhone(this, cleanList.get(0));
            return;
        }

        // The chooser's indices map directly onto cleanList, which the click handler uses to find
        // the number.
        final CharSequence[] items = cleanList.toArray(new CharSequence[cleanList.size()]);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Selecione um número");
        dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String buyerPhone = cleanList.get(which);
                ContextUtils.dialPhone(ChatConversasActivity.this, buyerPhone);
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Only sets the result; the caller receives readCount under "read" when this screen finishes.
     */
    private void sendReadResult() {
        Intent data = new Intent();
        data.putExtra("read", readCount);
        setResult(Activity.RESULT_OK, data);
    }

    private void openVehicleDetails(Vehicle vehicle) {
        Intent intent = new Intent(this, VehicleDetailsActivity.class);
        // The extra key is the simple class name, "Vehicle".
        intent.putExtra(Vehicle.class.getSimpleName(), vehicle);
        startActivity(intent);
    }

    // Removes the opened conversation's unread messages from the total and the launcher badge
    private void subtractUnanswered() {
        // Example: a total of 7 with 3 unread in the opened row leaves 4, and the badge shows 4. A
        // total of 0 or less removes the badge.
        summaryResponse.getContent().setUnansweredCount(summaryResponse.getContent().getUnansweredCount() - adapter.getItems().get(selectedPosition).getUnansweredCount());
        updateUnreadCount(summaryResponse.getContent().getUnansweredCount());
        if (summaryResponse.getContent().getUnansweredCount() > 0) {
            ShortcutBadger.applyCount(this, summaryResponse.getContent().getUnansweredCount());
        } else {
            ShortcutBadger.removeCount(this);
        }
    }

    private void markConversationRead() {
        // The count is added to readCount before being zeroed, so the caller learns how many
        // messages were read across all opened conversations.
        readCount += adapter.getItems().get(selectedPosition).getUnansweredCount();
        adapter.getItems().get(selectedPosition).setUnansweredCount(0);
        adapter.notifyItemChanged(selectedPosition);
    }

    /**
     * Any "chat_new_notification" broadcast restarts from page 1 and replaces the list. It is
     * declared after onCreate uses it, which works because field initializers run before onCreate.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetPageParam();
            fetchConversas();
        }
    };
}
