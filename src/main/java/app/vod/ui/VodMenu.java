/*
 * RecyclerView adapter that shows one row per movie of the list handed to setStreams and opens a
 * popup menu on long press. Each call picks one of two favourite stores from the current app type.
 * For "m3u" it uses the M3U table of LiveStreamDBHandler, keyed by URL with type "movie";
 * otherwise it uses DatabaseHandler, keyed by stream id with type "vod" and the current user id.
 * The popup shows either the add item or the remove item, and a MenuItemClickListener built with
 * this adapter handles the choice. The static helpers give such outside code access to the private
 * handlers. PlayerHelper also drops a deleted favourite from the shared cached list in
 * VodAllCategoriesSingleton.
 */
package app.vod.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.rockettv.rockettvbox.R;
import com.rockettv.rockettvbox.model.LiveStreamCategoryIdDBModel;
import com.rockettv.rockettvbox.model.LiveStreamsDBModel;
import com.rockettv.rockettvbox.model.VodAllCategoriesSingleton;
import com.rockettv.rockettvbox.model.database.DatabaseHandler;
import com.rockettv.rockettvbox.model.database.LiveStreamDBHandler;
import com.rockettv.rockettvbox.model.database.RecentWatchDBHandler;
import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;

import java.util.ArrayList;

import app.res.ResourceIds;

/**
 * The movies of the selected category. A long press opens the movie's menu: add to or remove from
 * favourites, and options.
 */
public class VodMenu extends RecyclerView.Adapter<VodMenu.VodViewHolder> {
    private final Context context;
    private final ArrayList<LiveStreamCategoryIdDBModel> categories;
    /**
     * Starts empty, so getItemCount returns 0 until setStreams is called.
     */
    private ArrayList<LiveStreamsDBModel> streams = new ArrayList<>();
    private final DatabaseHandler databaseHandler;
    private final LiveStreamDBHandler liveStreamDBHandler;
    private final RecentWatchDBHandler recentWatchDBHandler;
    /**
     * Inner-class instance, so its methods use this adapter's two database handlers.
     */
    private final PlayerHelper playerHelper = new PlayerHelper();

    public VodMenu(Context context, ArrayList<LiveStreamCategoryIdDBModel> categories) {
        this.context = context;
        this.categories = categories;
        databaseHandler = new DatabaseHandler(context);
        liveStreamDBHandler = new LiveStreamDBHandler(context);
        recentWatchDBHandler = new RecentWatchDBHandler(context);
    }

    public static Context contextOf(VodMenu menu) {
        return menu.context;
    }

    public static RecentWatchDBHandler recentWatchDBHandlerOf(VodMenu menu) {
        return menu.recentWatchDBHandler;
    }

    public static PlayerHelper playerHelperOf(VodMenu menu) {
        return menu.playerHelper;
    }

    public void setStreams(ArrayList<LiveStreamsDBModel> streams) {
        this.streams = streams;
        // Each row's long-press listener captures its movie at bind time, so rows must be rebound
        // or they keep acting on the movies of the previous list.
        notifyDataSetChanged();
    }

    private static boolean isM3u(Context context) {
        // The app type is read on every call, so a change of app type takes effect at the next
        // check without rebuilding the adapter.
        return SharepreferenceDBHandler.getCurrentAPPType(context).equals("m3u");
    }

    private boolean isFavourite(LiveStreamsDBModel stream) {
        // M3U favourites are matched by URL; the others by stream_id only, ignoring
        // stream_id_onestream and category.
        return isM3u(context) ? liveStreamDBHandler.checkFavouriteM3U(stream.getUrl(), "movie")
                : databaseHandler.checkFavourite(stream.getStreamId(), "vod", SharepreferenceDBHandler.getUserID(context));
    }

    public static void addFavourite(VodMenu menu, RecyclerView.ViewHolder holder, int position, ArrayList<LiveStreamCategoryIdDBModel> categories, ArrayList<LiveStreamsDBModel> streams, int extra) {
        LiveStreamsDBModel stream = streams.get(position);
        // This branch must pick the same store that isFavourite reads, or the popup would keep
        // offering the add item after the add.
        if (isM3u(menu.context)) {
            menu.liveStreamDBHandler.addToFavouriteM3U(stream, "movie");
        } else {
            menu.databaseHandler.addToFavourite(stream, "vod", SharepreferenceDBHandler.getUserID(menu.context));
        }
    }

    public static void removeFavourite(VodMenu menu, RecyclerView.ViewHolder holder, int position, ArrayList<LiveStreamCategoryIdDBModel> categories, ArrayList<LiveStreamsDBModel> streams, int extra) {
        LiveStreamsDBModel stream = streams.get(position);
        if (isM3u(menu.context)) {
            menu.liveStreamDBHandler.deleteFavouriteM3U(stream.getUrl(), "movie");
        } else {
            // The movie's category id is passed too, so a row is removed only if it was saved
            // under that category; the id may match either stream_id or stream_id_onestream.
            menu.databaseHandler.deleteFavourite(stream.getStreamId(), stream.getCategoryId(), "vod", SharepreferenceDBHandler.getUserID(menu.context));
        }
    }

    @Override
    public VodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vod_movie_row, parent, false));
    }

    @Override
    public void onBindViewHolder(VodViewHolder holder, int position) {
        LiveStreamsDBModel stream = streams.get(position);
        holder.name.setText(stream.getName());
        holder.itemView.setOnLongClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, v);
            popup.inflate(R.menu.vod_popup);
            // Checked when the menu opens rather than at bind, so it reflects adds and removals
            // made since the row was bound.
            boolean favourite = isFavourite(stream);
            popup.getMenu().findItem(ResourceIds.add_favourite).setVisible(!favourite);
            popup.getMenu().findItem(ResourceIds.remove_favourite).setVisible(favourite);
            // The listener gets the adapter, the row, its bound position and both lists; the last
            // argument is 0 in this call.
            popup.setOnMenuItemClickListener(new MenuItemClickListener(this, holder, position, categories, streams, 0));
            popup.show();
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return streams.size();
    }

    public static class VodViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        public VodViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.movie_name);
        }
    }

    /** Favourite removal for the player's next-movie mode, which counts the cached favourites. */
    public class PlayerHelper {
        /** categoryId "m3u" removes the M3U favourite with this URL. */
        public void removeFromFavourites(Context context, String id, String categoryId) {
            // With "m3u" the id is taken as the URL; any other value is the category id saved with
            // the row. A null categoryId throws NullPointerException here.
            if (categoryId.equals("m3u")) {
                liveStreamDBHandler.deleteFavouriteM3U(id, "movie");
            } else {
                databaseHandler.deleteFavourite(id, categoryId, "vod", SharepreferenceDBHandler.getUserID(context));
            }
            // The singleton hands out its own list, so removing from it changes the cache for
            // every holder of that list object.
            ArrayList<LiveStreamsDBModel> favourites = VodAllCategoriesSingleton.getInstance().getVodFavList();
            // Walks backwards so that a removal does not shift entries not yet visited. With
            // matches at 0 and 1, index 1 goes first, then index 0; a forward walk by index would
            // skip the second match.
            for (int i = favourites.size() - 1; i >= 0; i--) {
                LiveStreamsDBModel favourite = favourites.get(i);
                // All three fields are tried because M3U favourites carry the URL in every one of
                // them; with id as the receiver of equals, null fields simply fail to match.
                if (id.equals(favourite.getStreamId()) || id.equals(favourite.getStreamIdOneStream()) || id.equals(favourite.getUrl())) {
                    favourites.remove(i);
                }
            }
        }
    }
}
