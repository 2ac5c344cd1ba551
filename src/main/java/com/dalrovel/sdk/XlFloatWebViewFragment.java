package com.dalrovel.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Floating-ball page (news, cs, lobi, fb, twitter, prize, xpay) in the game's root view, used
 * when the login screens are fragments. The page is a close bar over a WebView on the redirect
 * url; target is the page key the floating ball asked for.
 */
public class XlFloatWebViewFragment extends Fragment {
    static final String TAG = "XlFloatWebViewFragment";
    static XlFloatWebViewFragment m_Inst = null;
    Page m_Page = null;

    /** Shows the page on url, in place of an open one. */
    public static void instanceView(Activity activity, String url, String target) {
        if (m_Inst != null)
            m_Inst.finish();
        m_Inst = new XlFloatWebViewFragment();
        Bundle args = new Bundle();
        args.putString("weburl", url);
        args.putString("target", target);
        m_Inst.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(XlStartupFragment.ContainerId(), m_Inst, target).commitAllowingStateLoss();
    }

    public static XlFloatWebViewFragment getInstance() {
        return m_Inst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_Page = new Page(getActivity());
        return m_Page.build(getArguments().getString("weburl", ""), getArguments().getString("target", ""), new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (m_Page != null)
            m_Page.destroy();
        m_Page = null;
    }

    public void finish() {
        if (m_Inst == this)
            m_Inst = null;
        XlStartupFragment.RemoveFragment(this);
    }

    /** The game's activity hands its results here: the page's file chooser gets its files. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_Page != null)
            m_Page.onActivityResult(requestCode, resultCode, data);
    }

    /** Called when the game's activity is destroyed: drops the open page. */
    public static void onDestroy(Activity activity) {
        if (m_Inst != null)
            m_Inst.finish();
    }

    /**
     * The page both hosts show: a close bar over a WebView that stays on its own links. A file
     * input of the page opens the system chooser through the activity, whose result comes back
     * through onActivityResult.
     */
    static class Page extends WebChromeClient {
        static final int FILE_CHOOSER_REQUEST = 0x4601;
        final Activity m_Activity;
        WebView m_WebView = null;
        ValueCallback<Uri[]> m_FileCallback = null;

        Page(Activity activity) {
            m_Activity = activity;
        }

        View build(String url, String target, View.OnClickListener onClose) {
            Log.i(TAG, "page " + target + ": " + url);
            LinearLayout layout = new LinearLayout(m_Activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.WHITE);
            layout.setClickable(true);
            Button close = new Button(m_Activity);
            close.setText("Close");
            close.setOnClickListener(onClose);
            layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            m_WebView = new WebView(m_Activity);
            m_WebView.getSettings().setJavaScriptEnabled(true);
            m_WebView.getSettings().setDomStorageEnabled(true);
            m_WebView.setWebViewClient(new WebViewClient());
            m_WebView.setWebChromeClient(this);
            layout.addView(m_WebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            m_WebView.loadUrl(url);
            return layout;
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
            if (m_FileCallback != null)
                m_FileCallback.onReceiveValue(null);
            m_FileCallback = callback;
            try {
                m_Activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
            } catch (ActivityNotFoundException e) {
                m_FileCallback = null;
                return false;
            }
            return true;
        }

        void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != FILE_CHOOSER_REQUEST || m_FileCallback == null)
                return;
            m_FileCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            m_FileCallback = null;
        }

        void destroy() {
            if (m_FileCallback != null)
                m_FileCallback.onReceiveValue(null);
            m_FileCallback = null;
            if (m_WebView != null)
                m_WebView.destroy();
            m_WebView = null;
        }
    }
}
