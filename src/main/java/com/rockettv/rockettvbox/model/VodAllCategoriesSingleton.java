/*
 * Single, eagerly created holder of the movie category list and the cached movie favourites. The
 * getters return the held lists themselves, so callers that remove from them, like PlayerHelper,
 * change the shared cache. The setters swap in a new list, which code still holding the old one
 * does not see.
 */
package com.rockettv.rockettvbox.model;

import java.util.ArrayList;

/** The movie categories and favourites that the VOD screen shows. */
public class VodAllCategoriesSingleton {
    private static final VodAllCategoriesSingleton INSTANCE = new VodAllCategoriesSingleton();
    private ArrayList<LiveStreamCategoryIdDBModel> vodCategoriesList = new ArrayList<>();
    private ArrayList<LiveStreamsDBModel> vodFavList = new ArrayList<>();

    public static VodAllCategoriesSingleton getInstance() {
        return INSTANCE;
    }

    public ArrayList<LiveStreamCategoryIdDBModel> getVodCategoriesList() {
        return vodCategoriesList;
    }

    public void setVodCategoriesList(ArrayList<LiveStreamCategoryIdDBModel> vodCategoriesList) {
        this.vodCategoriesList = vodCategoriesList;
    }

    public ArrayList<LiveStreamsDBModel> getVodFavList() {
        return vodFavList;
    }

    public void setVodFavList(ArrayList<LiveStreamsDBModel> vodFavList) {
        this.vodFavList = vodFavList;
    }
}
