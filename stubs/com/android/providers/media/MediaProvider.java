// Stand-in for the device's media index (MediaStore's provider, authority "media"), a host part that
// Robolectric lacks. Images, video and audio tables live in SQLite; before each call the files under
// external storage that are not indexed yet are added, with their size, dates, bucket (folder),
// picture size and, through Debian's ffprobe, duration. Queries, inserts and deletes work on those
// tables; a delete removes the file too, as on a device, and a row's file opens for reading.
// Register it with Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
            + " title TEXT, bucket_display_name TEXT, bucket_id TEXT, mime_type TEXT, _size INTEGER,"
            + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER, width INTEGER,"
            + " height INTEGER, resolution TEXT, orientation INTEGER, latitude REAL, longitude REAL, artist TEXT, album TEXT";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio"})
            db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
        return true;
    }

    // content://media/<volume>/<images|video|audio>/media[/<id>]
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        // Only images, video and audio collections are served here. Android's media provider also
        // answers others under this authority, such as files, and those throw in this stub.
        if (path.size() >= 3 && path.get(1).matches("images|video|audio"))
            return path.get(1);
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4)
            return selection;
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        scan(table);
        return db.query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        scan(table);
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        long id = -1;
        if (data != null && db.update(table, values, "_data = ?", new String[]{data}) > 0) {
            try (Cursor row = db.query(table, new String[]{"_id"}, "_data = ?", new String[]{data}, null, null, null)) {
                row.moveToFirst();
                id = row.getLong(0);
            }
        } else {
            id = db.insert(table, null, values);
        }
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        String where = where(uri, selection);
        try (Cursor rows = db.query(table, new String[]{"_data"}, where, selectionArgs, null, null, null)) {
            while (rows.moveToNext())
                if (rows.getString(0) != null)
                    new File(rows.getString(0)).delete();
        }
        return db.delete(table, where, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    // the row's file, for reading, as a picker's content://media URI is opened
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!row.moveToFirst())
                throw new FileNotFoundException("No entry for " + uri);
            // The mode is ignored and the file always opens read-only in this stub, whereas
            // Android's media provider also grants write access.
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gives null in this stub, while Android's media provider returns a MIME type
        // for the media URIs it serves.
        return null;
    }

    private static String kind(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.matches("jpe?g|png|webp|gif|bmp")) return "images";
        if (ext.matches("mp4|3gp|mkv|webm|mov")) return "video";
        if (ext.matches("mp3|m4a|aac|wav|ogg|flac")) return "audio";
        return null;
    }

    private void scan(String table) {
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), table, files);
        for (File file : files) {
            String path = file.getAbsolutePath();
            if (DatabaseUtils.queryNumEntries(db, table, "_data = ?", new String[]{path}) > 0)
                continue;
            ContentValues values = new ContentValues();
            String name = file.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            values.put("_data", path);
            values.put("_display_name", name);
            values.put("title", name.substring(0, name.lastIndexOf('.')));
            values.put("bucket_display_name", file.getParentFile().getName());
            values.put("bucket_id", String.valueOf(file.getParent().toLowerCase(Locale.ROOT).hashCode()));
            // The type is the folder kind plus the extension, with only jpg and mp3 renamed, so an
            // .mkv file gets video/mkv here where Android's MIME map gives video/x-matroska.
            values.put("mime_type", (table.equals("images") ? "image" : table) + "/" + (ext.equals("jpg") ? "jpeg" : ext.equals("mp3") ? "mpeg" : ext));
            values.put("_size", file.length());
            // date_added is the file's modification time in this stub, while Android stores when
            // the file entered the index.
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            values.put("datetaken", file.lastModified());
            if (table.equals("images")) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, bounds);
                values.put("width", bounds.outWidth);
                values.put("height", bounds.outHeight);
            } else {
                values.put("duration", duration(path));
            }
            db.insert(table, null, values);
        }
    }

    private static void collect(File dir, String table, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                collect(child, table, files);
            else if (table.equals(kind(child.getName())) && child.length() > 0)
                files.add(child);
        }
    }

    // milliseconds, as ffprobe reads them; 0 when it can't
    public static long duration(String path) {
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=noprint_wrappers=1:nokey=1", path).start();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(probe.getInputStream()))) {
                String line = out.readLine();
                probe.waitFor();
                return line == null ? 0 : Math.round(Double.parseDouble(line.trim()) * 1000);
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
