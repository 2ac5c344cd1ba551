package com.dalrovel.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Map;

/**
 * The web view page shared by XlWebViewActivity, XlWebViewFragment, XlFirstViewActivity,
 * XlDepositActivity and the floating-ball pages: a bar with a close button above a WebView.
 * A page ends by navigating to a url whose scheme is the app's package, e.g.
 * {@code com.dalrovel.aurakingdom.tw://web?mode=sociallogin&platform=twitter&uid=..&token=..&secret=..}:
 * such urls never load; in a LOGIN page mode=sociallogin goes on with XlStartupImp.SocialLoginProcess,
 * in a LINK page with XlLinkImp.SocialLinkProcess, then the page closes.
 */
public class XlWebViewImp {
    static final String TAG = "XlWebViewImp";
    /** A desktop browser's user agent, for pages that refuse mobile web views (fakeUA). */
    static final String DESKTOP_UA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    public enum EUITYPE {
        NONE,
        LINK,
        LOGIN,
    }

    Activity m_Activity = null;
    EUITYPE m_eType = EUITYPE.NONE;
    Runnable m_OnClose = null;
    LinearLayout m_Root = null;
    LinearLayout m_Bar = null;
    WebView m_WebView = null;

    /** Builds the page and loads url; onClose ends the host (finish the activity, remove the fragment). */
    public View onCreate(Activity _kActivity, String _kUrl, EUITYPE _eUIType, boolean _bFakeUA, Runnable _kOnClose) {
        m_Activity = _kActivity;
        m_eType = _eUIType == null ? EUITYPE.NONE : _eUIType;
        m_OnClose = _kOnClose;

        m_Root = new LinearLayout(_kActivity);
        m_Root.setOrientation(LinearLayout.VERTICAL);
        m_Root.setBackgroundColor(0xFFFFFFFF);
        m_Bar = new LinearLayout(_kActivity);
        m_Bar.setBackgroundColor(0xFF303030);
        addButton("x_web_close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        m_Root.addView(m_Bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        m_WebView = new WebView(_kActivity);
        WebSettings kSettings = m_WebView.getSettings();
        kSettings.setJavaScriptEnabled(true);
        kSettings.setDomStorageEnabled(true);
        if (_bFakeUA)
            kSettings.setUserAgentString(DESKTOP_UA);
        m_WebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onUrl(Uri.parse(url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return onUrl(request.getUrl());
            }
        });
        m_Root.addView(m_WebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Log.i(TAG, "load " + m_eType + ": " + _kUrl);
        m_WebView.loadUrl(_kUrl == null ? "about:blank" : _kUrl);
        return m_Root;
    }

    /** Adds a button with the text of string resource resName to the bar. */
    void addButton(String _kResName, View.OnClickListener _kListener) {
        Button kButton = new Button(m_Activity);
        kButton.setText(XlUtil.GetResourseIdByName(m_Activity, "string", _kResName));
        kButton.setOnClickListener(_kListener);
        m_Bar.addView(kButton);
    }

    /** The query of a url with the app's package as scheme, else null. */
    Map<String, String> appQuery(Uri _kUri) {
        if (_kUri == null || !m_Activity.getPackageName().equals(_kUri.getScheme()))
            return null;
        return XlUtil.SplitQuery(m_Activity, _kUri);
    }

    static String arg(Map<String, String> _kQuery, String _kKey) {
        String kValue = _kQuery.get(_kKey);
        return kValue == null ? "" : kValue;
    }

    /** Called for each navigation; true keeps the url from loading. */
    protected boolean onUrl(Uri _kUri) {
        Map<String, String> kQuery = appQuery(_kUri);
        if (kQuery == null)
            return false;
        Log.i(TAG, "page result: " + _kUri);
        if ("sociallogin".equals(kQuery.get("mode")) && m_eType != EUITYPE.NONE) {
            String kPlatform = arg(kQuery, "platform");
            if (m_eType == EUITYPE.LOGIN)
                XlStartupImp.SocialLoginProcess(kPlatform, arg(kQuery, "uid"), arg(kQuery, "token"), arg(kQuery, "secret"));
            else
                XlLinkImp.SocialLinkProcess(kPlatform, arg(kQuery, "uid"), arg(kQuery, "token"), arg(kQuery, "secret"));
            close();
        }
        return true;
    }

    /** The back key: back in the page's history, else the page closes. */
    public void onBackPressed() {
        if (m_WebView != null && m_WebView.canGoBack())
            m_WebView.goBack();
        else
            close();
    }

    /** Ends the page once. */
    public void close() {
        Runnable kOnClose = m_OnClose;
        m_OnClose = null;
        if (kOnClose != null)
            kOnClose.run();
    }

    public void onDestroy() {
        if (m_WebView != null)
            m_WebView.destroy();
        m_WebView = null;
    }
}
