package picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.rockettv.rockettvbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A dialog that lists the folders under a start folder; the user goes into a folder (or up with
 * "..") and chooses the one shown in the title.
 */
public class FolderPicker {
    private final Activity activity;
    private final Listener listener;
    private boolean showHidden;

    public interface Listener {
        void onFolderPicked(String currentDir);
    }

    public FolderPicker(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    /** API 30 and up: an empty start path starts in the app's own external folder, which it may list. */
    public void showPicker(String startPath) {
        File appFolder = activity.getExternalFilesDir(null);
        show(!startPath.isEmpty() ? new File(startPath) : appFolder != null ? appFolder : activity.getFilesDir());
    }

    /** Below API 30: an empty start path starts at the root of the external storage. */
    public void showLegacyPicker(String startPath) {
        show(!startPath.isEmpty() ? new File(startPath) : Environment.getExternalStorageDirectory());
    }

    private void show(File folder) {
        File[] found = folder.listFiles(file -> file.isDirectory() && (showHidden || !file.isHidden()));
        ArrayList<File> targets = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        if (folder.getParentFile() != null) {
            targets.add(folder.getParentFile());
            names.add("..");
        }
        if (found != null) {
            Arrays.sort(found);
            for (File file : found) {
                targets.add(file);
                names.add(file.getName());
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(folder.getPath())
                .setItems(names.toArray(new String[0]), (dialog, which) -> show(targets.get(which)))
                .setPositiveButton(R.string.choose, (dialog, which) -> listener.onFolderPicked(folder.getPath()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
