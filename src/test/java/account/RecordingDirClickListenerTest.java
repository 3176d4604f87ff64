/*
 * Robolectric test that clicks a RecordingDirClickListener, walks its folder dialog into a
 * subfolder of the app's external files folder, and checks where the chosen path ends up.
 */
package account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordingDirClickListenerTest {

    /**
     * Turns the dialog's list items into strings so they can be compared as arrays.
     */
    private static String[] items(AlertDialog dialog) {
        CharSequence[] items = shadowOf(dialog).getItems();
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) names[i] = items[i].toString();
        return names;
    }

    @Test
    public void pickingAFolderFillsTheFieldAndSavesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File start = activity.getExternalFilesDir(null);
        File movies = new File(start, "Movies");
        movies.mkdirs();
        // A hidden folder, to check when hidden entries are listed.
        new File(start, ".cache").mkdirs();
        EditText text = new EditText(activity);
        SharedPreferences prefs = activity.getSharedPreferences("recording", 0);
        RecordingDirClickListener listener = new RecordingDirClickListener(new ApiFactory(), activity, text, prefs);

        listener.onClick(text);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(start.getPath(), shadowOf(dialog).getTitle().toString());
        // ".." for the parent comes first, then the folders sorted by path; ".cache" sorts before
        // "Movies" because '.' is below 'M'.
        assertArrayEquals(new String[]{"..", ".cache", "Movies"}, items(dialog));

        // Index 2 is Movies, since 0 is the parent entry and 1 is .cache. Picking it opens a new
        // dialog titled with that folder.
        shadowOf(dialog).clickOnItem(2);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(movies.getPath(), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the button click before the results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(movies.getPath(), listener.pickedDir);
        assertEquals(movies.getPath(), text.getText().toString());
        assertEquals(movies.getPath(), prefs.getString("recordingDir", ""));
        assertEquals("Chosen directory: " + movies.getPath(), ShadowToast.getTextOfLatestToast());

        // On the second click no hidden folder is listed, only the parent and Movies.
        listener.onClick(text);
        assertArrayEquals(new String[]{"..", "Movies"}, items((AlertDialog) ShadowAlertDialog.getLatestDialog()));
    }
}
