/*
 * Builds Retrofit service proxies on OkHttp clients that share 35-second connect, read and write
 * timeouts, and turns request failures into user-facing error types, messages and emailed reports.
 * createService and createServiceWithoutLog each copy the base client and add a connectivity
 * interceptor, then an auth interceptor. Each attaches a token authenticator only when
 * authenticate is true. The first adds verbose network logging and targets the main API. The
 * second skips logging and targets the leads API. System properties can override both base URLs.
 * logError collects session, request and response details into one text report and passes it to
 * the email error service.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.service.database.SessionDao;
import br.com.renvelia.revendas.util.AppSession;
import br.com.renvelia.revendas.util.DateUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static final String BASE_URL = "https://api.dealerportal.example";
    private static final String URL_LEADS = "https://api.leadsportal.example";

    static <S> S createService(Class<S> serviceClass, Context context, boolean authenticate) {
        OkHttpClient.Builder httpClient
                = buildHttpClient().newBuilder();
        httpClient.addInterceptor(new ConnectivityInterceptor(context));
        // OkHttp runs application interceptors in the order they are added, so the connectivity
        // interceptor sees each request before the auth interceptor does.
        httpClient.addInterceptor(new AuthInterceptor(context, authenticate));
        if (authenticate) {
            // OkHttp consults the authenticator only after a 401 response, so unauthenticated
            // services never attempt a token refresh.
            httpClient.authenticator(new TokenAuthenticator(context));
        }

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                Log.v("Request", message);
            }
        });

        // As a network interceptor it logs the request as sent, including headers added by the
        // interceptors above, and it runs again on each retry the authenticator triggers.
        httpClient.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient okHttpClient = httpClient.build();

        Retrofit retrofit = buildRetrofit(okHttpClient);
        return retrofit.create(serviceClass);
    }

    /**
     * Besides dropping logging, this uses the leads base URL, so leads endpoints must be created
     * through this method rather than createService.
     */
    static <S> S createServiceWithoutLog(Class<S> serviceClass, Context context, boolean authenticate) {
        OkHttpClient.Builder httpClient
                = buildHttpClient().newBuilder();
        httpClient.addInterceptor(new ConnectivityInterceptor(context));
        httpClient.addInterceptor(new AuthInterceptor(context, authenticate));
        if (authenticate) {
            httpClient.authenticator(new TokenAuthenticator(context));
        }

        OkHttpClient okHttpClient = httpClient.build();

        Retrofit retrofit = buildLeadsRetrofit(okHttpClient);
        return retrofit.create(serviceClass);
    }

    /**
     * The client has no interceptors or authenticator, so requests carry no auth handling and get
     * no connectivity check.
     */
    public static Retrofit createRetrofit() {
        OkHttpClient okHttpClient = buildHttpClient();

        Retrofit retrofit = buildRetrofit(okHttpClient);

        return retrofit;
    }


    protected static ErrorType getErrorType(Throwable t) {
        ErrorType errorType;
        // Only NoConnectivityException maps to INTERNET_CONNECTION. Timeouts, other failures and a
        // null throwable (instanceof is false for null) all map to SERVER.
        if (t instanceof NoConnectivityException) {
            errorType = ErrorType.INTERNET_CONNECTION;
        } else {
            errorType = ErrorType.SERVER;
        }
        return errorType;
    }

    protected static String getErrorMessage(Context context, Throwable t) {
        // A null context yields an empty message instead of an exception.
        if (context == null) return "";

        String errorMessage;
        if (t instanceof NoConnectivityException) {
            errorMessage = context.getString(R.string.no_internet_connection);
        } else {
            errorMessage = context.getString(R.string.server_connection_error);
        }
        return errorMessage;
    }

    /**
     * Monta um relatório do erro da requisição e o envia por e-mail.
     */
    public static void logError(Context context, Response response, Call call, Throwable throwable) {
        if (context == null) return;
        String accessToken = "null";
        String refreshToken = "null";
        String resaleId = "null";
        SessionDao sessionDao = new SessionDao();
        BannerItem session = sessionDao.getSession(context);
        if (session != null) {
            // os valores dos tokens não são incluídos no relatório
            if (session.getTitle() != null) accessToken = "***";
            if (session.getImageUrl() != null) refreshToken = "***";
        }
        if (AppSession.getResaleId(context) != null) resaleId = AppSession.getResaleId(context);
        // call must be non-null, unlike response and throwable, which are both checked.
        String requestUrl = call.request().url().toString();
        // A code of -1 in the report means no response arrived, for example after a network
        // failure.
        int code = -1;
        String body = "null";
        String msgThrowable = "null";
        if (response != null) {
            code = response.code();
            if (response.body() != null) {
                // Retrofit leaves body() null for unsuccessful responses, so error statuses report
                // the body as "null".
                body = new Gson().toJson(response.body());
            }
        }
        if (throwable != null && throwable.getMessage() != null) msgThrowable = throwable.getMessage();
        String systemVersion = "Sistema: Android " + Build.VERSION.RELEASE + " --- ";
        String appVersion = systemVersion + "Aplicativo: Android 1.1.11 (191) --- ";
        String data = "null";
        // If the second step throws, data keeps the ISO string from the first step; if the first
        // throws, it stays "null".
        try {
            data = DateUtils.formatIsoDate(new Date());
            data = DateUtils.formatDate(data, "yyyy-MM-dd'T'HH:mm:ssZ");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String report = appVersion + "Data: " + data + " --- "
                + "URL: " + requestUrl + " --- "
                + "Status code: " + code + " --- "
                + "ID da revenda: " + resaleId + " --- "
                + "Access token: " + accessToken + " --- "
                + "Refresh token: " + refreshToken + " --- "
                + "Body: " + body + " --- "
                + "Throwable: " + msgThrowable + " --- ";

        ErrorEmailService errorEmailService = new ErrorEmailService();
        errorEmailService.sendErrorEmail(context, report);
    }

    public interface ResultCallback {
        void onSuccess();

        void onError();
    }

    private static Retrofit buildRetrofit(OkHttpClient okHttpClient) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Lenient parsing accepts loosely formed JSON from the server instead of failing the
        // conversion.
        gsonBuilder.setLenient();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .client(okHttpClient)
                .build();
    }

    private static Retrofit buildLeadsRetrofit(OkHttpClient okHttpClient) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("api.leads.url", URL_LEADS))
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .client(okHttpClient)
                .build();
    }

    private static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(35L, TimeUnit.SECONDS);
        httpClient.readTimeout(35L, TimeUnit.SECONDS);
        httpClient.writeTimeout(35L, TimeUnit.SECONDS);
        return httpClient.build();
    }
}
