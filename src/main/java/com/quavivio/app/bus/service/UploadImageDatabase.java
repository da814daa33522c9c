package com.quavivio.app.bus.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quavivio.app.bus.bean.Image;

import java.util.ArrayList;

/**
 * Stores one row per image keyed by _md5 in a local SQLite file. Lookups return rows in ascending
 * _date order.
 */
public class UploadImageDatabase {
    private static final String TAG = "UploadImageDb";

    private ImageDbHelper dbHelper;

    public UploadImageDatabase(Context context) {
        dbHelper = new ImageDbHelper(context);
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Reading image.md5 throws if image is null, and that happens outside the guarded block.
     */
    public boolean insertImage(Image image) {
        return insertRow(image.md5, image.path, image.lat, image.lng, image.totalSize);
    }

    public boolean insertRow(String md5, String path, double lat, double lng, long totalSize) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(Image.COLUMN_NAME_MD5, md5);
        initialValues.put(Image.COLUMN_NAME_PATH, path);
        initialValues.put(Image.COLUMN_NAME_LAT, lat);
        initialValues.put(Image.COLUMN_NAME_LNG, lng);
        initialValues.put(Image.COLUMN_NAME_TOTAL_BYTES, totalSize);
        initialValues.put(Image.COLUMN_NAME_DATE, System.currentTimeMillis());

        SQLiteDatabase db = null;
        long row = -1;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // _md5 is the primary key, so a second insert with the same md5 replaces the earlier
            // row instead of failing. Columns not put in the values are not kept from the old row.
            row = db.replace(Image.TABLE_NAME, null, initialValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ending without setTransactionSuccessful rolls the change back. db stays null only if
            // opening the database threw, and then there is no transaction to end.
            if (db != null) {
                db.endTransaction();
            }
        }

        // Any exception leaves row at -1, so false means either a failed write or a thrown error.
        return (row == -1) ? false : true;
    }

    public boolean deleteByMd5(String md5) {
        SQLiteDatabase db = null;
        long row = -1;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            row = db.delete(Image.TABLE_NAME, "_md5 = ?", new String[] {
                md5
            });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }

        // delete returns the number of rows removed, so this is true even when no row matched.
        // Only an exception makes it false.
        return (row == -1) ? false : true;
    }

    public boolean deleteImage(Image image) {
        return deleteByMd5(image.md5);
    }

    public ArrayList<Image> getAllImages() {
        ArrayList<Image> images = new ArrayList<Image>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = db.query(Image.TABLE_NAME, null, null, null, null, null, Image.COLUMN_NAME_DATE);
            Image image;
            while (cursor.moveToNext()) {
                image = new Image();
                image.md5 = cursor.getString(cursor.getColumnIndex(Image.COLUMN_NAME_MD5));
                image.path = cursor.getString(cursor.getColumnIndex(Image.COLUMN_NAME_PATH));
                image.lat = cursor.getDouble(cursor.getColumnIndex(Image.COLUMN_NAME_LAT));
                image.lng = cursor.getDouble(cursor.getColumnIndex(Image.COLUMN_NAME_LNG));
                image.date = cursor.getLong(cursor.getColumnIndex(Image.COLUMN_NAME_DATE));
                image.totalSize = cursor.getInt(cursor.getColumnIndex(Image.COLUMN_NAME_TOTAL_BYTES));
                images.add(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return images;
    }

    public Image getFirstImage() {
        Image image = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The limit "1" with ordering by _date picks the earliest row. The result is null when
            // the table is empty or the query throws.
            cursor = db.query(Image.TABLE_NAME, null, null, null, null, null, Image.COLUMN_NAME_DATE, "1");
            if (cursor.moveToFirst()) {
                image = new Image();
                image.md5 = cursor.getString(cursor.getColumnIndex(Image.COLUMN_NAME_MD5));
                image.path = cursor.getString(cursor.getColumnIndex(Image.COLUMN_NAME_PATH));
                image.lat = cursor.getDouble(cursor.getColumnIndex(Image.COLUMN_NAME_LAT));
                image.lng = cursor.getDouble(cursor.getColumnIndex(Image.COLUMN_NAME_LNG));
                image.date = cursor.getLong(cursor.getColumnIndex(Image.COLUMN_NAME_DATE));
                image.totalSize = cursor.getInt(cursor.getColumnIndex(Image.COLUMN_NAME_TOTAL_BYTES));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return image;
    }

    static class ImageDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "_image.db";
        private static final int DB_VERSION = 2;

        ImageDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE _image (_id INTEGER, _md5 TEXT PRIMARY KEY, _lat DOUBLE, _lng DOUBLE, _path TEXT, _date INTEGER, _bytes INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG,"Upgrading database from version " + oldVersion + " to "
              + newVersion + ", which will destroy all old data");
            // Any version change drops every stored row. Raising DB_VERSION discards all images
            // not yet handled.
            db.execSQL("DROP TABLE IF EXISTS _image");
            onCreate(db);
        }
    }
}
