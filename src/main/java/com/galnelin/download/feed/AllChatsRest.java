/*
 * Fetches the chat list from the all-chats path, sending the cached token as Authorization. It
 * replaces every stored AllChats record with the parsed reply in one Realm transaction.
 */
package com.galnelin.download.feed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnelin.download.MyApp;
import com.galnelin.download.aentity.AllChats;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class AllChatsRest extends CallbackRest {

    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment("all-chats");
    }

    @Override
    protected void handleBody(String body) {
        Type arrayType = new TypeToken<ArrayList<AllChats>>() {}.getType();

        Gson gson = new Gson();

        ArrayList<AllChats> chatsArrayList = gson.fromJson(body, arrayType);

        // The delete and the re-insert share one transaction, so an exception in the loop leaves
        // the old rows in place once CallbackRest cancels it. An empty list deletes every chat and
        // adds none.
        getRealm().beginTransaction();
        getRealm().delete(AllChats.class);

        for (AllChats chat : chatsArrayList) {
            // Each chat is created with its chat id as primary key. Two entries with the same id
            // make createObject throw, which aborts the whole update.
            getRealm().createObject(AllChats.class, Long.valueOf(chat.getChatId()))
                    .set(chat);
        }
        getRealm().commitTransaction();
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        builder.header("Authorization", MyApp.getSettings()
                .getCachedToken());
    }

}
