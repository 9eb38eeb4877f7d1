package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.LegalLinks;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Busca única dos links legais e informações do aplicativo, convertidos em LegalLinks.
 */
public interface InfoRouter {

    /**
     * Faz a requisição de busca de informaçoes da api.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @GET("/rest-app/v9/portal_revendas/informacoes/all")
    Call<ApiResponse<LegalLinks>> getAbout();
}
