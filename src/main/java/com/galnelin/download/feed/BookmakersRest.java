/*
 * Fetches the bookmaker list with the cached token and rebuilds two Realm tables from it. Every
 * BookEntity and BookLikeEntity row is deleted, then each parsed book is written once into each
 * table, all in one transaction.
 */
package com.galnelin.download.feed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galnelin.download.MyApp;
import com.galnelin.download.aentity.BookEntity;
import com.galnelin.download.aentity.BookLikeEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class BookmakersRest extends CallbackRest {

    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment("bookmakers");
    }

    @Override
    public void handleBody(String body) {
        Type arrayType = new TypeToken<ArrayList<BookEntity>>() {}.getType();

        Gson gson = new Gson();

        ArrayList<BookEntity> bookEntityArrayList = gson.fromJson(body, arrayType);

        // An exception in the loop leaves this transaction open. CallbackRest then cancels it, so
        // both deletes are rolled back too.
        getRealm().beginTransaction();
        getRealm().delete(BookEntity.class);
        getRealm().delete(BookLikeEntity.class);

        for (BookEntity book : bookEntityArrayList) {
            // createObject without a key value works only for a Realm class that has no primary
            // key. Each book adds one row to each table, so the two tables end with the same
            // count.
            getRealm().createObject(BookEntity.class)
                    .set(book);
            getRealm().createObject(BookLikeEntity.class)
                    .set(book);
        }

        getRealm().commitTransaction();
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        builder.header("Authorization", MyApp.getSettings()
                .getCachedToken());
    }

}
