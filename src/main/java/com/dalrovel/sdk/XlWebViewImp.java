package com.dalrovel.sdk;

/**
 * The web view page shared by XlWebViewActivity and XlWebViewFragment. LOGIN and LINK pages end
 * in a login or link callback. Skeleton: only the page types.
 */
public class XlWebViewImp {
    static final String TAG = "XlWebViewImp";

    public enum EUITYPE {
        NONE,
        LINK,
        LOGIN,
    }
}
