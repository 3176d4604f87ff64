/*
 * Gson model of the panel's update answer. The "version_info" object becomes VersionInfo, which
 * holds the version code, version name and download URL, all as strings. Keys missing from the
 * JSON leave their fields null, so getVersionInfo and each getter may return null.
 */
package com.rockettv.rockettvbox.sbpfunction.downloadmodel;

import com.google.gson.annotations.SerializedName;

/** The panel's newest app version. */
public class DownloadResponseModel {
    @SerializedName("version_info")
    private VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public static class VersionInfo {
        @SerializedName("version_code")
        private String versionCode;
        @SerializedName("version_name")
        private String versionName;
        @SerializedName("download_url")
        private String downloadUrl;

        /**
         * A string, so comparing it with an installed numeric version code needs parsing by the
         * caller.
         */
        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }
}
