/*
 * A chat-conversation search screen: the user types a query, picks a sort order or pulls to
 * refresh, and the server's matching conversations fill a swipe-enabled list that loads more pages
 * as it scrolls. A single SearchFilter, request, carries the whole query state, with the query
 * text in mileageFrom, the next page to fetch in priceTo and the sort value in yearTo, and every
 * load path edits it before calling ChatApi.loadChat. A first-page load rebuilds the list through
 * setupList, which attaches an endless-scroll listener that appends later pages to the same
 * adapter. Nothing is fetched in onCreate; loads start from search submit, refresh, sort change or
 * onFilterChanged. Refresh and further pages are only requested once a query has been submitted,
 * so mileageFrom is non-null.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.ChatSearchAdapter;
import br.com.renvelia.revendas.list.SortOptions;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.ChatSearchResult;
import br.com.renvelia.revendas.model.PushNotification;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.service.api.ChatApi;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.AnalyticsEvents;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.EndlessScrollListener;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

import java.util.HashMap;
import java.util.Map;

public class ChatSearchActivity extends BaseActivity {

    private Context context;
    private SearchView searchView;
    private TextView errorText;

    /**
     * Map and key constants declared here are not read by any method shown below.
     */
    private Map<String, String> extraParams = new HashMap<>();

    private static String KEY_REVENDA_ID = "revenda_id";
    private static String KEY_PAGE = "pagina";
    public static String ORDER_KEY = "ordem";
    private static String KEY_ORDER = "ordem";

    /**
     * Lets onResume tell the first resume after creation apart from later returns to the screen.
     */
    private boolean firstResume = true;

    private TextView unreadText;

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    private RecyclerViewSwipeManager swipeManager;
    private com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager touchActionGuardManager;

    private Toolbar toolbar;
    /**
     * Last page response received; incrementPage reads its page number to compute the next one.
     */
    private ApiResponse<ChatSearchResult> searchResult;
    private ChatSearchAdapter chatAdapter;

    /**
     * Built in prepareRequest at the end of onCreate, so the listeners set up earlier only touch
     * it once the user acts.
     */
    private SearchFilter request;
    private SortOptions sortOrder;

    private ChatApi apiService = new ChatApi();

    /**
     * Registered in onResume and unregistered in onPause, so it only hears broadcasts while the
     * screen is in the foreground.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without the parcelable extra are ignored; with it, the PushNotification
            // is passed to showNotification as a CHAT notification.
            if (intent.hasExtra("notification_obj")) {
                PushNotification obj = intent.getExtras().getParcelable("notification_obj");
                showNotification(obj, NotificationType.CHAT);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_search);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        context = this;

        // Views must be bound before setupSearch and setupRefresh, which attach listeners to them.
        bindViews();
        setupToolbar(toolbar, "CHAT");

        setupSearch();
        setupRefresh();

        prepareRequest();
    }

    /**
     * Starts the filter at page "1" and applies the persisted conversation sort. On the first run
     * nothing is stored under chatConversationSortKey, so option 0 is selected and saved; later
     * runs reuse the saved SortOptions and its selected value.
     */
    public void prepareRequest(){
        request = new SearchFilter();
        request.setPriceTo("1");

        if (AppSession.loadObject(this, SortOptions.chatConversationSortKey) == null) {
            sortOrder = new SortOptions(this, SortOptions.chatConversationSortKey);
            sortOrder.selectOption(0);
            AppSession.saveObject(this, sortOrder, SortOptions.chatConversationSortKey);
        } else {
            sortOrder = AppSession.loadObject(this, SortOptions.chatConversationSortKey);
        }

        request.setYearTo(sortOrder.getSelectedValue());

    }

    /**
     * Sets priceTo to one past the page of the latest response, e.g. a response with page "3"
     * makes the next request ask for "4". A page that is not a numeric string throws
     * NumberFormatException.
     */
    public void incrementPage() {
        String incrementedPage = String.valueOf(Integer.parseInt(searchResult.getPage()) + 1);
        request.setPriceTo(incrementedPage);
    }

    /**
     * Rewinds to the first page without fetching; callers that want fresh data follow it with
     * loadChats.
     */
    public void resetPage() {
        request.setPriceTo("1");
    }

    public void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        unreadText = findViewById(R.id.tv_chat_unread);
        recyclerView = findViewById(R.id.recycler);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        searchView = findViewById(R.id.search_view);
        errorText = findViewById(R.id.error_text);

        // The error text starts hidden; loadChats shows it only after a response whose message is
        // not "sucesso".
        errorText.setVisibility(View.GONE);
    }

    /**
     * Fetches the page in request and, when content comes back, stores the response, advances the
     * page and rebuilds the whole list, so it is meant for first-page loads. A response without
     * content leaves the previous list on screen and the page unchanged.
     */
    public void loadChats() {
        swipeRefresh.setRefreshing(true);
        apiService.loadChat(this, request, new ItemListener<ApiResponse<ChatSearchResult>>() {
            @Override
            public void onSuccess(ApiResponse<ChatSearchResult> response) {
                swipeRefresh.setRefreshing(false);

                if (response.getContent() != null){
                    searchResult = response;
                    incrementPage();
                    setupList();
                }

                // The message is compared exactly with "sucesso"; any other message, even
                // alongside content, shows the error text.
                if (response.getMessage().equals("sucesso")) {
                    errorText.setVisibility(View.GONE);
                }
                else {
                    errorText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String message) {
                // context is nulled in onDestroy, so this skips UI work when the reply arrives
                // after the screen is gone.
                if (context != null) {
                    swipeRefresh.setRefreshing(false);
                    DialogUtils.showToast(context, message);
                }
            }

            @Override
            public void onError(String message, ErrorType errorType) {
                if (context != null) {
                    // Tags the failure as GET_ITENS_LIST, the same operation that onFilterChanged
                    // answers by reloading from page 1.
                    handleRequestError(message, ApiOperation.GET_ITENS_LIST, errorType);
                }
            }
        });
    }

    /**
     * Replaces the adapter, swipe and touch-guard managers, animator, layout manager and scroll
     * listener on every call, which drops any previously loaded extra pages. The touch guard
     * blocks vertical scrolling while swipe animations run, and the swipe manager wraps
     * ChatSearchAdapter, so the RecyclerView holds the wrapper rather than the inner adapter.
     */
    public void setupList() {
        touchActionGuardManager = new com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager();
        touchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchActionGuardManager.setEnabled(true);

        swipeManager = new RecyclerViewSwipeManager();
        chatAdapter = new ChatSearchAdapter(this, searchResult.getContent().getConversations());
        adapter = swipeManager.createWrappedAdapter(chatAdapter);

        com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator itemAnimator = new com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator();
        // Change animations are turned off for the swipe-dismiss animator.
        itemAnimator.setSupportsChangeAnimations(false);

        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(itemAnimator);

        touchActionGuardManager.attachRecyclerView(recyclerView);

        // The touch guard is attached before the swipe manager.
        swipeManager.attachRecyclerView(recyclerView);

        EndlessScrollListener scrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // No submitted query means no further pages are requested.
                if(request.getMileageFrom() == null)
                    return;

                // placeholder item shown while the next page loads
                chatAdapter.getConversations().add(null);
                // The null just appended sits at the last position, so with 10 conversations it is
                // inserted at index 10.
                chatAdapter.notifyItemInserted(chatAdapter.getItemCount() - 1);

                apiService.loadChat(context, request, new ItemListener<ApiResponse<ChatSearchResult>>() {
                    @Override
                    public void onSuccess(ApiResponse<ChatSearchResult> response) {
                        if (context != null) {
                            if (response.getContent() != null) {
                                // Removing at getItemCount() - 1 drops the null placeholder; this
                                // indexing holds only while the adapter's count equals the size of
                                // its conversations list.
                                chatAdapter.getConversations().remove(chatAdapter.getItemCount() - 1);
                                // New conversations are appended after the existing ones, then the
                                // whole list is redrawn.
                                chatAdapter.getConversations().addAll(chatAdapter.getItemCount(), response.getContent().getConversations());
                                chatAdapter.notifyDataSetChanged();

                                searchResult = response;
                                incrementPage();

                                // Clears the scroll listener's loading flag so the next scroll to
                                // the end can request another page.
                                loading = false;
                            } else {
                                chatAdapter.getConversations().remove(chatAdapter.getItemCount() - 1);
                                // After removal the count already excludes the placeholder, so it
                                // equals the placeholder's old position: 11 items with the
                                // placeholder at 10 become 10, and position 10 is reported
                                // removed.
                                chatAdapter.notifyItemRemoved(chatAdapter.getItemCount());

                                // A response without content sets the listener's finished flag
                                // after the placeholder is taken out.
                                finished = true;
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        if (context != null) {
                            DialogUtils.showToast(context, message);
                            // Failures show the message, take out the placeholder and clear the
                            // loading flag, leaving the page number unchanged so the next scroll
                            // retries the same page.
                            chatAdapter.getConversations().remove(chatAdapter.getItemCount() - 1);
                            chatAdapter.notifyItemRemoved(chatAdapter.getItemCount());
                            loading = false;
                        }
                    }

                    @Override
                    public void onError(String message, ErrorType errorType) {
                        if (context != null) {
                            DialogUtils.showToast(context, message);
                            chatAdapter.getConversations().remove(chatAdapter.getItemCount() - 1);
                            chatAdapter.notifyItemRemoved(chatAdapter.getItemCount());
                            loading = false;
                        }
                    }
                });
            }
        };

        scrollListener.setLayoutManager(llm);
        recyclerView.setOnScrollListener(scrollListener);
    }

    public void setupRefresh() {
        swipeRefresh.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a submitted query the spinner is stopped at once and nothing is fetched.
                if(request.getMileageFrom() == null) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }

                resetPage();
                loadChats();
            }
        });

        // The pull distance is given in pixels.
        swipeRefresh.setDistanceToTriggerSync(150);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_stock_trash, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Choosing a sort option updates the selection, starts again from page 1 with the new sort
        // value, reloads and then persists the choice under the same key prepareRequest reads.
        if (id == R.id.menu_sort) {
            DialogUtils.showSingleChoiceDialog(this, getString(R.string.alert_filtros_title), sortOrder.getSelectedIndex(), sortOrder.getLabels(), new DialogUtils.SingleChoiceListener() {
                @Override
                public void onItemSelected(int which) {
                    sortOrder.selectOption(which);
                    resetPage();
                    request.setYearTo(sortOrder.getSelectedValue());

                    loadChats();

                    AppSession.saveObject(context, sortOrder, SortOptions.chatConversationSortKey);
                }
            });
        }
        else if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, including those not handled here.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cleared so pending API callbacks can detect that the activity was destroyed.
        context = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume keeps the default keyboard mode, so the search field focused in
        // setupSearch can show it; later resumes always hide the keyboard.
        if (firstResume) {
            firstResume = false;
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("intent_notification_chat_closed");

        registerReceiver(notificationReceiver, notificationFilter);
    }

    @Override
    protected void onPause() {
        // Matches the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(notificationReceiver);
        super.onPause();
    }


    private void handleRequestError(String message, ApiOperation operation, ErrorType errorType) {
        showConnectionError(this, operation, errorType);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onFilterChanged(ApiOperation operation) {
        // Only GET_ITENS_LIST restarts the list from page 1; every operation is still passed to
        // the base class.
        if (operation == ApiOperation.GET_ITENS_LIST) {
            resetPage();
            loadChats();
        }

        super.onFilterChanged(operation);
    }

    public void setupSearch() {
        // The view is configured iconified by default but is then expanded and focused at once, so
        // the search field is open when the screen appears.
        searchView.setQueryHint("Buscar por carro e/ou cliente");
        searchView.setIconifiedByDefault(true);
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stores the query in mileageFrom, which also enables pull-to-refresh and loading
                // further pages.
                request.setMileageFrom(query);
                resetPage();
                loadChats();

                searchView.clearFocus();

                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any edit to the query hides the error text from the previous search.
                errorText.setVisibility(View.GONE);
                return false;
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AnalyticsEvents.logStockSearchClick(ChatSearchActivity.this);
                }
            }
        });

        // Looks up the close button by the support SearchView's internal id to replace its default
        // click handling.
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text without submitting and drops the query from the filter, which
                // disables refresh and further pages; the list already shown is not reloaded.
                searchView.setQuery("", false);
                request.setMileageFrom(null);
                resetPage();
                searchView.clearFocus();
            }
        });
    }


}
