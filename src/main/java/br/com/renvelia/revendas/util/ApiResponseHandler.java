/*
 * Turns a Retrofit Response into calls on an ItemCallback, trying the skip, error and success
 * paths in a fixed order. Non-2xx codes go to parseErrorBody, which converts the error body into
 * ErrorInfo and passes its message to onError. For the conversion it uses a converter taken from
 * ApiClient.createRetrofit. A 2xx response clears the AppSession dirty flag before the body,
 * possibly null, reaches onSuccess. All three methods synchronize on the class, so only one
 * response is handled at a time.
 */
package br.com.renvelia.revendas.util;

import android.content.Context;

import br.com.renvelia.revendas.model.ErrorInfo;
import br.com.renvelia.revendas.service.api.ApiClient;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiResponseHandler
{
    public synchronized static <T> void handleResponse(boolean silent, Context context, Call call, Response response, ItemCallback<T> callback)
    {
        // retorno: HTTP/1.1 304 Not Modified
        if(response.isSuccessful()
                && response.raw().networkResponse() != null
                && response.raw().networkResponse().code() == 304) {

            // Returning here invokes neither onSuccess nor onError, and the dirty flag keeps its
            // value.
            return;
        }

        // API retornou erro HTTP
        if (response.code() < 200 || response.code() > 299) {
            ApiResponseHandler.parseErrorBody(response, callback);
            // silent only suppresses the logging; the callback still receives the error.
            if(silent) return;
            ApiClient.logError(context, response, call, null);
            return;
        }

        // desabilita data dirty, pois API retornou conteúdo novo
        AppSession.getInstance().setDirty(false);

        // retorno API corretamente, body OK
        if (response.body() != null) {
            // Unchecked cast: the body is not checked against T, so a mismatch only fails where
            // the caller uses the item.
            callback.onSuccess((T) response.body());
            return;
        }

        // body e errorBody vazios
        if (null == response.errorBody()) {
            // A 2xx with neither body nor error body counts as success with a null item, so
            // onSuccess must accept null.
            callback.onSuccess(null);
            return;
        }



        // body vazio, mas há corpo de erro
        if(response.errorBody() != null) {
            ApiClient.logError(context, response, call, null);
            ApiResponseHandler.parseErrorBody(response, callback);
        }
        else {
            ApiClient.logError(context, response, call, null);
            callback.onError("Falha de comunicação com o servidor.");
        }
    }


    public synchronized static <T> void handleResponseDefault(Context context, Call call, Response response, ItemCallback<T> callback) {
        handleResponse(false, context, call, response, callback);
    }


    private synchronized static<T>  void parseErrorBody(Response response, ItemCallback<T> callback)
    {
        Retrofit retrofit = ApiClient.createRetrofit();
        Converter<ResponseBody, ErrorInfo> converter = retrofit.responseBodyConverter(ErrorInfo.class, ErrorInfo.class.getAnnotations());

        ErrorInfo errorInfo = null;
        try {
            errorInfo = converter.convert(response.errorBody());

            // Any exception during conversion, including a null ErrorInfo reaching getMessage,
            // falls to the catch below.
            callback.onError(errorInfo.getMessage());
        }
        catch (Exception error) {
            // An unreadable error body is reported as a connection problem, with the
            // INTERNET_CONNECTION error type.
            callback.onError("Falha de comunicação com o servidor.", ConnectionErrorDialogFragment.ErrorType.INTERNET_CONNECTION);
        }
    }
}
