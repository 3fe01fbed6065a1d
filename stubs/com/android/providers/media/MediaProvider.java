// Stand-in for the phone's media provider behind MediaStore (authority "media"), which the device
// under Robolectric lacks. Image rows live in an in-memory SQLite table; files are kept under the
// app's external files dir at media/<relative_path>/<display_name>. Every volume name is one store.
// Not in the manifest: the start and the tests register it with
// Robolectric.setupContentProvider(MediaProvider.class, "media").
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves MediaStore image URIs from an in-memory SQLite table, so rows last only as long as this
 * provider object, unlike the phone's provider, which keeps them in a database on disk. Every URI,
 * whatever its volume or media kind, reads and writes the one images table, while the phone's
 * provider keeps audio, video and other files apart.
 */
public class MediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " relative_path TEXT, mime_type TEXT, is_pending INTEGER DEFAULT 0, date_added INTEGER,"
                + " orientation INTEGER DEFAULT 0, _data TEXT)");
        return true;
    }

    // content://media/<volume>/images/media[/<id>]: an id narrows the selection to that row.
    private String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 4) {
            return selection;
        }
        String byId = "_id=" + Long.parseLong(segments.get(3));
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    private String column(Uri uri, String column) {
        Cursor cursor = db.query("images", new String[] { column }, where(uri, null), null, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = db.insert("images", null, row);
        if (id < 0) {
            return null;
        }
        if (row.getAsString("_data") == null) {
            String relativePath = row.getAsString("relative_path");
            String name = row.getAsString("_display_name");
            File dir = new File(getContext().getExternalFilesDir(null), "media/" + (relativePath == null ? "" : relativePath));
            ContentValues data = new ContentValues();
            data.put("_data", new File(dir, name == null ? String.valueOf(id) : name).getPath());
            db.update("images", data, "_id=" + id, null);
        }
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(itemUri, null);
        return itemUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("images", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("images", values, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = db.query("images", new String[] { "_data" }, where(uri, selection), selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            if (cursor.getString(0) != null) {
                new File(cursor.getString(0)).delete();
            }
        }
        cursor.close();
        int count = db.delete("images", where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, "mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, "_data");
        if (path == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        File file = new File(path);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
