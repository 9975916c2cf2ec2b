package com.miui.zeus.mimo.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Hands out content Uris for the SDK's files (the downloaded APK that installApk passes to the
 * package installer) and opens those files read-only for whoever was granted the Uri.
 * A Uri is content://authority followed by the file's absolute path.
 */
public class FileProvider extends ContentProvider {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder()
                .scheme("content")
                .authority(authority)
                .path(file.getAbsolutePath())
                .build();
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; true reports the provider as loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the exact mode "r" is allowed; "w", "rw" and "rt" are refused.
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("read-only, mode refused: " + mode);
        }
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        // Only paths ending in .apk get the package-archive type; every other path, or none, gets
        // null.
        return path != null && path.endsWith(".apk") ? APK_MIME_TYPE : null;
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
