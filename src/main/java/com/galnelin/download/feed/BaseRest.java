/*
 * Template for one REST call. execute() parses endpoint(), lets the subclass add path segments and
 * query parameters, then headers (and in some subclasses a POST body), and passes the built
 * Request to dispatch(). Subclasses supply these steps plus handleBody for the reply; parseBody
 * only logs the reply, as a JSON object or as an array of objects.
 */
package com.galnelin.download.feed;

import android.util.Log;

import com.galnelin.download.base.BaseHelper;

import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRest extends BaseHelper {

    public BaseRest() {
        super();
    }

    protected abstract String endpoint();

    protected abstract void addUrlParts(HttpUrl.Builder urlBuilder);

    protected abstract void addHeaders(Request.Builder builder);

    protected abstract void dispatch(Request request);

    public void logJson(JSONObject json) {
        try {
            // The session token is masked so it does not end up in the log.
            if (json.has("token")) json.put("token", "***");
            // The JSON is printed with an indent of 5 per nesting level. A JSONException from put
            // or toString is swallowed, so logging never stops a call.
            Log.e("MYJSON", json.toString(5));
        } catch (JSONException ex) {
        }
    }

    public void execute() {
        // HttpUrl.parse returns null for a malformed endpoint, so newBuilder then throws before
        // any request is built.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(endpoint())
                .newBuilder();
        addUrlParts(urlBuilder);

        String url = urlBuilder.build()
                .toString();

        Request.Builder builder = new Request.Builder();

        builder.url(url);

        addHeaders(builder);

        dispatch(builder.build());
    }

    protected void parseBody(String body) {
        try {
            logJson(new JSONObject(body));
        } catch (Exception e) {
            try {
                JSONArray array = new JSONArray(body);
                // Each element is cast to JSONObject, so a non-object element throws. The catch
                // below then prints the first exception's trace, and elements logged before it
                // stay logged.
                for (int i = 0; i < array.length(); i++) {
                    logJson((JSONObject) array.get(i));
                }

            } catch (Exception e2) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void handleBody(String body);

}
