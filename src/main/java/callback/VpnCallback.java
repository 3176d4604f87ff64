package callback;

/** Outcome of unpacking the downloaded VPN configs. */
public interface VpnCallback {
    void onZipReady(String folderPath);

    void onError(String message);
}
