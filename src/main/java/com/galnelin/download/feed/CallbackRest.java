package com.galnelin.download.feed;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galnelin.download.MyApp;
import com.galnelin.download.config.TaskQueue;
import com.readystatesoftware.chuck.ChuckInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests asynchronously through OkHttp and reports each outcome as a local broadcast.
 */
public abstract class CallbackRest extends BaseRest implements Callback {
    private OkHttpClient httpClient;

    /**
     * Built on first use and reused by this instance, with a 60 second connect timeout.
     */
    private OkHttpClient getClient() {
        if (isNull(httpClient)) {
            httpClient = new OkHttpClient.Builder().addInterceptor(new ChuckInterceptor(MyApp.getAppContext()))
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    @Override
    protected void dispatch(Request request) {
        getClient().newCall(request)
                .enqueue(this);
    }

    @Override
    protected String endpoint() {
        return TaskQueue.apiBaseUrl;
    }


    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(logTag, "onFailure: ", e);

        // Failure broadcasts carry no extras, so a receiver cannot tell which request failed.
        Intent intent = new Intent("ACTION_API_RESPONSE_REST_FAILD");

        LocalBroadcastManager.getInstance(MyApp.getAppContext())
                .sendBroadcast(intent);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // An error status, or a body that cannot be read, is reported as a failure and never
        // reaches handleBody.
        if (!response.isSuccessful()) {
            response.close();
            onFailure(call, new IOException("HTTP " + response.code()));
            return;
        }
        String body = null;
        try {
            body = response.body()
                    .string();
            parseBody(body);
        } catch (IOException e) {
            e.printStackTrace();
            onFailure(call, e);
            return;
        }
        try {
            handleBody(body);
            // The close and the success broadcast run only if handleBody returns normally. Any
            // exception cancels a transaction left open, closes the realm and is reported as a
            // failure, so the queue moves on.
            getRealm().close();
            Intent intent = new Intent("ACTION_API_RESPONSE_REST");
            LocalBroadcastManager.getInstance(MyApp.getAppContext())
                    .sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(logTag, "onResponse: ", e);
            if (getRealm().isInTransaction()) getRealm().cancelTransaction();
            getRealm().close();
            onFailure(call, new IOException(e));
        }
    }


}
