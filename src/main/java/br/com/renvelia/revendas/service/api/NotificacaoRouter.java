package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.payload.TokenHolder;
import br.com.renvelia.revendas.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Endpoint para tokens de notificação
 *
 */
public interface NotificacaoRouter {

    /**
     * Faz a requisição de salvar o token de notificacao para api.
     * @param tokenHolder recebe um {@link TokenHolder} para sera feito a conversao para json.
     * @return retorna uma resposta da api.
     */
    @POST("/rest-app/v9/portal_revendas/notificacao/token")
    Call<ApiResponse> salvarToken(@Body TokenHolder tokenHolder);

    /**
     * Faz a requisição de excluir o token de notificacao da api.
     * @param token é passado o token na URL para excluir.
     * @return retorna uma resposta da api.
     */
    @DELETE("/rest-app/v9/portal_revendas/notificacao/token")
    Call<ApiResponse> excluirToken(@Query("token") String token);
}
