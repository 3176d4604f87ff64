/*
 * Checks that ScopedProvider around CacheServiceFactory hands out one instance, built from the
 * given suppliers, which ClientFactory then receives unchanged. It also checks that mistyped
 * suppliers and a provider re-entering itself are refused.
 */
package app.di;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import javax.inject.Provider;
import account.AppConfig;
import di.scoped.ScopedProvider;

@RunWith(RobolectricTestRunner.class)
public class ScopedFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scopedCacheServiceFeedsClientFactory() {
        AppConfig config = new AppConfig();
        AppConfig settings = new AppConfig();
        // Two distinct AppConfig objects are used, so that swapping config and settings would fail
        // the asserts below.
        Provider cache = ScopedProvider.of(CacheServiceFactory.of(() -> context, () -> config, () -> settings));
        CacheService service = (CacheService) cache.get();
        assertSame(service, cache.get());
        assertSame(config, service.config);
        assertSame(settings, service.settings);

        ClientService client = ClientFactory.of(() -> context, cache).get();
        assertSame(context, client.context);
        assertSame(service, client.cacheService);
    }

    @Test
    public void wrongTypesAndRecursionAreRefused() {
        // Suppliers returning a String fail only when get is called, with ClassCastException.
        assertThrows(ClassCastException.class, () -> CacheServiceFactory.of(() -> context, () -> "config", AppConfig::new).get());
        assertThrows(ClassCastException.class, () -> ClientFactory.of(() -> context, () -> "cache").get());

        ScopedProvider[] self = new ScopedProvider[1];
        int[] calls = {0};
        // The counter lets only the first supplier run call back into the same provider, so the
        // nested get cannot recurse forever. The test expects that nested call to throw
        // IllegalStateException.
        self[0] = new ScopedProvider(() -> {
            if (calls[0]++ == 0) self[0].get();
            return new Object();
        });
        assertThrows(IllegalStateException.class, () -> self[0].get());
    }
}
