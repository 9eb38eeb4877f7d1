/*
 * Wraps the chat endpoints of ChatRouter: listing conversations, loading messages, sending a
 * message, searching, and archiving or restoring a conversation. Every method follows the same
 * asynchronous path. It builds the router through createService and enqueues the call. On an HTTP
 * response it hands the response to ApiResponseHandler.handleResponseDefault, whose ItemCallback
 * forwards success or one of two error forms to the caller's ItemListener. On a transport failure
 * it derives an error type from the Throwable, reports it, and logs only SERVER-type failures.
 * Apart from the response type and the router method, the methods differ only in details noted
 * inline, and no state is kept between calls.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import java.util.Map;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.ChatSearchResult;
import br.com.renvelia.revendas.model.ConversationSummary;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.payload.ChatMessage;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatApi extends ApiClient {

    /**
     * Lists conversations. The params map goes to getConversas as given, with a fixed true as the
     * second argument. The whole ApiResponse envelope, not just its content, reaches the listener.
     */
    public void loadConversas(final Context context, Map<String, String> params,
                              final ItemListener<ApiResponse<ConversationSummary>> listener) {
        createService(ChatRouter.class, context, true).getConversas(params, true)
                .enqueue(new Callback<ApiResponse<ConversationSummary>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ConversationSummary>> call,
                                           Response<ApiResponse<ConversationSummary>> response) {
                        // handleResponseDefault receives the raw Retrofit response and decides
                        // which of the three ItemCallback methods runs, so this class never
                        // inspects the HTTP status itself.
                        ApiResponseHandler.handleResponseDefault(context, call, response,
                                new ItemCallback<ApiResponse<ConversationSummary>>() {
                                    @Override
                                    public void onSuccess(ApiResponse<ConversationSummary> result) {
                                        listener.onSuccess(result);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        // The one-argument error forwards response.message(), the
                                        // HTTP status text of the response captured from
                                        // onResponse, instead of the errorMessage argument the
                                        // handler supplied.
                                        listener.onError(response.message());
                                    }

                                    @Override
                                    public void onError(String errorMessage,
                                                        ConnectionErrorDialogFragment.ErrorType errorType) {
                                        // The two-argument error keeps both the message and the
                                        // type the handler chose and forwards them unchanged.
                                        listener.onError(errorMessage, errorType);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ConversationSummary>> call, Throwable t) {
                        // logError is called with a null response because a failure means no HTTP
                        // response exists; failures whose type is not SERVER are only reported to
                        // the listener.
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }

    /**
     * Loads messages with the same request shape as loadConversas, but here the listener is
     * optional. Every callback checks it for null, so a caller may pass null to send the request
     * and ignore the result.
     */
    public void loadMensagens(final Context context, Map<String, String> params,
                              final ItemListener<ApiResponse<ConversationSummary>> listener) {
        createService(ChatRouter.class, context, true).getMensagens(params, true)
                .enqueue(new Callback<ApiResponse<ConversationSummary>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ConversationSummary>> call,
                                           Response<ApiResponse<ConversationSummary>> response) {
                        ApiResponseHandler.handleResponseDefault(context, call, response,
                                new ItemCallback<ApiResponse<ConversationSummary>>() {
                                    @Override
                                    public void onSuccess(ApiResponse<ConversationSummary> result) {
                                        if (listener != null) listener.onSuccess(result);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        // As in loadConversas, the one-argument error forwards
                                        // response.message() rather than errorMessage.
                                        if (listener != null) listener.onError(response.message());
                                    }

                                    @Override
                                    public void onError(String errorMessage,
                                                        ConnectionErrorDialogFragment.ErrorType errorType) {
                                        if (listener != null) listener.onError(errorMessage, errorType);
                                    }
                                });

                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ConversationSummary>> call, Throwable t) {
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        // With a null listener a failure is reported nowhere, but it is still
                        // logged when its type is SERVER.
                        if (listener != null) listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }

    /**
     * Sends one ChatMessage as the request payload. The reply carries no content
     * (ApiResponse<Void>), so onSuccess only signals that the handler judged the reply successful,
     * and the listener gets the bare envelope.
     */
    public void sendMessage(final Context context, ChatMessage chatMessage,
                            final ItemListener<ApiResponse<Void>> listener) {
        createService(ChatRouter.class, context, true).enviarMensagem(chatMessage)
                .enqueue(new Callback<ApiResponse<Void>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<Void>> call,
                                           Response<ApiResponse<Void>> response) {
                        ApiResponseHandler.handleResponseDefault(context, call, response,
                                new ItemCallback<ApiResponse<Void>>() {
                                    @Override
                                    public void onSuccess(ApiResponse<Void> result) {
                                        listener.onSuccess(result);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        // From here on, the handler's errorMessage is forwarded
                                        // unchanged, unlike in loadConversas and loadMensagens.
                                        listener.onError(errorMessage);
                                    }

                                    @Override
                                    public void onError(String errorMessage,
                                                        ConnectionErrorDialogFragment.ErrorType errorType) {
                                        listener.onError(errorMessage, errorType);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }

    /**
     * Searches chats from a SearchFilter. The filter must be non-null because its getters are
     * called while the call is built, before anything is enqueued.
     */
    public void loadChat(final Context context, SearchFilter filter,
                         final ItemListener<ApiResponse<ChatSearchResult>> listener) {
        // The first three arguments are fixed constants. Only the filter's price-to, year-to and
        // mileage-from values are sent, so any other field set on the filter does not affect this
        // search.
        createService(ChatRouter.class, context, true).buscaChat(99, true, "10",
                filter.getPriceTo(), filter.getYearTo(), filter.getMileageFrom())
                .enqueue(new Callback<ApiResponse<ChatSearchResult>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<ChatSearchResult>> call,
                                           Response<ApiResponse<ChatSearchResult>> response) {
                        ApiResponseHandler.handleResponseDefault(context, call, response,
                                new ItemCallback<ApiResponse<ChatSearchResult>>() {
                                    @Override
                                    public void onSuccess(ApiResponse<ChatSearchResult> result) {
                                        // The listener receives the full
                                        // ApiResponse<ChatSearchResult>, and unwrapping its
                                        // content is left to the caller.
                                        listener.onSuccess(result);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        listener.onError(errorMessage);
                                    }

                                    @Override
                                    public void onError(String errorMessage,
                                                        ConnectionErrorDialogFragment.ErrorType errorType) {
                                        listener.onError(errorMessage, errorType);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<ChatSearchResult>> call, Throwable t) {
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }

    /**
     * Archives a conversation. vehicleId and userId go to the router unchanged and in this order.
     */
    public void archiveConversa(final Context context, String vehicleId, String userId,
                                final ItemListener<ApiResponse<String>> listener) {
        // Calls ChatRouter.arquivarConversa. The reply's String payload arrives inside the
        // envelope passed to the listener, and both error forms are forwarded unchanged.
        createService(ChatRouter.class, context, true).arquivarConversa(vehicleId, userId)
                .enqueue(new Callback<ApiResponse<String>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<String>> call,
                                           Response<ApiResponse<String>> response) {
                        ApiResponseHandler.handleResponseDefault(context, call, response,
                                new ItemCallback<ApiResponse<String>>() {
                                    @Override
                                    public void onSuccess(ApiResponse<String> result) {
                                        listener.onSuccess(result);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        listener.onError(errorMessage);
                                    }

                                    @Override
                                    public void onError(String errorMessage,
                                                        ConnectionErrorDialogFragment.ErrorType errorType) {
                                        listener.onError(errorMessage, errorType);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }

    /**
     * Works like archiveConversa but calls restaurarConversa, with the same two identifiers in the
     * same order and identical callback handling.
     */
    public void restoreConversa(final Context context, String vehicleId, String userId,
                                final ItemListener<ApiResponse<String>> listener) {
        createService(ChatRouter.class, context, true).restaurarConversa(vehicleId, userId)
                .enqueue(new Callback<ApiResponse<String>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<String>> call,
                                           Response<ApiResponse<String>> response) {
                        ApiResponseHandler.handleResponseDefault(context, call, response,
                                new ItemCallback<ApiResponse<String>>() {
                                    @Override
                                    public void onSuccess(ApiResponse<String> result) {
                                        // As in archiveConversa, the caller gets the whole
                                        // envelope, including its String payload.
                                        listener.onSuccess(result);
                                    }

                                    @Override
                                    public void onError(String errorMessage) {
                                        listener.onError(errorMessage);
                                    }

                                    @Override
                                    public void onError(String errorMessage,
                                                        ConnectionErrorDialogFragment.ErrorType errorType) {
                                        listener.onError(errorMessage, errorType);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
                        ConnectionErrorDialogFragment.ErrorType errorType = getErrorType(t);
                        listener.onError(getErrorMessage(context, t), errorType);
                        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER)
                            logError(context, null, call, t);
                    }
                });
    }

}
