/*
 * Callbacks a screen implements to receive panel answers. FirebasePresenter drives the two VPN
 * methods, calling them on Retrofit's callback thread, which by default is the main thread on
 * Android.
 */
package com.rockettv.rockettvbox.sbpfunction.pushnotificationinterface;

import com.google.gson.JsonElement;
import com.rockettv.rockettvbox.sbpfunction.pushnotificationcallBack.AdsLastUpdateResponseCallback;
import com.rockettv.rockettvbox.sbpfunction.pushnotificationcallBack.getAnnouncementsFirebaseCallback;
import com.rockettv.rockettvbox.sbpfunction.pushnotificationcallBack.readAnnouncementFirebaseCallback;

/** Answers of the panel's push, announcement and VPN calls. */
public interface FirebaseInterface {
    /**
     * Called when the VPN config request fails, returns a non-2xx status, or returns an empty
     * body.
     */
    void onVpnOffState();

    void onReadAnnouncement(readAnnouncementFirebaseCallback callback);

    void onGetAnnouncements(getAnnouncementsFirebaseCallback callback);

    void onAdsLastUpdate(AdsLastUpdateResponseCallback callback);

    /**
     * Gets the unparsed JSON of a successful VPN config answer.
     */
    void onVpnConfigResponse(JsonElement response);
}
