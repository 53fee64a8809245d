package com.valnelin.namecoloring;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;

import com.store.billing.StandInBillingBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInMediaStore;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Brings up what the phone would have around the app: the stand-in server, the store's billing service and the media store. */
public final class StandIns {

    public static void prepare() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new StandInBillingBinder(app));
        Robolectric.buildContentProvider(StandInMediaStore.class).create(MediaStore.AUTHORITY);
    }
}
