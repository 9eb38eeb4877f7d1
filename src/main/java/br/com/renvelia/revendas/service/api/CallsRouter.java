package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.ApiResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Endpoint para consulta de ligações
 *
 */
interface CallsRouter {

    /**
     * Faz a requisição de busca de ligações da api.
     * @return retorna uma resposta da api com uma lista de objetos.
     */
    @GET("/rest-app/v9/portal_revendas/ligacao/")
    Call<ApiResponse<List<Object>>> getCalls(@Query("pagina") int page, @Query("ordem") String order,@Query("iso-date") boolean isDate);
}
