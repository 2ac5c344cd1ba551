/*
 * Runs one HTTP request on AsyncTask's background thread and passes the decoded body to a listener
 * on the UI thread. The constructor fixes the method and whether the loading overlay is shown.
 * onPreExecute shows the overlay, doInBackground makes the request, and onPostExecute hides the
 * overlay and calls the listener. The listener field is read only in onPostExecute, so it has to
 * be set before the request completes.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A web request off the UI thread: execute(url) GETs the url, execute(url, body) with Java_Post
 * POSTs the form body. The listener gets the response text, or "" on any failure, on the UI thread.
 */
public class XlWebDataAsynTask extends AsyncTask<String, Void, String> {
    static final String TAG = "XlWebDataAsynTask";
    /**
     * Used for both connecting and reading, so a stalled server ends the request after at most 15
     * s in either phase, and the result is "".
     */
    static final int TIMEOUT_MS = 15000;

    public enum eMethodType {
        Java_Get,
        Java_Post,
    }

    public interface OnLoginTaskListener {
        void onCompleted(String result);
    }

    Activity m_Activity;
    eMethodType m_eMethod;
    /**
     * Controls both ends of the overlay: when true it is shown in onPreExecute and hidden in
     * onPostExecute, so the two calls always pair.
     */
    boolean m_bShowProgress;
    OnLoginTaskListener m_OnLoginTaskListener = null;

    public XlWebDataAsynTask(Activity activity) {
        // With only an activity, the task makes a GET request and shows the loading overlay.
        this(activity, eMethodType.Java_Get, true);
    }

    public XlWebDataAsynTask(Activity activity, boolean showProgress) {
        this(activity, eMethodType.Java_Get, showProgress);
    }

    public XlWebDataAsynTask(Activity activity, eMethodType method, boolean showProgress) {
        m_Activity = activity;
        m_eMethod = method;
        m_bShowProgress = showProgress;
    }

    public void setOnLoginTaskListener(OnLoginTaskListener listener) {
        m_OnLoginTaskListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (m_bShowProgress)
            XlUtil.ShowLoadingProgress(m_Activity, "");
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            // params[0] is the url. If no params are passed, the index error is caught below like
            // any other failure and the result is "".
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (m_eMethod == eMethodType.Java_Post) {
                // The body is params[1], or "" when it is absent or null. It is encoded before the
                // length is set so the fixed length counts bytes, not chars: "a=é" is 4 bytes.
                byte[] body = (params.length > 1 && params[1] != null ? params[1] : "").getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Fixed-length streaming has to be configured before getOutputStream is called;
                // after that the request is already committed.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // HttpURLConnection throws here for error statuses such as 404 or 500, so those
            // replies also end in the catch and yield "".
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            XlUtil.copyStream(in, buf);
            in.close();
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return buf.toString("UTF-8");
        } catch (Exception e) {
            Log.i(TAG, "request failed: " + e);
            return "";
        } finally {
            // The connection is released in both the success and the failure path.
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (m_bShowProgress)
            XlUtil.HideLoadingProgress(m_Activity);
        // A failure and an empty reply body both arrive as "", so the listener cannot tell them
        // apart.
        if (m_OnLoginTaskListener != null)
            m_OnLoginTaskListener.onCompleted(result);
    }
}
