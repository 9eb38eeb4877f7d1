package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.ApiResponse;

import retrofit2.Call;
import retrofit2.http.POST;

/**
 * Endpoints de contato comercial sem corpo nem parâmetros. O servidor identifica a revenda pelo
 * token de acesso. O ApiResponse é bruto, então o conteúdo da resposta não é tipado aqui.
 */
public interface ContatoRouter {


    /**
     * Faz a requisição de contato a partir da visão geral.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @POST("/rest-app/v9/portal_revendas/contato/visao_geral")
    Call<ApiResponse> contatoVisaoGeral();

    /**
     * Faz a requisição de contato a partir do banner.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @POST("/rest-app/v9/portal_revendas/contato/banner")
    Call<ApiResponse> contatoBanner();

    /**
     * Faz a requisição de contato pelo chat.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @POST("/rest-app/v9/portal_revendas/contato/chat")
    Call<ApiResponse> contatoChat();
}
