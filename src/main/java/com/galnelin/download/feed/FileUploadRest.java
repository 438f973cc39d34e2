/*
 * Uploads one file as the raw POST body, sending the cached token and the token given at
 * construction as two headers. On a successful reply it reads one string field from the JSON
 * object and broadcasts it with the constructor's timestamp, so a receiver can tell which upload
 * the result belongs to. Path, header, field and action names come from StringTable.
 */
package com.galnelin.download.feed;

import android.os.Bundle;
import android.util.Log;

import app.strings.StringTable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galnelin.download.MyApp;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FileUploadRest extends CallbackRest {
    private static final MediaType mediaType;
    private final File file;
    private final String token;
    private long timestamp;

    static {
        StringTable.decode(125);
        StringTable.decode(126);
        StringTable.decode(127);
        // The media type is parsed once, when the class loads, and is shared by every upload.
        mediaType = MediaType.parse(StringTable.decode(128));
    }

    public FileUploadRest(String token, File file, long timestamp, long chatId) {
        this.file = file;
        this.token = token;
        this.timestamp = timestamp;
        // The file is not opened here; its content is streamed when OkHttp writes the request
        // body.
        if (file != null && file.exists()) {
            Log.e(StringTable.decode(113), file.getAbsolutePath());
        }
    }

    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment(StringTable.decode(114));
    }

    @Override
    public void handleBody(String body) {
        Log.e(StringTable.decode(118), StringTable.decode(119) + body);

        JsonObject jsonObject = new Gson().fromJson(body, JsonObject.class);

        // If the reply lacks this field, get returns null and getAsString throws. CallbackRest
        // then reports a failure and no broadcast is sent.
        JsonElement jsonElement = jsonObject.get(StringTable.decode(120));

        Log.e(StringTable.decode(121),
                  jsonElement.getAsString());

        Bundle extras = new Bundle();
        extras.putString(StringTable.decode(122), jsonElement.getAsString());
        extras.putLong(StringTable.decode(123), timestamp);
        sendBroadcastWithExtras(StringTable.decode(124), extras);
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        builder.header(StringTable.decode(115), MyApp.getSettings()
                .getCachedToken());
        builder.header(StringTable.decode(116), token);
        // The POST body can be set inside addHeaders because execute() calls addHeaders just
        // before it builds the request.
        RequestBody requestbody = RequestBody.create(mediaType, file);
        builder.post(requestbody);
        Log.e(StringTable.decode(117), builder.toString());
    }
}
