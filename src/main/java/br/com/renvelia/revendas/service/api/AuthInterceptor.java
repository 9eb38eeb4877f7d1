/*
 * Rewrites each outgoing OkHttp request to carry fixed client headers and an app-version header.
 * When enabled, it also adds an Authorization header built from the stored session, then passes
 * the request on down the chain.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;
import android.content.pm.PackageManager;

import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.service.database.SessionDao;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class AuthInterceptor implements Interceptor {

  private Context appContext;
  /**
   * When false, no Authorization header is added, even if a session is stored.
   */
  private boolean useAuth;

  private AuthInterceptor() {
  }

  AuthInterceptor(final Context context, final boolean useAuth) {
    this.appContext = context;
    this.useAuth = useAuth;
  }

  @Override
  public Response intercept(final Chain chain) throws IOException {
    final Request original = chain.request();

    final Request.Builder requestBuilder = original.newBuilder()
        .header("Client-Id", "YOUR_CLIENT_ID")
        .header("Client-Secret", "YOUR_CLIENT_SECRET");
    try {
      // The value has the form "versionName (versionCode)"; for example, name 1.4 and code 12 give
      // "1.4 (12)". If the package lookup fails, only this header is skipped and the request is
      // still sent.
      requestBuilder.header("X-App-Version", appContext.getPackageManager()
          .getPackageInfo(appContext.getPackageName(), 0).versionName + " (" + appContext.getPackageManager()
          .getPackageInfo(appContext.getPackageName(), 0).versionCode + ")");
    } catch (final PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // The session is read again for every request, so a token saved after login applies to the
    // next call without rebuilding the client.
    final SessionDao sessionDao = new SessionDao();
    //recupera o token
    final BannerItem session = sessionDao.getSession(appContext);

    // header() replaces any Authorization value already on the request. A subtitle "X" and a title
    // "Y" give "X Y".
    if (useAuth && session != null) {
      requestBuilder
          .header("Authorization", session.getSubtitle() + " " + session.getTitle());
    }

    final Request request = requestBuilder.build();
    return chain.proceed(request);
  }
}
