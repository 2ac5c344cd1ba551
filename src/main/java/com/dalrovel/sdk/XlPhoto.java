/*
 * Saves image bytes as a new MediaStore image and reports the outcome through the listener.
 * SavePictureToAlbum saves at once, except on Android 6 to 9 when the storage permission is
 * missing. In that case it parks the bytes in m_kPending and asks for the permission. The host
 * must then forward onRequestPermissionsResult, which saves or drops the parked bytes. save sniffs
 * the image type from the bytes, inserts a MediaStore row and writes the bytes into it.
 */
package com.dalrovel.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Saves a picture (PNG, JPEG or GIF bytes) to the gallery through MediaStore and reports
 * EVENT_SAVE_PHOTO with "success" or "fail". Before Android 10 it first asks for the storage permission.
 */
public class XlPhoto {
    static final String TAG = "XlPhoto";
    static final String EVENT_SAVE_PHOTO = "XLSDK_SAVE_PHOTO";
    /**
     * Differs from XlPermissionCheck's 1000 and 1001, so each class can ignore results meant for
     * the other.
     */
    static final int STORAGE_REQUEST_ID = 1002;
    static XlPhoto m_Inst = null;

    Activity m_MainAC = null;
    OnEventListener m_OnEventListener = null;
    byte[] m_kPending = null;   // waits for the storage permission

    public interface OnEventListener {
        void onEventCall(String name, String... values);
    }

    /** The one instance, bound to the latest activity. */
    public static XlPhoto getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlPhoto();
        if (activity != null)
            m_Inst.m_MainAC = activity;
        return m_Inst;
    }

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }

    public void SavePictureToAlbum(byte[] data) {
        Log.i(TAG, "SavePictureToAlbum " + (data == null ? 0 : data.length));
        if (m_MainAC == null)
            return;
        // Below Android 6 the permission is granted at install, and from Android 10 an app can add
        // images to MediaStore without it, so only versions 6 to 9 ask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && m_MainAC.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // A second call before the answer replaces the parked bytes, so only the latest
            // picture is saved.
            m_kPending = data;
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_MainAC.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_ID);
                }
            });
            return;
        }
        notifyEvent(save(data) ? "success" : "fail");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other ids, or with nothing parked, are ignored. The bytes are cleared before
        // saving, so a repeated answer cannot save them twice.
        if (requestCode != STORAGE_REQUEST_ID || m_kPending == null)
            return;
        byte[] data = m_kPending;
        m_kPending = null;
        // An empty grantResults, as from an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        notifyEvent(granted && save(data) ? "success" : "fail");
    }

    boolean save(byte[] data) {
        String mime = null;
        try {
            // The type is guessed from the leading bytes alone; null or empty data leaves mime
            // null, and the save fails.
            if (data != null && data.length > 0)
                mime = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
        } catch (Exception e) {
            Log.i(TAG, "save: " + e.getMessage());
        }
        if (mime == null || !mime.startsWith("image/")) {
            Log.i(TAG, "save: not an image");
            return false;
        }
        ContentResolver resolver = m_MainAC.getContentResolver();
        ContentValues values = new ContentValues();
        // The extension is the MIME subtype after "image/", so for example image/png gives
        // IMG_<millis>.png.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + "." + mime.substring(6));
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // IS_PENDING 1 keeps the entry hidden from other apps until the write finishes and it
            // is reset to 0 below.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                return false;
            OutputStream out = resolver.openOutputStream(uri);
            out.write(data);
            out.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            Log.i(TAG, "saved " + uri);
            return true;
        } catch (Exception e) {
            Log.i(TAG, "save: " + e.getMessage());
            // A row inserted before a failed write is deleted, so no empty picture stays in the
            // gallery.
            if (uri != null)
                resolver.delete(uri, null, null);
            return false;
        }
    }

    void notifyEvent(String result) {
        // Without a listener the result is dropped; the event is always EVENT_SAVE_PHOTO with a
        // single value.
        if (m_OnEventListener != null)
            m_OnEventListener.onEventCall(EVENT_SAVE_PHOTO, result);
    }
}
