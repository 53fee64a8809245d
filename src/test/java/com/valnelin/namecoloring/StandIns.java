package com.valnelin.namecoloring;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.store.billing.StandInBillingBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;

import java.io.FileNotFoundException;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Brings up what the phone would have around the app: the stand-in server, the store's billing service and its media store. */
public final class StandIns {

    public static void prepare() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), new StandInBillingBinder(app));
        Robolectric.buildContentProvider(LegacyMediaStore.class).create(MediaStore.AUTHORITY);
    }

    /**
     * Stand-in for the phone's media store as it treats an app that targets SDK 28, which may name
     * the file (_data) of an image it adds. Robolectric's media store refuses that, as it does for
     * newer apps, so the file name is left out and the rest handed on to it.
     */
    public static class LegacyMediaStore extends ContentProvider {
        private final FakeMediaProvider store = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            store.attachInfo(getContext(), null);
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues stored = new ContentValues(values);
            stored.remove(MediaStore.MediaColumns.DATA);
            return store.insert(uri, stored);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return store.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return store.getType(uri);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return store.delete(uri, selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return store.update(uri, values, selection, selectionArgs);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return store.openFile(uri, mode);
        }
    }
}
