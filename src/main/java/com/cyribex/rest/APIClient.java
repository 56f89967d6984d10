package com.cyribex.rest;

import android.content.Context;

import com.cyribex.R;
import com.cyribex.util.PreferenceHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class APIClient {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The device at the saved IP. The IP may carry a port, e.g. "192.168.43.2:8080".
     */
    public static Retrofit getClient(Context context) {
        return build("http://" + new PreferenceHelper(context).getIp() + "/", client);
    }

    /**
     * Same address as getClient, but gives up after 3 seconds, for trying a candidate IP.
     */
    public static Retrofit getClientTest(Context context) {
        OkHttpClient quick = client.newBuilder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
        return build("http://" + new PreferenceHelper(context).getIp() + "/", quick);
    }

    /**
     * The device at the given address.
     */
    public static Retrofit getClient2(String ip) {
        return build("http://" + ip + "/", client);
    }

    /**
     * The news sheet, at the base URL in the sheet_url string resource.
     */
    public static Retrofit getClientSheet(Context context) {
        return build(context.getString(R.string.sheet_url), client);
    }

    private static Retrofit build(String baseUrl, OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .build();
    }
}
