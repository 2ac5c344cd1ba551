package com.dalrovel.sdk;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Animation helpers for the floating ball and the video overlay. Every animation repeats until
 * ClearAnim; alpha, translate and scale go there and back.
 */
public class XlAnimate {
    static final String TAG = "XlAnimate";
    static XlAnimate m_Inst = null;
    /** Time each PNG of a frame animation is shown. */
    static final int FRAME_DURATION = 100;

    public static XlAnimate getInstance() {
        if (m_Inst == null)
            m_Inst = new XlAnimate();
        return m_Inst;
    }

    /** Turns the view round its centre once every duration ms. */
    public void SetRotateAnim(View view, long duration) {
        Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        start(view, anim, duration, Animation.RESTART);
    }

    /** Fades the view from opaque to alpha and back. */
    public void SetAlphaAnim(View view, float alpha, long duration) {
        start(view, new AlphaAnimation(1.0f, alpha), duration, Animation.REVERSE);
    }

    /** Moves the view by x, y pixels and back. */
    public void SetTraslateAnim(View view, float x, float y, long duration) {
        start(view, new TranslateAnimation(0, x, 0, y), duration, Animation.REVERSE);
    }

    /** Scales the view round its centre to x, y and back. */
    public void SetScaleAnim(View view, float x, float y, long duration) {
        start(view, new ScaleAnimation(1.0f, x, 1.0f, y, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), duration, Animation.REVERSE);
    }

    void start(View view, Animation anim, long duration, int repeatMode) {
        if (view == null)
            return;
        anim.setDuration(duration);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(repeatMode);
        view.startAnimation(anim);
    }

    /** Stops the view's animation and any running view.animate() move. */
    public void ClearAnim(View view) {
        if (view == null)
            return;
        view.clearAnimation();
        view.animate().cancel();
    }

    /** Adds a horizontal 0-100 progress bar of width x height px, at the bottom centre of parent (a RelativeLayout). */
    public ProgressBar SetProgressBar(Activity activity, ViewGroup parent, int width, int height) {
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setProgress(0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bar.setLayoutParams(lp);
        parent.addView(bar);
        return bar;
    }

    /** Plays the PNGs of the asset folder, in name order, as a looping frame animation on view. */
    public void SetFrameAnimByAssets(Activity activity, ImageView view, String assetFolder) {
        AnimationDrawable anim = new AnimationDrawable();
        try {
            String[] names = activity.getAssets().list(assetFolder);
            Arrays.sort(names);
            for (String name : names) {
                if (!name.toLowerCase().endsWith(".png"))
                    continue;
                InputStream in = activity.getAssets().open(assetFolder + "/" + name);
                Drawable d = Drawable.createFromStream(in, name);
                in.close();
                if (d != null)
                    anim.addFrame(d, FRAME_DURATION);
            }
        } catch (Exception e) {
            Log.i(TAG, "SetFrameAnimByAssets " + assetFolder + ": " + e.getMessage());
        }
        if (anim.getNumberOfFrames() == 0)
            return;
        anim.setOneShot(false);
        view.setImageDrawable(anim);
        anim.start();
    }
}
