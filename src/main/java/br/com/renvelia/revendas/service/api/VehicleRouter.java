package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.Brand;
import br.com.renvelia.revendas.model.CarModel;
import br.com.renvelia.revendas.model.ParentModel;
import br.com.renvelia.revendas.model.Category;
import br.com.renvelia.revendas.model.ColorOption;
import br.com.renvelia.revendas.model.FuelOption;
import br.com.renvelia.revendas.model.VehicleOptions;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Catálogo de veículos em cascata: a categoria define as marcas, a marca define os modelos e o
 * modelo define as versões. Cada passo usa o id escolhido no passo anterior, então um id nulo
 * omite o filtro na query. Tipos de preço e tipos de veículo voltam como Object genérico, sem
 * modelo próprio, e cabe a quem chama interpretá-los. Acessórios dependem da categoria e podem ser
 * limitados aos mais usados.
 */
public interface VehicleRouter {
    /**
     * Faz a requisição das cores dos veiculos da api.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/cores")
    Call<ApiResponse<List<ColorOption>>> getColors();

    /**
     * Faz a requisição de categorias de veiculos da api.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/categorias")
    Call<ApiResponse<List<Category>>> getCategories();

    /**
     * Faz a requisição das marcas dos veiculos da api.
     * @param categoryId identificador da categoria.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/marcas")
    Call<ApiResponse<List<Brand>>> getBrands(@Query("categoria_id") String categoryId);

    /**
     * Faz a requisição dos modelos dos veiculos da api.
     * @param brandId identificador da marca.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/modelos")
    Call<ApiResponse<List<ParentModel>>> getModels(@Query("marca_id") String brandId);

    /**
     * Faz a requisição das versoes dos veiculos da api.
     * @param modelId identificador do modelo.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/versoes")
    Call<ApiResponse<List<CarModel>>> getVersions(@Query("modelo_id") String modelId);

    /**
     * Faz a requisição dos tipos de preço da api.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/tipoPrecos")
    Call<ApiResponse<List<Object>>> getPriceTypes();

    /**
     * Faz a requisição dos tipos de combustivel da api.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/combustiveis")
    Call<ApiResponse<List<FuelOption>>> getFuels();

    /**
     * Faz a requisição dos valores da versao tendo como parametro o id e o ano do carro da api.
     * @param id identificador da versao.
     * @param year ano do veiculo.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/valores_por_versao")
    Call<ApiResponse<Object>> getValuesPerVersion(@Query("versao_id") String id, @Query("ano") String year);

    /**
     * Faz a requisição das opçoes de tipos de veiculos da api.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/tipos")
    Call<ApiResponse<List<Object>>> getTypes();

    /**
     * Faz a requisição das opçoes de acessorios de veiculos da api.
     */
    @GET("/rest-app/v9/portal_revendas/veiculo/acessorios")
    Call<ApiResponse<VehicleOptions>> getAccessories(@Query("categoria_id") String categoryId, @Query("apenas_mais_usados") boolean mostUsedOnly);
}
