package settings;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import account.AppConfig;

/**
 * Device settings: whether the app runs on a TV or a phone.
 */
public class SettingsStore {
    private final Context context;

    public SettingsStore(Context context) {
        this.context = context;
    }

    /** AppConfig.deviceTypeTv on a television, "mobile" elsewhere. */
    public String getDeviceType() {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return AppConfig.deviceTypeTv;
        }
        return "mobile";
    }
}
