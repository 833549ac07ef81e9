/*
 * Sets up the shared HTTP stack: init builds the OkHttp client through HttpClientFactory, wraps it
 * in Retrofit with Gson conversion and RxJava2 call adapters, and creates the ApiService proxy.
 */
package com.example.ucast.api;

import android.content.Context;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit = null;

    private static Context appContext;
    private static ApiService apiService;

    public static void init(Context context) {
        appContext = context;
        // Must come before the builder below, since getClient returns null until
        // HttpClientFactory.init has built the client.
        HttpClientFactory.init(context);

        retrofit = new Retrofit.Builder()
                .client(HttpClientFactory.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl("http://c.3g.163.com/")
                .build();
        apiService = retrofit.create(ApiService.class);
    }

}
