/*
 * Fetches the manual list with the cached token and replaces MyApp.manualEntries with the array
 * parsed from the reply. The path, header name and log tag come from StringTable.
 */
package com.galnelin.download.feed;

import android.util.Log;

import app.strings.StringTable;

import com.google.gson.Gson;
import com.galnelin.download.MyApp;
import com.galnelin.download.aentity.ManualEntity;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class ManualsRest extends CallbackRest {
    private String logTag = StringTable.decode(129);
    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment(StringTable.decode(130));
    }

    @Override
    protected void handleBody(String body) {
        Log.e(logTag, body);
        // The previous array is replaced, not merged. A body that parses to JSON null sets the
        // field to null.
        MyApp.manualEntries = new Gson().fromJson(body, ManualEntity[].class);
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        builder.header(StringTable.decode(131), MyApp.getSettings()
                .getCachedToken());
    }
}
