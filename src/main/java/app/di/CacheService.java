package app.di;

import android.content.Context;

import account.AppConfig;

/** Cache service built by CacheServiceFactory from a context, the config and the settings. */
public class CacheService {
    public final Context context;
    public final AppConfig config;
    public final AppConfig settings;

    public CacheService(Context context, AppConfig config, AppConfig settings) {
        this.context = context;
        this.config = config;
        this.settings = settings;
    }
}
