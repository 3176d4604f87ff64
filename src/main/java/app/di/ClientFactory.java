/*
 * Builds a new ClientService on each get call from a Context taken from contextProvider and a
 * dependency taken from dependencyProvider. newInstance casts the dependency to CacheService, so
 * any other type throws ClassCastException; of simply calls the constructor.
 */
package app.di;

import android.content.Context;

import javax.inject.Provider;
import di.scoped.ScopedFactory;

public final class ClientFactory implements ScopedFactory {

    public final Provider contextProvider;

    public final Provider dependencyProvider;

    public ClientFactory(final Provider contextProvider, final Provider dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ClientFactory of(final Provider contextProvider, final Provider dependencyProvider) {
        return new ClientFactory(contextProvider, dependencyProvider);
    }

    public static ClientService newInstance(final Context context, final Object dependency) {
        return new ClientService(context, (CacheService) dependency);
    }

    @Override
    public ClientService get() {
        return newInstance((Context) contextProvider.get(), dependencyProvider.get());
    }

}
