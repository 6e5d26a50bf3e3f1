package hr.velneto.loyaltybonus.network.response;

import com.google.gson.annotations.SerializedName;

import hr.velneto.loyaltybonus.model.MessageLike;

import java.util.List;

/**
 * Answer of the wall like call: result code and text, error list, the server id of the liked
 * message, its new like count and its likes.
 */
public class LikeResponseBody {

    /**
     * 0 = success, 9001 = wrong client version, anything else a failure. A missing code reads 0.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("text")
    private String text;
    @SerializedName("errors")
    private List<ErrorResponseEntity> errors;
    /**
     * Server id of the liked wall message (not the local id).
     */
    @SerializedName("wallMessageId")
    private Long wallMessageId;
    /**
     * New total number of likes of the message.
     */
    @SerializedName("likes")
    private Long likes;
    @SerializedName("messageLikes")
    private List<MessageLike> messageLikes;

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public List<ErrorResponseEntity> getErrors() {
        return errors;
    }

    public Long getWallMessageId() {
        return wallMessageId;
    }

    public Long getLikes() {
        return likes;
    }

    public List<MessageLike> getMessageLikes() {
        return messageLikes;
    }
}
