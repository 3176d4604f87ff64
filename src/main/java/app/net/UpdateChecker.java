/*
 * Asks the update endpoint for the latest version and tells a listener whether a newer build than
 * 102 exists, saving the result through SharepreferenceDBHandler. Each check first draws a fresh
 * request id into DeviceInfo.requestId, and the other signed requests also read it as "r". The
 * signature "sc" is an MD5 of the secret, a salt, that id and the current year-month. Every
 * failure path clears the stored version and reports no update.
 */
package app.net;

import android.content.Context;

import com.google.gson.JsonObject;
import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;
import com.rockettv.rockettvbox.model.webrequest.RetrofitPost;
import com.rockettv.rockettvbox.sbpfunction.downloadmodel.DownloadResponseModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import device.DeviceInfo;

import account.ApiFactory;
import account.AppConfig;
import account.LoginManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdateChecker {

    /**
     * Optional: every callback checks it for null first.
     */
    public UpdateListener listener;

    public Context context;
    /**
     * Holds the last id drawn by generateNonce; the shared copy is DeviceInfo.requestId.
     */
    public int nonce;

    public interface UpdateListener {
        void onUpdateAvailable(String apkDownloadUrl);

        void onUpdateUnavailable();
    }


    public UpdateChecker(UpdateListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * nextInt(8_378_600) gives 0 to 8,378,599, so the id runs from 10,000 to 8,388,599.
     */
    public void generateNonce() {
        nonce = new Random().nextInt(8_378_600) + 10_000;
        DeviceInfo.requestId = String.valueOf(nonce);
    }

    /**
     * Does nothing when updateRetrofit returns null, so no listener method is called in that case.
     */
    public void checkForUpdate() {
        Retrofit retrofit = ApiFactory.updateRetrofit(context);
        if (retrofit != null) {
            RetrofitPost retrofitPost = retrofit.create(RetrofitPost.class);
            Date date = new Date();
            // The "d" field and the signature use the local year and month, such as "2024-05", so
            // both sides have to agree on that month.
            SimpleDateFormat month_date = new SimpleDateFormat("yyyy-MM");
            String date_format_month = month_date.format(date);

            // Must run before the signature is built, since the signature and the "r" field both
            // read the new id.
            generateNonce();

            String signature = AppConfig.signingSecret + "*SIGNING_SALT_PLACEHOLDER*" + DeviceInfo.requestId + "*" + date_format_month;

            String sc = LoginManager.md5(signature);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("a", AppConfig.signingSecret);
            jsonObject.addProperty("s", AppConfig.charset);
            jsonObject.addProperty("r", DeviceInfo.requestId);
            jsonObject.addProperty("d", date_format_month);
            jsonObject.addProperty("sc", sc);
            jsonObject.addProperty("action", AppConfig.apkVersionAction);

            retrofitPost.getDownloadInfo(jsonObject).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null && ((DownloadResponseModel) response.body()).getVersionInfo() != null) {
                            String version_code = "";
                            String url = "";
                            String versionName = "";
                            // If any getter throws, the fields keep their empty defaults and the
                            // check below treats the answer as no update.
                            try {
                                version_code = ((DownloadResponseModel) response.body()).getVersionInfo().getVersionCode();
                                versionName = ((DownloadResponseModel) response.body()).getVersionInfo().getVersionName();
                                url = ((DownloadResponseModel) response.body()).getVersionInfo().getDownloadUrl();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Only plain integer codes are compared; a dotted or empty code clears
                            // the stored version.
                            if (version_code != null && version_code.length() > 0 && !version_code.contains(".")) {
                                // For example, "103" is saved with its URL and reported as
                                // available, while "102" or lower stores 102 and "5.0.2" with no
                                // URL.
                                if (Integer.parseInt(version_code) > 102) {
                                    SharepreferenceDBHandler.setUpdateVersionCode(context, version_code, url, versionName);
                                    if (listener != null) {
                                        listener.onUpdateAvailable(url);
                                    }
                                } else {
                                    SharepreferenceDBHandler.setUpdateVersionCode(context, String.valueOf(102), "", "5.0.2");
                                    if (listener != null) {
                                        listener.onUpdateUnavailable();
                                    }
                                }

                            } else {
                                if (listener != null) {
                                    listener.onUpdateUnavailable();
                                }
                                SharepreferenceDBHandler.setUpdateVersionCode(context, "", "", "");
                            }
                        } else {
                            SharepreferenceDBHandler.setUpdateVersionCode(context, "", "", "");

                            if (listener != null) {
                                listener.onUpdateUnavailable();
                            }
                        }
                    } else if (response.body() == null) {
                        if (listener != null) {
                            listener.onUpdateUnavailable();
                        }
                        SharepreferenceDBHandler.setUpdateVersionCode(context, "", "", "");
                    }

                }

                // A network failure has the same result as an empty answer: listener told no
                // update, stored version cleared.
                @Override
                public void onFailure(Call call, Throwable t) {
                    if (listener != null) {
                        listener.onUpdateUnavailable();
                    }
                    SharepreferenceDBHandler.setUpdateVersionCode(context, "", "", "");
                }
            });
        }
    }
}
