package com.galnelin.download.feed;

import app.strings.StringTable;

import com.galnelin.download.MyApp;
import com.galnelin.download.aentity.TokenEntity;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class TokenRequest extends CallbackRest {

    private final String login;
    private final String password;

    public TokenRequest(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @Override
    protected void addPathSegments(HttpUrl.Builder urlBuilder) {
        // The path uses the user id stored before this call; handleBody may replace it with the
        // returned one.
        urlBuilder.addPathSegment(StringTable.get(71));
        urlBuilder.addPathSegment(MyApp.getSettings().getUserId());
    }

    @Override
    public void handleBody(String body) {
        // The response is parsed into TokenEntity and all five settings are overwritten from it.
        // The user id stored here is the one later requests put in their path.
        TokenEntity entity = new c.c.c.e_2().a(body, TokenEntity.class);
        MyApp.getSettings().setToken(entity.getToken());
        MyApp.getSettings().setUserId(entity.getUserId());
        MyApp.getSettings().setUserPhone(entity.getUserPhone());
        MyApp.getSettings().setUserExternalId(entity.getUserExternalId());
        MyApp.getSettings().setUserFirstName(entity.getUserFirstName());
    }

    @Override
    protected void addHeaders(Request.Builder builder) {

        String deviceType = MyApp.getSettings().getDeviceType();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        formBodyBuilder.add(StringTable.get(72), login);
        formBodyBuilder.add(StringTable.get(73), password);
        formBodyBuilder.add(StringTable.get(74), deviceType);

        FormBody formBody = formBodyBuilder.build();

        // header() replaces any earlier value with this name, unlike addHeader in UserInfoRequest.
        builder.header(StringTable.get(75), MyApp.getSettings().getToken());
        builder.patch(formBody);
    }
}
