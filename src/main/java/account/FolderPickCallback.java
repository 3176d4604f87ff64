package account;

import android.content.SharedPreferences;
import android.widget.Toast;

import picker.FolderPicker;

/**
 * Handles folder picker callback
 */
public class FolderPickCallback implements FolderPicker.Listener {
    /**
     * Reference to parent click listener
     */
    public final RecordingDirClickListener clickListener;

    /**
     * Constructor
     *
     * @param clickListener Parent click listener
     */
    public FolderPickCallback(RecordingDirClickListener clickListener) {
        // All UI, preferences and the activity are reached through this listener.
        this.clickListener = clickListener;
    }

    /**
     * Called when a directory is picked
     *
     * @param currentDir Selected directory path
     */
    @Override
    public void onFolderPicked(String currentDir) {
        // The listener's copy is updated before the text field and preferences.
        clickListener.setPickedDir(currentDir);
        // Update UI
        clickListener.text.setText(currentDir);
        // Save to preferences
        SharedPreferences.Editor editor = clickListener.preferences.edit();
        // Code that reads the chosen directory back must use the same "recordingDir" key.
        editor.putString("recordingDir", currentDir);
        // apply() writes in the background; commit() would block the UI thread.
        editor.apply();
        // Show confirmation
        Toast.makeText(clickListener.activity, "Chosen directory: " + currentDir, Toast.LENGTH_LONG).show();
    }
}
