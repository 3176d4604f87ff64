/*
 * Acts on a VOD row's popup menu: the constructor captures the adapter, the row's holder and
 * position, and the category and stream lists, and each click dispatches on the item id. Favourite
 * changes go through VodMenu's static helpers, with an adapter refresh posted 300 ms later and the
 * activity's category counts refreshed. show_options opens a StreamOptionsDialog that reads this
 * listener's fields.
 */
package app.vod.ui;

import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import account.AppConfig;

import com.rockettv.rockettvbox.model.LiveStreamCategoryIdDBModel;
import com.rockettv.rockettvbox.model.LiveStreamsDBModel;
import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;
import com.rockettv.rockettvbox.view.activity.VodAllDataSingleActivity;

import java.util.ArrayList;

import app.res.ResourceIds;

public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final VodMenu menu;
    public final RecyclerView.ViewHolder holder;
    /**
     * Index into streams for the row the menu was opened on; the removal paths and the options
     * dialog read streams.get(position).
     */
    public final int position;
    public final ArrayList<LiveStreamCategoryIdDBModel> categories;
    public final ArrayList<LiveStreamsDBModel> streams;
    /**
     * Only forwarded unchanged to VodMenu.addFavourite and VodMenu.removeFavourite.
     */
    public final int extra;

    public MenuItemClickListener(VodMenu menu, RecyclerView.ViewHolder holder, int position, ArrayList<LiveStreamCategoryIdDBModel> categories, ArrayList<LiveStreamsDBModel> streams, int extra) {
        this.menu = menu;
        this.holder = holder;
        this.position = position;
        this.categories = categories;
        this.streams = streams;
        this.extra = extra;
    }

    /**
     * Returns true only after a handled add; remove and show_options do their work and still
     * return false.
     */
    public boolean onMenuItemClick(MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        // Add is handled only when AppConfig.autoPlayNext is false; with it set, an add click
        // changes nothing here and returns false.
        if (itemId == ResourceIds.add_favourite && !AppConfig.autoPlayNext) {
            VodMenu.addFavourite(menu, holder, position, categories, streams, extra);
            // The menu refresh waits 300 ms, while refreshCategoryCounts() runs immediately.
            new Handler().postDelayed(new NotifyDataRunnable(this), 300);
            if (VodMenu.contextOf(menu) instanceof VodAllDataSingleActivity) {
                ((VodAllDataSingleActivity) VodMenu.contextOf(menu)).refreshCategoryCounts();
            }
            return true;
        }

        if (itemId == ResourceIds.remove_favourite) {
            // In autoPlayNext mode the player helper removes the favourite, and no adapter refresh
            // or count refresh is scheduled from here.
            if (AppConfig.autoPlayNext) {
                // The "m3u" check is case-sensitive and removes by stream URL; "onestream_api"
                // ignores case and uses the OneStream id; every other type uses the regular stream
                // id.
                if (SharepreferenceDBHandler.getCurrentAPPType(VodMenu.contextOf(menu)).equals("m3u")) {
                    VodMenu.playerHelperOf(menu).removeFromFavourites(VodMenu.contextOf(menu), streams.get(position).getUrl(), "m3u");
                } else if (SharepreferenceDBHandler.getCurrentAPPType(VodMenu.contextOf(menu)).equalsIgnoreCase("onestream_api")) {
                    VodMenu.playerHelperOf(menu).removeFromFavourites(VodMenu.contextOf(menu), streams.get(position).getStreamIdOneStream(), streams.get(position).getCategoryId());
                } else {
                    VodMenu.playerHelperOf(menu).removeFromFavourites(VodMenu.contextOf(menu), streams.get(position).getStreamId(), streams.get(position).getCategoryId());
                }
            } else {
                VodMenu.removeFavourite(menu, holder, position, categories, streams, extra);
                // Same 300 ms delayed adapter refresh as the add path.
                new Handler().postDelayed(new NotifyDataDelayedRunnable(this), 300);
                if (VodMenu.contextOf(menu) instanceof VodAllDataSingleActivity) {
                    ((VodAllDataSingleActivity) VodMenu.contextOf(menu)).refreshCategoryCounts();
                }
            }
        }

        // The dialog needs the activity, so options open only for a VodAllDataSingleActivity
        // context.
        if (itemId == ResourceIds.show_options && VodMenu.contextOf(menu) instanceof VodAllDataSingleActivity) {

            StreamOptionsDialog dialog = new StreamOptionsDialog(MenuItemClickListener.this, (VodAllDataSingleActivity) VodMenu.contextOf(menu));
            dialog.show();
        }

        return false;
    }
}
