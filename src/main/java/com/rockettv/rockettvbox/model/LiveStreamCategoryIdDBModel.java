/*
 * Immutable value for one movie category: its id, display name and a movie count.
 * LiveStreamDBHandler.getVodCategories sets the count to the number of vod_streams rows that share
 * the category id, so an empty category gets 0.
 */
package com.rockettv.rockettvbox.model;

/** A movie category with the number of movies in it. */
public class LiveStreamCategoryIdDBModel {
    private final String liveStreamCategoryID;
    private final String liveStreamCategoryName;
    private final int liveStreamCounter;

    public LiveStreamCategoryIdDBModel(String liveStreamCategoryID, String liveStreamCategoryName, int liveStreamCounter) {
        this.liveStreamCategoryID = liveStreamCategoryID;
        this.liveStreamCategoryName = liveStreamCategoryName;
        this.liveStreamCounter = liveStreamCounter;
    }

    public String getLiveStreamCategoryID() {
        return liveStreamCategoryID;
    }

    public String getLiveStreamCategoryName() {
        return liveStreamCategoryName;
    }

    public int getLiveStreamCounter() {
        return liveStreamCounter;
    }
}
