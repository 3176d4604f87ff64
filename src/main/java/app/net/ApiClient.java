/*
 * Sends the app's panel and login requests through Retrofit and hands each outcome to a listener.
 * The panel calls (DNS, playlists, device registration) all post a JSON body with the same fields
 * "a", "s", "r", "d" and "sc" plus an "action" name, while the login calls send form-encoded
 * credentials. Only the DNS request goes through enqueueWithRetry, which re-sends a cloned call
 * with growing delays. A login that answers with 301 or 302 stores the redirect base in shared
 * preferences and then calls itself again.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.rockettv.rockettvbox.miscelleneious.MyApplication;
import com.rockettv.rockettvbox.model.SbpCombinedResponse.ClientBaseDnsRequest;
import com.rockettv.rockettvbox.model.callback.GetPlaylistsCallback;
import com.rockettv.rockettvbox.model.callback.LoginCallback;
import com.rockettv.rockettvbox.model.callback.RegisterDeviceCallback;
import com.rockettv.rockettvbox.model.webrequest.RetrofitPost;

import java.util.ArrayList;

import device.DeviceInfo;

import account.ApiFactory;
import account.AppConfig;

import app.res.StringRes;

import listener.LoginResultListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Receives the DNS and login results; the login paths call it without a null check, so it must
     * be set before validateLogin2 or validateLoginMultiDns runs.
     */
    public LoginResultListener view;
    /**
     * Used to build each Retrofit instance, to look up the error strings and to open the
     * preferences file; registerDevice reads its resources even when the body is null.
     */
    public Context context;
    /**
     * Stays null until a login answers with a redirect, and is then reassigned each time that path
     * runs.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    /**
     * fetchPlaylists calls one of these two methods once for each request, and only when a
     * listener was passed.
     */
    public interface PlaylistListener {
        void onPlaylistsLoaded(GetPlaylistsCallback response);
        void onPlaylistsError();
    }

    /**
     * onRegisterError always gets a non-null text: the server's message, or a local fallback
     * string.
     */
    public interface RegisterListener {
        void onRegisterSuccess(RegisterDeviceCallback response);
        void onRegisterError(String message);
    }

    /**
     * Each failed attempt schedules a clone of the call with one retry fewer. With maxRetries 3
     * there are at most four attempts, after which view.onAddDnsFailure is called.
     */
    public final void enqueueWithRetry(Call initialCall, final int maxRetries) {
        initialCall.enqueue(new Callback() {
            // A Retrofit Call can be executed only once, so the failed call is cloned before it is
            // sent again.
            public final void retry(Call failedCall, int retriesLeft) {
                Call clonedCall = failedCall.clone();
                ApiClient.this.enqueueWithRetry(clonedCall, retriesLeft - 1);
            }

            public final void scheduleRetry(Call call, int retriesLeft, String reason) {
                if (retriesLeft > 0) {
                    // The wait doubles as retries run out. With 3 left it is 2^0*2000 = 2000 ms,
                    // with 2 left 4000 ms and with 1 left 8000 ms.
                    int delay = (int) Math.pow(2, 3 - retriesLeft) * 2000;
                    MyApplication.log("Retrying (" + reason + ") in " + delay + " ms");
                    // The retry is posted to the main looper, so the delay doesn't block the
                    // thread that ran the callback.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> retry(call, retriesLeft), delay);
                } else {
                    MyApplication.log("Retry failed");
                    // Reached once retriesLeft is 0, so each attempt counts against the same
                    // budget whatever the cause of failure.
                    if (view != null) view.onAddDnsFailure();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                MyApplication.log("Error: " + t.toString());
                // Both branches retry in the same way; only the logged reason differs.
                if (t instanceof java.net.SocketTimeoutException) {
                    scheduleRetry(call, maxRetries, "Timeout");
                } else {
                    scheduleRetry(call, maxRetries, "Other error");
                }
            }

            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                if (response.isSuccessful() && response.body() != null) {
                    MyApplication.log("Success");
                    // The body is cast to ClientBaseDnsRequest, so this retry path only works for
                    // calls whose body is that type, as in fetchDnsFromPanel.
                    if (view != null) view.onDnsResponse((ClientBaseDnsRequest) response.body());
                    return;
                }
                // Error codes and empty bodies are retried like network failures.
                scheduleRetry(call, maxRetries, "Response not successful");
            }
        });
    }


    /**
     * d and sc come from the caller; "r" is read from DeviceInfo.requestId, which
     * UpdateChecker.generateNonce sets, so the signature passed in has to be built against the
     * request id that is current when this runs.
     */
    public void fetchDnsFromPanel(String d, String sc) {
        Retrofit retrofit = ApiFactory.panelRetrofit(context);
        RetrofitPost retrofitPost = retrofit.create(RetrofitPost.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("a", AppConfig.signingSecret);
        jsonObject.addProperty("s", AppConfig.charset);
        jsonObject.addProperty("r", DeviceInfo.requestId);
        jsonObject.addProperty("d", d);
        jsonObject.addProperty("sc", sc);
        jsonObject.addProperty("action", "getappdns");

        Call<ClientBaseDnsRequest> call = retrofitPost.getDnsFromPanel(jsonObject);
        // Runs up to four attempts with waits of 2, 4 and 8 seconds; the result reaches the view,
        // not a listener.
        enqueueWithRetry(call, 3);
    }
    /**
     * Sends the same signed fields as the DNS request plus device_id, in a single attempt with no
     * retry.
     */
    public void fetchPlaylists(String d, String sc, String deviceId, PlaylistListener listener) {
        Retrofit retrofit = ApiFactory.panelRetrofit(context);
        RetrofitPost retrofitPost = retrofit.create(RetrofitPost.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("a", AppConfig.signingSecret);
        jsonObject.addProperty("s", AppConfig.charset);
        jsonObject.addProperty("r", DeviceInfo.requestId);
        jsonObject.addProperty("d", d);
        jsonObject.addProperty("sc", sc);
        jsonObject.addProperty("action", "get_playlists");
        jsonObject.addProperty("device_id", deviceId);

        Call<GetPlaylistsCallback> call = retrofitPost.getPlaylists(jsonObject);
        call.enqueue(new Callback<GetPlaylistsCallback>() {
            @Override
            public void onResponse(Call<GetPlaylistsCallback> call, Response<GetPlaylistsCallback> response) {
                // A 2xx status with an empty body counts as an error.
                if (response.body() != null && response.isSuccessful()) {
                    if (listener != null) listener.onPlaylistsLoaded(response.body());
                } else {
                    if (listener != null) listener.onPlaylistsError();
                }
            }
            @Override
            public void onFailure(Call<GetPlaylistsCallback> call, Throwable t) {
                MyApplication.log("getPlaylists error: " + t);
                if (listener != null) listener.onPlaylistsError();
            }
        });
    }

    /**
     * Sends the signed fields plus the device's Android id. It counts as success only when the
     * HTTP call succeeds and the body's result equals "success", ignoring case.
     */
    public void registerDevice(String d, String sc, String androidId, RegisterListener listener) {
        Retrofit retrofit = ApiFactory.panelRetrofit(context);
        RetrofitPost retrofitPost = retrofit.create(RetrofitPost.class);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("a", AppConfig.signingSecret);
        jsonObject.addProperty("s", AppConfig.charset);
        jsonObject.addProperty("r", DeviceInfo.requestId);
        jsonObject.addProperty("d", d);
        jsonObject.addProperty("sc", sc);
        jsonObject.addProperty("action", "register_device");
        jsonObject.addProperty("Android_id", androidId);

        Call<RegisterDeviceCallback> call = retrofitPost.registerDevice(jsonObject);
        call.enqueue(new Callback<RegisterDeviceCallback>() {
            @Override
            public void onResponse(Call<RegisterDeviceCallback> call, Response<RegisterDeviceCallback> response) {
                if (response.body() != null && response.isSuccessful()
                        && response.body().getResult() != null
                        && response.body().getResult().equalsIgnoreCase("success")) {
                    if (listener != null) listener.onRegisterSuccess(response.body());
                } else {
                    if (listener != null) {
                        // A failed response that still has a body passes on the server's message;
                        // otherwise the local registerDeviceError string is used.
                        String msg = (response.body() != null) ? response.body().getMessage() : null;
                        listener.onRegisterError(msg != null ? msg : context.getResources().getString(StringRes.registerDeviceError));
                    }
                }
            }
            @Override
            public void onFailure(Call<RegisterDeviceCallback> call, Throwable t) {
                MyApplication.log("registerDevice error: " + t);
                if (listener != null) listener.onRegisterError(context.getResources().getString(StringRes.registerDeviceError));
            }
        });
    }

    /**
     * prefs and prefsEditor are not set here; only the redirect path in the login methods fills
     * them.
     */
    public ApiClient(LoginResultListener view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Checks credentials against the login endpoint, reporting to view.onLoginResponse on 2xx and
     * to view.onLoginError for 404, for a redirect without Location and for an empty body.
     */
    public void validateLogin2(String un, String pass) {
        Retrofit retrofit = ApiFactory.loginRetrofit(context);
        // loginRetrofit can return null. The user then gets clientUnavailableError through
        // onMessage, but only when a context is present.
        if (retrofit != null) {
            final RetrofitPost retrofitPost = retrofit.create(RetrofitPost.class);

            Call<LoginCallback> call = retrofitPost.validateLogin("application/x-www-form-urlencoded", un, pass);
            call.enqueue(new Callback<LoginCallback>() {
                @Override
                public void onFailure(Call<LoginCallback> call, Throwable t) {
                    view.onLoginError(context.getResources().getString(StringRes.loginRequestError));
                }

                @Override
                public void onResponse(Call<LoginCallback> call, Response<LoginCallback> response) {
                    if (response.isSuccessful()) {
                        view.onLoginResponse(response.body(), "validateLogin");
                    } else if (response.code() == 404) {
                        view.onLoginError(context.getResources().getString(StringRes.loginNotFoundError));
                    } else if (response.code() == 301 || response.code() == 302) {
                        String urlFrom301 = response.raw().header("Location");
                        if (urlFrom301 != null) {
                            String[] baseUrlForLogin = urlFrom301.split("/player_api.php");
                            prefs = context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE);
                            prefsEditor = prefs.edit();
                            // The base is saved under AppConfig.serverUrlKey before the call is
                            // repeated with the same credentials.
                            prefsEditor.putString(AppConfig.serverUrlKey, baseUrlForLogin[0]);
                            prefsEditor.apply();

                            // retry against the redirected server
                            validateLogin2(un, pass);
                        } else {
                            view.onLoginError("ERROR Code 301 || 302: Network error occured! Please try again");
                        }

                    } else if (response.body() == null) {
                        view.onLoginError("No Response from server");
                    }
                }
            });
        } else {
            if (retrofit == null && context != null) {
                view.onMessage(context.getResources().getString(StringRes.clientUnavailableError));
            }
        }
    }


    /**
     * Follows the same flow as validateLogin2, but passes the urls list back with every outcome so
     * the view can tell which server list the result belongs to.
     */
    public void validateLoginMultiDns(String un, String pass, ArrayList urls) {
        Log.d("ewgbjgw", "validateLoginMultiDns:username =  " + un + " urls = " + urls);
        Retrofit retrofit = ApiFactory.loginRetrofit(context);
        if (retrofit != null) {
            final RetrofitPost retrofitPost = retrofit.create(RetrofitPost.class);

            Call<LoginCallback> call = retrofitPost.validateLogin("application/x-www-form-urlencoded", un, pass);
            call.enqueue(new Callback<LoginCallback>() {
                @Override
                public void onFailure(Call<LoginCallback> call, Throwable t) {
                    // A network failure is reported as a failure for this url list, unlike
                    // validateLogin2, which uses onLoginError.
                    view.onUrlListFailure(urls, context.getResources().getString(StringRes.loginRequestError));
                }

                @Override
                public void onResponse(Call<LoginCallback> call, Response<LoginCallback> response) {
                    if (response.isSuccessful()) {
                        view.onLoginSuccess(response.body(), "validateLogin",urls);
                    } else if (response.code() == 404) {
                        view.onUrlListFailure(urls, context.getResources().getString(StringRes.loginNotFoundError));
                    } else if (response.code() == 301 || response.code() == 302) {
                        String urlFrom301 = response.raw().header("Location");
                        if (urlFrom301 != null) {
                            String[] baseUrlForLogin = urlFrom301.split("/player_api.php");
                            prefs = context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE);
                            prefsEditor = prefs.edit();
                            prefsEditor.putString(AppConfig.serverUrlKey, baseUrlForLogin[0]);
                            prefsEditor.apply();

                            // retry against the redirected server
                            validateLoginMultiDns(un, pass,urls);
                        } else {
                            view.onUrlListFailure(urls, "ERROR Code 301 || 302: Network error occured! Please try again");
                        }

                    } else if (response.body() == null) {
                        view.onUrlListFailure(urls, "No Response from server");
                    }
                }
            });
        } else {
            if (retrofit == null && context != null) {
                // With no Retrofit instance the whole DNS list is reported as failed through
                // onDnsListFailure rather than onUrlListFailure.
                view.onDnsListFailure(urls, context.getResources().getString(StringRes.clientUnavailableError));
            }
        }
    }

}
