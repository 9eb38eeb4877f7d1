/*
 * Single conversation record filled by Gson: the contact's names and phones, the vehicle
 * concerned, the latest message and its date, the unanswered count and a numeric read marker.
 * Fields with @Expose map to API keys, while status and the inherited acknowledged flag are only
 * set in code. getReadStatus turns the read marker into a MessageStatus. Java serialization does
 * not carry the inherited acknowledged flag, because Acknowledgeable is not Serializable. A
 * deserialized copy therefore has it false.
 */
package br.com.renvelia.revendas.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Conversation extends Acknowledgeable implements Serializable {

    @Expose
    @SerializedName("id_servico")
    private String serviceId;
    @Expose
    @SerializedName("veiculo_id")
    private String vehicleId;
    @Expose
    @SerializedName("usuario_id")
    private String userId;
    @Expose
    @SerializedName("usuario_nome")
    private String userName;
    @Expose
    @SerializedName("usuario_telefone")
    private String userPhone;
    @Expose
    @SerializedName("usuario_celular")
    private String userMobile;
    @Expose
    @SerializedName("usuario_telefone_arr")
    private List<String> phones = new ArrayList<>();
    @Expose
    @SerializedName("ultima_data")
    private String lastDate;
    @Expose
    @SerializedName("total_nao_respondidas")
    private int unansweredCount;
    @Expose
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("from_usuario")
    private boolean fromUser;
    private int status = 0;
    @Expose
    @SerializedName("sub_usuario")
    private UserName subUser;
    /**
     * Has a setter but no getter; it is read only through getReadStatus.
     */
    @Expose
    @SerializedName("lida_usuario")
    private int readCount;
    /**
     * Starts as an empty Vehicle, so getVehicle returns an object when the key is absent.
     */
    @Expose
    @SerializedName("veiculo")
    private Vehicle vehicle = new Vehicle();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getFromUser() {
        return fromUser;
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public List<String> getPhones() {
        return phones;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public int getUnansweredCount() {
        return unansweredCount;
    }

    public void setUnansweredCount(int unansweredCount) {
        this.unansweredCount = unansweredCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public UserName getSubUser() {
        return subUser;
    }

    public void setSubUser(UserName subUser) {
        this.subUser = subUser;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    /**
     * Maps readCount as follows: -1 gives UNKNOWN, 1 gives DELIVERED and 2 gives READ. Every other
     * value gives SENT, including 0, 3 and unlisted codes such as 5, so ANSWERED is never returned
     * here.
     */
    public MessageStatus getReadStatus() {
        if (readCount == MessageStatus.UNKNOWN.getCode())
            return MessageStatus.UNKNOWN;

        if (readCount == MessageStatus.DELIVERED.getCode()) {
            return MessageStatus.DELIVERED;
        } else if (readCount == MessageStatus.READ.getCode()) {
            return MessageStatus.READ;
        } else {
            return MessageStatus.SENT;
        }
    }

    /**
     * Each constant's code is the read-marker value that getReadStatus compares against, so
     * changing a code changes that mapping.
     */
    public enum MessageStatus {
        UNKNOWN(-1),
        SENT(0),
        DELIVERED(1),
        READ(2),
        ANSWERED(3);

        private int code;

        MessageStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
