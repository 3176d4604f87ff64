/*
 * Supplies a new CacheService on each get call: get takes a Context and two AppConfig values from
 * its three providers, casting each one, and passes them to newInstance. of is a static shortcut
 * for the constructor. A provider that yields the wrong type makes get throw ClassCastException.
 */
package app.di;

import android.content.Context;

import account.AppConfig;
import javax.inject.Provider;
import di.scoped.ScopedFactory;

public final class CacheServiceFactory implements ScopedFactory {

    public final Provider contextProvider;

    public final Provider configProvider;

    /**
     * Also cast to AppConfig in get, so this provider must yield one just as configProvider does.
     */
    public final Provider settingsProvider;

    public CacheServiceFactory(final Provider contextProvider, final Provider configProvider, final Provider settingsProvider) {
        this.contextProvider = contextProvider;
        this.configProvider = configProvider;
        this.settingsProvider = settingsProvider;
    }

    public static CacheServiceFactory of(final Provider contextProvider, final Provider configProvider, final Provider settingsProvider) {
        return new CacheServiceFactory(contextProvider, configProvider, settingsProvider);
    }

    public static CacheService newInstance(final Context context, final AppConfig config, final AppConfig settings) {
        return new CacheService(context, config, settings);
    }

    @Override
    public CacheService get() {
        return newInstance((Context) contextProvider.get(), (AppConfig) configProvider.get(), (AppConfig) settingsProvider.get());
    }

}
