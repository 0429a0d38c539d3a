package co.rallaro.sdk.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Retrofit endpoint posting a log body to utils/logs, with a header declaring the body
 * gzip-encoded.
 */
public interface LogsApi {

    @POST("utils/logs")
    @Headers("Content-Encoding: gzip")
    Call<Void> sendLogs(@Body RequestBody logsBody);

}
