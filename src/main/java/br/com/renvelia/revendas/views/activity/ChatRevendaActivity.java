/*
 * Lists a dealer's chat conversations page by page, driven by a shared requestParams map whose
 * "pagina" entry always holds the next page to ask for and whose "ordem" entry holds the chosen
 * sort. loadChats fetches a first page and rebuilds the adapter, while the endless scroll listener
 * appends later pages to that same adapter; applyResponse advances the page after each successful
 * load. Swipe-to-refresh, sort changes, filter retries and several broadcasts all reset the page
 * to 1 and reload. Opening a conversation, the archive or search uses request code 1, and a
 * returned "read" count is subtracted locally from the header total and the opened row. A subclass
 * changes registerRecoveryReceivers, nextActivity and requestParams around onCreate to reuse the
 * whole flow.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.BaseSwipeAdapter;
import br.com.renvelia.revendas.adapter.ChatAdapter;
import br.com.renvelia.revendas.list.SortOptions;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.ConversationSummary;
import br.com.renvelia.revendas.model.PushNotification;
import br.com.renvelia.revendas.service.api.ChatApi;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.EndlessScrollListener;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class ChatRevendaActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;

    ChatAdapter adapter;

    private TextView unreadCountText;
    private SwipeRefreshLayout refreshLayout;
    private ApiResponse<ConversationSummary> response;
    private SortOptions sortPrefs;
    /**
     * Adapter position of the last row opened through openChat; updateItemUnread edits this row
     * later, so it must still point at the same conversation when the result arrives.
     */
    private int selectedPosition;

    /**
     * Read in both onCreate and onDestroy, so it must be set before super.onCreate runs and stay
     * unchanged; otherwise the register and unregister calls for refreshReceiver no longer pair
     * up.
     */
    boolean registerRecoveryReceivers = true;
    /**
     * Read only when a row is tapped, so a subclass may reassign it after onCreate.
     */
    Class nextActivity = ChatConversasActivity.class;

    /**
     * Shared by first-page loads and scroll-triggered loads, so any entry put here travels with
     * every request.
     */
    Map<String, String> requestParams = new HashMap<>();

    ChatApi apiService = new ChatApi();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Order matters: views are bound before the toolbar and refresh setup use them, and
        // requestParams is filled before loadChats sends it.
        bindViews();
        initToolbar();
        setupSwipeRefresh();
        initRequestParams();

        loadChats();

        if (registerRecoveryReceivers) {
            // One receiver instance is registered for three actions, so the single
            // unregisterReceiver in onDestroy removes all three.
            registerReceiver(refreshReceiver, new IntentFilter("chat_recovery"));
            registerReceiver(refreshReceiver, new IntentFilter("chat_message_delete"));
            registerReceiver(refreshReceiver, new IntentFilter("chat_message_recovery"));
        }

        registerReceiver(newChatReceiver, new IntentFilter("chat_new_notification"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_sort) {
            DialogUtils.showSingleChoiceDialog(this,
                    getString(R.string.alert_filtros_title),
                    sortPrefs.getSelectedIndex(),
                    sortPrefs.getLabels(),
                    new DialogUtils.SingleChoiceListener() {
                        @Override
                        public void onItemSelected(int which) {
                            // The selection updates sortPrefs, the page returns to 1 because
                            // earlier pages belong to the old order, the new "ordem" value goes
                            // out with the reload, and the choice is saved so initRequestParams
                            // restores it on the next launch.
                            sortPrefs.selectOption(which);
                            resetPage();
                            requestParams.put("ordem", sortPrefs.getSelectedValue());
                            loadChats();
                            AppSession.saveObject(ChatRevendaActivity.this, sortPrefs, SortOptions.chatDealerSortKey);
                        }
                    });
        } else if (id == R.id.menu_lixeira) {
            // Request code 1 is shared with openChat and openSearch, so onActivityResult treats
            // all three results alike.
            startActivityForResult(new Intent(this, ChatRevendaArchiveActivity.class), 1);

        } else if (id == android.R.id.home) {
            onBackPressed();
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a list loaded, the "read" count is applied locally instead of refetching; for
        // example a header total of 5, a row count of 3 and "read" of 2 leave 3 and 1. Without a
        // loaded response the list is fetched from page 1.
        if (requestCode == 1 && resultCode == RESULT_OK && data.hasExtra("read")) {
            if (response != null) {
                int toDecrement = data.getIntExtra("read", 0);
                decrementUnreadCount(toDecrement);
                updateItemUnread(toDecrement);
                returnUnansweredCount();

            } else {
                resetPage();
                loadChats();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only between onResume and onPause, so chat notifications are shown only while
        // this screen is in the foreground.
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

        if (registerRecoveryReceivers) {
            unregisterReceiver(refreshReceiver);
        }

        unregisterReceiver(newChatReceiver);
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        // Only GET_ITENS_LIST, the tag loadChats passes on connection failure, triggers a reload
        // from page 1 here.
        if (operation == ApiOperation.GET_ITENS_LIST) {
            resetPage();
            loadChats();
        }

        super.onFilterChanged(operation);
    }

    void loadChats() {
        // Every callback path ends the spinner: directly on success and error, and through
        // handleRequestError on connection failure.
        refreshLayout.setRefreshing(true);

        apiService.loadConversas(this, requestParams,
                new ItemListener<ApiResponse<ConversationSummary>>() {
                    @Override
                    public void onSuccess(ApiResponse<ConversationSummary> result) {
                        refreshLayout.setRefreshing(false);

                        // An empty result leaves response and the adapter untouched, so a refresh
                        // that returns nothing keeps showing the old rows.
                        if (result.getContent().getConversations().size() > 0) {
                            response = result;
                            applyResponse();

                            // The adapter is rebuilt on each successful first-page load, replacing
                            // the rows that earlier pages added.
                            setupAdapter();
                            returnUnansweredCount();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        refreshLayout.setRefreshing(false);
                        DialogUtils.showToast(ChatRevendaActivity.this, message);
                    }

                    @Override
                    public void onError(String title,
                                                  ConnectionErrorDialogFragment.ErrorType errorType) {
                        // Passes GET_ITENS_LIST so the operation matches the one onFilterChanged
                        // reloads for.
                        handleRequestError(ApiOperation.GET_ITENS_LIST, errorType);
                    }
                });
    }

    void initToolbar() {
        setupToolbar(toolbar, "CHATS");

        VectorDrawableCompat upArrow = VectorDrawableCompat.create(
                getResources(), R.drawable.ic_arrow_back_black_24dp, getTheme());
        // If the drawable cannot be created or there is no action bar, the toolbar keeps its
        // default icon.
        if (upArrow != null) {
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * On first use a sort preference is created with option 0 and saved; later launches load the
     * saved one, so "ordem" survives restarts.
     */
    private Map<String, String> initRequestParams() {
        requestParams.put("pagina", "1");

        if (AppSession.loadObject(this, SortOptions.chatDealerSortKey) == null) {
            sortPrefs = new SortOptions(this, SortOptions.chatDealerSortKey);
            sortPrefs.selectOption(0);

            AppSession.saveObject(this, sortPrefs, SortOptions.chatDealerSortKey);
        } else {
            sortPrefs = AppSession.loadObject(this, SortOptions.chatDealerSortKey);
        }

        requestParams.put("ordem", sortPrefs.getSelectedValue());

        return requestParams;
    }

    private void setupAdapter() {
        // The adapter works on the response's own conversation list; pages appended and rows
        // removed later all change this list.
        adapter = new ChatAdapter(ChatRevendaActivity.this,
                response.getContent().getConversations(),
                registerRecoveryReceivers);
        adapter.setListener(new BaseSwipeAdapter.SwipeAdapterListener() {
            @Override
            public void onItemClick(View view) {
                openChat(view, nextActivity);
            }

            @Override
            public void onActionClick(View action, View item) {
                int id = action.getId();
                // Both the delete and recovery buttons route to onChatAction, which archives here
                // and which a subclass can override.
                if (id == R.id.delete || id == R.id.recovery) {
                    onChatAction(item);

                }
            }

            @Override
            public void onItemLongClick(final View view) {
                // The long-press menu has one entry, and choosing it runs the same action as the
                // swipe buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatRevendaActivity.this);
                builder.setItems(new CharSequence[]{
                              "Excluir"
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ChatRevendaActivity.this.onChatAction(view);
                            }
                        });

                builder.create().show();
            }
        });

        RecyclerViewSwipeManager swipeManager = new RecyclerViewSwipeManager();
        RecyclerView.Adapter wrappedAdapter = swipeManager.createWrappedAdapter(adapter);

        com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator();
        animator.setSupportsChangeAnimations(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);

        swipeManager.attachRecyclerView(recyclerView);

        EndlessScrollListener scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // A null item stands for the loading row while the next page is fetched
                adapter.getItems().add(null);
                adapter.notifyItemInserted(adapter.getItemCount() - 1);

                apiService.loadConversas(ChatRevendaActivity.this, requestParams,
                        new ItemListener<ApiResponse<ConversationSummary>>() {
                            @Override
                            public void onSuccess(ApiResponse<ConversationSummary> result) {
                                if (result.getContent().getConversations().size() > 0) {
                                    // The placeholder is the last item, so it is removed before
                                    // new rows go at the end; for example 20 rows plus placeholder
                                    // make 21, removal leaves 20, and 10 new conversations land at
                                    // positions 20 to 29.
                                    adapter.getItems().remove(adapter.getItemCount() - 1);
                                    adapter.notifyItemRemoved(adapter.getItemCount());

                                    adapter.getItems().addAll(adapter.getItemCount(),
                                            result.getContent().getConversations());
                                    adapter.notifyItemRangeInserted(adapter.getItemCount() - result.getContent().getConversations().size(),
                                            result.getContent().getConversations().size());

                                    // Keeping this page's result lets applyResponse derive the
                                    // next page number from it and refresh the header count.
                                    response = result;

                                    applyResponse();

                                    // The listener's loading flag is cleared after a non-empty
                                    // page or a failed one; an empty page sets finished instead.
                                    loading = false;

                                } else {
                                    adapter.getItems().remove(adapter.getItemCount() - 1);
                                    adapter.notifyItemRemoved(adapter.getItemCount());
                                    finished = true;

                                }
                            }

                            @Override
                            public void onError(String message) {
                                DialogUtils.showToast(ChatRevendaActivity.this, message);
                                adapter.getItems().remove(adapter.getItemCount() - 1);
                                adapter.notifyItemRemoved(adapter.getItemCount());
                                loading = false;
                            }

                            @Override
                            public void onError(String title,
                                                          ConnectionErrorDialogFragment.ErrorType errorType) {
                                DialogUtils.showToast(ChatRevendaActivity.this, title);
                                adapter.getItems().remove(adapter.getItemCount() - 1);
                                adapter.notifyItemRemoved(adapter.getItemCount());
                                loading = false;
                            }
                        });
            }
        };
        scrollListener.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);
    }

    void resetPage() {
        // Only the page entry changes; "ordem" and any other entries stay in the map.
        requestParams.put("pagina", "1");
    }

    private void applyResponse() {
        // The next page comes from the server's page number rather than a local counter; for
        // example page "3" sets "pagina" to "4". A page string that is not an integer makes
        // parseInt throw.
        requestParams.put("pagina",
                String.valueOf(Integer.parseInt(response.getPage()) + 1));

        showUnreadCount(response.getContent().getUnansweredCount());
    }

    private void showUnreadCount(int unreadCount) {
        // The resource text is a MessageFormat pattern that takes the count as argument 0.
        String text = getResources().getString(R.string.chat_revenda_plurals_resource);
        unreadCountText.setText(MessageFormat.format(text, unreadCount));
    }

    private void setupSwipeRefresh() {
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        resetPage();
                        loadChats();
                    }
                });
        // The distance is in pixels, as SwipeRefreshLayout measures it.
        refreshLayout.setDistanceToTriggerSync(150);
    }

    private void handleRequestError(ApiOperation operation, ConnectionErrorDialogFragment.ErrorType errorType) {
        showConnectionError(this, operation, errorType);
        refreshLayout.setRefreshing(false);
    }

    private void openChat(View view, Class nextActivity) {
        // The row position is saved so updateItemUnread can adjust the same row when this
        // conversation returns its "read" count.
        selectedPosition = recyclerView.getChildAdapterPosition(view);

        Intent intent = new Intent(this, nextActivity);
        intent.putExtra("veiculo_id",
                adapter.getItems().get(selectedPosition).getVehicleId());
        startActivityForResult(intent, 1);
    }

    void onChatAction(View itemView) {
        // The position is captured before the request and reused in the callback, so whichever
        // item sits at that index when the response arrives is removed.
        final int position = recyclerView.getChildAdapterPosition(itemView);
        String vehicleId = adapter.getItems().get(position).getVehicleId();

        showProgress("Excluindo...");
        apiService.archiveConversa(this, vehicleId, null,
                new ItemListener<ApiResponse<String>>() {
                    @Override
                    public void onSuccess(ApiResponse<String> result) {
                        ChatRevendaActivity.this.hideProgress();

                        adapter.removeItem(position);
                    }

                    @Override
                    public void onError(String message) {
                        ChatRevendaActivity.this.hideProgress();
                        DialogUtils.showToast(ChatRevendaActivity.this, message);
                    }

                    @Override
                    public void onError(String title,
                                                  ConnectionErrorDialogFragment.ErrorType errorType) {
                        ChatRevendaActivity.this.hideProgress();
                        DialogUtils.showToast(ChatRevendaActivity.this, title);
                    }
                });
    }

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a "notification_obj" extra are ignored.
            if (intent.hasExtra("notification_obj")) {
                PushNotification notification = intent.getExtras().getParcelable("notification_obj");
                showNotification(notification, NotificationType.CHAT);
            }
        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three registered actions reloads from page 1.
            resetPage();
            loadChats();
        }
    };

    private BroadcastReceiver newChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new-chat notification reloads from page 1 so the new conversation appears.
            resetPage();
            loadChats();
        }
    };

    private void openSearch() {
        // Uses request code 1, so a returned "read" count is applied like one from an opened
        // conversation.
        startActivityForResult(new Intent(this, ChatSearchActivity.class), 1);
    }

    // Hands the current unanswered count back to the caller under the "ordem" key
    private void returnUnansweredCount() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ordem",
                response.getContent().getUnansweredCount());

        setResult(RESULT_OK, returnIntent);
    }

    private void updateItemUnread(int count) {
        // Subtracts from the row saved by openChat; for example a row showing 4 with count 1 drops
        // to 3.
        adapter.getItems().get(selectedPosition).setUnansweredCount(
                adapter.getItems().get(selectedPosition).getUnansweredCount() - count);

        adapter.notifyItemChanged(selectedPosition);
    }

    private void decrementUnreadCount(int count) {
        // The stored response is changed in place, so later returnUnansweredCount calls report the
        // reduced total.
        response.getContent().setUnansweredCount(
                response.getContent().getUnansweredCount() - count);

        showUnreadCount(response.getContent().getUnansweredCount());
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        unreadCountText = findViewById(R.id.tv_chat_unread);
        recyclerView = findViewById(R.id.recycler);
        refreshLayout = findViewById(R.id.swipe_refresh);

        // The search box is only a clickable placeholder that opens the search screen.
        RelativeLayout editTextPlaceHolder = findViewById(R.id.ll_search);
        editTextPlaceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });
    }
}
