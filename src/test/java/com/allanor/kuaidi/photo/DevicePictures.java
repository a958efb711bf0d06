package com.allanor.kuaidi.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;

/**
 * The device's pictures for the tests: real PNG files, listed by a MediaStore provider
 * (authority "media") that answers the images query with the columns asked for.
 */
public class DevicePictures extends ContentProvider {
    private static final List<String[]> rows = new ArrayList<>();

    /** Installs the provider with no pictures. */
    public static void install() {
        rows.clear();
        Robolectric.buildContentProvider(DevicePictures.class).create("media");
    }

    /** Writes a small PNG into dir and lists it in the given folder (bucket); returns its path. */
    public static String add(File dir, String name, String bucket) throws IOException {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        rows.add(new String[] {String.valueOf(rows.size() + 1), file.getPath(), bucket});
        return file.getPath();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (MediaStore.Images.Media._ID.equals(projection[i])) values[i] = row[0];
                else if (MediaStore.Images.Media.DATA.equals(projection[i])) values[i] = row[1];
                else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[i])) values[i] = row[2];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
