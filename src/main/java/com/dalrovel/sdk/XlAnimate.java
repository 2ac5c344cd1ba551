package com.dalrovel.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Animation helpers for the floating ball and the video overlay. Skeleton: no animation, no bar.
 */
public class XlAnimate {
    static final String TAG = "XlAnimate";
    static XlAnimate m_Inst = null;

    public static XlAnimate getInstance() {
        if (m_Inst == null)
            m_Inst = new XlAnimate();
        return m_Inst;
    }

    public void SetRotateAnim(View view, long duration) {
    }

    public void SetAlphaAnim(View view, float alpha, long duration) {
    }

    public void SetTraslateAnim(View view, float x, float y, long duration) {
    }

    public void SetScaleAnim(View view, float x, float y, long duration) {
    }

    public void ClearAnim(View view) {
    }

    public ProgressBar SetProgressBar(Activity activity, ViewGroup parent, int width, int height) {
        return null;
    }

    public void SetFrameAnimByAssets(Activity activity, ImageView view, String assetFolder) {
    }
}
