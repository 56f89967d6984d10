package com.cyribex.rest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The device's HTTP commands (on APIClient.getClient, getClientTest or getClient2) and the news
 * sheet (on APIClient.getClientSheet). Every answer is read as a raw body; the callers only look
 * at the status code, and at the sheet's JSON.
 */
public interface APIInterface {

    // e.g. GET /cmd?c=pause
    @GET("cmd")
    Call<ResponseBody> getCmd(@Query("c") String cmd);

    // e.g. GET /p1?type=mode&val=3
    @GET("p1")
    Call<ResponseBody> getp1(@Query("type") String type, @Query("val") String val);

    // e.g. GET /wifisave?s=name&p=password
    @GET("wifisave")
    Call<ResponseBody> doWifiSave(@Query("s") String ssid, @Query("p") String password);

    // {"values": [[header row], [row], ...]}
    @GET("exec")
    Call<ResponseBody> getResponseSheet();
}
