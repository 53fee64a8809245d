/*
 * Wraps one context's package manager to answer questions about installed packages and about the
 * app calling in through a binder. The two lookup methods pass straight through to the package
 * manager. The caller checks use the binder's calling uid and choose which platform API to use by
 * Android version.
 */
package com.google.android.gms.common.a;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.InstantApps;

public class PackageManagerWrapper {
    private final Context context;

    public PackageManagerWrapper(Context context) {
        this.context = context;
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        // A call from this process's own uid asks whether this app itself runs as an instant app.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantApps.isInstantApp(this.context);
        }
        // From Android O on, the calling uid's name is resolved and checked; before O, or when the
        // uid has no name, a foreign caller counts as not instant.
        if (PlatformVersion.isAtLeastO()) {
            String nameForUid = this.context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return this.context.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }

    @TargetApi(19)
    public boolean uidHasPackageName(int uid, String packageName) {
        // checkPackage throws SecurityException when the package does not belong to the uid, so
        // reaching the return means they match.
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                ((AppOpsManager) this.context.getSystemService(Context.APP_OPS_SERVICE)).checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        }
        // Before KitKat the method scans every package sharing the uid; a null package name or an
        // unknown uid gives false.
        String[] packagesForUid = this.context.getPackageManager().getPackagesForUid(uid);
        if (packageName == null || packagesForUid == null) {
            return false;
        }
        for (String packageNameForUid : packagesForUid) {
            if (packageName.equals(packageNameForUid)) {
                return true;
            }
        }
        return false;
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }
}
