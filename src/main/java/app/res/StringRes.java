/*
 * Copies string resource ids from the generated R class into static int fields. Callers pass these
 * ids to methods such as getString to get the text in the device's language. The fields hold ids,
 * not the text itself, and are not final, so any code can point one at another string.
 */
package app.res;

import com.rockettv.rockettvbox.R;

// String ids, taken from R.
public abstract class StringRes
{
    public static int remove_recent_watch_question = R.string.remove_recent_watch_question;
    public static int registerDeviceError = R.string.registerDeviceError;
    public static int loginRequestError = R.string.loginRequestError;
    public static int loginNotFoundError = R.string.loginNotFoundError;
    public static int clientUnavailableError = R.string.clientUnavailableError;
    /**
     * ApiFactory.showLoader reads this id for the loader dialog's message.
     */
    public static int progress_message = R.string.progress_message;
    public static int dns_fetch_failed = R.string.dns_fetch_failed;
    public static int login_failed = R.string.login_failed;
    public static int login_success = R.string.login_success;
    public static int account_status_prefix = R.string.account_status_prefix;
    public static int auth_failed = R.string.auth_failed;
    public static int login_error = R.string.login_error;
    public static int user_added = R.string.user_added;
    public static int err_vpn_api_fetch_downloadfailed = R.string.err_vpn_api_fetch_downloadfailed;
    public static int ap_multi_enter_following_credential = R.string.ap_multi_enter_following_credential;
    public static int enter_username = R.string.enter_username;
    public static int err_blank_pass = R.string.err_blank_pass;
}
