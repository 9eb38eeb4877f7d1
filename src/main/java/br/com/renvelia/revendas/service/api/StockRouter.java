package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.payload.VehiclePhotos;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.PhotoList;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.model.VehicleList;
import br.com.renvelia.revendas.model.VehicleShare;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Operações do estoque. O mesmo caminho estoque/veiculo responde por GET (buscar), POST (criar),
 * PUT (alterar) e DELETE (excluir), diferenciados só pelo verbo. Da mesma forma, veiculo_foto tem
 * GET, POST e DELETE. Os parâmetros de paginação são enviados como texto, então um valor nulo faz
 * o Retrofit omitir a chave. A lista de fotos para exclusão é repetida como fotos[]. Ao escolher
 * um método, conferir o verbo, porque trocar GET por DELETE no mesmo caminho apaga o veículo em
 * vez de consultá-lo.
 */
public interface StockRouter {


    /**
     * Faz a requisição de excluir veiculos do estoque.
     * @return retorna uma resposta da api.
     */
    @DELETE("/rest-app/v9/portal_revendas/estoque/veiculo")
    Call<ApiResponse> deleteVehicle(@Query("veiculo_id")String vehicleId);

    /**
     * Faz a requisição de excluir foto/imagem dos veiculos do estoque.
     * @return retorna uma resposta da api.
     */
    @DELETE("/rest-app/v9/portal_revendas/estoque/veiculo_foto")
    Call<ApiResponse> deleteVehiclePhotos(@Query("veiculo_id") String vehicleId, @Query("fotos[]") List<String> photosId);

    /**
     * Faz a requisição do total do estoque.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @GET("/rest-app/v9/portal_revendas/estoque/total")
    Call<ApiResponse<VehicleList>> getStockTotal();

    /**
     * Faz a requisição de busca de um veiculo do estoque da api.
     * @param vehicleId identificador do veiculo.
     */
    @GET("/rest-app/v9/portal_revendas/estoque/veiculo")
    Call<ApiResponse<Vehicle>> getVehicle(@Query("img-size") String imageSize, @Query("iso-date") boolean isoDate, @Query("veiculo_id") String vehicleId);

    /**
     * Faz a requisição para alterar um veiculo do estoque.
     * @param vehicle é passado um objeto {@link br.com.renvelia.revendas.payload.Vehicle} e transforma em json para requisitar.
     * @return retorna uma resposta da api.
     */
    @PUT("/rest-app/v9/portal_revendas/estoque/veiculo")
    Call<ApiResponse<VehicleShare>> changeVehicle(@Body br.com.renvelia.revendas.payload.Vehicle vehicle);

    /**
     * Faz a requisição de listar todas as fotos dos veiculos da api.
     * @param imageSize tamanho das imagens.
     * @param iso indica se as datas devem vir em formato ISO.
     * @param vehicleID identificador unico do veiculo.
     * @return retorna um objeto da api {@link PhotoList}.
     */
    @GET("/rest-app/v9/portal_revendas/estoque/veiculo_foto")
    Call<ApiResponse<PhotoList>> getVehiclePhotos(@Query("img-size") String imageSize, @Query("iso-date") boolean iso, @Query("veiculo_id") String vehicleID);

    /**
     * Faz a requisição de listar o estoque de veiculos da api.
     * @param page define o numero da pagina.
     * @param query termos para realizar a busca.
     * @param sort e define o tipo de sort a ser utilizado.
     * @param imageSize tamanho das imagens.
     * @param iso boolean que diz se a data ira ser em formato Iso.
     * @param perpage define o numero de veiculos por pagina.
     * @param hasStat informa se devera ter estatisticas juntas na busca.
     * @return retorna um objeto da api {@link Vehicle}.
     */
    @GET("/rest-app/v9/portal_revendas/estoque/listar")
    Call<ApiResponse<List<Vehicle>>> getVehiclesFromStock(@Query("pagina") String page,
                                                          @Query("busca") String query,
                                                          @Query("ordem") String sort,
                                                          @Query("img-size") String imageSize,
                                                          @Query("iso-date") boolean iso,
                                                          @Query("por-pagina") String perpage,
                                                          @Query("estatisticas") boolean hasStat);

    /**
     * Faz a requisição de listar os veiculos em lixeiras da api.
     * @param page define o numero da pagina.
     * @param query termos para realizar a busca.
     * @param sort define o tipo de sort a ser utilizado
     * @param imageSize tamanho das imagens.
     * @param iso boolean que verifica se data é ou nao sera em formato Iso.
     * @param perPage define quantos veiculos deve ter por pagina.
     * @return retorna um objeto da api {@link Vehicle}.
     */
    @GET("/rest-app/v9/portal_revendas/estoque/lixeira_listar")
    Call<ApiResponse<List<Vehicle>>> getVehiclesFromTrashCan(@Query("pagina") String page,
                                                             @Query("busca") String query,
                                                             @Query("ordem") String sort,
                                                             @Query("img-size") String imageSize,
                                                             @Query("iso-date") boolean iso,
                                                             @Query("por-pagina") String perPage);

    /**
     * Faz a requisição de recuperar da lixeira um veiculo do estoque.
     * @param vehicle é passado um objeto {@link br.com.renvelia.revendas.payload.Vehicle} e transforma em json para requisitar.
     * @return retorna uma resposta da api.
     */
    @POST("/rest-app/v9/portal_revendas/estoque/lixeira_restaurar")
    Call<ApiResponse> retrieveVehicleFromTrashCan(@Body br.com.renvelia.revendas.payload.Vehicle vehicle);

    /**
     * Faz a requisição de salvar as fotos dos veiculos do estoque da api.
     * @param photo é passado um objeto {@link VehiclePhotos} e transforma em json para requisitar.
     * @return retorna um objeto da api {@link Object}.
     */
    @POST("/rest-app/v9/portal_revendas/estoque/veiculo_foto")
    Call<ApiResponse<Object>> savePhoto(@Body VehiclePhotos photo);

    /**
     * Faz a requisição de salvar os veiculos do estoque da api.
     * @param vehicle é passado um objeto {@link br.com.renvelia.revendas.payload.Vehicle} e transforma em json para requisitar.
     * @return retorna um objeto da api {@link VehicleShare}.
     */
    @POST("/rest-app/v9/portal_revendas/estoque/veiculo")
    Call<ApiResponse<VehicleShare>> saveVehicle(@Body br.com.renvelia.revendas.payload.Vehicle vehicle);

    /**
     * Faz a requisição para definir a ordem das fotos do veiculo.
     * @param photo é passado um objeto {@link VehiclePhotos} e transforma em json para requisitar.
     * @return retorna uma resposta da api.
     */
    @PUT("/rest-app/v9/portal_revendas/estoque/veiculo_ordenar_fotos")
    Call<ApiResponse> sortPhotos(@Body VehiclePhotos photo);
}
