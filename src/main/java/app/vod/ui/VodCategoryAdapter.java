/*
 * Shows the VOD category list with a count per row and highlights the selected category. Rows come
 * from VodAllCategoriesSingleton; CategoryFilter builds a new filteredCategories from the full
 * list, and binding, clicks and FavCountTask all read filteredCategories. A click records the
 * selected id, cancels a running ApiFactory task, asks the activity to load that category and then
 * rebinds every row. The favourites row may get its count from FavCountTask on the thread pool,
 * and state is shared with the activity through AppConfig fields such as selectedCategoryCount and
 * focusedCategoryPosition.
 */
package app.vod.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import account.ApiFactory;
import account.AppConfig;
import app.net.FavCountLoader;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ResourceIds;

import com.rockettv.rockettvbox.model.LiveStreamCategoryIdDBModel;
import com.rockettv.rockettvbox.model.VodAllCategoriesSingleton;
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
import com.rockettv.rockettvbox.model.database.DatabaseHandler;
import com.rockettv.rockettvbox.model.database.LiveStreamDBHandler;
import com.rockettv.rockettvbox.model.database.RecentWatchDBHandler;
import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;
import com.rockettv.rockettvbox.view.activity.VodAllDataSingleActivity;

import java.util.ArrayList;

import interfaces.StalkerInterface;
import settings.SettingsStore;

public class VodCategoryAdapter extends RecyclerView.Adapter<VodCategoryAdapter.CategoryViewHolder> implements Filterable, StalkerInterface {

    /**
     * Unfiltered source list; every filter pass reads from it and never changes it.
     */
    private final ArrayList<LiveStreamCategoryIdDBModel> vodCategories;
    /**
     * Rows the RecyclerView shows; binding, clicks, the item count and FavCountTask all index into
     * it, and publishResults replaces it.
     */
    private ArrayList<LiveStreamCategoryIdDBModel> filteredCategories;
    private Context context;
    /**
     * Compared with each row's id during bind to pick the highlighted row; set by a click or by
     * setSelectedCategoryId.
     */
    private String selectedCategoryId;
    private DatabaseHandler databaseHandler;
    private RecentWatchDBHandler recentWatchDBHandler;
    /**
     * One instance, returned on every getFilter call.
     */
    private CategoryFilter filter = new CategoryFilter();
    private LiveStreamDBHandler liveStreamDBHandler;
    private FavCountLoader favCountLoader;

    private String deviceType = "mobile";

    /**
     * context must be a VodAllDataSingleActivity, because clicks and the selected-row bind cast it
     * without checking. categoryId is the row highlighted at first. Both lists come from
     * VodAllCategoriesSingleton, and the database handlers and FavCountLoader are built from the
     * same context.
     */
    public VodCategoryAdapter(Context context, String categoryId) {
        this.context = context;
        this.vodCategories = VodAllCategoriesSingleton.getInstance().getVodCategoriesList();
        this.filteredCategories = VodAllCategoriesSingleton.getInstance().getVodCategoriesList();
        this.databaseHandler = new DatabaseHandler(context);
        this.liveStreamDBHandler = new LiveStreamDBHandler(this.context);
        this.recentWatchDBHandler = new RecentWatchDBHandler(this.context);
        this.selectedCategoryId = categoryId;
        this.favCountLoader = new FavCountLoader(this, this.context);

        SettingsStore settingsStore = new SettingsStore(context);
        // deviceType becomes "tv" only when the stored device type equals AppConfig.deviceTypeTv;
        // any other value gives "mobile".
        if(settingsStore.getDeviceType().equals(AppConfig.deviceTypeTv)) {
            deviceType = "tv";
        }else{
            deviceType = "mobile";
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.vod_category_row, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategoryViewHolder(holder, position);
    }

    /**
     * Order matters: the id and highlight are set, the old load is stopped and the new one
     * started, then all rows rebind so the previous selection loses its highlight.
     */
    private void onCategoryClick(int position, CategoryViewHolder holder, View view) {
        ((VodAllDataSingleActivity) context).clearSearchFocus();
        // Read from filteredCategories, so while a search is active the id is that of the visible
        // row, not of vodCategories at the same index.
        selectedCategoryId = filteredCategories.get(position).getLiveStreamCategoryID();
        // Highlights the clicked row at once, before the rebind recomputes highlights from
        // selectedCategoryId.
        holder.categoryLayout.setBackground(context.getResources().getDrawable(ColorRes.row_selected));

        if (context instanceof VodAllDataSingleActivity) {

            // Stop a category load that is still running before starting the new one
            if(ApiFactory.currentTask != null) {
                // Only a RUNNING task is cancelled; a PENDING or FINISHED one is left as is. A
                // cancelled AsyncTask skips onPostExecute, so the older load's result step does
                // not run after the new load starts.
                if (ApiFactory.currentTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    ApiFactory.currentTask.cancel(true);
                }
            }

            ((VodAllDataSingleActivity) context).setSelectedPosition(position);
            ((VodAllDataSingleActivity) context).loadCategory(filteredCategories.get(position).getLiveStreamCategoryID(), filteredCategories.get(position).getLiveStreamCategoryName());
        }
        notifyDataSetChanged();

        // notifyDataSetChanged above only schedules the rebind, so the reset below is in place
        // before rows bind again.
        if (SharepreferenceDBHandler.getCurrentAPPType(context).equals("stalker_api")) {
            holder.categoryCountView.setVisibility(View.GONE);
            // Resetting selectedCategoryCount to "-1" stops bindCategoryViewHolder from forcing a
            // count onto the selected row.
            AppConfig.selectedCategoryCount = "-1";
        }
    }

    /**
     * Count source by category id: "-1" is favourites, "-4" is recent watch, anything else uses
     * the model's counter. A failure anywhere is printed and leaves the holder with whatever it
     * showed for its previous row.
     */
    public void bindCategoryViewHolder(final CategoryViewHolder holder, final int position) {
        try {
            String categoryName = filteredCategories.get(position).getLiveStreamCategoryName();
            holder.categoryNameView.setText(categoryName);

            // Handle count visibility based on API type
            if (SharepreferenceDBHandler.getCurrentAPPType(this.context).equals("stalker_api")) {
                holder.categoryCountView.setVisibility(View.GONE);
            } else {
                // Set count for special categories or regular categories
                if (filteredCategories.get(position).getLiveStreamCategoryID().equalsIgnoreCase("-1")) {
                    // Favorites category
                    if (AppConfig.autoPlayNext) {
                        // A null or empty favourites list gives 0; a list of 5 shows "5".
                        int favSize = (VodAllCategoriesSingleton.getInstance().getVodFavList() != null
                                && VodAllCategoriesSingleton.getInstance().getVodFavList().size() > 0)
                                ? VodAllCategoriesSingleton.getInstance().getVodFavList().size() : 0;
                        if (favSize != 0) {
                            holder.categoryCountView.setText(String.valueOf(favSize));
                        } else {
                            holder.categoryCountView.setText("0");
                        }
                    } else {
                        // Counted on the thread pool; the count view stays hidden until
                        // FavCountTask posts its result.
                        loadFavCount(holder);
                    }
                } else if (filteredCategories.get(position).getLiveStreamCategoryID().equalsIgnoreCase("-4")) {
                    // Recent watch category
                    int recentWatchCount = recentWatchDBHandler.getVodRecentwatchmCount();
                    // Both 0 and -1 from the recent-watch count show "0"; a count of 3 shows "3".
                    if (recentWatchCount != 0 && recentWatchCount != -1) {
                        holder.categoryCountView.setText(String.valueOf(recentWatchCount));
                    } else {
                        holder.categoryCountView.setText("0");
                    }
                } else {
                    // Regular category with counter
                    String count = String.valueOf(filteredCategories.get(position).getLiveStreamCounter());
                    // The counter stored on the category model, with no query: a counter of 42
                    // shows "42".
                    holder.categoryCountView.setText(count);
                }
            }

            // Set click listener
            holder.categoryLayout.setOnClickListener(v -> onCategoryClick(position, holder, v));

            // Handle selection highlight
            if (selectedCategoryId.equals(filteredCategories.get(position).getLiveStreamCategoryID())) {

                // Any selectedCategoryCount other than "-1" replaces the selected row's count and
                // makes it visible. This applies even for the stalker API, where the count was
                // hidden just above.
                if(!AppConfig.selectedCategoryCount.equals("-1")){
                    holder.categoryCountView.setVisibility(View.VISIBLE);
                    holder.categoryCountView.setText(AppConfig.selectedCategoryCount);
                }

                // Both branches apply the same background. Focus is requested only when
                // isSearchFocused() and isMovieListFocused() are both false.
                if (!((VodAllDataSingleActivity) context).isSearchFocused()) {
                    holder.categoryLayout.setBackground(context.getResources().getDrawable(ColorRes.row_selected));
                    if (!((VodAllDataSingleActivity) context).isMovieListFocused()) {
                        // When focus actually moves here, CategoryFocusListener fires and records
                        // this row in AppConfig.focusedCategoryPosition.
                        holder.categoryLayout.requestFocus();
                    }
                } else {
                    holder.categoryLayout.setBackground(context.getResources().getDrawable(ColorRes.row_selected));
                }
            } else {
                // Resetting every non-selected row clears a highlight left on a recycled holder.
                holder.categoryLayout.setBackground(ResourcesCompat.getDrawable(context.getResources(), DrawableRes.row_unselected, context.getTheme()));
            }

            // Set focus listener
            View.OnFocusChangeListener focusChangeListener = new CategoryFocusListener(holder.categoryLayout, holder, position);
            // A new listener on each bind, so its stored position matches this binding.
            holder.categoryLayout.setOnFocusChangeListener(focusChangeListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        if (filteredCategories != null) {
            return filteredCategories.size();
        }
        return 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Does not notify; the new highlight appears on the next bind.
     */
    public void setSelectedCategoryId(String selectedCategoryId) {
        this.selectedCategoryId = selectedCategoryId;
    }

    private void loadFavCount(CategoryViewHolder categoryViewHolder) {
        // THREAD_POOL_EXECUTOR lets count tasks run in parallel instead of queueing on the serial
        // default executor; the task works on the holder given to its constructor, not the one
        // passed as a parameter.
        new FavCountTask(categoryViewHolder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryViewHolder);
    }

    // ViewHolder
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryNameView;
        TextView categoryCountView;
        RelativeLayout categoryLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder here and reused on every rebind.
            categoryNameView = itemView.findViewById(ResourceIds.category_name);
            categoryCountView = itemView.findViewById(ResourceIds.category_count);
            categoryLayout = itemView.findViewById(ResourceIds.category_row);
        }
    }

    /**
     * Every focus change, gained or lost, stores this row's position in
     * AppConfig.focusedCategoryPosition. Only gaining focus changes the text colour, and losing focus
     * does not restore it.
     */
    private class CategoryFocusListener implements View.OnFocusChangeListener {
        private final View view;
        private final CategoryViewHolder categoryViewHolder;
        /**
         * Fixed at bind time; a rebind creates a new listener with the new position.
         */
        private int position;

        public CategoryFocusListener(View view, CategoryViewHolder categoryViewHolder, int position) {
            this.view = view;
            this.categoryViewHolder = categoryViewHolder;
            this.position = position;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            AppConfig.focusedCategoryPosition = position;
            if (hasFocus) {
                if (categoryViewHolder != null && categoryViewHolder.categoryNameView != null) {
                    categoryViewHolder.categoryNameView.setTextColor(Color.WHITE);
                }
            }
        }
    }

    // Inner FavCountTask Class
    private class FavCountTask extends AsyncTask<CategoryViewHolder, Void, Integer> {
        /**
         * The holder may be recycled to another row before the task finishes; onPostExecute checks
         * its current position.
         */
        private CategoryViewHolder categoryViewHolder;

        public FavCountTask(CategoryViewHolder categoryViewHolder) {
            this.categoryViewHolder = categoryViewHolder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Every path in onPostExecute makes the view visible again.
            categoryViewHolder.categoryCountView.setVisibility(View.GONE);
        }

        @Override
        protected Integer doInBackground(CategoryViewHolder... params) {
            try {
                if (SharepreferenceDBHandler.getCurrentAPPType(context).equals("m3u")) {
                    if (AppConfig.autoPlayNext) {
                        return filteredCategories.get(1).getLiveStreamCounter();
                    } else {
                        return liveStreamDBHandler.getFavouriteCountM3U("movie");
                    }
                } else {
                    if (AppConfig.autoPlayNext) {
                        return filteredCategories.get(1).getLiveStreamCounter();
                    } else {
                        return databaseHandler.getFavouriteCount("vod", SharepreferenceDBHandler.getUserID(context));
                    }
                }
            } catch (Exception e) {
                // Any exception yields 0: a filtered list with a single entry makes get(1) throw,
                // and the row shows "0".
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A holder recycled for another row while the count loaded keeps that row's count.
            int current = categoryViewHolder.getAdapterPosition();
            // A holder with no current adapter position falls through and still receives the
            // result.
            if (current != RecyclerView.NO_POSITION && !filteredCategories.get(current).getLiveStreamCategoryID().equalsIgnoreCase("-1")) {
                categoryViewHolder.categoryCountView.setVisibility(View.VISIBLE);
                return;
            }
            // 0 and -1 both show "0"; a result of 7 shows "7".
            if (result != 0 && result != -1) {
                categoryViewHolder.categoryCountView.setText(String.valueOf(result));
                categoryViewHolder.categoryCountView.setVisibility(View.VISIBLE);
            } else {
                categoryViewHolder.categoryCountView.setText("0");
                categoryViewHolder.categoryCountView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Filter Class
    private class CategoryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on a worker thread. Matching is by substring after lowercasing with the default
            // locale: "act" keeps "Action", and an empty query keeps every category.
            String query = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Always filters the full list, so widening the query brings rows back.
            final ArrayList<LiveStreamCategoryIdDBModel> sourceList = vodCategories;
            final int count = sourceList.size();
            // Sized to the largest possible result.
            final ArrayList<LiveStreamCategoryIdDBModel> filteredList = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                final LiveStreamCategoryIdDBModel item = sourceList.get(i);
                if (item.getLiveStreamCategoryName().toLowerCase().contains(query)
                        || item.getLiveStreamCategoryName().contains(query)) {
                    filteredList.add(item);
                }
            }
            // count mirrors the list size; publishResults reads only values.
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                // Runs on the UI thread. An empty result calls showNoResults() and any other
                // result calls hideNoResults(). Exceptions, including a context that is not a
                // VodAllDataSingleActivity, are swallowed.
                filteredCategories = (ArrayList<LiveStreamCategoryIdDBModel>) results.values;
                notifyDataSetChanged();
                if (filteredCategories != null && filteredCategories.size() == 0) {
                    ((VodAllDataSingleActivity) context).showNoResults();
                } else {
                    ((VodAllDataSingleActivity) context).hideNoResults();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Every StalkerInterface callback from here to the end of the class is empty, so results
     * delivered to this adapter through them change nothing.
     */
    public void onTokenFailed(String message) {

    }


    public void onLiveFavIdsLoaded(StalkerLiveFavIdsCallback callback) {

    }


    public void onChannelFavouriteSet(StalkerSetLiveFavCallback callback, ChannelAdapter.ChannelViewHolder m3UChannel, int position) {

    }


    public void onSeriesCategoriesLoaded(StalkerGetSeriesCategoriesCallback callback) {

    }


    public void onTokenLoaded(StalkerTokenCallback callback) {

    }


    public void onProfilesLoaded(StalkerProfilesCallback callback) {

    }


    public void onProfilesFailed(String message) {

    }


    public void onSeriesFavouriteSet(StalkerSetLiveFavCallback callback, SeriesAdapter.SeriesViewHolder type, String seasonId, String episodeId) {

    }


    public void onGenresFailed(String message) {

    }


    public void onVodByCategoryLoaded(StalkerGetVODByCatCallback callback) {

    }


    public void onAllChannelsFailed(String message) {

    }


    public void onVodCategoriesFailed(String message) {

    }


    public void onGenresLoaded(StalkerGetGenresCallback callback) {

    }


    public void onVodFavouriteRemoved(VodMenu.VodViewHolder item, int position) {

    }


    public void onSeriesCategoriesFailed(String message) {

    }


    public void onVodByCategoryFailed(String message) {

    }


    public void onChannelFavouriteRemoved(ChannelAdapter.ChannelViewHolder channel, int position) {

    }


    public void onAdLoaded(StalkerGetAdCallback callback, int position) {

    }


    public void onAllChannelsLoaded(StalkerGetAllChannelsCallback callback) {

    }


    public void onVodFavouriteSet(StalkerSetLiveFavCallback callback, VodMenu.VodViewHolder item, int position) {

    }


    public void onVodCategoriesLoaded(StalkerGetVodCategoriesCallback callback) {

    }


    public void onFavouriteFailed(String message) {

    }


}
