/*
 * Stand-in for the device's media library (the provider behind MediaStore), which a JVM host has
 * not. It keeps the images that are added to it, the way the device's media scanner does, in a
 * table with the columns the app asks for, and answers the app's own queries and inserts. Tests
 * register it with Robolectric.setupContentProvider(MediaBibliotheek.class, MediaStore.AUTHORITY).
 */
package apparaat;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import java.io.File;

public class MediaBibliotheek extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE images (" + ImageColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ImageColumns.DISPLAY_NAME + " TEXT, " + ImageColumns.BUCKET_ID + " INTEGER, "
            + ImageColumns.BUCKET_DISPLAY_NAME + " TEXT, " + ImageColumns.DATA + " TEXT, " + ImageColumns.MIME_TYPE + " TEXT, "
            + ImageColumns.ORIENTATION + " INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("images");
        if (isEnkeleAfbeelding(uri)) {
            builder.appendWhere(ImageColumns._ID + " = " + ContentUris.parseId(uri));
        }
        return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Adds an image file; name and album (bucket) follow from its path, as on the device. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File bestand = new File(values.getAsString(ImageColumns.DATA));
        ContentValues rij = new ContentValues(values);
        rij.put(ImageColumns.DISPLAY_NAME, bestand.getName());
        rij.put(ImageColumns.BUCKET_ID, bestand.getParentFile().getAbsolutePath().toLowerCase().hashCode());
        rij.put(ImageColumns.BUCKET_DISPLAY_NAME, bestand.getParentFile().getName());
        // Every row is image/jpeg, whatever the file is, where the device takes the type from the
        // file.
        rij.put(ImageColumns.MIME_TYPE, "image/jpeg");
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, database.insert("images", null, rij));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, where the device's media provider removes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports 0 rows, where the device's provider updates the matching
        // rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    private static boolean isEnkeleAfbeelding(Uri uri) {
        String laatste = uri.getLastPathSegment();
        return laatste != null && laatste.matches("\\d+");
    }
}
