package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Obtém a url de repasse como texto dentro do ApiResponse.
 */
public interface RepasseRouter {

    /**
     * Faz a requisição da url de repasse da api.
     * @return retorna uma resposta da api com a url.
     */
    @GET("/rest-app/v9/portal_revendas/repasse/url")
    Call<ApiResponse<String>> repasseUrl();

}
