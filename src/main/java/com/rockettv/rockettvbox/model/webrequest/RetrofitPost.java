/*
 * Retrofit service with two targets. The first five calls each POST a JSON body to api.php, and
 * the server tells them apart only by the body's "action" field, so every caller must set it. Each
 * of these five maps the answer to its own response type. validateLogin instead posts username and
 * password as form fields to player_api.php. The host comes from the base URL of whichever
 * Retrofit instance creates this interface.
 */
package com.rockettv.rockettvbox.model.webrequest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rockettv.rockettvbox.model.SbpCombinedResponse.ClientBaseDnsRequest;
import com.rockettv.rockettvbox.model.callback.GetPlaylistsCallback;
import com.rockettv.rockettvbox.model.callback.LoginCallback;
import com.rockettv.rockettvbox.model.callback.RegisterDeviceCallback;
import com.rockettv.rockettvbox.sbpfunction.downloadmodel.DownloadResponseModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The panel's calls (one endpoint, told apart by "action") and the login server's player_api.php.
 */
public interface RetrofitPost {
    @POST("api.php")
    Call<ClientBaseDnsRequest> getDnsFromPanel(@Body JsonObject body);

    @POST("api.php")
    Call<GetPlaylistsCallback> getPlaylists(@Body JsonObject body);

    @POST("api.php")
    Call<RegisterDeviceCallback> registerDevice(@Body JsonObject body);

    @POST("api.php")
    Call<DownloadResponseModel> getDownloadInfo(@Body JsonObject body);

    /**
     * Left as a raw JsonElement for the caller to parse. FirebasePresenter sends this call with
     * action "vpn_config".
     */
    @POST("api.php")
    Call<JsonElement> getVpnConfig(@Body JsonObject body);

    @FormUrlEncoded
    @POST("player_api.php")
    Call<LoginCallback> validateLogin(@Header("Content-Type") String contentType, @Field("username") String username, @Field("password") String password);
}
