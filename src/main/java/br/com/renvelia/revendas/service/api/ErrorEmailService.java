/*
 * Sends an error report by email in a fire-and-forget way. The text is Base64-encoded and the
 * request is enqueued. A failed send is only recorded as an analytics event; the caller is never
 * told.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;
import android.util.Base64;

import br.com.renvelia.revendas.util.AnalyticsEvents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ErrorEmailService extends ApiClient {

  public void sendErrorEmail(final Context context, final String errorText) {
    // getBytes uses the platform default charset, and Base64.DEFAULT adds line breaks and padding.
    // A null errorText throws here, before any request is made.
    final String encodedErrorText = Base64.encodeToString(errorText.getBytes(), Base64.DEFAULT);

    final SendEmailRouter service = createService(SendEmailRouter.class, context, false);

    final Call<Void> call = service.sendEmail("http://www.portal.example/",
        "alerts@portal.example;dev@portal.example;support@portal.example",
        "[App Revendas] Alerta de erro no servidor", encodedErrorText, "");
    call.enqueue(new Callback<Void>() {
      @Override
      public void onResponse(final Call<Void> call, final Response<Void> response) {
        // A non-2xx status counts as a failure, just like a call with no response.
        if (!response.isSuccessful()) {
          AnalyticsEvents.logEmailFailure(context);
        }
      }

      @Override
      public void onFailure(final Call<Void> call, final Throwable t) {
        AnalyticsEvents.logEmailFailure(context);
      }
    });

  }


}
