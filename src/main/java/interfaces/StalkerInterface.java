/*
 * Callback contract for Stalker portal requests. Seven kinds of load call, from token to VOD by
 * category, each come as a pair: a success method with the parsed response and a failure method
 * with a message. Favourite callbacks also carry the adapter view holder plus a position or season
 * and episode ids, so the implementer can update the row that started the request. All favourite
 * failures share onFavouriteFailed. onLiveFavIdsLoaded and onAdLoaded have no failure method of
 * their own.
 */
package interfaces;

import app.vod.ui.ChannelAdapter;
import app.vod.ui.SeriesAdapter;
import app.vod.ui.VodMenu;

import com.rockettv.rockettvbox.model.callback.StalkerGetAdCallback;
import com.rockettv.rockettvbox.model.callback.StalkerGetAllChannelsCallback;
import com.rockettv.rockettvbox.model.callback.StalkerGetGenresCallback;
import com.rockettv.rockettvbox.model.callback.StalkerGetSeriesCategoriesCallback;
import com.rockettv.rockettvbox.model.callback.StalkerGetVODByCatCallback;
import com.rockettv.rockettvbox.model.callback.StalkerGetVodCategoriesCallback;
import com.rockettv.rockettvbox.model.callback.StalkerLiveFavIdsCallback;
import com.rockettv.rockettvbox.model.callback.StalkerProfilesCallback;
import com.rockettv.rockettvbox.model.callback.StalkerSetLiveFavCallback;
import com.rockettv.rockettvbox.model.callback.StalkerTokenCallback;

/**
 * Results of the Stalker portal calls.
 */
public interface StalkerInterface {
    void onTokenLoaded(StalkerTokenCallback callback);

    void onTokenFailed(String message);

    void onProfilesLoaded(StalkerProfilesCallback callback);

    void onProfilesFailed(String message);

    void onAllChannelsLoaded(StalkerGetAllChannelsCallback callback);

    void onAllChannelsFailed(String message);

    void onGenresLoaded(StalkerGetGenresCallback callback);

    void onGenresFailed(String message);

    void onVodCategoriesLoaded(StalkerGetVodCategoriesCallback callback);

    void onVodCategoriesFailed(String message);

    void onSeriesCategoriesLoaded(StalkerGetSeriesCategoriesCallback callback);

    void onSeriesCategoriesFailed(String message);

    void onVodByCategoryLoaded(StalkerGetVODByCatCallback callback);

    void onVodByCategoryFailed(String message);

    void onLiveFavIdsLoaded(StalkerLiveFavIdsCallback callback);

    void onChannelFavouriteSet(StalkerSetLiveFavCallback callback, ChannelAdapter.ChannelViewHolder m3UChannel, int position);

    /**
     * Removal callbacks get no portal response, only the row's holder and position.
     */
    void onChannelFavouriteRemoved(ChannelAdapter.ChannelViewHolder channel, int position);

    /**
     * Series favourites are identified by season and episode id instead of a list position.
     */
    void onSeriesFavouriteSet(StalkerSetLiveFavCallback callback, SeriesAdapter.SeriesViewHolder type, String seasonId, String episodeId);

    void onVodFavouriteSet(StalkerSetLiveFavCallback callback, VodMenu.VodViewHolder item, int position);

    void onVodFavouriteRemoved(VodMenu.VodViewHolder item, int position);

    void onFavouriteFailed(String message);

    /**
     * The int is passed along with the ad response for the implementer to use.
     */
    void onAdLoaded(StalkerGetAdCallback callback, int position);
}
