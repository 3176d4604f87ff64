/*
 * Callbacks for the panel and login requests: each outcome, from a panel server list to an
 * accepted login or a network error, reaches the implementer through one of these methods.
 */
package listener;

import com.rockettv.rockettvbox.model.SbpCombinedResponse.ClientBaseDnsRequest;
import com.rockettv.rockettvbox.model.callback.LoginCallback;

import java.util.ArrayList;

/**
 * Results of ApiClient's panel and login calls.
 */
public interface LoginResultListener {
    void onAddDnsFailure();

    void onDnsResponse(ClientBaseDnsRequest body);

    void onUrlListFailure(ArrayList<String> serverUrl, String message);

    void onDnsListFailure(ArrayList<String> serverUrl, String message);

    void onLoginResponse(LoginCallback loginCallback, String url);

    /**
     * Unlike onLoginResponse, this also carries the server list.
     */
    void onLoginSuccess(LoginCallback loginCallback, String url, ArrayList<String> serverUrl);

    void onFailure();

    void onLoginError(String message);

    void onMessage(String message);

    void onNetworkError(String message);
}
