package account;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import picker.FolderPicker;

/**
 * Handles clicks on recording directory selection
 */
public class RecordingDirClickListener implements View.OnClickListener {
    /**
     * Saved preference manager
     */
    public final SharedPreferences preferences;
    /**
     * Text field to update
     */
    public final EditText text;
    /**
     * Enclosing instance
     */
    public final ApiFactory apiFactory;
    /**
     * Activity hosting the picker
     */
    public final Activity activity;
    /**
     * Currently selected directory
     */
    public String pickedDir;
    /**
     * Whether to show hidden files
     */
    public boolean showHidden;

    /**
     * Constructor
     *
     * @param apiFactory The enclosing instance
     */
    public RecordingDirClickListener(
            ApiFactory apiFactory,
            Activity activity,
            EditText editText,
            SharedPreferences prefs) {
        this.apiFactory = apiFactory;
        this.activity = activity;
        this.text = editText;
        this.preferences = prefs;
        // The directory stays empty until a folder is picked.
        this.pickedDir = "";
        // The first click shows hidden files, because the flag flips after every click.
        this.showHidden = true;
    }

    /**
     * Sets the picked directory
     *
     * @param dir Directory path
     */
    void setPickedDir(String dir) {
        // Package-private; FolderPickCallback calls it when a folder is chosen.
        pickedDir = dir;
    }

    /**
     * Called when the view is clicked
     *
     * @param view The view that was clicked
     */
    @Override
    public void onClick(View view) {
        // Create directory picker
        FolderPicker folderPicker = new FolderPicker(activity, new FolderPickCallback(this));
        folderPicker.setShowHidden(showHidden);
        // Show picker based on Android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30 and above use showPicker; older versions use showLegacyPicker.
            folderPicker.showPicker("");
        } else {
            folderPicker.showLegacyPicker("");
        }
        // Toggle hidden files
        showHidden = !showHidden;
    }
}
