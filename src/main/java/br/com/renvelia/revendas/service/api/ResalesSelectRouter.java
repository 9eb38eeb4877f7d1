package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.dealer.DealerUser;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.model.Empty;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Seleção de revenda no login. A troca envia o DealerProfile escolhido e recebe Empty; o token
 * atual passa a valer para a nova revenda.
 */
public interface ResalesSelectRouter {

    /**
     * Faz a requisição da lista de revendas da api.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @GET("/rest-app/v9/portal_revendas/login/listar_revendas")
    Call<ApiResponse<List<DealerUser>>> getResales();

    /**
     * Faz a requisição de trocar a revenda selecionada.
     * @param resale um objeto {@link DealerProfile} com a revenda escolhida
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @POST("/rest-app/v9/portal_revendas/login/trocar_revenda")
    Call<ApiResponse<Empty>> postChangeSelectedResale(@Body DealerProfile resale);
}
