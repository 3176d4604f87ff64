/*
 * Gson target for a login response: the user_info object becomes UserLoginInfo and server_info
 * becomes ServerInfo. Snake_case keys map through SerializedName, and the other fields by their
 * own names. A missing key leaves its field null, or 0 for the int auth.
 */
package com.rockettv.rockettvbox.model.callback;

import com.google.gson.annotations.SerializedName;

/** A player_api.php login answer. */
public class LoginCallback {
    /**
     * Null when the response has no user_info key, so check it before reading account fields.
     */
    @SerializedName("user_info")
    private UserLoginInfo userLoginInfo;
    @SerializedName("server_info")
    private ServerInfo serverInfo;

    public UserLoginInfo getUserLoginInfo() {
        return userLoginInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * Account details from user_info; every field except auth stays a string, so dates, counts and
     * the trial flag arrive unparsed.
     */
    public static class UserLoginInfo {
        private String username;
        private String password;
        /**
         * The only numeric field: a non-numeric value makes Gson fail the whole parse, and a
         * missing key leaves 0.
         */
        private int auth;
        private String status;
        @SerializedName("exp_date")
        private String expDate;
        @SerializedName("is_trial")
        private String isTrial;
        @SerializedName("active_cons")
        private String activeCons;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("max_connections")
        private String maxConnections;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public int getAuth() {
            return auth;
        }

        public String getStatus() {
            return status;
        }

        public String getExpDate() {
            return expDate;
        }

        public String getIsTrial() {
            return isTrial;
        }

        public String getActiveCons() {
            return activeCons;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getMaxConnections() {
            return maxConnections;
        }
    }

    /**
     * Connection details from server_info; the ports stay strings, so callers must parse them
     * before using them as numbers.
     */
    public static class ServerInfo {
        private String url;
        private String port;
        @SerializedName("https_port")
        private String httpsPort;
        @SerializedName("server_protocol")
        private String serverProtocal;
        @SerializedName("rtmp_port")
        private String rtmpPort;
        private String timezone;

        public String getUrl() {
            return url;
        }

        public String getPort() {
            return port;
        }

        public String getHttpsPort() {
            return httpsPort;
        }

        public String getServerProtocal() {
            return serverProtocal;
        }

        public String getRtmpPort() {
            return rtmpPort;
        }

        public String getTimezone() {
            return timezone;
        }
    }
}
