/*
 * Sends device, locale, attribution and install details as a PATCH form to a path ending in the
 * stored user id, then stores the session id from the JSON reply. addHeaders builds the form from
 * MyApp's static fields. Optional fields are added only when non-null, and the two JSON objects
 * are flattened into one field per key. handleBody saves the returned session id and copies it
 * into MyApp.deviceId, which TutorialFragment compares with "0" before acting on taps.
 */
package com.galnelin.download.feed;

import android.util.Log;

import app.strings.StringTable;

import com.appsflyer.AppsFlyerLib;
import com.galnelin.download.MyApp;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends CallbackRest {
    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment(StringTable.decode(91));
        urlBuilder.addPathSegment(MyApp.getSettings().getUserId());
    }

    @Override
    protected void handleBody(String body) {
        try {
            JSONObject object = new JSONObject(body);
            // getString throws JSONException when the key is missing. The catch then only logs, so
            // the stored session id and MyApp.deviceId keep their old values.
            MyApp.getSettings().setSessionId(object.getString(StringTable.decode(111)));
            // deviceId is read back from settings after the write, so both always hold the same
            // value after a successful parse.
            MyApp.deviceId = MyApp.getSettings().getSessionId();
        } catch (JSONException e) {
            Log.d(StringTable.decode(112), e.toString());
        }

    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();

        // A null field is left out of the form entirely rather than sent as an empty value.
        if (MyApp.campaign != null) {
            formBodyBuilder.add(StringTable.decode(92), MyApp.campaign);
        }
        if (MyApp.launchCount != null) {
            formBodyBuilder.add(StringTable.decode(93), String.valueOf(MyApp.launchCount));
        }
        if (MyApp.timeZoneId != null) {
            formBodyBuilder.add(StringTable.decode(94), MyApp.timeZoneId);
        }
        if (MyApp.languageCode != null) {
            formBodyBuilder.add(StringTable.decode(95), MyApp.languageCode);
        }
        if (MyApp.deviceModel != null) {
            formBodyBuilder.add(StringTable.decode(96), MyApp.deviceModel);
        }
        if (MyApp.advertisingId != null) {
            formBodyBuilder.add(StringTable.decode(97), MyApp.advertisingId);
        }
        // This flag is always sent, as the String.valueOf text of MyApp.isEmulator.
        formBodyBuilder.add(StringTable.decode(98), String.valueOf(MyApp.isEmulator));
        if (MyApp.installReferrer!= null) {
            formBodyBuilder.add(StringTable.decode(99), MyApp.installReferrer);
        }
        // names() returns null for an empty JSONObject, so the length check must stay. Each key
        // becomes its own field named prefix + key + suffix, so key "k" is sent as
        // StringTable.decode(100) + "k" + StringTable.decode(101). Values go through String.valueOf, so
        // nested objects are sent as JSON text and JSON null as "null".
        if (MyApp.conversionData != null && MyApp.conversionData.length() != 0){
            for (int i = 0; i < MyApp.conversionData.names().length(); i++) {
                try {
                    formBodyBuilder.add(StringTable.decode(100) + MyApp.conversionData.names().getString(i) + StringTable.decode(101), String.valueOf(MyApp.conversionData.get(MyApp.conversionData.names().getString(i))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // installData is flattened the same way as conversionData, but each key is wrapped in
        // decode(102) and decode(103).
        if (MyApp.installData != null && MyApp.installData.length() != 0){
            for (int i = 0; i < MyApp.installData.names().length(); i++) {
                try {
                    formBodyBuilder.add(StringTable.decode(102) + MyApp.installData.names().getString(i) + StringTable.decode(103), String.valueOf(MyApp.installData.get(MyApp.installData.names().getString(i))));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The AppsFlyer UID is fetched from the SDK singleton with the app context and is always
        // added.
        formBodyBuilder.add(StringTable.decode(104), AppsFlyerLib.getInstance().getAppsFlyerUID(MyApp.getAppContext()));
        formBodyBuilder.add(StringTable.decode(105), StringTable.decode(106));
        formBodyBuilder.add(StringTable.decode(107), MyApp.getSettings().getDeviceType());

        FormBody formBody = formBodyBuilder.build();

        // addHeader appends rather than replaces, unlike the header() call in TokenRequest.
        builder.addHeader(StringTable.decode(108), MyApp.getSettings().getCachedToken());
        builder.addHeader(StringTable.decode(109), StringTable.decode(110));
        builder.patch(formBody);
    }
}
