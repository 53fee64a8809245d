/*
 * Builds the list of related coloring apps that are not installed on the device, each paired with
 * its raw resource. It checks installation through the PackageManager.
 */
package com.valnelin.model;

import android.content.Context;
import android.content.pm.PackageManager;

import com.valnelin.numbercoloring.R;

import java.util.ArrayList;
import java.util.List;

public class ColoringAppCatalog {

    public static List<AppItem> listMissingApps(Context context, boolean allInstalled) {

        List<AppItem> appItems = new ArrayList<>();
        // resourceIds and packageNames are parallel arrays, so index i pairs a resource with its
        // package; both must stay the same length and order, because the loop is bounded by
        // resourceIds.length alone.
        int [] resourceIds = {R.raw.nail_gifad2, R.raw.diamondcoloring_gifad, R.raw.paintnumber_gifad, R.raw.mandala_gifad, R.raw.crossstich_gifad,
                R.raw.dottodot_gifad
        };
        String [] packageNames = {"com.valnelin.nailartcoloring", "com.valnelin.diamondcoloring",
                "com.valnelin.paintnumbercoloring", "com.valnelin.mandalanumbercoloring", "com.valnelin.stitchcoloring", "com.valnelin.connectdotscoloring"
        };

        for (int i = 0; i < resourceIds.length; i++) {
            // Installed apps are left out, so only missing apps reach the result.
            if (isPackageInstalled(context, packageNames[i])) {
                continue;
            }
            if (allInstalled) {
                continue;
            }

            AppItem appItem = new AppItem();
            appItem.setResourceId(resourceIds[i]);
            appItem.setPackageName(packageNames[i]);
            appItems.add(appItem);

        }

        return appItems;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package the device does not have, and that
     * exception is mapped to false.
     */
    private static boolean isPackageInstalled(Context c, String packagename) {
        PackageManager pm = c.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
