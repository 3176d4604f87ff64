/*
 * AsyncTask that downloads the first URL passed to execute, on a background thread, into the file
 * at path. onPostExecute then hands the file, or null on any failure, to the callback on the UI
 * thread.
 */
package download;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the VPN config zip to the given path, making its folder. The callback gets the file,
 * or null when the download failed.
 */
public class CertificateDownloader extends AsyncTask<String, Void, File> {
    private final String path;
    private final DownloadCallback callback;

    public interface DownloadCallback {
        void onDownloaded(File file);
    }

    public CertificateDownloader(String path, Activity activity, DownloadCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(path);
        // path must have a parent folder. getParentFile returns null for a bare file name, and
        // this line sits outside the try.
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200, such as 404 or an unfollowed redirect, returns null
            // before the file is opened for writing.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            // If copying fails partway, the catch returns null, but a partly written file may
            // remain at path.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                CertificateImporter.copy(in, out);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        // The callback must handle null, which stands for every kind of failure.
        callback.onDownloaded(file);
    }
}
