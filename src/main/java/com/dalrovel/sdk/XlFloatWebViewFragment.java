package com.dalrovel.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Floating-ball page (news, cs, lobi, fb, twitter, prize, xpay) in the game's root view, used
 * when the login screens are fragments: a Page on the redirect url; target is the page key the
 * floating ball asked for.
 */
public class XlFloatWebViewFragment extends XlWebViewFragment {
    static XlFloatWebViewFragment m_Inst = null;

    public XlFloatWebViewFragment() {
        m_Imp = new Page();
    }

    /** Shows the page on url, in place of an open one. */
    public static void instanceView(Activity activity, String url, String target) {
        if (m_Inst != null)
            m_Inst.finish();
        m_Inst = new XlFloatWebViewFragment();
        Bundle args = new Bundle();
        args.putString("weburl", url);
        m_Inst.setArguments(args);
        activity.getFragmentManager().beginTransaction().add(XlStartupFragment.ContainerId(), m_Inst, target).commitAllowingStateLoss();
    }

    public static XlFloatWebViewFragment getInstance() {
        return m_Inst;
    }

    @Override
    public void finish() {
        if (m_Inst == this)
            m_Inst = null;
        super.finish();
    }

    /** The game's activity hands its results here: the page's file chooser gets its files. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((Page) m_Imp).onActivityResult(requestCode, resultCode, data);
    }

    /** Called when the game's activity is destroyed: drops the open page. */
    public static void onDestroy(Activity activity) {
        if (m_Inst != null)
            m_Inst.finish();
    }

    /**
     * The page both hosts show, taking the touches below it. A file input opens the system chooser
     * through the activity, whose result comes back through onActivityResult.
     */
    static class Page extends XlWebViewImp {
        static final int FILE_CHOOSER_REQUEST = 0x4601;
        ValueCallback<Uri[]> m_FileCallback = null;

        @Override
        public View onCreate(Activity _kActivity, String _kUrl, EUITYPE _eUIType, boolean _bFakeUA, Runnable _kOnClose) {
            View kView = super.onCreate(_kActivity, _kUrl, _eUIType, _bFakeUA, _kOnClose);
            kView.setClickable(true);
            m_WebView.setWebChromeClient(new WebChromeClient() {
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
            });
            return kView;
        }

        void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != FILE_CHOOSER_REQUEST || m_FileCallback == null)
                return;
            m_FileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            m_FileCallback = null;
        }

        @Override
        public void onDestroy() {
            if (m_FileCallback != null)
                m_FileCallback.onReceiveValue(null);
            m_FileCallback = null;
            super.onDestroy();
        }
    }
}
