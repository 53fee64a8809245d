/*
 * Maps files to content URIs and back by path. getFileUri puts a file's absolute path under this
 * provider's authority, and openFile and getType read that path back from the URI. Query, insert,
 * delete and update do nothing and return null or 0.
 */
package com.valnelin.namecoloring;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The app's file provider: a content URI names a file by its path, and openFile serves it read-only
 * to whoever was granted the URI.
 */
public class CustomProvider extends ContentProvider {

    /**
     * Must match the authority this provider is registered under, or built URIs would not reach
     * it.
     */
    private static final String AUTHORITY = "com.valnelin.numbercoloring.fileprovider";

    public static Uri getFileUri(File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        // There is nothing to set up; returning true reports a successful start.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode argument is ignored; the file always opens read-only.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The extension is the text after the last dot; for example, a.png gives png, which maps
        // to image/png.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.getPath().substring(uri.getPath().lastIndexOf('.') + 1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
