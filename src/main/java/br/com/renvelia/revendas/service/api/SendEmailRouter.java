package br.com.renvelia.revendas.service.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Endpoint para consulta de Envio de Email
 *
 */
interface SendEmailRouter {

    /**
     * Faz a requisição de envio de email para api.
     * @param dominio domínio do envio
     * @param para para qual email ira ser enviado
     * @param assunto qual o assunto do email
     * @param mensagem qual é a mensagem de envio
     * @param reply_to para responder o email
     * @return Retorna uma resposta da api.
     */
    @FormUrlEncoded
    @POST("/rest-app/v9/site/envia_email/enviar/auth_token/YOUR_AUTH_TOKEN/id_dispositivo/YOUR_DEVICE_ID")
    Call<Void> sendEmail(@Field("dominio") String dominio,
                         @Field("to") String para,
                         @Field("assunto") String assunto,
                         @Field("mensagem") String mensagem,
                         @Field("reply_to") String reply_to);
}
