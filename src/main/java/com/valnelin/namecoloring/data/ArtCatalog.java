/*
 * Holds a catalog's base URL and its item list; ArtCatalogLoader fills both, and the getter
 * returns the stored list itself.
 */
package com.valnelin.namecoloring.data;

import java.util.ArrayList;

public class ArtCatalog {
    private String baseUrl;
    private ArrayList<ArtItem> items;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ArrayList<ArtItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ArtItem> items) {
        this.items = items;
    }
}
