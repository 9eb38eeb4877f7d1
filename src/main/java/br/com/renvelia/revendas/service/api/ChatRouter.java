package br.com.renvelia.revendas.service.api;

import br.com.renvelia.revendas.payload.ChatMessage;
import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.ChatSearchResult;
import br.com.renvelia.revendas.model.ConversationSummary;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Interface Retrofit dos endpoints de chat, consumida com o cliente base e caminhos absolutos a
 * partir da raiz do host. Todas as datas podem ser pedidas em formato ISO pelo parâmetro iso-date;
 * por-pagina e pagina seguem como texto, sem validação local.
 */
public interface ChatRouter {

    /**
     * Faz a requisição de busca de mensagens da api.
     * @param status status das conversas buscadas.
     * @param query são os termos de uma busca.
     * @param isDateFormat indica se as datas devem vir em formato ISO.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @GET("/rest-app/v9/portal_revendas/chat/busca")
    Call<ApiResponse<ChatSearchResult>> buscaChat(@Query("chat_status") int status, @Query("iso-date") boolean isDateFormat, @Query("por-pagina") String perPage, @Query("pagina") String page, @Query("ordem") String order, @Query("termo") String query);

    /**
     * Faz a requisição de envio de mensagens para api.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @POST("/rest-app/v9/portal_revendas/chat/mensagem")
    Call<ApiResponse<Void>> enviarMensagem(@Body ChatMessage chatMessage);

    /**
     * Faz a requisição de busca de conversas da api.
     * @param map parametros adicionais da busca.
     * @param isoDate indica se as datas devem vir em formato ISO.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @GET("/rest-app/v9/portal_revendas/chat/conversas")
    Call<ApiResponse<ConversationSummary>> getConversas(@QueryMap Map<String, String> map, @Query("iso-date") boolean isoDate);

    /**
     * Faz a requisição de busca de mensagens da api.
     * @param map parametros adicionais da busca.
     * @param isDateFormat indica se as datas devem vir em formato ISO.
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @GET("/rest-app/v9/portal_revendas/chat/mensagens")
    Call<ApiResponse<ConversationSummary>> getMensagens(@QueryMap Map<String, String> map, @Query("iso-date") boolean isDateFormat);

    /**
     * Faz a requisição para arquivar uma conversa.
     * @param vehicleId identificador do veiculo
     * @param userId identificador do usuário
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @FormUrlEncoded
    @POST("/rest-app/v9/portal_revendas/chat/arquivar")
    Call<ApiResponse<String>> arquivarConversa(@Field("veiculo_id") String vehicleId, @Field("usuario_id") String userId);

    /**
     * Faz a requisição para restaurar uma conversa arquivada.
     * @param vehicleId identificador do veiculo
     * @param userId identificador do usuário
     * @return retorna um objeto da api {@link ApiResponse}.
     */
    @FormUrlEncoded
    @POST("/rest-app/v9/portal_revendas/chat/restaurar")
    Call<ApiResponse<String>> restaurarConversa(@Field("veiculo_id") String vehicleId, @Field("usuario_id") String userId);
}
