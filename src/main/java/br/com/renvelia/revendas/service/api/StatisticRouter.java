package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.ChartData;
import br.com.renvelia.revendas.model.VehicleStat;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Estatísticas da revenda. Os filtros do QueryMap entram como chave=valor. Cada item de
 * removedFields repete a chave rm-campo[], por exemplo ["a","b"] gera rm-campo[]=a&rm-campo[]=b.
 * Com uma lista vazia, nenhum campo é removido.
 */
public interface StatisticRouter {

    /**
     * Faz a requisição de estatisticas sobre o veiculo selecionado na lista de veiculos.
     * @return retorna uma resposta da api., tornando-a em objetos.
     */
    @GET("/rest-app/v9/portal_revendas/estatistica/veiculo")
    Call<ApiResponse<List<ChartData>>> getVehicleStatistics(@Query("veiculo_id") String vehicleId,
                                                            @Query("iso-date") boolean isoDate,
                                                            @QueryMap Map<String, String> filters,
                                                            @Query("rm-campo[]") List<String> removedFields);

    /**
     * Faz a requisição de busca de estatisticas gerais de veiculos da api.
     * @return retorna uma resposta da api., tornando-a em objetos.
     */
    @GET("/rest-app/v9/portal_revendas/estatistica/geral")
    Call<ApiResponse<List<ChartData>>> getGeneralStatistics(@Query("iso-date") boolean isoDate,
                                                            @QueryMap Map<String, String> filters,
                                                            @Query("rm-campo[]") List<String> removedFields);

    /**
     * Faz a requisição de estatisticas gerais de um veiculo.
     * @return retorna uma resposta da api., tornando-a em objetos.
     */
    @GET("/rest-app/v9/portal_revendas/estatistica/veiculo_geral")
    Call<ApiResponse<List<VehicleStat>>> getEstatisticasVeiculoGeral(@Query("veiculo_id") String vehicleId,
                                                                           @Query("iso-date") boolean isoDate,
                                                                           @QueryMap Map<String, String> filters,
                                                                           @Query("rm-campo[]") List<String> removedFields);

    /**
     * Faz a requisição das estatisticas master.
     * @return retorna uma resposta da api., tornando-a em objetos.
     */
    @GET("/rest-app/v9/portal_revendas/estatistica/master")
    Call<ApiResponse<List<ChartData>>> getMasterStatistics(@Query("iso-date") boolean isoDate,
                                                           @QueryMap Map<String, String> filters,
                                                           @Query("rm-campo[]") List<String> removedFields);
}
