/*
 * Immutable value for one movie: two stream ids, a name, a URL and a category id. All are strings
 * and may be null when read from SQL NULL. Rows read from the M3U favourites table hold the URL in
 * both id fields as well as in url.
 */
package com.rockettv.rockettvbox.model;

/** A movie as stored in the app's database. */
public class LiveStreamsDBModel {
    private final String streamId;
    private final String streamIdOneStream;
    private final String name;
    private final String url;
    private final String categoryId;

    public LiveStreamsDBModel(String streamId, String streamIdOneStream, String name, String url, String categoryId) {
        this.streamId = streamId;
        this.streamIdOneStream = streamIdOneStream;
        this.name = name;
        this.url = url;
        this.categoryId = categoryId;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getStreamIdOneStream() {
        return streamIdOneStream;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
