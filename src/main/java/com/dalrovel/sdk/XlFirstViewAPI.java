package com.dalrovel.sdk;

import android.app.Activity;
import android.content.res.ColorStateList;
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
    static final String TAG = "XlFirstViewAPI";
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

    public static boolean OnCheckSkiped(Activity activity, String group, int id) {
        return activity.getSharedPreferences(STORE_NAME, 0).getBoolean(group + "_" + id, false);
    }

    /** Takes the next page not skipped from the queue; null when none is left. */
    static SJsonArgs nextPage(Activity activity) {
        while (!m_JsonArgsList.isEmpty()) {
            SJsonArgs page = m_JsonArgsList.remove(0);
            if (!OnCheckSkiped(activity, page.kGroup, page.nId))
                return page;
        }
        return null;
    }

    /** Builds the page's view (imp.m_Root); onClose runs when it is closed, after "don't show again" is saved. */
    static XlWebViewImp makePage(final Activity activity, final SJsonArgs page, final Runnable onClose) {
        final XlWebViewImp imp = new XlWebViewImp();
        final CheckBox[] skip = new CheckBox[1];
        imp.onCreate(activity, page.kUrl, XlWebViewImp.EUITYPE.NONE, false, () -> {
            if (skip[0] != null && skip[0].isChecked())
                activity.getSharedPreferences(STORE_NAME, 0).edit().putBoolean(page.kGroup + "_" + page.nId, true).commit();
            onClose.run();
        });
        if (page.nReOpen == 1)
            imp.addButton("x_web_reload", v -> imp.m_WebView.loadUrl(page.kUrl));
        if (page.nSkip == 1) {
            skip[0] = new CheckBox(activity);
            skip[0].setText(XlUtil.GetResourseIdByName(activity, "string", "x_web_skip"));
            int color = page.nNav_style == 1 ? 0xFF000000 : 0xFFFFFFFF;
            skip[0].setTextColor(color);
            skip[0].setButtonTintList(ColorStateList.valueOf(color));
            imp.m_Bar.addView(skip[0]);
        }
        if (page.nNav_style == 1)
            imp.m_Bar.setBackgroundColor(0xFFE0E0E0);
        if (page.nNav_pos == 1) {
            imp.m_Root.removeView(imp.m_Bar);
            imp.m_Root.addView(imp.m_Bar);
        }
        return imp;
    }

    public static void Init(Activity activity) {
        m_Activity = activity;
    }

    /** Shows the queue in parent (the game's root view); the end reaches XlAccountAPI as firstview_finish. */
    public static void showFirstView(ViewGroup parent) {
        m_ParentView = parent;
        showNext(null);
    }

    static void showNext(SJsonArgs last) {
        if (m_Page != null) {
            m_ParentView.removeView(m_Page.m_Root);
            m_Page.onDestroy();
            m_Page = null;
        }
        final SJsonArgs page = m_Activity == null || m_ParentView == null ? null : nextPage(m_Activity);
        if (page == null) {
            if (last != null && XlAccountAPI.m_Inst != null)
                XlAccountAPI.m_Inst.notifyOnEventListener(XlAccountAPI.EVENTCALL_FIRSTVIEW_FINISH, last.kGroup, last.nClose);
            return;
        }
        m_Page = makePage(m_Activity, page, () -> showNext(page));
        m_ParentView.addView(m_Page.m_Root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void onDestroy(Activity activity) {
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
