package account;

/**
 * App-wide settings. They are static and not final, so tests and runs can point them elsewhere
 * (the panel's base URL above all) and code can change them at run time.
 */
public class AppConfig {
    /** Base URL of the panel that serves the server list, playlists, updates and VPN config. */
    public static String panelUrl = "http://localhost:8080/";
    /** The app's id at the panel, sent as "a" and mixed into every signature. */
    public static String signingSecret = "demo-app";
    /** Sent as "s" with every panel request. */
    public static String charset = "UTF-8";
    /** Key of the login server URL in the login preferences. */
    public static String serverUrlKey = "serverUrl";
    /** On: log in on the saved server only. Off: fetch the panel's server list first. */
    public static boolean directLogin = false;
    /** On: try each server of the panel's list in turn until one accepts the login. */
    public static boolean multiDnsLogin = true;
    /** App type recorded on a multi-user row that is edited. */
    public static String editedUserAppType = "api";
    public static String timeFormat = "HH:mm";
    public static boolean showMovies = false;
    /** Profile name of the user now logged in. */
    public static String loggedInProfileName = "";
    public static String deviceTypeTv = "tv";
    public static boolean autoPlayNext = false;
    /** Count shown on the selected category row in place of its own; "-1" for none. */
    public static String selectedCategoryCount = "-1";
    /** Position of the last focused category row. */
    public static int focusedCategoryPosition = 0;
    /** Panel action that answers the newest app version. */
    public static String apkVersionAction = "get_version";
}
