/*
 * Uploads a file as the raw POST body to the upload path, with the cached token and the given file
 * name as headers. On reply it stores the returned file value in settings.
 */
package com.galnelin.download.feed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galnelin.download.MyApp;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostImageRest extends CallbackRest {

    /**
     * A wildcard media type is sent for every upload, whatever the file's content.
     */
    private static final MediaType mediaType = MediaType.parse("*/*");
    private final File file;
    private final String fileName;


    public PostImageRest(String fileName, File file) {
        this.file = file;
        this.fileName = fileName;
        // The constructor dereferences file, so a null file throws here, before any request
        // exists.
        if (this.file.exists()) {
            Log.e("PostImageRest", file.getAbsolutePath());
        }
        this.file.canRead();
    }

    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment("upload");
    }

    @Override
    public void handleBody(String body) {
        Log.e("PostImageRest", "onResponse = " + body);
        JsonObject jsonObject = new Gson().fromJson(body, JsonObject.class);

        JsonElement jsonElement = jsonObject.get("file");
        // get returns null when the reply has no file field, and only a reply that has the field
        // updates the stored value.
        if (isNotNull(jsonElement)) {
            MyApp.getSettings()
                    .setUploadedFile(jsonElement.getAsString());
            Log.e("MAN_SHARED", "Upload_JSON = " + jsonElement.getAsString());
            Log.e("MAN_SHARED", "Upload_Result = " + MyApp.getSettings().getUploadedFile());
        }
    }


    @Override
    protected void addHeaders(Request.Builder builder) {
        builder.header("Authorization", MyApp.getSettings()
                .getCachedToken());
        builder.header("filename", fileName);
        // The body is set inside addHeaders because execute() calls it just before building the
        // request. The file is read when OkHttp writes the body, not at this point.
        RequestBody requestbody = RequestBody.create(mediaType, file);
        builder.post(requestbody);
        Log.e("PostImageRest", builder.toString());
    }
}
