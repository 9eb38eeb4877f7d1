package br.com.renvelia.revendas.service.api;

import retrofit2.Call;
import retrofit2.http.POST;

/**
 * Logout sem corpo de resposta; o sucesso depende apenas do código HTTP.
 */
public interface LogoutRouter {

    /**
     * Faz a requisição de logout da revenda da conta.
     * @return retorna um objeto da api {@link Void}.
     */
    @POST("/rest-app/v9/portal_revendas/logout/")
    Call<Void> logout();
}
