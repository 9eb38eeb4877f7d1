package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.PlanSettings;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

/**
 * Dados da revenda logada. O mesmo caminho revenda/dados serve para leitura (GET) e gravação (PUT)
 * de DealerProfile, então os dois usos devem manter o mesmo formato do objeto.
 */
interface ResaleRouter {

    /**
     * Faz a requisição de atualizacao de dados da Revenda para api.
     * @return Retorna uma resposta da api.
     */
    @PUT("/rest-app/v9/portal_revendas/revenda/dados")
    Call<ApiResponse<String>> changeResaleData(@Body DealerProfile dealerProfile);

    /**
     * Faz a requisição de dados da Revenda da api.
     * @return Retorna uma resposta da api.
     */
    @GET("/rest-app/v9/portal_revendas/revenda/dados")
    Call<ApiResponse<DealerProfile>> getRevendaDados();

    /**
     * Faz a requisição de informaçoes da revenda.
     * @return Retorna uma resposta da api.
     */
    @GET("/rest-app/v9/portal_revendas/revenda/info")
    Call<ApiResponse<PlanSettings>> getRevendaInfo();
}
