package app.di;

import android.content.Context;

/** Client service built by ClientFactory on a context and a CacheService. */
public class ClientService {
    public final Context context;
    public final CacheService cacheService;

    public ClientService(Context context, CacheService cacheService) {
        this.context = context;
        this.cacheService = cacheService;
    }
}
