package com.rockettv.rockettvbox.model.pojo;

/** The username and password that the panel gives for one VPN profile. */
public class VPNCredentialsPojo {
    private String username;
    private String password;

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
}
