/*
 * Retrofit declarations for the OAuth 2 exchanges, all sent as form-encoded POSTs. One asks the
 * server to start verification for a username. Others trade the resulting code for a Token,
 * refresh that token and revoke it. Each token-issuing call also sends a device value, client id,
 * push token and requested lifetime as strings.
 */
package co.rallaro.sdk.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * OAuth utilities
 */
public interface OAuth {

    @FormUrlEncoded
    @POST("oauth2/authorize")
    Call<Void> requestVerification(@Field("username") String username,
                                   @Field("response_type") String type,
                                   @Field("client_id") String clientId);

    /**
     * This and requestTokenForCode post to the same URL and grant_type; this one sends no username
     * field.
     */
    @FormUrlEncoded
    @POST("oauth2/token?grant_type=code")
    Call<Token> requestToken(@Field("code") String code,
                             @Field("device") String device,
                             @Field("client_id") String clientId,
                             @Field("device_push_token") String devicePushToken,
                             @Field("expires_in") String expiresInSeconds);


    @FormUrlEncoded
    @POST("oauth2/token?grant_type=code")
    Call<Token> requestTokenForCode(@Field("username") String username,
                                    @Field("code") String code,
                                    @Field("device") String device,
                                    @Field("client_id") String clientId,
                                    @Field("device_push_token") String devicePushToken,
                                    @Field("expires_in") String expiresInSeconds);


    /**
     * Uses the refresh_token grant type with the same device, client and lifetime fields as the
     * code exchange.
     */
    @FormUrlEncoded
    @POST("oauth2/token?grant_type=refresh_token")
    Call<Token> refreshToken(@Field("refresh_token") String refreshToken,
                             @Field("device") String device,
                             @Field("client_id") String clientId,
                             @Field("device_push_token") String devicePushToken,
                             @Field("expires_in") String expiresInSeconds);


    /**
     * The argument is sent under the form field "token", whatever kind of token it holds.
     */
    @FormUrlEncoded
    @POST("oauth2/revoke")
    Call<Void> revokeToken(@Field("token") String refreshToken);
}
