/*
 * Checks PackageManagerWrapper against the running test app. It covers which uid owns a package
 * name and confirms the caller is not an instant app. It also checks that application and package
 * info can be read for this app but not for an unknown package.
 */
package com.google.android.gms.common.a;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PackageCheckTest {

    @Test
    public void tellsWhichUidOwnsAPackageAndReadsThisAppsInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManagerWrapper check = new PackageManagerWrapper(app);
        String self = app.getPackageName();

        assertTrue(check.uidHasPackageName(Process.myUid(), self));
        assertFalse(check.uidHasPackageName(Process.myUid(), "com.example.other"));
        // The next uid does not own this app's package, so the check depends on the uid as well as
        // the name.
        assertFalse(check.uidHasPackageName(Process.myUid() + 1, self));
        assertFalse(check.isCallerInstantApp());

        assertEquals(self, check.getApplicationInfo(self, 0).packageName);
        assertEquals(self, check.getPackageInfo(self, 0).packageName);
        try {
            // An unknown package must throw NameNotFoundException; if the call returns normally,
            // the test reaches fail.
            check.getPackageInfo("com.example.other", 0);
            fail("an unknown package has no info");
        } catch (PackageManager.NameNotFoundException expected) {
        }
    }
}
