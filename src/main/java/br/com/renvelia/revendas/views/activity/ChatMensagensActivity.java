/*
 * Shows one chat thread with a user about a vehicle: it loads the messages page by page from the
 * chat API, sends new messages, and updates read marks when push broadcasts arrive. onCreate takes
 * the user and vehicle ids from one of several intent extras and builds the request parameter map.
 * Each onResume fetches page 1, and a non-empty first page fills the vehicle card, enables sending
 * and builds a fresh adapter whose scroll listener loads older pages with the same map. Outgoing
 * messages appear at once and are sent one at a time through two parallel queues. The context
 * field serves as an alive flag, and callbacks do nothing once onDestroy clears it.
 */
package br.com.renvelia.revendas.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.adapter.MessageAdapter;
import br.com.renvelia.revendas.adapter.MessageAdapter.MessageStatus;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.Conversation;
import br.com.renvelia.revendas.model.ConversationSummary;
import br.com.renvelia.revendas.model.PushNotification;
import br.com.renvelia.revendas.model.UserName;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.payload.ChatMessage;
import br.com.renvelia.revendas.util.ApiOperation;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DateUtils;
import br.com.renvelia.revendas.util.DialogUtils;
import br.com.renvelia.revendas.util.EndlessScrollListener;
import br.com.renvelia.revendas.util.ViewUtils;
import br.com.renvelia.revendas.service.api.ChatApi;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Chat window between users.
 */
public final class ChatMensagensActivity extends BaseActivity {

    /**
     * Static, so these ids belong to the class rather than to one instance; every onCreate branch
     * except the error branch overwrites them with the opened thread's ids.
     */
    public static String vehicleId;
    
    public static String userId;
    

    private Toolbar toolbar;

    private RecyclerView messagesList;

    private SwipeRefreshLayout refreshLayout;

    private MessageAdapter adapter;

    private EditText messageInput;

    private TextView nameView;

    private TextView plateView;

    private CircleImageView avatarView;

    private Button sendButton;

    private CardView vehicleCard;

    private Context context;

    /**
     * Client for both the page loads and the message sends made below.
     */
    private ChatApi apiClient = new ChatApi();

    /**
     * Latest non-empty page. Its page number drives incrementPageParam, and its first conversation
     * supplies the vehicle shown in the card.
     */
    private ApiResponse<ConversationSummary> response;

    /**
     * Query parameters shared by the first-page fetch, the scroll loads and the broadcast
     * receiver, which matches incoming notifications against these values.
     */
    private Map<String, String> requestParams = new HashMap<>();

    /**
     * Thread being shown; its user and vehicle ids fill the request map and every outgoing
     * message.
     */
    private Conversation conversation;

    /**
     * Send payloads waiting their turn. Entry i pairs with entry i of pendingMessages, and only
     * the head is ever in flight.
     */
    private LinkedList<ChatMessage> pendingRequests = new LinkedList<>();

    /**
     * Rows already shown for the queued payloads, kept so the matching row can be found and
     * restyled when its send completes.
     */
    private LinkedList<Conversation> pendingMessages = new LinkedList<>();

    /**
     * True when opened from a notification or with a bare user id; onResume copies it into
     * showHomeButton.
     */
    private boolean fromNotification = false;

    private boolean showHomeButton = false;

    /**
     * Set only when the chat was opened with a bare user id as the only task, so back can open
     * MainActivity instead of leaving an empty task.
     */
    private boolean goToMainOnBack = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_mensagens);

        if (getIntent().hasExtra("chat_conversas")) {
            conversation = (Conversation) getIntent().getExtras().get("chat_conversas");
            userId = conversation.getUserId();
            vehicleId = conversation.getVehicleId();
        }
        else if (getIntent().hasExtra("notification_obj"))
        {
            PushNotification notification = getIntent().getExtras().getParcelable("notification_obj");
            conversation = new Conversation();
            // A missing notification object leaves an empty conversation, so the ids and the
            // request map values stay null.
            if (notification != null) {
                conversation.setVehicleId(notification.getVehicleId());
                conversation.setUserId(notification.getUserId());
                conversation.setUserName(notification.getUserName());
                userId = conversation.getUserId();
                vehicleId = conversation.getVehicleId();
            }
            showHomeButton = true;
            fromNotification = true;
        }
        else if(getIntent().hasExtra("chat_busca")){
            conversation = new Conversation();
            conversation.setUserId((String)getIntent().getExtras().get("usuario_id"));
            conversation.setVehicleId((String)getIntent().getExtras().get("veiculo_id"));
            conversation.setUserName((String)getIntent().getExtras().get("usuario_nome"));
            userId = conversation.getUserId();
            vehicleId = conversation.getVehicleId();
        } else if (getIntent().hasExtra("usuario_id")) {
            conversation = new Conversation();
            conversation.setUserId((String)getIntent().getExtras().get("usuario_id"));
            conversation.setVehicleId((String)getIntent().getExtras().get("veiculo_id"));
            conversation.setUserName((String)getIntent().getExtras().get("usuario_nome"));
            userId = conversation.getUserId();
            vehicleId = conversation.getVehicleId();
            showHomeButton = true;
            fromNotification = true;
            // With a task count of 1 or less, pressing back has no screen to return to, so
            // goToMainOnBack makes onBackPressed start MainActivity.
            if (ContextUtils.getTaskCount(this.getApplicationContext()) <= 1) {
                goToMainOnBack = true;
            }
        } else {
            DialogUtils.showToast(this, "Erro");
            finish();
        }

        // From here on a non-null context tells the async callbacks that the screen is still
        // alive.
        context = this;

        // Must run before setToolbarTitle and setupSwipeRefresh, which both use the views it looks
        // up.
        bindViews();

        // Setando título na tool bar
        setToolbarTitle(conversation.getUserName());

        // Se a Activity foi aberta por uma notificação ou com o id do usuário, troca o ícone de voltar
        if (showHomeButton) {

            // Seta de voltar
            Drawable upArrow = VectorDrawableCompat.create(getResources(), R.drawable.ic_clear_black_24dp, getTheme());
            // SRC_ATOP tints the close icon's opaque pixels with the gray while keeping its shape.
            upArrow.setColorFilter(ContextCompat.getColor(this, R.color.very_dark_gray), PorterDuff.Mode.SRC_ATOP);

            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }

        setupSwipeRefresh();

        // Needs the conversation set above, because it copies the user and vehicle ids into the
        // query map.
        buildParams();
    } // OnCreate()


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    } // onCreateOptionsMenu()


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button has an action, but every item reports as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    } // onOptionsItemSelected()


    @Override
    protected void onStart() {
        // The same receiver handles both broadcast actions; onReceive only looks at the
        // notification extra.
        registerReceiver(notificationReceiver, new IntentFilter("intent_notification_chat_opened"));
        registerReceiver(notificationReceiver, new IntentFilter("intent_notification_silent"));
        super.onStart();
    } // onStart()


    @Override
    protected void onResume() {
        showHomeButton = fromNotification;
        // Each return to the foreground reloads from page 1, so the list rebuilds with the newest
        // messages.
        resetPageParam();
        fetchMessages();
        super.onResume();
    } // onResume()


    @Override
    protected void onPause() {
        showHomeButton = true;
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Clearing context after unregistering makes any network callbacks still in flight skip
        // their UI work.
        unregisterReceiver(notificationReceiver);
        context = null;
        super.onDestroy();
    } // onDestroy()


    @Override
    public void onFilterChanged(ApiOperation operation) {
        // GET_ITENS_LIST is the operation fetchMessages passes to showError, so this call restarts
        // that load from page 1.
        if (operation == ApiOperation.GET_ITENS_LIST) {
            resetPageParam();
            fetchMessages();
        }
        super.onFilterChanged(operation);
    } // onFilterChanged()


    @Override
    public void onBackPressed() {
        // Starts MainActivity first so the user lands there rather than outside the app.
        if (goToMainOnBack) {
            startActivity(new Intent(this, MainActivity.class));
            super.onBackPressed();
        }

        finish();
    } // onBackPressed()


    private void fetchMessages() {
        // Shows the spinner while the request runs; every branch of the listener below hides it
        // again, directly or through showError.
        refreshLayout.setRefreshing(true);

        apiClient.loadMensagens(this, requestParams, new ItemListener<ApiResponse<ConversationSummary>>() {
            @Override
            public void onSuccess(ApiResponse<ConversationSummary> result) {
                if (context != null) {
                    refreshLayout.setRefreshing(false);
                    // After the first response, pull-to-refresh is switched off, even when the
                    // page is empty; later reloads come from onResume or a filter change.
                    refreshLayout.setEnabled(false);

                    // An empty page changes nothing: there is no adapter, no vehicle card, the
                    // page number stays put and the send button stays disabled.
                    if (result.getContent().getConversations().size() > 0) {
                        response = result;
                        // Incremented before setupAdapter so the scroll listener's first
                        // onLoadMore asks for the next page, not this one.
                        incrementPageParam();
                        showVehicleInfo();
                        setupAdapter();
                        // The fetched page marked this thread read: the list that opened it takes its count off.
                        setResult(RESULT_OK);
                        
                        boolean conversationNotNull = false;
                        boolean userNotNull = false;

                        // The title is replaced with the user name carried by the first message,
                        // overriding the name that came from the intent.
                        Conversation conversation = result.getContent().getConversations().get(0);
                        if (conversation != null) {
                            conversationNotNull = true;
                        }

                        if (conversation.getUserName() != null) {
                            userNotNull = true;
                        }

                        if (conversationNotNull & userNotNull) {
                            setToolbarTitle(conversation.getUserName());
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (context != null) {
                    refreshLayout.setRefreshing(false);
                    DialogUtils.showToast(context, error);
                }
            }

            @Override
            public void onError(String error, ErrorType errorType) {
                if (context != null) {
                    // Hands the error type to the shared connection dialog, which can later
                    // trigger onFilterChanged with this same operation.
                    showError(ApiOperation.GET_ITENS_LIST, errorType);
                }
            }
        });
    } // fetchMessages()


    private void setupSwipeRefresh() {
        refreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPageParam();
                fetchMessages();
            }
        });

        // The pull distance is given in pixels.
        refreshLayout.setDistanceToTriggerSync(150);
    } // setupSwipeRefresh()


    private void sendMessage() {
        // Nothing is queued when the input is blank.
        if (isInputValid()) {
            Conversation message = new Conversation();
            message.setUserId(conversation.getUserId());
            message.setVehicleId(conversation.getVehicleId());
            message.setMessage(messageInput.getText().toString());
            // A new message starts as sending with an unknown read state; processPendingQueue
            // later marks it sent or failed.
            message.setLastDate(DateUtils.nowIsoString());
            message.setStatus(MessageStatus.ENVIANDO.getCode());
            message.setReadCount(Conversation.MessageStatus.UNKNOWN.getCode());

            // The session's link URL, when present, becomes the sub-user name shown on the
            // outgoing row.
            BannerItem session = new SessionDao().getSession(this);

            if (session != null) {
                if (session.getLinkUrl() != null) {

                    UserName name = new UserName();
                    name.setName(session.getLinkUrl());
                    message.setSubUser(name);
                }
            }

            // False marks the row as written on this side of the chat.
            message.setFromUser(false);

            // Index 0 is drawn at the bottom in the reversed layout, so the new message appears as
            // the latest one.
            adapter.getMessages().add(0, message);
            adapter.notifyDataSetChanged();

            messageInput.getText().clear();

            // Input is cleared before the send completes, so the text now lives only in the queued
            // row and payload.
            enqueueMessage(message);
        }
    } // sendMessage()


    /**
     * Sends the head of the queue and, in every callback, removes it and calls itself again, so
     * messages go out strictly in the order they were typed. If context has been cleared, the head
     * stays queued and the chain stops.
     */
    private synchronized void processPendingQueue() {
        if (!pendingRequests.isEmpty()) {
            apiClient.sendMessage(this, pendingRequests.getFirst(), new ItemListener<ApiResponse<Void>>() {
                @Override
                public void onSuccess(ApiResponse<Void> result) {
                    if (context != null) {
                        // Finds the head's row in the current list; pos is -1 when a reload has
                        // replaced the adapter since the message was queued, and then only the
                        // queue advances.
                        int pos = adapter.getMessages().indexOf(pendingMessages.getFirst());

                        if (pos >= 0) {
                            adapter.getMessages().get(pos).setStatus(MessageStatus.ENVIADA.getCode());
                            adapter.getMessages().get(pos).setReadCount(Conversation.MessageStatus.SENT.getCode());
                            adapter.notifyItemChanged(pos);
                        }

                        // Both queues drop their heads together so their indexes stay paired.
                        pendingRequests.removeFirst();
                        pendingMessages.removeFirst();

                        processPendingQueue();
                    }
                }

                @Override
                public void onError(String error) {
                    if (context != null) {
                        int pos = adapter.getMessages().indexOf(pendingMessages.getFirst());

                        // A mensagem pode não estar mais na lista se o adapter foi recriado
                        if (pos >= 0) {
                            adapter.getMessages().get(pos).setStatus(MessageStatus.ERRO.getCode());
                            adapter.notifyItemChanged(pos);
                        }

                        pendingRequests.removeFirst();
                        pendingMessages.removeFirst();

                        processPendingQueue();
                    }
                }

                @Override
                public void onError(String error, ErrorType errorType) {
                    if (context != null) {
                        int pos = adapter.getMessages().indexOf(pendingMessages.getFirst());

                        if (pos >= 0) {
                            adapter.getMessages().get(pos).setStatus(MessageStatus.ERRO.getCode());
                            adapter.notifyItemChanged(pos);
                        }

                        pendingRequests.removeFirst();
                        pendingMessages.removeFirst();

                        processPendingQueue();
                    }
                }
            });
        }
    } // processPendingQueue()


    private void resendMessage(final int position) {
        // Works on the row at the position captured when the retry dialog opened.
        final Conversation mensagem = adapter.getMessages().get(position);
        mensagem.setStatus(MessageStatus.ENVIADA.getCode());
        adapter.notifyItemChanged(position);

        // A new payload is built from the stored row and sent directly, outside the queue, so it
        // may run alongside queued sends.
        final ChatMessage message = new ChatMessage(mensagem.getUserId(), mensagem.getVehicleId(), mensagem.getMessage());
        apiClient.sendMessage(this, message, new ItemListener<ApiResponse<Void>>() {
            @Override
            public void onSuccess(ApiResponse<Void> result) {
                if (context != null) {
                    adapter.getMessages().get(position).setStatus(MessageStatus.ENVIADA.getCode());
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(String error) {
                if (context != null) {
                    adapter.getMessages().get(position).setStatus(MessageStatus.ERRO.getCode());
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onError(String error, ErrorType errorType) {
                if (context != null) {
                    adapter.getMessages().get(position).setStatus(MessageStatus.ERRO.getCode());
                    adapter.notifyItemChanged(position);
                }
            }
        });
    } // resendMessage()


    /**
     * The payload holds only the ids and text, while the row keeps the display fields.
     */
    private void enqueueMessage(Conversation message) {
        ChatMessage chatMessage = new ChatMessage(message.getUserId(), message.getVehicleId(), message.getMessage());

        // Processing starts only when nothing is queued. If three messages are sent quickly, the
        // first starts the chain and the other two wait until the callbacks reach them.
        if (pendingRequests.isEmpty()) {
            pendingRequests.add(chatMessage);
            pendingMessages.add(message);

            processPendingQueue();
        } else {
            pendingRequests.add(chatMessage);
            pendingMessages.add(message);
        }
    } // enqueueMessage()


    /**
     * Setups pagination, click listeners and dataset for adapter.
     */
    private void setupAdapter() {
        // A new adapter is built over the latest response's list on every non-empty first-page
        // fetch, replacing any rows the old adapter held.
        adapter = new MessageAdapter(response.getContent().getConversations());


        // A row click always offers a resend; the view passed in is turned into a position in
        // showRetryDialog.
        adapter.setOnItemClickListener(new MessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                showRetryDialog(view);
            }
        });

        // reverseLayout is true, so item 0 sits at the bottom and later items stack upward, which
        // is why older pages are appended at the end.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);

        messagesList.setLayoutManager(llm);
        messagesList.setAdapter(adapter);

        EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // A null entry at the end acts as the loading row at the top of the screen; every
                // branch of the listener below removes it.
                adapter.getMessages().add(null);
                adapter.notifyItemInserted(adapter.getItemCount() - 1);

                apiClient.loadMensagens(context, requestParams, new ItemListener<ApiResponse<ConversationSummary>>() {
                    @Override
                    public void onSuccess(ApiResponse<ConversationSummary> result) {
                        if (context != null) {
                            if (result.getContent().getConversations().size() > 0) {
                                adapter.removeLoadingItem();
                                // Older messages go after the current last item, i.e. above
                                // everything already shown.
                                adapter.getMessages().addAll(adapter.getItemCount(), result.getContent().getConversations());
                                adapter.notifyDataSetChanged();

                                response = result;
                                incrementPageParam();
                                // Clearing loading lets the scroll listener ask for the following
                                // page.
                                loading = false;
                            } else {
                                adapter.removeLoadingItem();
                                // An empty page means no older messages, so finished stops further
                                // load-more calls.
                                finished = true;
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (context != null) {
                            DialogUtils.showToast(context, error);
                            // Errors reset loading without setting finished, so scrolling again
                            // retries the same page.
                            loading = false;
                            adapter.removeLoadingItem();
                        }
                    }

                    @Override
                    public void onError(String error, ErrorType errorType) {
                        if (context != null) {
                            DialogUtils.showToast(context, error);
                            loading = false;
                            adapter.removeLoadingItem();
                        }
                    }
                });
            }
        };

        endlessScrollListener.setLayoutManager(llm);
        messagesList.setOnScrollListener(endlessScrollListener);
    } // setupAdapter()


    private void showError(ApiOperation operation, ErrorType errorType) {
        // The connection dialog is shown first, then the spinner left by fetchMessages is hidden.
        showConnectionError(this, operation, errorType);
        refreshLayout.setRefreshing(false);
    } // showError()


    /**
     * Shows confirm dialog to resend message
     *
     * @param view View clicked
     */
    private void showRetryDialog(final View view) {
        // The position is read when the row is clicked, not when the dialog is confirmed.
        final int position = messagesList.getChildAdapterPosition(view);
        String title = "Falha ao enviar mensagem. Gostaria de tentar novamente?";
        String subTitle = "";

        DialogUtils.showMessageDialog(this, title, subTitle, new DialogUtils.ConfirmListener() {
            @Override
            public void onPositive() {
                resendMessage(position);
            }

            @Override
            public void onNegative() {
                // cancel
            }
        });
    } // showRetryDialog()


    private Map<String, String> buildParams() {
        // Page 1 is the newest page, as resetPageParam and incrementPageParam also assume.
        requestParams.put("pagina", "1");
        requestParams.put("chat_status", "99");
        requestParams.put("ordem", "ultima_data@id_servico_desc");
        // The user and vehicle ids restrict every load to this thread, and the broadcast receiver
        // looks for them among the map's values.
        requestParams.put("usuario_id", conversation.getUserId());
        requestParams.put("veiculo_id", conversation.getVehicleId());

        return requestParams;
    } // buildParams()


    private void resetPageParam() {
        requestParams.put("pagina", "1");
    } // resetPageParam()


    private void incrementPageParam() {
        // The next page is derived from the server's reported page, not the one requested: a
        // response with page "2" sets pagina to "3". A non-numeric page string would throw
        // NumberFormatException.
        int current = Integer.parseInt(response.getPage());
        current++;

        requestParams.put("pagina", String.valueOf(current));
    } // incrementPageParam()


    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        messagesList = findViewById(R.id.recycler);
        refreshLayout = findViewById(R.id.swipe_refresh);
        messageInput = findViewById(R.id.et_mensagem);
        nameView = findViewById(R.id.tv_nome);
        plateView = findViewById(R.id.tv_placa);
        avatarView = findViewById(R.id.civ);
        sendButton = findViewById(R.id.bt_enviar);
        vehicleCard = findViewById(R.id.tv_chat_vehicle_container);

        // Sending stays disabled until showVehicleInfo runs after the first non-empty page.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    } // bindViews()


    private boolean isInputValid() {
        // Only an exactly empty string is rejected; whitespace such as "  " still passes and is
        // sent.
        return messageInput.getText() != null && !messageInput.getText().toString().equals("");
    } // isInputValid()


    private void setToolbarTitle(String title) {

        if (title != null) {
            // Only the first word is shown, upper-cased: "Ana Maria" becomes "ANA". An empty name
            // splits into one empty element and stays empty, and null becomes "".
            final String nome[] = title.split(" ");
            if (nome.length > 0) {
                title = nome[0].toUpperCase();
            }
        } else {
            title = "";
        }

        setupToolbar(toolbar, title);
    } // setToolbarTitle()


    private void showVehicleInfo() {
        sendButton.setEnabled(true);

        // The card always shows the vehicle of the first message on the latest page.
        final Vehicle vehicle = response.getContent().getConversations().get(0).getVehicle();

        if (vehicle.getPhotos().size() > 0) {
            // The image URL is the vehicle's photo base followed by its first photo entry; with no
            // photos a placeholder drawable is shown.
            String uri = vehicle.getPhotoUrl() + vehicle.getPhotos().get(0);

            Glide.with(this).load(uri).into(avatarView);

        } else {
            Drawable d = ViewUtils.getNoPhotoDrawable(this);
            avatarView.setImageDrawable(d);
        }

        nameView.setText(vehicle.getName());
        plateView.setText(vehicle.getPlate());

        vehicleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVehicleDetails(vehicle);
            }
        });
    } // showVehicleInfo()


    private void openVehicleDetails(Vehicle vehicle) {
        Intent intent = new Intent(this, VehicleDetailsActivity.class);
        // The vehicle is passed under the key of its simple class name.
        intent.putExtra(Vehicle.class.getSimpleName(), vehicle);
        startActivity(intent);
    } // openVehicleDetails()


    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("notification_obj")) {
                try {
                    PushNotification notification = intent.getExtras().getParcelable("notification_obj");

                    if (notification == null) {
                        return;
                    }

                    SessionDao dao = new SessionDao();
                    BannerItem session = dao.getSession(getApplicationContext());

                    // Numeric read state carried by the push, compared with each row's state
                    // below.
                    int status = notification.getReadStatus().getCode();

                    if (adapter != null) {
                        if (adapter.getMessages() != null) {
                            for (Conversation item : adapter.getMessages()) {
                                // Rows still sending are skipped. Other rows only move up: a row
                                // at state 1 receiving 2 becomes 2, while a row already at 3 stays
                                // 3.
                                if (item.getStatus() != MessageStatus.ENVIANDO.getCode()) {
                                    if (status > item.getReadStatus().getCode()) {
                                        item.setReadCount(status);
                                    }
                                }
                            }
                        }

                        adapter.notifyDataSetChanged();

                        if (notification.getMessage() != null && !notification.getMessage().isEmpty()) {
                            // When the session title equals the notification token, the read marks
                            // are still applied but no message row is added.
                            if (session != null && session.getTitle() != null && notification.getToken() != null) {
                                if (session.getTitle().equals(notification.getToken())) {
                                    return;
                                }
                            }

                            // containsValue checks every value in the map, not only the id keys,
                            // so the push is accepted when both of its ids appear anywhere among
                            // the request parameters.
                            if (requestParams.containsValue(notification.getUserId()) &&
                                requestParams.containsValue(notification.getVehicleId())) {

                                Conversation message = new Conversation();
                                message.setFromUser(notification.getFromUser());
                                message.setMessage(notification.getMessage());
                                message.setLastDate(DateUtils.nowIsoString());
                                // A pushed message is shown as already sent, with the current time
                                // rather than a server time.
                                message.setStatus(MessageStatus.ENVIADA.getCode());

                                if (notification.getUserName() != null) {
                                    UserName name = new UserName();
                                    name.setName(notification.getUserName());
                                    message.setSubUser(name);
                                }

                                // context is checked as well, since it is cleared in onDestroy.
                                if (adapter != null && ChatMensagensActivity.this.context != null) {
                                    adapter.getMessages().add(0, message);
                                    adapter.notifyDataSetChanged();

                                    // Repeats the current page request with no listener, so the
                                    // reply is not used to update this screen.
                                    apiClient.loadMensagens(ChatMensagensActivity.this.context, requestParams, null);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the push is logged and dropped, so a bad
                    // broadcast cannot crash the screen.
                    Log.e("Erro", "Em ChatMensagensActivity, erro em mBroadcastReceiver: " + e.getMessage());
                }
            }
        }
    }; // notificationReceiver
}
