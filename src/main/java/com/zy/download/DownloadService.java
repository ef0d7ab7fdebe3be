/*
 * Builds and caches one Retrofit instance. Its base URL is the scheme and host of the first URL it
 * receives. It uses HTTP/1.1 only, with the given timeout in seconds for connect, read and write.
 */
package com.zy.download;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;

public class DownloadService {
    private static Retrofit retrofit = null;

    public static Retrofit getDownloadRetrofit(String url, int timeout){
        // Only the first call's url and timeout are used; later calls get the cached instance
        // whatever they pass.
        if(retrofit == null){
            String baseUrl = getBasUrl(url);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                    .build();

            retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .build();

        }
        return retrofit;
    }

    private static String getBasUrl(String url){
        String basUrl = "";
        StringBuilder stringBuilder = new StringBuilder();
        int index = url.indexOf("://");
        if(index != -1){
            index += 3;
            String protocol = url.substring(0, index);
            stringBuilder.append(protocol);
            url = url.substring(index);
        }

        index = url.indexOf("/");
        if(index!=-1){
            index += 1;
            url = url.substring(0, index);
        }

        stringBuilder.append(url);
        basUrl = stringBuilder.toString();
        if(!basUrl.contains("http://")&&!basUrl.contains("https://")){
            stringBuilder.setLength(0);
            stringBuilder.append("http://").append(basUrl);
        }
        basUrl = stringBuilder.toString();
        stringBuilder.setLength(0);
        return basUrl;
    }
}
