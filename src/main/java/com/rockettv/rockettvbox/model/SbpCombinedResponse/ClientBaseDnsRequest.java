package com.rockettv.rockettvbox.model.SbpCombinedResponse;

import java.util.List;

/** The panel's answer to getappdns: the login servers and the signed check "sc". */
public class ClientBaseDnsRequest {
    private String result;
    private List<String> dns;
    private String sc;

    public String getResult() {
        return result;
    }

    public List<String> getDns() {
        return dns;
    }

    public String getSc() {
        return sc;
    }
}
