/*
 * Data for one art entry: an image reference, a pro flag, a number type and a latest flag.
 * ArtCatalogLoader sets them from built-in resources or catalog JSON, and any field it leaves
 * unset stays null or false.
 */
package com.valnelin.namecoloring.data;

import com.valnelin.namecoloring.model.BaseModel;

public class ArtItem extends BaseModel {

    private String imageUrl;
    private boolean pro;
    private String numberType;
    private boolean latest;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getPro() {
        return pro;
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public String getNumberType() {
        return numberType;
    }

    public void setNumberType(String numberType) {
        this.numberType = numberType;
    }

    public boolean getLatest() {
        return latest;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }
}
