package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The queued announcement pages (m_JsonArgsList), shown one by one, as XlFirstViewActivity or in the
 * game's root view (showFirstView). A page is a web page under a bar (XlWebViewImp) with:
 * a close button; "Don't show again" when nSkip is 1 (checked at close, the page's group and id are
 * remembered and OnCheckSkiped answers true from then on); "Reload" when nReOpen is 1.
 * nNav_pos 1 puts the bar at the bottom (else top), nNav_style 1 makes it light (else dark).
 * Closing the last page ends the queue with the group and closecmd = that page's nClose (the portal's
 * close command for the game, 0 goes on), as the firstview_finish event.
 */
public class XlFirstViewAPI {
    static final String STORE_NAME = "xl_FirstView_Prefs";

    public static class SJsonArgs {
        public String kGroup;
        public String kUrl;
        public int nId;
        public int nClose;
        public int nSkip;
        public int nNav_pos;
        public int nNav_style;
        public int nReOpen;
    }

    public static List<SJsonArgs> m_JsonArgsList = new ArrayList<>();

    static Activity m_Activity = null;
    static ViewGroup m_ParentView = null;
    static XlWebViewImp m_Page = null;

    public static boolean OnCheckSkiped(Activity _kActivity, String _kGroup, int _nId) {
        return _kActivity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).getBoolean(_kGroup + "_" + _nId, false);
    }

    /** Takes the next page not skipped from the queue; null when none is left. */
    static SJsonArgs nextPage(Activity _kActivity) {
        while (!m_JsonArgsList.isEmpty()) {
            SJsonArgs kPage = m_JsonArgsList.remove(0);
            if (!OnCheckSkiped(_kActivity, kPage.kGroup, kPage.nId))
                return kPage;
        }
        return null;
    }

    /** Builds the page's view (m_Root of the result); onClose runs when it is closed, after "don't show again" is saved. */
    static XlWebViewImp makePage(final Activity _kActivity, final SJsonArgs _kPage, final Runnable _kOnClose) {
        final XlWebViewImp kImp = new XlWebViewImp();
        final CheckBox[] kSkip = new CheckBox[1];
        kImp.onCreate(_kActivity, _kPage.kUrl, XlWebViewImp.EUITYPE.NONE, false, new Runnable() {
            @Override
            public void run() {
                if (kSkip[0] != null && kSkip[0].isChecked())
                    _kActivity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit().putBoolean(_kPage.kGroup + "_" + _kPage.nId, true).commit();
                _kOnClose.run();
            }
        });
        if (_kPage.nReOpen == 1)
            kImp.addButton("x_web_reload", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    kImp.m_WebView.loadUrl(_kPage.kUrl);
                }
            });
        if (_kPage.nSkip == 1) {
            kSkip[0] = new CheckBox(_kActivity);
            kSkip[0].setText(XlUtil.GetResourseIdByName(_kActivity, "string", "x_web_skip"));
            int nColor = _kPage.nNav_style == 1 ? 0xFF000000 : 0xFFFFFFFF;
            kSkip[0].setTextColor(nColor);
            kSkip[0].setButtonTintList(ColorStateList.valueOf(nColor));
            kImp.m_Bar.addView(kSkip[0]);
        }
        if (_kPage.nNav_style == 1)
            kImp.m_Bar.setBackgroundColor(0xFFE0E0E0);
        if (_kPage.nNav_pos == 1) {
            kImp.m_Root.removeView(kImp.m_Bar);
            kImp.m_Root.addView(kImp.m_Bar);
        }
        return kImp;
    }

    public static void Init(Activity _kActivity) {
        m_Activity = _kActivity;
    }

    /** Shows the queue in parent (the game's root view); the end reaches XlAccountAPI as firstview_finish. */
    public static void showFirstView(ViewGroup _kParent) {
        m_ParentView = _kParent;
        showNext(null);
    }

    static void showNext(SJsonArgs _kLast) {
        if (m_Page != null) {
            m_ParentView.removeView(m_Page.m_Root);
            m_Page.onDestroy();
            m_Page = null;
        }
        final SJsonArgs kPage = m_Activity == null || m_ParentView == null ? null : nextPage(m_Activity);
        if (kPage == null) {
            if (_kLast != null && XlAccountAPI.m_Inst != null)
                XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_FIRSTVIEW_FINISH, _kLast.kGroup, _kLast.nClose);
            return;
        }
        m_Page = makePage(m_Activity, kPage, new Runnable() {
            @Override
            public void run() {
                showNext(kPage);
            }
        });
        m_ParentView.addView(m_Page.m_Root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void onDestroy(Activity _kActivity) {
        if (m_Page != null && m_ParentView != null)
            m_ParentView.removeView(m_Page.m_Root);
        if (m_Page != null)
            m_Page.onDestroy();
        m_Page = null;
        m_ParentView = null;
        m_Activity = null;
        m_JsonArgsList.clear();
    }
}
