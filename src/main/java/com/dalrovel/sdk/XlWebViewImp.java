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
 * The web view page shared by XlWebViewActivity, XlWebViewFragment, XlFirstViewActivity and
 * XlDepositActivity: a bar with a close button above a WebView.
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
    public View onCreate(Activity activity, String url, EUITYPE uiType, boolean fakeUA, Runnable onClose) {
        m_Activity = activity;
        m_eType = uiType == null ? EUITYPE.NONE : uiType;
        m_OnClose = onClose;

        m_Root = new LinearLayout(activity);
        m_Root.setOrientation(LinearLayout.VERTICAL);
        m_Root.setBackgroundColor(0xFFFFFFFF);
        m_Bar = new LinearLayout(activity);
        m_Bar.setBackgroundColor(0xFF303030);
        addButton("x_web_close", v -> close());
        m_Root.addView(m_Bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        m_WebView = new WebView(activity);
        WebSettings settings = m_WebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (fakeUA)
            settings.setUserAgentString(DESKTOP_UA);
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
        Log.i(TAG, "load " + m_eType + ": " + url);
        m_WebView.loadUrl(url == null ? "about:blank" : url);
        return m_Root;
    }

    /** Adds a button with the text of string resource resName to the bar. */
    Button addButton(String resName, View.OnClickListener listener) {
        Button button = new Button(m_Activity);
        button.setText(XlUtil.GetResourseIdByName(m_Activity, "string", resName));
        button.setOnClickListener(listener);
        m_Bar.addView(button);
        return button;
    }

    /** The query of a url with the app's package as scheme, else null. */
    Map<String, String> appQuery(Uri uri) {
        if (uri == null || !m_Activity.getPackageName().equals(uri.getScheme()))
            return null;
        return XlUtil.SplitQuery(m_Activity, uri);
    }

    static String arg(Map<String, String> query, String key) {
        String value = query.get(key);
        return value == null ? "" : value;
    }

    /** Called for each navigation; true keeps the url from loading. */
    protected boolean onUrl(Uri uri) {
        Map<String, String> query = appQuery(uri);
        if (query == null)
            return false;
        Log.i(TAG, "page result: " + uri);
        if ("sociallogin".equals(query.get("mode")) && m_eType != EUITYPE.NONE) {
            String platform = arg(query, "platform");
            if (m_eType == EUITYPE.LOGIN)
                XlStartupImp.SocialLoginProcess(platform, arg(query, "uid"), arg(query, "token"), arg(query, "secret"));
            else
                XlLinkImp.SocialLinkProcess(platform, arg(query, "uid"), arg(query, "token"), arg(query, "secret"));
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
        Runnable onClose = m_OnClose;
        m_OnClose = null;
        if (onClose != null)
            onClose.run();
    }

    public void onDestroy() {
        if (m_WebView != null)
            m_WebView.destroy();
        m_WebView = null;
    }
}
