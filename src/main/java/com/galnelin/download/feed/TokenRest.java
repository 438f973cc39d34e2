/*
 * Requests a session token with a POST and an empty form body. The device type, device id and
 * advertising id go as query parameters and a fixed key as Authorization. The reply is parsed as
 * TokenEntity, and its token and user fields are written into settings, where the other requests
 * read the cached token from.
 */
package com.galnelin.download.feed;

import android.util.Log;

import com.google.gson.Gson;
import com.galnelin.download.MyApp;
import com.galnelin.download.aentity.TokenEntity;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class TokenRest extends CallbackRest {

    private static String authKey = "YOUR_AUTH_KEY";

    private static String deviceType = "android";

    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment("token");
        urlBuilder.addQueryParameter("type", deviceType);
        urlBuilder.addQueryParameter("external_id", MyApp.getDeviceInfo()
                .getDeviceId());
        // A null advertising id is accepted by addQueryParameter and sends the parameter name
        // without a value.
        urlBuilder.addQueryParameter("advertising_device_id", MyApp.advertisingId);
        Log.i("TokenRest", "" + urlBuilder.toString());
    }

    @Override
    public void handleBody(String body) {
        // A body that parses to null leaves entity null, so the first getter throws before any
        // setting is written and CallbackRest reports a failure.
        TokenEntity entity = new Gson().fromJson(body, TokenEntity.class);
        Log.i(logTag, "Token received");
        MyApp.getSettings()
                .setCachedToken(entity.getToken());
        MyApp.getSettings()
                .setUserId(String.valueOf(entity.getUserId()));
        MyApp.getSettings()
                .setUserPhone(entity.getUserPhone());
        MyApp.getSettings()
                .setUserExternalId(entity.getUserExternalId());
        MyApp.getSettings()
                .setUserName(entity.getUserFirstName());
        MyApp.getSettings()
                .setUserTelegramLink(entity.getUserTelegramLink());
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        // OkHttp requires a body for POST, so an empty form is sent; all parameters travel in the
        // query string.
        FormBody formBody = new FormBody.Builder().build();
        builder.header("Authorization", authKey);
        builder.post(formBody);
        Log.i("TokenRest", formBody.toString());

    }

}
