/*
 * Exercises the movie category screen, VodAllDataSingleActivity, under Robolectric. setUp seeds
 * two categories (10 Action, 20 Drama) and three movies (1 and 2 in 10, 3 in 20), with user 7 as
 * the current user. Tests open the screen from the dashboard or by intent, wait in settle for the
 * background load held in ApiFactory.currentTask, and read category rows, counts and movie names
 * straight from the RecyclerViews. Favourites, recently watched and m3u favourite rows are added
 * per test, and long-press popups, menu picks and option dialogs are driven through Robolectric
 * shadows.
 */
package app.vod.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rockettv.rockettvbox.R;
import com.rockettv.rockettvbox.model.LiveStreamCategoryIdDBModel;
import com.rockettv.rockettvbox.model.VodAllCategoriesSingleton;
import com.rockettv.rockettvbox.model.database.DatabaseHandler;
import com.rockettv.rockettvbox.model.database.LiveStreamDBHandler;
import com.rockettv.rockettvbox.model.database.RecentWatchDBHandler;
import com.rockettv.rockettvbox.model.database.SharepreferenceDBHandler;
import com.rockettv.rockettvbox.view.activity.NewDashboardActivity;
import com.rockettv.rockettvbox.view.activity.VodAllDataSingleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.ApiFactory;
import account.AppConfig;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.ResourceIds;
import testutil.Wait;

/**
 * The movie screen from its start: its five uses (one test each, in order), then the rules they
 * rest on. Popups are reached through ShadowApplication's latest PopupWindow.
 */
@RunWith(RobolectricTestRunner.class)
public class VodScreenTest {
    private static final int CATS = R.id.categories_list;
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * All three handlers share the application context; put and movie write straight into their
     * tables.
     */
    private final LiveStreamDBHandler live = new LiveStreamDBHandler(ctx);
    private final DatabaseHandler favs = new DatabaseHandler(ctx);
    private final RecentWatchDBHandler recent = new RecentWatchDBHandler(ctx);

    @Before
    public void setUp() {
        // These statics outlive each activity and some tests change them, so every test starts
        // from the same values. currentTask is cleared so that loaded only sees loads started by
        // this test.
        AppConfig.autoPlayNext = false;
        AppConfig.selectedCategoryCount = "-1";
        ApiFactory.currentTask = null;
        // Some tests also write rows for user 8 to show that other users' entries are not counted.
        SharepreferenceDBHandler.setUserID(7, ctx);
        put(live, "vod_categories", "category_id", "10", "category_name", "Action");
        put(live, "vod_categories", "category_id", "20", "category_name", "Drama");
        movie(live, "vod_streams", "1", "10");
        movie(live, "vod_streams", "2", "10");
        movie(live, "vod_streams", "3", "20");
    }

    /**
     * Inserts one row from alternating column-name and value arguments. Every value is stored as
     * its String.valueOf text, so the int 7 becomes "7". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    static void put(SQLiteOpenHelper db, String table, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
        db.getWritableDatabase().insert(table, null, v);
    }

    /**
     * Builds a movie row with stream_id, a onestream id of "o" plus the id, the name "Movie " plus
     * the id, a url and the category, then appends any extra pairs. For example, movie(recent,
     * "recent_watch", "1", "10", "user_id", 7) stores Movie 1 in category 10 for user 7.
     */
    static void movie(SQLiteOpenHelper db, String table, String id, String category, Object... more) {
        List<Object> kv = new ArrayList<>(List.of("stream_id", id, "stream_id_onestream", "o" + id, "name", "Movie " + id,
                "url", "http://x/" + id, "category_id", category));
        kv.addAll(List.of(more));
        put(db, table, kv.toArray());
    }

    /**
     * Starts the screen directly with a category_id extra and skips the dashboard.
     */
    private VodAllDataSingleActivity open(String categoryId) {
        Intent intent = new Intent(ctx, VodAllDataSingleActivity.class).putExtra("category_id", categoryId);
        VodAllDataSingleActivity a = Robolectric.buildActivity(VodAllDataSingleActivity.class, intent).setup().get();
        settle(a);
        return a;
    }

    /** Waits for the movie load and, unless counts are hidden, the favourites count. */
    private void settle(VodAllDataSingleActivity a) {
        // The screen counts as settled when the current load has finished and, except under
        // stalker_api where counts never show, row 0 shows a count.
        Wait.until(() -> loaded() && (SharepreferenceDBHandler.getCurrentAPPType(ctx).equals("stalker_api") || !count(a, 0).equals("hidden")));
    }

    private static boolean loaded() {
        // Dereferences currentTask, so a load must have started since setUp cleared it.
        return ApiFactory.currentTask.getStatus() == AsyncTask.Status.FINISHED;
    }

    private static View row(Activity a, int list, int pos) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // reading itemView then throws. Callers must ask only for visible rows.
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(pos);
        return h.itemView;
    }

    private static String count(Activity a, int pos) {
        TextView t = row(a, CATS, pos).findViewById(ResourceIds.category_count);
        // A count that is not visible reads as "hidden", so one string comparison covers both
        // visibility and text.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "hidden";
    }

    private static List<String> movies(VodAllDataSingleActivity a) {
        RecyclerView rv = a.findViewById(R.id.movies_list);
        List<String> names = new ArrayList<>();
        // Each movie row's item view is itself the TextView, so its text is the movie name.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) names.add(((TextView) row(a, R.id.movies_list, i)).getText().toString());
        return names;
    }

    /** Long-presses a movie row and returns the list of the androidx popup it shows. */
    private static ListView longPress(Activity a, int moviePos) {
        // The looper is idled so the popup is showing before the latest popup window is read, and
        // the cast assumes its content is a ListView.
        row(a, R.id.movies_list, moviePos).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static List<Integer> items(ListView list) {
        List<Integer> ids = new ArrayList<>();
        // Returns item ids in display order, so asserts check both which items appear and their
        // order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) ids.add(((MenuItem) list.getAdapter().getItem(i)).getItemId());
        return ids;
    }

    private static void pick(ListView list, int itemId) {
        int i = items(list).indexOf(itemId);
        // Clicks the item at its adapter position, then idles the looper so the click's effects
        // run before the asserts.
        list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object bg(int drawable) {
        // Drawables are compared by constant state, because getDrawable returns a new object on
        // each call while drawables from one resource share their state.
        return ctx.getDrawable(drawable).getConstantState();
    }

    private static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(CATS)).getAdapter().getItemCount();
    }

    @Test
    public void dashboardOpensCategoriesWithCountsAndHighlight() {
        // Only this row is a vod favourite of user 7; the next belongs to user 8 and the one after
        // is live.
        put(favs, "favourites", "type", "vod", "stream_id", "1", "category_id", "10", "user_id", 7);
        put(favs, "favourites", "type", "vod", "stream_id", "2", "category_id", "10", "user_id", 8);
        put(favs, "favourites", "type", "live", "stream_id", "3", "category_id", "20", "user_id", 7);
        movie(recent, "recent_watch", "1", "10", "user_id", 7);
        movie(recent, "recent_watch", "3", "20", "user_id", 7);
        NewDashboardActivity dash = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        dash.findViewById(R.id.movies_button).performClick();
        // The intent the dashboard started is reused, so its extras reach the screen.
        Intent next = shadowOf(dash).getNextStartedActivity();
        VodAllDataSingleActivity a = Robolectric.buildActivity(VodAllDataSingleActivity.class, next).setup().get();
        settle(a);

        List<String> ids = new ArrayList<>();
        for (LiveStreamCategoryIdDBModel c : VodAllCategoriesSingleton.getInstance().getVodCategoriesList()) ids.add(c.getLiveStreamCategoryID());
        // The two special categories, -1 and -4, come before the two database categories.
        assertEquals(List.of("-1", "-4", "10", "20"), ids);
        // The counts work out as follows: -1 has one vod favourite for user 7, -4 has two recently
        // watched movies, 10 has two movies and 20 has one.
        assertEquals(List.of("1", "2", "2", "1"), List.of(count(a, 0), count(a, 1), count(a, 2), count(a, 3)));
        // The opened row is drawn with a plain colour, while other rows use the unselected
        // drawable.
        ColorDrawable selected = (ColorDrawable) row(a, CATS, 0).getBackground();
        assertEquals(ctx.getColor(ColorRes.row_selected), selected.getColor());
        assertEquals(bg(DrawableRes.row_unselected), row(a, CATS, 2).getBackground().getConstantState());
    }

    @Test
    public void searchFiltersCategoriesIgnoringCase() {
        VodAllDataSingleActivity a = open("-1");
        EditText search = a.findViewById(R.id.search_categories);
        // The mixed-case "dRA" still matches only Drama.
        search.setText("dRA");
        Wait.until(() -> rows(a) == 1);
        assertEquals("Drama", ((TextView) row(a, CATS, 0).findViewById(ResourceIds.category_name)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.no_results).getVisibility());
        search.setText("zzz");
        Wait.until(() -> rows(a) == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_results).getVisibility());
        // Clearing the text restores all four rows, including the special ones.
        search.setText("");
        Wait.until(() -> rows(a) == 4);
        assertEquals(View.GONE, a.findViewById(R.id.no_results).getVisibility());
    }

    @Test
    public void clickingACategoryHighlightsItAndLoadsItsMovies() {
        // The favourite is Movie 3 and the recently watched movie is Movie 2, so each special
        // category lists a different movie.
        put(favs, "favourites", "type", "vod", "stream_id", "3", "name", "Movie 3", "category_id", "20", "user_id", 7);
        movie(recent, "recent_watch", "2", "10", "user_id", 7);
        VodAllDataSingleActivity a = open("-1");
        assertEquals(List.of("Movie 3"), movies(a));
        // Row 2 is category 10; the click starts a new load, which is awaited before the list is
        // read.
        row(a, CATS, 2).performClick();
        Wait.until(VodScreenTest::loaded);
        assertEquals(List.of("Movie 1", "Movie 2"), movies(a));
        assertEquals("Action", ((TextView) a.findViewById(R.id.category_title)).getText().toString());
        // The highlight moves to the clicked row and leaves row 0.
        assertTrue(row(a, CATS, 2).getBackground() instanceof ColorDrawable);
        assertFalse(row(a, CATS, 0).getBackground() instanceof ColorDrawable);
        // Row 1 is -4, whose only movie is the recently watched Movie 2.
        row(a, CATS, 1).performClick();
        Wait.until(VodScreenTest::loaded);
        assertEquals(List.of("Movie 2"), movies(a));
    }

    @Test
    public void popupAddsAndRemovesFavouritesAndRefreshesCounts() {
        VodAllDataSingleActivity a = open("10");
        // Row 0 is the favourites category, which is empty before the first add.
        assertEquals("0", count(a, 0));
        ListView popup = longPress(a, 1);
        assertEquals(List.of(ResourceIds.add_favourite, ResourceIds.show_options), items(popup));
        pick(popup, ResourceIds.add_favourite);
        // The count refreshes asynchronously, hence the wait rather than a direct check.
        Wait.until(() -> count(a, 0).equals("1"));
        assertEquals(1, favs.getFavouriteCount("vod", 7));
        // Once the movie is a favourite, the same popup offers remove in place of add.
        popup = longPress(a, 1);
        assertEquals(List.of(ResourceIds.remove_favourite, ResourceIds.show_options), items(popup));
        pick(popup, ResourceIds.remove_favourite);
        Wait.until(() -> count(a, 0).equals("0"));
        assertEquals(0, favs.getFavouriteCount("vod", 7));
    }

    @Test
    public void optionsDialogRemovesFromRecentlyWatched() {
        movie(recent, "recent_watch", "1", "10", "user_id", 7);
        movie(recent, "recent_watch", "3", "20", "user_id", 7);
        // Under -4 the first row holds Movie 1, since removing it leaves only Movie 3.
        VodAllDataSingleActivity a = open("-4");
        pick(longPress(a, 0), ResourceIds.show_options);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View box = d.findViewById(ResourceIds.options_message);
        // -1 is MATCH_PARENT, so away from a television the message box's parent fills the width.
        assertEquals(-1, ((View) box.getParent()).getLayoutParams().width);
        // Focus moves the highlight: focusing confirm gives the left button group the focused
        // background, and focusing close moves it to the right group.
        assertTrue(d.findViewById(ResourceIds.options_confirm).requestFocus());
        assertEquals(bg(DrawableRes.tab_focused), d.findViewById(ResourceIds.options_left_buttons).getBackground().getConstantState());
        assertTrue(d.findViewById(ResourceIds.options_close).requestFocus());
        assertEquals(bg(DrawableRes.tab_unfocused), d.findViewById(ResourceIds.options_left_buttons).getBackground().getConstantState());
        assertEquals(bg(DrawableRes.tab_focused), d.findViewById(ResourceIds.options_right_buttons).getBackground().getConstantState());
        // Confirming closes the dialog and reloads the list. The extra 200 ms of looper time lets
        // delayed work after the load run before the counts are read.
        d.findViewById(ResourceIds.options_confirm).performClick();
        assertFalse(d.isShowing());
        Wait.until(VodScreenTest::loaded);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(List.of("Movie 3"), movies(a));
        // Row 1 is -4, which is now down to one movie.
        assertEquals("1", count(a, 1));
        pick(longPress(a, 0), ResourceIds.show_options);
        Dialog again = ShadowDialog.getLatestDialog();
        // Closing the dialog removes nothing, so one recent movie stays in the table.
        again.findViewById(ResourceIds.options_close).performClick();
        assertFalse(again.isShowing());
        assertEquals(1, recent.getVodRecentwatchmCount());
    }

    @Test
    public void optionsItemOutsideTheMovieScreenOpensNothing() {
        NewDashboardActivity dash = Robolectric.buildActivity(NewDashboardActivity.class).setup().get();
        // The menu is built on the dashboard rather than the movie screen, so show_options returns
        // false and no dialog is created.
        MenuItemClickListener l = new MenuItemClickListener(new VodMenu(dash, new ArrayList<>()), null, 0, new ArrayList<>(), new ArrayList<>(), 0);
        assertFalse(l.onMenuItemClick(new RoboMenuItem(ResourceIds.show_options)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void stalkerApiHidesEveryCountAlsoAfterAClick() {
        SharepreferenceDBHandler.setCurrentAPPType("stalker_api", ctx);
        VodAllDataSingleActivity a = open("-1");
        // A non-default value is set before the click to show that the click under stalker_api
        // resets it to -1.
        AppConfig.selectedCategoryCount = "5";
        row(a, CATS, 2).performClick();
        settle(a);
        assertEquals("-1", AppConfig.selectedCategoryCount);
        for (int i = 0; i < 4; i++) assertEquals("hidden", count(a, i));
    }

    @Test
    public void m3uFavouritesAreCountedListedAndWrittenInTheM3uTable() {
        SharepreferenceDBHandler.setCurrentAPPType("m3u", ctx);
        // Row 0 shows 1 because only the user 7 movie in m3u_favourites counts. The live entry,
        // the user 8 movie and the vod row in favourites would each raise it.
        put(live, "m3u_favourites", "url", "http://x/3", "name", "Movie 3", "category_id", "20", "type", "movie", "user_id", 7);
        put(live, "m3u_favourites", "url", "http://x/9", "name", "Live 9", "type", "live", "user_id", 7);
        put(live, "m3u_favourites", "url", "http://x/8", "name", "Movie 8", "type", "movie", "user_id", 8);
        put(favs, "favourites", "type", "vod", "stream_id", "1", "category_id", "10", "user_id", 7);
        VodAllDataSingleActivity a = open("10");
        assertEquals("1", count(a, 0));
        // Position 0 is Movie 1. The popup offers add even though favourites holds stream 1,
        // because only the m3u table is consulted.
        ListView popup = longPress(a, 0);
        assertEquals(List.of(ResourceIds.add_favourite, ResourceIds.show_options), items(popup));
        pick(popup, ResourceIds.add_favourite);
        Wait.until(() -> count(a, 0).equals("2"));
        assertEquals(2, live.getFavouriteCountM3U("movie"));
        row(a, CATS, 0).performClick();
        Wait.until(VodScreenTest::loaded);
        // The favourites category lists the earlier m3u entry first and the newly added Movie 1
        // after it.
        assertEquals(List.of("Movie 3", "Movie 1"), movies(a));
    }

    @Test
    public void autoPlayNextRemovesThroughThePlayerHelper() {
        AppConfig.autoPlayNext = true;
        SharepreferenceDBHandler.setCurrentAPPType("onestream_api", ctx);
        // Writing these favourites through movie gives them onestream ids and names.
        movie(favs, "favourites", "1", "10", "type", "vod", "user_id", 7);
        movie(favs, "favourites", "3", "20", "type", "vod", "user_id", 7);
        VodAllDataSingleActivity a = open("-1");
        assertEquals("2", count(a, 0));
        ListView popup = longPress(a, 0);
        assertEquals(List.of(ResourceIds.remove_favourite, ResourceIds.show_options), items(popup));
        pick(popup, ResourceIds.remove_favourite);
        // Both the in-memory favourites list and the table are checked right after pick with no
        // wait, so both must change while the looper idles.
        assertEquals(1, VodAllCategoriesSingleton.getInstance().getVodFavList().size());
        assertEquals(1, favs.getFavouriteCount("vod", 7));
    }

    @Test
    public void televisionGetsTheTvOptionsLayout() {
        // In television mode the options dialog's box becomes 480 dp wide, which is converted to
        // pixels with the display density.
        shadowOf((UiModeManager) ctx.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        movie(recent, "recent_watch", "1", "10", "user_id", 7);
        VodAllDataSingleActivity a = open("-4");
        pick(longPress(a, 0), ResourceIds.show_options);
        View box = ShadowDialog.getLatestDialog().findViewById(ResourceIds.options_message);
        assertEquals(Math.round(480 * ctx.getResources().getDisplayMetrics().density), ((View) box.getParent()).getLayoutParams().width);
    }

    @Test
    public void aNewerClickCancelsTheRunningLoad() {
        VodAllDataSingleActivity a = open("-1");
        // The two clicks run with no idling between them, so the first load is still current when
        // the second one starts and must cancel it.
        View drama = row(a, CATS, 3);
        row(a, CATS, 2).performClick();
        AsyncTask<?, ?, ?> first = ApiFactory.currentTask;
        drama.performClick();
        assertTrue(first.isCancelled());
        Wait.until(VodScreenTest::loaded);
        assertEquals(List.of("Movie 3"), movies(a));
    }
}
