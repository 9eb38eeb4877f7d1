package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.ErrorInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Recuperação de senha; a resposta vem como ErrorInfo, mesmo em caso de sucesso.
 */
public interface RecoveryPassRouter {

    /**
     * Faz a requisição de recuperar senha da api.
     * @param login login da conta a recuperar.
     * @return retorna um objeto da api {@link ErrorInfo}.
     */
    @GET("/rest-app/v9/portal_revendas/login/recuperar_senha")
    Call<ErrorInfo> recovery(@Query("login") String login);
}
