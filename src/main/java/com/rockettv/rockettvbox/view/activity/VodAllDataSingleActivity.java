/*
 * Builds the category list for the movie screen. Two pseudo-categories come first, "-1" for
 * favourites and "-4" for recently watched, followed by the stored VOD categories, and the list is
 * published through VodAllCategoriesSingleton. Typing in the search field filters categories
 * through the category adapter. Choosing a category goes through loadCategory, which queries the
 * movies on a background thread and hands them to VodMenu. categoryId and categoryName remember
 * the last load so reloadMovies can repeat it. Favourites are read from the M3U table or from
 * DatabaseHandler, depending on the stored app type.
 */
package com.rockettv.rockettvbox.view.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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

import account.ApiFactory;
import app.vod.ui.VodCategoryAdapter;
import app.vod.ui.VodMenu;

/**
 * The movie screen: categories (Favourites, Recently watched, then the stored ones) with a search
 * field, and the movies of the selected category.
 */
public class VodAllDataSingleActivity extends Activity {
    private LiveStreamDBHandler liveStreamDBHandler;
    private DatabaseHandler databaseHandler;
    private RecentWatchDBHandler recentWatchDBHandler;
    private EditText searchView;
    private TextView noResultsView;
    private TextView titleView;
    private RecyclerView moviesView;
    public VodCategoryAdapter categoryAdapter;
    public VodMenu vodMenu;
    /**
     * Id and name of the most recent loadCategory call, set before its data arrives.
     */
    private String categoryId;
    private String categoryName;
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);
        liveStreamDBHandler = new LiveStreamDBHandler(this);
        databaseHandler = new DatabaseHandler(this);
        recentWatchDBHandler = new RecentWatchDBHandler(this);
        searchView = findViewById(R.id.search_categories);
        noResultsView = findViewById(R.id.no_results);
        titleView = findViewById(R.id.category_title);
        moviesView = findViewById(R.id.movies_list);

        // Loaded once here and used twice: for the Favourites count and for the favourites list in
        // the singleton.
        ArrayList<LiveStreamsDBModel> favourites = loadFavourites();
        ArrayList<LiveStreamCategoryIdDBModel> categories = new ArrayList<>();
        // The pseudo-categories are added first in this order. Position 0 is Favourites, position
        // 1 is Recently watched, and stored categories start at position 2.
        categories.add(new LiveStreamCategoryIdDBModel("-1", getString(R.string.favourites), favourites.size()));
        // The count covers only the current user's recent rows.
        categories.add(new LiveStreamCategoryIdDBModel("-4", getString(R.string.recently_watched), recentWatchDBHandler.getVodRecentwatchmCount()));
        categories.addAll(liveStreamDBHandler.getVodCategories());
        VodAllCategoriesSingleton.getInstance().setVodCategoriesList(categories);
        VodAllCategoriesSingleton.getInstance().setVodFavList(favourites);

        String id = getIntent().getStringExtra("category_id");
        // Without the extra, for example when opened from the dashboard, the screen starts on
        // Favourites.
        categoryId = id != null ? id : "-1";
        categoryAdapter = new VodCategoryAdapter(this, categoryId);
        RecyclerView categoriesView = findViewById(R.id.categories_list);
        categoriesView.setLayoutManager(new LinearLayoutManager(this));
        categoriesView.setAdapter(categoryAdapter);

        vodMenu = new VodMenu(this, categories);
        moviesView.setLayoutManager(new LinearLayoutManager(this));
        moviesView.setAdapter(vodMenu);

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and filters only the category list; the movies shown
                // stay as they are.
                categoryAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The loop doesn't break, so each category with a matching id starts a load. An id not in
        // the list starts none, leaving the title and movie list empty.
        for (LiveStreamCategoryIdDBModel category : categories) {
            if (category.getLiveStreamCategoryID().equals(categoryId)) loadCategory(categoryId, category.getLiveStreamCategoryName());
        }
    }

    private ArrayList<LiveStreamsDBModel> loadFavourites() {
        // App type "m3u" reads "movie" favourites from the M3U table. Any other value, including
        // the default "api", reads "vod" favourites for the stored user id.
        if (SharepreferenceDBHandler.getCurrentAPPType(this).equals("m3u")) {
            return liveStreamDBHandler.getFavouritesM3U("movie");
        }
        return databaseHandler.getAllFavourites("vod", SharepreferenceDBHandler.getUserID(this));
    }

    /** Loads the movies of a category off the UI thread; a newer load cancels this one. */
    public void loadCategory(String id, String name) {
        // Set before the task runs, so a reloadMovies call during the load repeats this category.
        categoryId = id;
        categoryName = name;
        titleView.setText(name);
        // The new task replaces the reference held in ApiFactory.currentTask. THREAD_POOL_EXECUTOR
        // lets it run alongside other AsyncTasks instead of waiting in the serial queue.
        ApiFactory.currentTask = new AsyncTask<Void, Void, ArrayList<LiveStreamsDBModel>>() {
            @Override
            protected ArrayList<LiveStreamsDBModel> doInBackground(Void... voids) {
                // Uses the same pseudo-ids as onCreate. Any other id is treated as a stored
                // category.
                if (id.equals("-1")) return loadFavourites();
                if (id.equals("-4")) return recentWatchDBHandler.getAllRecentWatch();
                return liveStreamDBHandler.getVodStreams(id);
            }

            @Override
            protected void onPostExecute(ArrayList<LiveStreamsDBModel> streams) {
                // Runs on the UI thread, so VodMenu can update its views directly.
                vodMenu.setStreams(streams);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Refreshes the category counts. */
    public void refreshCategoryCounts() {
        // Only the favourites list in the singleton is rebuilt. The recently-watched count in the
        // category list keeps its value from onCreate.
        VodAllCategoriesSingleton.getInstance().setVodFavList(loadFavourites());
        categoryAdapter.notifyDataSetChanged();
    }

    /** Reloads the movies of the selected category. */
    public void reloadMovies() {
        // Repeats the last loadCategory with its stored id and name, running a fresh background
        // query.
        loadCategory(categoryId, categoryName);
    }

    /** Leaves the search field before a category is chosen. */
    public void clearSearchFocus() {
        searchView.clearFocus();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** True while the search field has the focus. */
    public boolean isSearchFocused() {
        // Lets other components tell the search box apart from the lists when deciding focus
        // moves.
        return searchView.hasFocus();
    }

    /** True while the movie list has the focus. */
    public boolean isMovieListFocused() {
        return moviesView.hasFocus();
    }

    /**
     * Only changes visibility; the movie and category lists are left as they are.
     */
    public void showNoResults() {
        noResultsView.setVisibility(View.VISIBLE);
    }

    public void hideNoResults() {
        noResultsView.setVisibility(View.GONE);
    }
}
