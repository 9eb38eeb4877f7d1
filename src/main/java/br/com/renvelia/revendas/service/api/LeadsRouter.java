package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.LoginUrl;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Endpoints do portal de leads, usados com o cliente de leads sem log. O token de notificação vai
 * na query string, inclusive o hash.
 */
interface LeadsRouter {

    /**
     * Faz a requisição de autenticacao cadastro da api.
     * @return Retorna uma resposta da api.
     */
    @POST("/api/Usuario/authenticateNative")
    Call<Object> authenticateNative(@Body LoginUrl loginView);

    /**
     * Faz o envio do token de notificação para a api.
     * @return Retorna uma resposta da api.
     */
    @GET("/api/Usuario/receiveNotificationToken")
    Call<Void> sendToken(@Query("token") String token, @Query("email") String email, @Query("hash") String hash, @Query("insert") Boolean insert);
}
