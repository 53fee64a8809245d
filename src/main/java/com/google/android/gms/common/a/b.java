package com.google.android.gms.common.a;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import com.google.android.gms.common.util.f;

public class b {
    private final Context a_4;

    public b(Context context) {
        this.a_4 = context;
    }

    public ApplicationInfo a(String str, int i) throws PackageManager.NameNotFoundException {
        return this.a_4.getPackageManager().getApplicationInfo(str, i);
    }

    public boolean a() {
        if (Binder.getCallingUid() == Process.myUid()) {
            return a.a(this.a_4);
        }
        if (f.g()) {
            String nameForUid = this.a_4.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return this.a_4.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }

    @TargetApi(19)
    public boolean a(int i, String str) {
        if (f.c()) {
            try {
                ((AppOpsManager) this.a_4.getSystemService("appops")).checkPackage(i, str);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        }
        String[] packagesForUid = this.a_4.getPackageManager().getPackagesForUid(i);
        if (str == null || packagesForUid == null) {
            return false;
        }
        for (String packageName : packagesForUid) {
            if (str.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public PackageInfo b(String str, int i) throws PackageManager.NameNotFoundException {
        return this.a_4.getPackageManager().getPackageInfo(str, i);
    }
}
