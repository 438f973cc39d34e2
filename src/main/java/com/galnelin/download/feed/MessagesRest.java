/*
 * Loads one chat's messages for one user, with chatId in the path, userId as a query parameter and
 * the cached token as a header. handleBody parses the reply into a list and saves it to Realm,
 * creating any missing UserEntity for a message author. It then broadcasts chatId, userId and the
 * parsed list wrapped in MessageListHolder. If the save fails it is rolled back, but the broadcast
 * still goes out, so receivers can get a list that was never stored.
 */
package com.galnelin.download.feed;

import android.os.Bundle;
import android.util.Log;

import app.strings.StringTable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnelin.download.MyApp;
import com.galnelin.download.aentity.MessageEntity;
import com.galnelin.download.aentity.UserEntity;

import io.realm.RealmQuery;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class MessagesRest extends CallbackRest {
    /**
     * chatId and userId are fixed at construction and used both to build the URL and as broadcast
     * extras.
     */
    private long chatId;

    private long userId;

    static {
        StringTable.decode(87);
        StringTable.decode(88);
        StringTable.decode(89);
        StringTable.decode(90);
    }

    public MessagesRest(long chat, long userId) {
        this.userId = userId;
        this.chatId = chat;
    }

    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment(StringTable.decode(76));
        urlBuilder.addPathSegment(String.valueOf(chatId));
        urlBuilder.addPathSegment(StringTable.decode(77));
        urlBuilder.addQueryParameter(StringTable.decode(78), String.valueOf(userId));
    }

    @Override
    protected void handleBody(String body) {
        Log.e(StringTable.decode(81), body);
        Type arrayType = new TypeToken<ArrayList<MessageEntity>>() {}.getType();
        Gson gson = new Gson();
        // A null body gives a null list. Saving then throws, the exception is caught, the open
        // transaction is cancelled, and the broadcast still goes out holding null.
        List<MessageEntity> messageList = gson.fromJson(body, arrayType);
        try {
            // The save is wrapped in its own catch so that a Realm error cannot stop the broadcast
            // below.
            saveMessages(messageList);
        } catch (Exception e) {
            e.printStackTrace();
            if (getRealm().isInTransaction()) getRealm().cancelTransaction();
        }

        Bundle extras = new Bundle();
        extras.putLong(StringTable.decode(82), chatId);
        extras.putLong(StringTable.decode(83), userId);
        // Wrapping the list in a Serializable holder lets the whole list travel as a single Bundle
        // extra.
        extras.putSerializable(StringTable.decode(84), new MessageListHolder(messageList));
        sendBroadcastWithExtras(StringTable.decode(85), extras);
    }

    /**
     * The no-argument constructor leaves messages null, so getMessages can return null.
     */
    public static class MessageListHolder implements Serializable {

        private List<MessageEntity> messages;

        public MessageListHolder() {}

        public MessageListHolder(List<MessageEntity> messages) {
            super();
            this.messages = messages;
        }

        public List<MessageEntity> getMessages() {
            return messages;
        }
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        builder.header(StringTable.decode(79), MyApp.getSettings()
                .getCachedToken());
        Log.e(StringTable.decode(80), builder.toString());
    }

    private void saveMessages(List<MessageEntity> messageList) {
        getRealm().beginTransaction();

        for (MessageEntity m : messageList) {
            // The author is looked up by id and created with that id as key only if absent, so
            // messages by the same author share one UserEntity.
            RealmQuery<UserEntity> query = getRealm().where(UserEntity.class);
            query.equalTo(StringTable.decode(86), Long.valueOf(m.getUserId()));
            UserEntity userEntity = query.findFirst();

            if (userEntity == null) {
                userEntity = getRealm().createObject(UserEntity.class, Long.valueOf(m.getUserId()));
            }

            // The message receives this request's chatId before it is stored.
            m.setChatIdIfNull(chatId);
            // Each message is created under its own id, and that id must not be stored already:
            // createObject throws otherwise, and handleBody's catch cancels the whole batch.
            getRealm().createObject(MessageEntity.class, Long.valueOf(m.getId()))
                    .set(m, userEntity);
        }

        getRealm().commitTransaction();
    }
}
