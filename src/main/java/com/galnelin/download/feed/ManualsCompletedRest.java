/*
 * Sends a GET to manuals-completed/{userId} with the cached token and only logs the reply. Nothing
 * is stored; CallbackRest still sends its generic success broadcast.
 */
package com.galnelin.download.feed;

import android.util.Log;

import com.galnelin.download.MyApp;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ManualsCompletedRest extends CallbackRest {
    private String logTag = "ReadManualsHookRest";
    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment("manuals-completed");
        // The user id becomes a path segment, so a null id makes addPathSegment throw before any
        // request is made.
        urlBuilder.addPathSegment(MyApp.getSettings().getUserId());
    }

    @Override
    protected void handleBody(String body) {
        Log.e(logTag, body);
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        builder.header("Authorization", MyApp.getSettings()
                .getCachedToken());
    }
}
