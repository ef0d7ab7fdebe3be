/*
 * Retrofit endpoints that stream a response body from a full URL, one of them sending a RANGE
 * header to start from an offset.
 */
package com.zy.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadApi {
    @Streaming
    @GET
    Call<ResponseBody> download(@Header("RANGE") String start, @Url String url);

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);

}
