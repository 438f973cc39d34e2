/*
 * Immutable carrier for a command record that Gson maps to and from JSON through the
 * SerializedName keys. Every field is final and is set only by the constructor or by Gson's
 * reflective deserialization. The getters return the stored values unchanged, so any boxed field
 * is null when its key is absent from the JSON.
 */
package com.galnelin.download.aentity;

import com.google.gson.annotations.SerializedName;

public class CommandEntity {

    @SerializedName("id")
    private final Long id;

    @SerializedName("message_id")
    private final Long messageID;

    @SerializedName("user_id")
    private final Long userID;


    @SerializedName("from_message_id")
    private final Long fromMessageID;

    /**
     * Nested message object, deserialized with MessageEntity's field names as JSON keys because
     * that class declares no SerializedName annotations.
     */
    @SerializedName("message")
    private final MessageEntity message;


    @SerializedName("action")
    private final String action;

    /**
     * Boxed Integer, so a missing "value" key leaves it null and callers that unbox it must check
     * first.
     */
    @SerializedName("value")
    private final Integer value;


    public CommandEntity(Long id, Long messageID, Long userID, Long fromMessageID, MessageEntity message, String action, Integer value) {
        this.id = id;
        this.messageID = messageID;
        this.userID = userID;
        this.fromMessageID = fromMessageID;
        this.message = message;
        this.action = action;
        this.value = value;
    }


    public String getAction() {
        return action;
    }

    public Long getFromMessageID() {
        return fromMessageID;
    }

    public Long getId() {
        return id;
    }

    public MessageEntity getMessage() {
        return message;
    }

    public Long getMessageID() {
        return messageID;
    }

    public Long getUserID() {
        return userID;
    }

    public Integer getValue() {
        return value;
    }
}
