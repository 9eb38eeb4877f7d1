/*
 * Holds the fields of a push message, filled by Gson through the SerializedName keys and passed
 * between components as a Parcelable. writeToParcel and the Parcel constructor move the fields in
 * one fixed order, so the two must change together. The raw int codes for notification type and
 * read state are kept as read and turned into enums only by getType and getReadStatus, which fall
 * back to UNKNOWN and SENT for codes they do not match.
 */
package br.com.renvelia.revendas.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A push message's data, read from the message by Gson and handed to screens as a Parcelable.
 */
public class PushNotification implements Parcelable {

    /**
     * Parcelable requires this static CREATOR; Android calls createFromParcel to rebuild an
     * instance from the bytes writeToParcel wrote.
     */
    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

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
    @SerializedName("msg")
    private String message;
    @Expose
    @SerializedName("mensagem")
    private String body;
    @Expose
    @SerializedName("tipo_notificacao")
    private int type;
    @SerializedName("from_usuario")
    private boolean fromUser;
    @Expose
    @SerializedName("total_nao_respondidas")
    private int unansweredCount;
    @Expose
    @SerializedName("titulo")
    private String title;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Raw read-state code, matched against the Conversation.MessageStatus codes in getReadStatus.
     */
    @Expose
    @SerializedName("lida")
    private int readFlag;
    @Expose
    @SerializedName("url_boleto")
    private String boletoUrl;
    @Expose
    @SerializedName("action")
    private String action;

    /**
     * Gson builds instances through this no-argument constructor, so any key absent from the
     * message leaves its field at null, false or 0.
     */
    public PushNotification() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: type, unanswered count, five strings, the
     * fromUser byte, three strings, the read flag, then two strings; any mismatch shifts every
     * later field.
     */
    protected PushNotification(Parcel in) {
        type = in.readInt();
        unansweredCount = in.readInt();
        vehicleId = in.readString();
        userId = in.readString();
        userName = in.readString();
        message = in.readString();
        body = in.readString();
        // The boolean travels as a byte, 1 or 0, and any non-zero byte reads back as true.
        fromUser = in.readByte() != 0;
        title = in.readString();
        token = in.readString();
        accessToken = in.readString();
        readFlag = in.readInt();
        boletoUrl = in.readString();
        action = in.readString();
    }

    public String getBoletoUrl() {
        return boletoUrl;
    }

    public String getBody() {
        return body;
    }

    public boolean getFromUser() {
        return fromUser;
    }

    public int getUnansweredCount() {
        return unansweredCount;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAction() {
        return action;
    }

    public Conversation.MessageStatus getReadStatus() {
        if (readFlag == Conversation.MessageStatus.DELIVERED.getCode()) {
            return Conversation.MessageStatus.DELIVERED;
        } else if (readFlag == Conversation.MessageStatus.READ.getCode()) {
            return Conversation.MessageStatus.READ;
        } else {
            // Any value that matches neither the DELIVERED nor the READ code yields SENT.
            return Conversation.MessageStatus.SENT;
        }
    }

    public NotificationType getType() {
        // Compares codes by value, never by ordinal, and no code returns SILENT_3 because 3 maps
        // to SILENT. A message without the type key leaves type at 0, which falls through to
        // UNKNOWN, as does any code outside 1 to 6.
        if (type == NotificationType.SILENT.getValue()) {
            return NotificationType.SILENT;
        } else if (type == NotificationType.SILENT_3.getValue()) {
            // type 3 is handled as a silent notification as well
            return NotificationType.SILENT;
        } else if (type == NotificationType.MESSAGE.getValue()) {
            return NotificationType.MESSAGE;
        } else if (type == NotificationType.BOLETO.getValue()) {
            return NotificationType.BOLETO;
        } else if (type == NotificationType.BLOCK_ACCESS.getValue()) {
            return NotificationType.BLOCK_ACCESS;
        } else if (type == NotificationType.LEADS.getValue()) {
            return NotificationType.LEADS;
        } else {
            return NotificationType.UNKNOWN;
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(unansweredCount);
        dest.writeString(vehicleId);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(message);
        dest.writeString(body);
        dest.writeByte((byte) (fromUser ? 1 : 0));
        dest.writeString(title);
        dest.writeString(token);
        dest.writeString(accessToken);
        dest.writeInt(readFlag);
        dest.writeString(boletoUrl);
        dest.writeString(action);
    }

    /**
     * Constants are declared out of numeric order, so ordinal() does not match the wire code;
     * compare with getValue.
     */
    public enum NotificationType {

        UNKNOWN(0),
        SILENT(1),
        SILENT_3(3),
        MESSAGE(2),
        BOLETO(4),
        BLOCK_ACCESS(5),
        LEADS(6);

        public int value;

        NotificationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
