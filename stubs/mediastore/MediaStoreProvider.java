package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stand-in for the device's media store, which Robolectric lacks: a ContentProvider for the
 * "media" authority over an in-app SQLite table of videos with the columns the app reads. Only the
 * tests and the start runner register it (Robolectric.setupContentProvider) and add rows for the
 * files they make, as the device's scanner would; the app never registers it.
 */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Every Uri, images or audio included, reaches this one video table, unlike the device's media
     * store, which keeps media types apart.
     */
    private static final String TABLE = "video";

    private SQLiteOpenHelper helper;

    /**
     * Adds a row for file as the device's scanner would and returns the row's Uri.
     */
    public static Uri addVideo(Context context, File file, long durationMs, String resolution) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.RESOLUTION, resolution);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                        + " title TEXT, _display_name TEXT, mime_type TEXT, _size INTEGER,"
                        + " date_added INTEGER, duration INTEGER, resolution TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * A row Uri (…/media/<id>) narrows the selection to that id, which goes in as an argument.
     */
    private static boolean isRow(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) return selection;
        return "_id = ?" + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        if (!isRow(uri)) return args;
        List<String> all = new ArrayList<>();
        all.add(uri.getLastPathSegment());
        if (args != null) all.addAll(Arrays.asList(args));
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /**
     * Closes the database; a test calls it when done with the provider.
     */
    @Override
    public void shutdown() {
        helper.close();
    }

    @Override
    public String getType(Uri uri) {
        // This stub reports no type, unlike the device's media store, which gives one for its
        // Uris.
        return null;
    }
}
