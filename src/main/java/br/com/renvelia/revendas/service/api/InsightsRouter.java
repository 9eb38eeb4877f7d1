package br.com.renvelia.revendas.service.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Devolve o corpo bruto da resposta, sem conversão Gson; quem chama lê e fecha esse corpo.
 */
public interface InsightsRouter {

    /**
     * Faz a requisição dos insights da tela inicial.
     * @return retorna o corpo bruto da resposta.
     */
    @GET("/rest-app/v9/portal_revendas/insights/home")
    Call<ResponseBody> insightsHome();
}
