package device;

/**
 * Random codes of the latest signed panel requests. requestId is sent as "r" and hashed into
 * "sc" for the server list and update checks; randomCode does the same for the VPN config.
 */
public class DeviceInfo {
    public static String requestId = "";
    public static String randomCode = "";
}
