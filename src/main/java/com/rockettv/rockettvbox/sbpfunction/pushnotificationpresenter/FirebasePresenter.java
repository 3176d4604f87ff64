/*
 * Builds a JSON request with action "vpn_config" and sends it asynchronously through the panel's
 * Retrofit instance. It reports the outcome to the FirebaseInterface view. Each request ends in
 * exactly one call: onVpnConfigResponse with the body, or onVpnOffState.
 */
package com.rockettv.rockettvbox.sbpfunction.pushnotificationpresenter;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rockettv.rockettvbox.model.webrequest.RetrofitPost;
import com.rockettv.rockettvbox.sbpfunction.pushnotificationinterface.FirebaseInterface;

import account.ApiFactory;
import device.DeviceInfo;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Asks the panel for the VPN config; a failed request counts as VPN off. */
public class FirebasePresenter {
    private final Context context;
    private final FirebaseInterface view;

    public FirebasePresenter(Context context, FirebaseInterface view) {
        this.context = context;
        this.view = view;
    }

    /**
     * a, s, d and sc are copied under the same keys. "r" comes from DeviceInfo.randomCode, which
     * is hashed into sc, so sc must be computed from the current randomCode before this call.
     */
    public void fetchVpnConfig(String a, String s, String d, String sc) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("a", a);
        jsonObject.addProperty("s", s);
        jsonObject.addProperty("r", DeviceInfo.randomCode);
        jsonObject.addProperty("d", d);
        jsonObject.addProperty("sc", sc);
        jsonObject.addProperty("action", "vpn_config");
        // enqueue returns at once. Nothing here cancels the call, so the view can be called back
        // after its screen has closed.
        ApiFactory.panelRetrofit(context).create(RetrofitPost.class).getVpnConfig(jsonObject).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // A 2xx answer whose body is null falls to the else branch and counts as VPN off.
                if (response.isSuccessful() && response.body() != null) {
                    view.onVpnConfigResponse(response.body());
                } else {
                    view.onVpnOffState();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                view.onVpnOffState();
            }
        });
    }
}
