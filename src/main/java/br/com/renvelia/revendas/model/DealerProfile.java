/*
 * Dealer account data exchanged as JSON: contact details, address parts, opening hours, a set of
 * Boolean receive flags and a few account values. Gson fills every field from its server key, and
 * setters allow a subset to be changed locally. Fields that have only a setter, such as the user
 * id and the token, are read back only when the object is serialized. Every field carries Expose,
 * so it takes part even when the Gson instance excludes unannotated fields. The class is
 * Serializable, so the whole object can be passed as one value.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DealerProfile implements Serializable {

    @Expose
    @SerializedName("usuario_id")
    private String userId;

    @Expose
    @SerializedName("usuario_nome")
    private String userName;

    @Expose
    @SerializedName("usuario_celular")
    private String userPhone;

    @Expose
    @SerializedName("usuario_tel0800")
    private String userTollFree;

    @Expose
    @SerializedName("usuario_fax")
    private String userFax;

    @Expose
    @SerializedName("usuario_email")
    private String userEmail;

    /**
     * The three list fields start as null and stay null when their key is absent. Callers must
     * check for null before iterating, because unlike ConversationList no empty default is
     * substituted.
     */
    @Expose
    @SerializedName("usuario_email_arr")
    private List<String> userEmails = null;

    @Expose
    @SerializedName("usuario_telefone_arr")
    private List<String> userPhones = null;

    @Expose
    @SerializedName("usuario_whatsapp_arr")
    private List<String> userWhatsapps = null;

    @Expose
    @SerializedName("revenda_contato")
    private String contact;

    @Expose
    @SerializedName("revenda_website")
    private String website;

    /**
     * A nested object that Gson deserializes into OpeningHours; it is null when the key is absent.
     */
    @Expose
    @SerializedName("revenda_funcionamento")
    private OpeningHours openingHours;

    @Expose
    @SerializedName("endereco_descricao")
    private String addressDescription;

    @Expose
    @SerializedName("endereco_bairro")
    private String neighborhood;

    /**
     * A boxed Integer, so a missing zip code stays null instead of reading as 0.
     */
    @Expose
    @SerializedName("endereco_cep")
    private Integer zipCode;

    @Expose
    @SerializedName("cidade_nome")
    private String cityName;

    @Expose
    @SerializedName("revenda_descricao")
    private String description;

    @Expose
    @SerializedName("estado_nome")
    private String stateName;

    @Expose
    @SerializedName("revenda_razao_social")
    private String companyName;

    @Expose
    @SerializedName("usuario_cpfCnpj")
    private String taxId;

    @Expose
    @SerializedName("usuario_rgIe")
    private String registrationId;

    @Expose
    @SerializedName("usuario_nextel")
    private String mobile;

    /**
     * The receive flags are boxed Booleans and so have three states: true, false, or null when the
     * server left the key out. Their getters return the Boolean as is, so unboxing a null one into
     * a boolean throws NullPointerException.
     */
    @Expose
    @SerializedName("receber_PedidoEspecial")
    private Boolean receiveSpecialOrder;

    @Expose
    @SerializedName("receber_consignacao")
    private Boolean receiveConsignment;

    @Expose
    @SerializedName("receber_qtdRevendasPagam")
    private Boolean receiveQtdRevendasPagam;

    @Expose
    @SerializedName("receber_propostas")
    private Boolean receivePropostas;

    @Expose
    @SerializedName("receber_solicitacaoFoto")
    private Boolean receivePhotoRequests;

    /**
     * Declared as a list of Object, so Gson builds generic values for each element rather than
     * typed objects: maps for JSON objects, strings for text and doubles for numbers.
     */
    @Expose
    @SerializedName("visita_fotografo")
    private List<Object> photographerVisits = null;

    @Expose
    @SerializedName("usuario_foto")
    private List<String> userPhotos = null;

    /**
     * A boxed Boolean that stays null when absent, and it has only a getter.
     */
    @Expose
    @SerializedName("insights")
    private Boolean insights;

    @Expose
    @SerializedName("revenda_logo_url_completa")
    private String logoUrl;

    /**
     * A primitive int, so an omitted key reads as 0. Any comparison against this maximum sees 0 in
     * that case.
     */
    @Expose
    @SerializedName("revenda_tel_max")
    private int maxPhones;

    /**
     * A primitive boolean, so an absent key reads as false. Unlike the boxed flags above, it has
     * no "not sent" state.
     */
    @Expose
    @SerializedName("revenda_resposta_automatica_chat")
    private boolean autoChatReply;

    /**
     * Only a setter is declared. A value assigned here goes out only if the object is later
     * serialized with Gson.
     */
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("revenda_observacao")
    private String observations;

    /**
     * May return null when the server did not send the key.
     */
    public Boolean getInsights() {
        return insights;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(final String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(final String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserTollFree() {
        return userTollFree;
    }

    public void setUserTollFree(final String userTollFree) {
        this.userTollFree = userTollFree;
    }

    public String getUserFax() {
        return userFax;
    }

    public void setUserFax(final String userFax) {
        this.userFax = userFax;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(final String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this profile.
     * It is null when the key was absent.
     */
    public List<String> getUserEmails() {
        return userEmails;
    }

    /**
     * Stores the given list reference as is; the caller and this profile then share the same list.
     */
    public void setUserEmails(final List<String> userEmails) {
        this.userEmails = userEmails;
    }

    public List<String> getUserPhones() {
        return userPhones;
    }

    public List<String> getUserWhatsapps() {
        return userWhatsapps;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(final String contact) {
        this.contact = contact;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(final String website) {
        this.website = website;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public String getAddressDescription() {
        return addressDescription;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public Integer getZipCode() {
        return zipCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    public String getTaxId() {
        return taxId;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(final String mobile) {
        this.mobile = mobile;
    }

    /**
     * Returns the boxed value, which may be null. The same holds for the other receive-flag
     * getters below.
     */
    public Boolean getReceiveSpecialOrder() {
        return receiveSpecialOrder;
    }

    public void setReceiveSpecialOrder(final Boolean receiveSpecialOrder) {
        this.receiveSpecialOrder = receiveSpecialOrder;
    }

    public Boolean getReceiveConsignment() {
        return receiveConsignment;
    }

    public void setReceiveConsignment(final Boolean receiveConsignment) {
        this.receiveConsignment = receiveConsignment;
    }

    public Boolean getReceiveQtdRevendasPagam() {
        return receiveQtdRevendasPagam;
    }

    public void setReceiveQtdRevendasPagam(final Boolean receiveQtdRevendasPagam) {
        this.receiveQtdRevendasPagam = receiveQtdRevendasPagam;
    }

    public Boolean getReceivePropostas() {
        return receivePropostas;
    }

    public void setReceivePropostas(final Boolean receivePropostas) {
        this.receivePropostas = receivePropostas;
    }

    public Boolean getReceivePhotoRequests() {
        return receivePhotoRequests;
    }

    public void setReceivePhotoRequests(final Boolean receivePhotoRequests) {
        this.receivePhotoRequests = receivePhotoRequests;
    }

    public int getMaxPhones() {
        return maxPhones;
    }

    /**
     * Reads false both when the server sent false and when the key was missing.
     */
    public boolean getAutoChatReply() {
        return autoChatReply;
    }

    public void setAutoChatReply(final boolean autoChatReply) {
        this.autoChatReply = autoChatReply;
    }

    public void setToken(final String token) {
        this.token = token;
    }

    public String getObservations() {
        return observations;
    }

    public void setObservations(final String observations) {
        this.observations = observations;
    }
}
