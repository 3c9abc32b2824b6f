package com.renrera.app.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.renrera.app.constants.Urls;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the paged ad lists and the ad upload. Its base is the folder of
 * Urls.mainUrl, so it follows the same server setting as the Volley requests.
 */
public class RetrofitClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        String baseUrl = Urls.mainUrl.substring(0, Urls.mainUrl.lastIndexOf('/') + 1);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Uploads of several pictures can be slow, hence the long timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();
            // Replies are handed to the main thread, as Retrofit does by itself on a device.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
