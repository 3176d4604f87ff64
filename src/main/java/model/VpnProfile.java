/*
 * Serializable holder of one VPN profile's file location, name, source and credentials.
 * ConnectionHelper stores it as JSON, and the whole object is passed in an intent extra to start a
 * connection.
 */
package model;

import java.io.Serializable;

/** An imported OpenVPN profile, with the credentials it needs when authUserPass is "1". */
public class VpnProfile implements Serializable {
    /**
     * Every field starts non-null, so a profile made with new and only a few setters, as the tests
     * do, can still be compared with equals and stored.
     */
    private String profileName = "";
    private String fileName = "";
    private String filePath = "";
    /**
     * "0" means no credentials are needed; a profile whose config asks for them carries "1".
     */
    private String authUserPass = "0";
    private String configType = "";
    private String username = "";
    private String password = "";
    private String status = "";
    /**
     * "sbp" marks a profile that came from the panel, which ConnectionHelper.clearProfiles
     * removes.
     */
    private String source = "";

    /**
     * Returns profileName, the value setProfileName writes.
     */
    public String getDisplayName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAuthUserPass() {
        return authUserPass;
    }

    public void setAuthUserPass(String authUserPass) {
        this.authUserPass = authUserPass;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
