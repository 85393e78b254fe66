/*
 * Stand-in for the device's media store, for tests only: Robolectric's own media provider refuses
 * rows that carry a _data path. This provider for the authority "media" keeps image rows with _id
 * and _data in memory, answers a query on "_data = ?", takes inserts, and on a delete by id
 * removes the row and its file, as the device's does.
 */
package com.peltero.sweetcameditor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreStandIn extends ContentProvider {

    private final Map<Long, String> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Any selection other than "_data = ?" is ignored and every row returned, unlike the real
        // media provider, which filters by it.
        boolean byPath = (MediaStore.Images.Media.DATA + " = ?").equals(selection);
        for (Map.Entry<Long, String> row : rows.entrySet()) {
            if (!byPath || row.getValue().equals(selectionArgs[0])) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : columns) {
                    builder.add(MediaStore.Images.Media._ID.equals(column) ? row.getKey() : row.getValue());
                }
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, values.getAsString(MediaStore.Images.Media.DATA));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection is ignored and only an id in the URI deletes, unlike the real provider.
        String path = rows.remove(ContentUris.parseId(uri));
        if (path == null) {
            return 0;
        }
        new File(path).delete();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
