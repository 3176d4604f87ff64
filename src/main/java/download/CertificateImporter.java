/*
 * Unpacks the downloaded zip into a folder named by the source argument, next to the zip. It first
 * empties that folder of old files, then writes each file entry flat into it. The outcome goes to
 * the callback: onZipReady with the folder path when at least one file was written, otherwise
 * onError.
 */
package download;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import callback.VpnCallback;

/**
 * Unpacks the downloaded VPN config zip into a folder beside it, named after the source, then
 * reports the folder (onZipReady) or what went wrong (onError).
 */
public class CertificateImporter {
    private final File zipFile;
    private final VpnCallback callback;

    public CertificateImporter(Activity activity, File zipFile, VpnCallback callback) {
        this.zipFile = zipFile;
        this.callback = callback;
    }

    public void importCertificate(String source) {
        // For example, a zip at /data/x/vpn.zip with source "abc" unpacks into /data/x/abc.
        File folder = new File(zipFile.getParentFile(), source);
        folder.mkdirs();
        // listFiles returns null when the path is not a readable directory. Only files directly
        // inside are deleted, not nested folders.
        File[] stale = folder.listFiles(); // files of an earlier download
        for (File old : stale != null ? stale : new File[0]) old.delete();
        int files = 0;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                // Only the entry's last name segment is kept, so "configs/a.ovpn" becomes
                // folder/a.ovpn. Entries with the same name in different subfolders overwrite each
                // other, yet each is counted.
                File out = new File(folder, new File(entry.getName()).getName());
                try (OutputStream os = new FileOutputStream(out)) {
                    // copy stops at the end of the current entry, because ZipInputStream.read
                    // returns -1 there.
                    copy(zip, os);
                }
                files++;
            }
        } catch (Exception e) {
            // The exception message may be null. Files written before the failure stay in the
            // folder.
            callback.onError(e.getMessage());
            return;
        }
        // A zip holding only directory entries also lands here.
        if (files == 0) {
            callback.onError("The VPN config archive is empty.");
        } else {
            callback.onZipReady(folder.getPath());
        }
    }

    /**
     * Copies in 8 KB chunks until end of stream. It does not close either stream, so callers own
     * them, as both callers do with try-with-resources.
     */
    static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }
}
