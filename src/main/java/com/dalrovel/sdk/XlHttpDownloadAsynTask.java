/*
 * Fetches the body of a URL into memory over HttpURLConnection. DownloadFile does this
 * synchronously on the caller's thread. execute runs it in the background: doInBackground
 * downloads the first parameter, and onPostExecute passes the bytes to the listener set with
 * setOnTaskListener before the task finishes.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url's bytes: DownloadFile blocks, execute(url) hands them to the listener on the UI
 * thread. A failure gives an empty array.
 */
public class XlHttpDownloadAsynTask extends AsyncTask<String, Void, byte[]> {
    static final String TAG = "XlHttpDownloadAsynTask";
    /**
     * Used as both the connect and the read timeout, so a server that stops answering makes
     * DownloadFile fail after 15000 ms instead of hanging.
     */
    static final int TIMEOUT_MS = 15000;

    public interface OnTaskListener {
        void onCompleted(byte[] data);
    }

    Activity m_Activity;
    OnTaskListener m_OnTaskListener = null;

    public XlHttpDownloadAsynTask(Activity activity) {
        m_Activity = activity;
    }

    public void setOnTaskListener(OnTaskListener listener) {
        m_OnTaskListener = listener;
    }

    public byte[] DownloadFile(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            XlUtil.copyStream(in, buf);
            in.close();
            return buf.toByteArray();
        } catch (Exception e) {
            Log.i(TAG, "download failed: " + e);
            // A caller cannot tell a failed download from an empty body, since both give a
            // zero-length array.
            return new byte[]{};
        } finally {
            // Runs on success and failure alike; conn stays null only when the URL could not be
            // parsed or opened.
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected byte[] doInBackground(String... params) {
        // Only the first URL is used; any further parameters are ignored.
        return DownloadFile(params[0]);
    }

    @Override
    protected void onPostExecute(byte[] data) {
        // With no listener set, the downloaded bytes are simply dropped.
        if (m_OnTaskListener != null)
            m_OnTaskListener.onCompleted(data);
    }
}
