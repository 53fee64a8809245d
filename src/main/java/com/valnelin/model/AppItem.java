/*
 * Plain data holder that pairs a raw resource id with an app package name; ColoringAppCatalog
 * fills in one for each listed app that is missing from the device.
 */
package com.valnelin.model;

import com.valnelin.namecoloring.model.BaseModel;

public class AppItem extends BaseModel {

    private int resourceId;

    private String packageName;

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
