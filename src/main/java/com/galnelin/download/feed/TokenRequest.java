/*
 * Requests a login token by PATCHing a form with the login, password and device type to a path
 * ending in the stored user id. It then copies the token and user fields from the JSON reply into
 * MyApp's settings. CallbackRest drives the request through the three overrides. The URL uses the
 * user id held before the call, and handleBody replaces it with the one in the reply.
 */
package com.galnelin.download.feed;

import app.strings.StringTable;

import com.google.gson.Gson;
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
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        // A fixed segment comes first, then the current user id; that id is the value stored
        // before this reply arrives.
        urlBuilder.addPathSegment(StringTable.decode(71));
        urlBuilder.addPathSegment(MyApp.getSettings().getUserId());
    }

    @Override
    public void handleBody(String body) {
        // Gson returns null for an empty body, in which case the first getter call below throws
        // NullPointerException.
        TokenEntity entity = new Gson().fromJson(body, TokenEntity.class);
        MyApp.getSettings().setCachedToken(entity.getToken());
        // String.valueOf turns the returned id into the text that later requests, such as
        // UserInfoRequest, use as their last path segment.
        MyApp.getSettings().setUserId(String.valueOf(entity.getUserId()));
        MyApp.getSettings().setUserPhone(entity.getUserPhone());
        MyApp.getSettings().setUserExternalId(entity.getUserExternalId());
        MyApp.getSettings().setUserName(entity.getUserFirstName());
    }

    @Override
    protected void addHeaders(Request.Builder builder) {

        // Besides the header, this override builds the form body and sets the method to PATCH, so
        // it defines the whole request apart from the URL.
        String deviceType = MyApp.getSettings().getDeviceType();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        formBodyBuilder.add(StringTable.decode(72), login);
        formBodyBuilder.add(StringTable.decode(73), password);
        formBodyBuilder.add(StringTable.decode(74), deviceType);

        FormBody formBody = formBodyBuilder.build();

        // header() replaces any earlier value under this name, and the token sent is the one
        // cached before this reply.
        builder.header(StringTable.decode(75), MyApp.getSettings().getCachedToken());
        builder.patch(formBody);
    }
}
