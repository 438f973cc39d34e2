/*
 * Retrofit declaration of one PATCH to users/{userId}. The content type and authorization are
 * passed as headers on each call, and the converter of the client that builds it serializes the
 * JsonObject body.
 */
package com.galnelin.download.feed;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface UsersApi {
    @PATCH("users/{userId}")
    Call<Object> updateUser(@Path("userId") String userId,
                           @Header("Content-Type") String contentType,
                           @Header("Authorization") String token, @Body
                                       JsonObject body);
}
