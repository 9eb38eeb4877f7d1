package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.model.AccessCode;
import br.com.renvelia.revendas.model.LoginResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Endpoint para realizaçao do Oauth dos Tokens
 *
 */
interface OAuth2Router {

    /**
     * Faz a requisição de autenticacao do Oauth para a API.
     * @param response_type tipo de resposta
     * @param client_id identificador da aplicação
     * @param redirect_uri endereço de redirecionamento
     * @param scope escopo
     * @param state estado
     * @return um objeto {@link AccessCode}.
     */
    @FormUrlEncoded
    @POST("/rest-app/v9/oauth2")
    Call<AccessCode> createAccessCode(@Field("response_type") String response_type,
                                      @Field("client_id") String client_id,
                                      @Field("redirect_uri") String redirect_uri,
                                      @Field("scope") String scope,
                                      @Field("state") String state);

    /**
     * Faz a requisição de token do Oauth para a API, com o access, login e senha.
     * @param grantType tipo de concessão
     * @param client_id identificador da aplicação
     * @param clientSecret segredo da aplicação
     * @param redirect_uri endereço de redirecionamento
     * @param code define o codigo
     * @param access valor de acesso
     * @param login login do acesso
     * @param password senha do acesso
     * @return um objeto {@link LoginResponse}.
     */
    @FormUrlEncoded
    @POST("/rest-app/v9/oauth2/token")
    Call<LoginResponse> createToken(@Field("grant_type") String grantType,
                                    @Field("client_id") String client_id,
                                    @Field("client_secret") String clientSecret,
                                    @Field("redirect_uri") String redirect_uri,
                                    @Field("code") String code,
                                    @Field("access") String access,
                                    @Field("login") String login,
                                    @Field("password") String password);

    /**
     * Faz a requisição de token do Oauth para a API. Apenas com o parametro de grantType e code sem 'access'
     * @param grantType tipo de concessão
     * @param client_id identificador da aplicação
     * @param clientSecret segredo da aplicação
     * @param redirect_uri endereço de redirecionamento
     * @param code define o codigo
     * @return um objeto {@link LoginResponse}.
     */
    @FormUrlEncoded
    @POST("/rest-app/v9/oauth2/token")
    Call<LoginResponse> createToken(@Field("grant_type") String grantType,
                                    @Field("client_id") String client_id,
                                    @Field("client_secret") String clientSecret,
                                    @Field("redirect_uri") String redirect_uri,
                                    @Field("code") String code);

    /**
     * Faz a requisição de atualizacao do Token do Oauth para a API. Utilizado quando é necessario atualizar um token velho.
     * @param grantType tipo de concessão
     * @param client_id identificador da aplicação
     * @param clientSecret segredo da aplicação
     * @param refresh_token token usado para a atualizacao
     * @return um objeto {@link LoginResponse}.
     */
    @FormUrlEncoded
    @POST("/rest-app/v9/oauth2/token")
    Call<LoginResponse> refreshToken(@Field("grant_type") String grantType,
                                     @Field("client_id") String client_id,
                                     @Field("client_secret") String clientSecret,
                                     @Field("refresh_token") String refresh_token);

}
