/*
 * Response with a result string and a list of named playlist URLs. It has no setters, so Gson
 * fills the fields by name, and any missing key leaves its field null.
 */
package com.rockettv.rockettvbox.model.callback;

import java.util.List;

/** The playlists that the panel assigns to a device. */
public class GetPlaylistsCallback {
    private String result;
    private List<Playlist> playlists;

    public String getResult() {
        return result;
    }

    public List<Playlist> getPlaylists() {
        return playlists;
    }

    public static class Playlist {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
