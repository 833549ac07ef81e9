/*
 * Acts as the device's MediaStore during tests: a ContentProvider registered under
 * MediaStore.AUTHORITY and backed by an in-memory SQLite database with the tables images, video,
 * audio and albums. Every content Uri is mapped to a table by its path segments, so query, insert,
 * update and delete all pass straight to SQLite. When gate is set, a query blocks until it opens,
 * which keeps a page's load pending for as long as a test needs. put writes a real file of a set
 * size and inserts its row; putAlbum adds album-art rows. install must run before any page
 * queries, as FileTabTestBase does before each test.
 */
package com.example.ucast.file;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test fixture: the device's MediaStore ("media" authority) as an SQLite-backed provider, so the
 * pages read real cursors (a TEXT column read with getBlob keeps its NUL as on Android), and
 * helpers that put a real file and its row into it.
 */
public class MediaStoreFixture extends ContentProvider {
    /**
     * An in-memory database owned by this provider instance; its rows last only as long as the
     * instance does.
     */
    private SQLiteDatabase db;
    /** While set, queries wait until it opens, as a slow MediaStore keeps a page's load running. */
    static volatile CountDownLatch gate;

    static void install() {
        Robolectric.setupContentProvider(MediaStoreFixture.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // Passing null makes an in-memory database, so no file is left on disk.
        db = SQLiteDatabase.create(null);
        // Column names are the MediaStore column names the pages read: _id, _data, _display_name,
        // _size, and below them duration, artist, album_id and album_art.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, artist TEXT, album_id INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
        return true;
    }

    /** external/images/media, external/video/media, external/audio/media, external/audio/albums/<id>. */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        // For example, external/audio/media gives the segments [external, audio, media]; the third
        // is not "albums", so the table is "audio". external/images/media gives "images",
        // external/video/media gives "video", and external/audio/albums/7 gives "albums".
        return s.size() > 2 && s.get(2).equals("albums") ? "albums" : s.get(1).equals("images") ? "images" : s.get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        try {
            // After 10 s the query goes ahead even if the gate never opened.
            if (gate != null) gate.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (table(uri).equals("albums")) {
            // An album lookup ignores the caller's selection and matches _id against the Uri's
            // last segment, the <id> in external/audio/albums/<id>.
            return db.query("albums", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row's id is appended to the Uri. SQLiteDatabase.insert returns -1 when it fails,
        // which then ends up as the last segment.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    /** Writes a file of the given size under dir and puts its row into the MediaStore table of uri. */
    static File put(Uri uri, File dir, String name, int size, Object... columns) throws Exception {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // The bytes depend on the name, so different files differ. Writing exactly size bytes
        // makes file.length() equal the _size column, and awaitFetched compares that length with
        // the bytes the box fetched.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 31 + name.length());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        ContentValues v = new ContentValues();
        // _data holds the absolute path under the temp folder, the same string pathOf must decode
        // from a pushed url.
        v.put(MediaStore.MediaColumns.DATA, file.getPath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        v.put(MediaStore.MediaColumns.SIZE, size);
        // Extra columns come as name and value pairs, and every value is stored as a string;
        // SQLite's INTEGER column affinity turns numeric text such as "1000" back into numbers. An
        // odd count of arguments throws on the missing value.
        for (int i = 0; i < columns.length; i += 2) {
            v.put((String) columns[i], String.valueOf(columns[i + 1]));
        }
        // Goes through the content resolver, so the row reaches this provider by its authority, as
        // the app's own queries do.
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
        return file;
    }

    static void putAlbum(long id, String art) {
        ContentValues v = new ContentValues();
        // The row is keyed by the given id, so a query on albums/<id> finds it.
        v.put("_id", id);
        v.put("album_art", art);
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://media/external/audio/albums"), v);
    }
}
