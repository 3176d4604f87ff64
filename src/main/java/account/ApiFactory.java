package account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.res.DrawableRes;
import app.res.StringRes;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the panel and the login server, and holds the shared loader and
 * the running category task.
 */
public class ApiFactory {
    /** The category load that runs now; a newer one cancels it. */
    public static AsyncTask currentTask;
    private static ProgressDialog loader;

    public static Retrofit panelRetrofit(Context context) {
        return build(AppConfig.panelUrl, true);
    }

    /** The update check goes to the panel too. */
    public static Retrofit updateRetrofit(Context context) {
        return panelRetrofit(context);
    }

    /**
     * Base URL is the saved login server; null when none is saved or it is no URL. Redirects are
     * not followed, because ApiClient moves to the server that a 301 or 302 names itself.
     */
    public static Retrofit loginRetrofit(Context context) {
        String url = context.getSharedPreferences("loginPrefsserverurl", Context.MODE_PRIVATE).getString(AppConfig.serverUrlKey, "");
        if (url == null || url.isEmpty()) return null;
        try {
            return build(url.endsWith("/") ? url : url + "/", false);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // Callbacks reach the main thread, where they touch views, toasts and dialogs.
    private static Retrofit build(String baseUrl, boolean followRedirects) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().followRedirects(followRedirects).build())
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static void showLoader(Activity activity) {
        resetState();
        loader = new ProgressDialog(activity);
        loader.setMessage(activity.getString(StringRes.progress_message));
        loader.setCancelable(false);
        loader.show();
    }

    /** Hides the loader. */
    public static void resetState() {
        if (loader != null && loader.isShowing()) loader.dismiss();
        loader = null;
    }

    /** Marks a focused button. */
    public static class FocusHighlightListener implements View.OnFocusChangeListener {
        private final View view;

        public FocusHighlightListener(View view, Activity activity) {
            this.view = view;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            view.setBackgroundResource(hasFocus ? DrawableRes.tab_focused : DrawableRes.tab_unfocused);
        }
    }
}
