/*
 * Fetches the user's special offers, picks the one with the lowest score and stores it in
 * MyApp.specialOffer. It then records the offer's duration and the seconds left in settings. If
 * one field of the chosen offer's details cannot be read as an int, analytics is turned off and
 * sendStats first saves the current time as the offer start, then PATCHes the user record through
 * a separate Retrofit client. The seconds left are computed from the stored start, the new
 * duration and the current time. Path, query, header and field names come from StringTable.
 */
package com.galnelin.download.feed;

import android.util.Log;

import app.strings.StringTable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.galnelin.download.MyApp;
import com.galnelin.download.aentity.SpecialOfferEntity;
import com.galnelin.download.config.TaskQueue;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SpecialOfferRest extends CallbackRest {
    private String logTag = StringTable.decode(50);
    @Override
    protected void addUrlParts(HttpUrl.Builder urlBuilder) {
        urlBuilder.addPathSegment(StringTable.decode(51));
        urlBuilder.addPathSegment(MyApp.getSettings().getUserId());
        urlBuilder.addQueryParameter(StringTable.decode(52), StringTable.decode(53));
    }

    @Override
    protected void handleBody(String body) {
        Log.e(logTag, body);

        // The body must be a JSON object holding the offers array. If the array is missing,
        // getAsJsonArray returns null and size() throws, which CallbackRest reports as a failure.
        JsonObject jsonElement = new Gson().fromJson(body, JsonObject.class);
        JsonArray specialOffers = jsonElement.getAsJsonArray(StringTable.decode(57));
        // With an empty array nothing changes: MyApp.specialOffer, the duration and the seconds
        // left keep their old values.
        if (specialOffers.size() > 0) {
            int minimal = 0;
            ArrayList<Integer> scores = new ArrayList<>();

            for (int i = 0; i < specialOffers.size(); i++) {

                JsonObject offer = specialOffers.get(i).getAsJsonObject();
                JsonObject details = offer.getAsJsonObject(StringTable.decode(58));

                Log.e(logTag, details.toString());


                // Every offer's details must hold this field as a number; a missing field throws
                // NullPointerException and ends the handler.
                int score = details.get(StringTable.decode(59)).getAsInt();
                Log.e(logTag, String.valueOf(score));
                scores.add(score);

            }
            Log.e(logTag, StringTable.decode(60) + String.valueOf(Collections.min(scores)));
            // the offer with the smallest score is used
            minimal = scores.indexOf(Collections.min(scores));
            Log.e(logTag, StringTable.decode(61) + minimal);
            Log.e(logTag, specialOffers.get(0).getAsJsonObject().toString());
            // The chosen offer is turned back into JSON text and then parsed as a whole into
            // SpecialOfferEntity.
            String offer = specialOffers.get(minimal).getAsJsonObject().toString();
            JsonObject details = specialOffers.get(minimal).getAsJsonObject().getAsJsonObject(StringTable.decode(62));
            Log.e(logTag, details.toString());
            MyApp.specialOffer = new Gson().fromJson(offer, SpecialOfferEntity.class);
            Log.e(logTag, StringTable.decode(63) + MyApp.specialOffer);
            try {
                // The parsed value is only logged; what matters is whether it parses. A value Gson
                // cannot give as an int, such as JSON null or an object, throws
                // UnsupportedOperationException and takes the catch path. A missing field throws
                // NullPointerException instead, which this catch does not handle.
                int ati = details.get(StringTable.decode(64)).getAsInt();
                Log.e(logTag, StringTable.decode(65) + ati);

            } catch (UnsupportedOperationException e) {
                Log.e(logTag,
                          StringTable.decode(66));
                MyApp.isAnalyticsEnabled = false;
                // sendStats saves the new start time before it queues its request, so
                // getSecondsLeft below already reads that start.
                sendStats();
            }
            // Keep this order: getSecondsLeft() reads the duration just stored. For example, start 1000
            // + duration 600 − now 1300 = 300, which is passed to toSeconds.
            MyApp.getSettings().setOfferDuration(MyApp.specialOffer.getDuration());
            MyApp.getSettings().setOfferSecondsLeft(toSeconds(getSecondsLeft()));
        }
    }

    @Override
    protected void addHeaders(Request.Builder builder) {
        builder.addHeader(StringTable.decode(54), StringTable.decode(55));
        builder.addHeader(StringTable.decode(56), MyApp.getSettings().getCachedToken());
    }

    /**
     * The start time and duration are in seconds, so the current time is divided down from
     * milliseconds. The result turns negative once the offer has ended; for example 1000 + 600 −
     * 1700 = −100.
     */
    private long getSecondsLeft() {
        return MyApp.getSettings().getOfferStartTime() + MyApp.getSettings().getOfferDuration()
                  - System.currentTimeMillis() / 1000L;
    }
    private void sendStats () {
        JsonObject jobj = new JsonObject();
        JsonObject jbodyobj = new JsonObject();
        JsonObject jSobj = new JsonObject();
        // The time in whole seconds since the epoch; the same value is saved as the offer start
        // and sent in the body.
        long seconds = System.currentTimeMillis() / 1000L;
        MyApp.getSettings().setOfferStartTime(seconds);
        jSobj.addProperty(StringTable.decode(67), seconds);
        // The body nests three levels: one outer key holds an object keyed by the offer id, whose
        // value holds the timestamp under a single key.
        jbodyobj.add(String.valueOf(MyApp.specialOffer.getId()), jSobj);
        jobj.add(StringTable.decode(68), jbodyobj);
        Log.e(logTag, StringTable.decode(69) + jobj);
        // A new client with body-level logging is built for this single call rather than reusing
        // CallbackRest's client.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder().addInterceptor(interceptor);
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(TaskQueue.apiBaseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(httpClient.build());

        Retrofit adapter = builder.build();

        UsersApi service = adapter.create(UsersApi.class);
        RequestBodyHolder h = new RequestBodyHolder();
        h.setBody(jobj);
        Call<Object> call = service.updateUser(String.valueOf(MyApp.getSettings().getUserId()),
                  StringTable.decode(70)
                  , MyApp.getSettings().getCachedToken(), h.getBody());
        // Both callbacks are empty, so the PATCH result is ignored and a failure is neither
        // retried nor reported.
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
            }
        });
    }
    private static int toSeconds(long duration) {
        // saturatedCast clamps instead of wrapping; for example 3,000,000,000 becomes
        // 2,147,483,647, while values inside the int range, negative ones included, pass through
        // unchanged.
        return Ints.saturatedCast(duration);
    }
}
