/*
 * Plays a video full screen or inside a given rectangle, on top of the host Activity's root view,
 * and reports start and finish to a single listener. Play resolves the file from assets, storage
 * or res/raw, builds a black overlay holding the video view and an optional skip button, then
 * starts playback, with both steps posted to the UI thread in that order. m_bIsPlaying gates the
 * whole cycle: Play sets it, and Stop clears it and tears the overlay down, whether Stop comes
 * from the skip button, a touch, completion or an error. An animation mode can add a progress bar,
 * a fading "touch to start" image or several animated sprites to the same overlay.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class XlPlayVideo {
    static final String TAG = "XlPlayVideo";
    Activity m_MainAC = null;
    ViewGroup m_RootView = null;
    RelativeLayout m_VideoLayout = null;
    CustomVideoView m_VideoView = null;
    ImageButton m_Skipbtn = null;
    /**
     * Shared instance returned by getInstance; start and finish events are always sent through it,
     * so they reach whichever instance getInstance last created.
     */
    static XlPlayVideo m_Inst = null;

    // anim ui
    final int ANIM_UI_WIDTH = 80;
    final int ANIM_UI_HEIGHT = 40;
    final int SKIP_BTN_WIDTH = 90;
    final int SKIP_BTN_HEIGHT = 40;
    /**
     * Decorations that InitAnimate adds to m_VideoLayout, chosen by m_nAnimMode.
     */
    ImageView m_TranslateView = null;
    ImageView m_ScaleView = null;
    ImageView m_RotateView = null;
    ImageView m_AlphaView = null;
    ImageView m_SpriteView = null;
    ProgressBar m_ProgressBar = null;


    private XlAnimate m_anim = null;
    /**
     * Filled by getMetrics before each overlay is built; density converts the dp sizes used below
     * into pixels.
     */
    DisplayMetrics m_Metrics = null;

    // state
    int m_nAnimMode = XlPlayVideo.ANIM_MODE_NONE;
    int m_nSkipMode = XlPlayVideo.SKIP_MODE_NO_SKIP;
    /**
     * Playback position in milliseconds, saved by Pause and restored by Resume.
     */
    int m_nPosition = 0;
    /**
     * True from Play until Stop's teardown runs on the UI thread; Play refuses to start while it
     * is set, and Pause and Resume do nothing while it is clear.
     */
    boolean m_bIsPlaying = false;
    boolean m_bAnimateEnable = false;
    /**
     * Resolved subtitle path, or an empty string when CheckFileExist found nothing.
     */
    String m_kSubtitleFile = "";

    /**
     * Event ids passed to the listener: START when the first video frame renders, FINISH after
     * teardown or when the video file cannot be found.
     */
    public static final String VIDEO_EVENT_START = "video_start";
    public static final String VIDEO_EVENT_FINISH = "video_finish";

    // 跳过模式
    public static final int SKIP_MODE_NO_SKIP = 0;           // 不跳过
    public static final int SKIP_MODE_TOUCH_TO_SKIP = 1;     // 点击则跳过
    public static final int SKIP_MODE_SKIP_BUTTON = 2;       // 出现跳过按钮
    public static final int SKIP_MODE_CLICK_TO_SHOW_BUTTON = 3;   // 单击出现跳过按钮

    // 动画模式
    public static final int ANIM_MODE_NONE = 0;              // 不出现动画
    public static final int ANIM_MODE_PATCH = 1;             // 加载
    public static final int ANIM_MODE_TOUCHSTART = 2;        // 点击开始
    public static final int ANIM_MODE_ANIMATE = 3;           // 典型动画

    /**
     * Attaches the overlay to XlAccountAPI.m_ParentView when that is set, otherwise to the
     * Activity's content view.
     */
    public XlPlayVideo(Activity ac)
    {
        m_MainAC = ac;
        m_RootView = XlAccountAPI.m_ParentView;

        if (m_RootView == null) {
            m_RootView = (ViewGroup) ac.findViewById(android.R.id.content);
        }
    }

    // 回调
    public interface OnEventListener
    {
        void onEventCall(String event_id, String... args);
    }

    /**
     * Only one listener is kept; setting a new one replaces the old.
     */
    OnEventListener m_OnEventListener = null;
    /**
     * @param listener
     * 设置消息回调
     */
    public void setOnEventListener(OnEventListener listener)
    {
        m_OnEventListener = listener;
    }

    /*!
     * \brief 派发消息
     */
    void notifyOnEventListener(String event_id, String... args)
    {
        // Events are dropped quietly when no listener is set.
        if (null != m_OnEventListener)
            m_OnEventListener.onEventCall(event_id, args);
    }

    /**
     * Calls with the same Activity return the same instance; another Activity (the game's
     * re-created one) gets a new instance.
     */
    public static XlPlayVideo getInstance(final Activity ac) {
        // Compares by identity, so a re-created Activity gets a fresh instance and the old one is
        // no longer reachable through m_Inst.
        if (null == m_Inst || m_Inst.m_MainAC != ac) {
            m_Inst = new XlPlayVideo(ac);
        }
        return m_Inst;
    }

    /**
     * Reuses one DisplayMetrics object and refreshes it from the default display, so a density
     * change is picked up on the next play.
     */
    void getMetrics()
    {
        if (null == m_Metrics)
            m_Metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager)m_MainAC.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(m_Metrics);
        Log.i(TAG, "density:" + m_Metrics.density);
    }

    /**
     * Builds the overlay on the UI thread; the mode fields are set first, on the calling thread,
     * so the listeners created in the runnable read them.
     */
    void initVideoView (final int _nX, final int _nY, final int _nWidth, final int _nHeight, final int nSkipMode, final boolean _loop, final int nAnimMode)
    {
        if (m_MainAC == null) {
            return;
        }
        // Runs before the runnable is posted because the runnable reads m_Metrics.density for the
        // skip button margins and the animated views.
        getMetrics();
        Log.i(TAG, "initVideoView skip mode: "+nSkipMode+" Anim mode: "+nAnimMode);
        m_nSkipMode = nSkipMode;
        m_nAnimMode = nAnimMode;
        m_bIsPlaying = true; // set here, so a second Play before the UI thread runs builds nothing
        m_MainAC.runOnUiThread(new Runnable()
        {
            public void run() {
                m_VideoLayout = new RelativeLayout(m_MainAC);
                // Play passes MATCH_PARENT for width and height, so the black layout fills the root
                // view.
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(_nWidth, _nHeight);
                m_VideoLayout.setLayoutParams(viewParams);

                // Position is set directly in pixels; Play's full-screen overload passes 0, 0.
                m_VideoLayout.setX(_nX);
                m_VideoLayout.setY(_nY);
                Log.i(TAG, String.format("video screen: (%f, %f) (%d, %d)", m_VideoLayout.getX(),m_VideoLayout.getY(), _nWidth, _nHeight));
                // A clickable layout consumes touches on the black area around the video, so they
                // do not reach views under the overlay.
                m_VideoLayout.setClickable(true);
                m_VideoLayout.setBackgroundColor(Color.BLACK);

                m_VideoView = new CustomVideoView(m_MainAC);
                // AUDIOFOCUS_NONE makes playback leave audio focus alone on API 26 and later, so
                // other audio is not paused when the video starts.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    m_VideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                }
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                m_VideoView.setLayoutParams(videoParams);
                m_VideoView.setZOrderOnTop(true);
                m_VideoView.setZOrderMediaOverlay(true);// 设置在最上层

                // Looping is set once the player is prepared; with looping on, the player restarts
                // at the end instead of completing, so only skip, touch or error ends playback.
                m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    public void onPrepared(MediaPlayer mp)
                    {
                        if(_loop)
                            mp.setLooping(true);
                    }
                });
                // MEDIA_INFO_VIDEO_RENDERING_START exists only from API 17, so on older devices
                // VIDEO_EVENT_START is never sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    // When the video starts rendering.
                    m_VideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {// 开始播放
                                if (m_Inst != null) {
                                    m_Inst.notifyOnEventListener(VIDEO_EVENT_START);
                                }
                            }
                            return false;
                        }

                    });
                }
                // At the end, the player is reset and then Stop removes the overlay and sends
                // VIDEO_EVENT_FINISH.
                m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.i(TAG,"video onCompletion!");
                        if(mp != null)
                            mp.reset();
                        XlPlayVideo.this.Stop();
                    }
                });

                // Returning true marks the error as handled, which keeps MediaPlayer from also
                // calling the completion listener, so Stop runs once for this failure.
                m_VideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        Log.e(TAG,String.format("video onError! what: %d extra: %d", what, extra));

                        if(player != null)
                            player.reset();
                        XlPlayVideo.this.Stop();
                        return true;
                    }
                });

                // The skip button exists only if the app ships a drawable named pv_skip; without
                // it, skip modes 2 and 3 have no button and only touch-to-skip can end playback
                // early.
                int drawable_id = XlUtil.GetResourseIdByName(m_MainAC,"drawable","pv_skip");
                if(drawable_id != 0 )
                {
                    m_Skipbtn = new ImageButton(m_MainAC);
                    m_Skipbtn.setBackgroundResource(drawable_id);
                    m_Skipbtn.setScaleType(ImageView.ScaleType.FIT_XY);
                    if(m_nSkipMode == SKIP_MODE_SKIP_BUTTON)
                        m_Skipbtn.setVisibility(View.VISIBLE);
                    else
                        m_Skipbtn.setVisibility(View.GONE);
                    // Default margins in dp from the top-right corner, used when the
                    // xlplayvideo_skip_margin string is absent or malformed.
                    int nRight=25,nTop=2;
                    int margin_id = XlUtil.GetResourseIdByName(m_MainAC,"string", "xlplayvideo_skip_margin");
                    if (margin_id != 0){
                        String margin = m_MainAC.getResources().getString(margin_id);
                        Log.i(TAG,"xlplayvideo_skip_margin: "+margin);
                        // The string holds "right|top" in dp, for example "25|2"; any other number
                        // of parts keeps the defaults.
                        String[] marg = margin.split("\\|");
                        if (marg.length == 2){
                            // The right value goes into a local first and nRight is assigned only
                            // after both numbers parse, so a bad second value leaves both defaults
                            // in place rather than applying half of the pair.
                            try{
                                int right = Integer.parseInt(marg[0]);
                                nTop = Integer.parseInt(marg[1]);
                                nRight = right;
                            }
                            catch(Exception e) {
                                Log.e(TAG,"xlplayvideo_skip_margin not valid");
                            }
                        }else{
                            Log.e(TAG,"xlplayvideo_skip_margin not valid");
                        }
                    }
                    //按钮放在右上
                    RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    // Converts dp to pixels; with density 2.0 and the defaults, rightMargin is 50
                    // px and topMargin is 4 px.
                    skipParams.rightMargin = (int)(nRight* m_Metrics.density);
                    skipParams.topMargin = (int)(nTop* m_Metrics.density);
                    m_Skipbtn.setLayoutParams(skipParams);
                    m_Skipbtn.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v) {
                            Log.i(TAG,"video skip click!");
                            XlPlayVideo.this.Stop();
                        }
                    });
                }else{
                    Log.i(TAG,"skip img not found: drawable/pv_skip.png");

                }

                // Acts on the finger lifting: mode 1 stops playback, mode 3 reveals the hidden
                // skip button; other modes ignore touches.
                m_VideoView.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_UP){
                            if(m_nSkipMode == SKIP_MODE_TOUCH_TO_SKIP){
                                XlPlayVideo.this.Stop();
                            }else if(m_nSkipMode == SKIP_MODE_CLICK_TO_SHOW_BUTTON && m_Skipbtn != null){
                                m_Skipbtn.setVisibility(View.VISIBLE);
                            }
                        }
                        // Consumes every touch event, including ACTION_DOWN, which keeps the
                        // ACTION_UP for this listener.
                        return true;
                    }
                });
                m_VideoLayout.addView(m_VideoView);
                if(m_Skipbtn!=null)
                    m_VideoLayout.addView(m_Skipbtn);
                // Added last, so the skip button sits above the video inside the layout and the
                // whole overlay sits above the existing root content.
                m_RootView.addView(m_VideoLayout);
                // Runs after the layout is attached so the animation views join m_VideoLayout in
                // the same UI pass.
                InitAnimate();
            }
        });

    }

    /**
     * Full-screen playback: passes MATCH_PARENT as both sizes so the overlay fills the root view.
     */
    public void Play(final String _kFile, final int nSkipMode, final boolean _loop, final String kSubtitle, final int nAnimMode)
    {
        if(m_bIsPlaying)
        {
            Log.i(TAG,"video isPlaying!");
            return ;
        }
        // When no source matches, FINISH is sent at once, so a caller waiting for the event is not
        // left hanging.
        String filename = CheckFileExist(_kFile);
        if(filename.isEmpty()) {
            if(null != m_Inst)
                m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
            return  ;
        }

        // The subtitle goes through the same lookup; an empty result only makes setSubtitle log a
        // failure, and the video still plays.
        m_kSubtitleFile = CheckFileExist(kSubtitle);
        // initVideoView and StartVideo each go through runOnUiThread, which runs at once on the UI
        // thread and otherwise posts to its queue in order, so the view always exists before
        // StartVideo touches it.
        initVideoView(0, 0, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, nSkipMode, _loop, nAnimMode);
        StartVideo(filename);
    }

    /**
     * Same as the full-screen overload, but the overlay is placed at (_nX, _nY) in pixels with the
     * given size.
     */
    public void Play(final String _kFile, final int nSkipMode, final boolean _loop, final int _nX, final int _nY, final int _nWidth, final int _nHeight, final String kSubtitle, final int nAnimMode)
    {
        if(m_bIsPlaying)
        {
            Log.i(TAG,"video isPlaying!");
            return ;
        }

        String filename = CheckFileExist(_kFile);
        if (filename.isEmpty()){
            if(null != m_Inst)
                m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
            return  ;
        }
        m_kSubtitleFile = CheckFileExist(kSubtitle);
        initVideoView(_nX, _nY, _nWidth, _nHeight, nSkipMode, _loop, nAnimMode);
        StartVideo(filename);
    }

    /**
     * Opens the subtitle file as a forced WebVTT track tagged with the device language; an
     * IOException, including a missing or empty path, is logged and playback continues without
     * subtitles.
     */
    void setSubtitle(){
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(m_kSubtitleFile);
            MediaFormat subtitle = MediaFormat.createSubtitleFormat("text/vtt", Locale.getDefault().getLanguage());

            // 设定为强制字幕
            subtitle.setInteger(MediaFormat.KEY_IS_FORCED_SUBTITLE,1);
            m_VideoView.addSubtitleSource(fis, subtitle);
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            Log.i(TAG,"Can't find Subtitle file: "+m_kSubtitleFile);
        }
    }

    /**
     * Runs on the UI thread because it calls the video view, which initVideoView's earlier
     * runnable has created.
     */
    void StartVideo(final String _kFile){
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Steps run in this order: set the source, seek to 0, attach the subtitle, then
                // start. Play has already marked the video playing.
                Log.i(TAG,"video start: "+_kFile);
                // The path may be a plain file path or the android.resource URI built by
                // CheckFileExist; Uri.parse handles both.
                m_VideoView.setVideoURI(Uri.parse(_kFile));

                m_nPosition = 0;
                m_VideoView.seekTo(m_nPosition);
                setSubtitle();
                m_VideoView.start();

            }
        });

    }

    /**
     * The flag is checked twice, on the calling thread and again on the UI thread, so if several
     * Stops are posted before teardown, only the first removes the views and sends FINISH.
     */
    public void Stop() {
        if(m_bIsPlaying)
        {
            m_MainAC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!m_bIsPlaying) // an earlier Stop's teardown ran first
                        return;
                    Log.i(TAG,"Stop");
                    m_bIsPlaying = false;
                    if(m_VideoView != null)
                        m_VideoView.stopPlayback();
                    // Clears the children before detaching the layout, so no reference to the
                    // video view or skip button stays in the tree; the fields are then nulled for
                    // the next Play to rebuild.
                    m_VideoLayout.removeAllViews();
                    m_RootView.removeView(m_VideoLayout);
                    m_VideoView = null;
                    m_VideoLayout = null;
                    m_Skipbtn = null;

                    // FINISH is sent only after the overlay is gone and the flag is clear, so a
                    // listener may call Play again from this callback.
                    if (null != m_Inst)
                        m_Inst.notifyOnEventListener(VIDEO_EVENT_FINISH);
                }
            });
        }else{
            Log.i(TAG,"No video is playing");
        }
    }

    /**
     * Both methods call the video view directly, so they must be called on the UI thread.
     */
    public void Pause()
    {
        if(m_bIsPlaying && m_VideoView != null)
        {
            m_VideoView.pause();
            // The position is read after pausing, so it matches the frame left on screen.
            m_nPosition = m_VideoView.getCurrentPosition();
            Log.i(TAG,"video pause!");
        }
    }
    /**
     * Seeks back to the saved position and adds the subtitle track again before starting.
     */
    public void Resume()
    {
        if(m_bIsPlaying && m_VideoView != null)
        {
            m_VideoView.seekTo(m_nPosition);
            setSubtitle();
            m_VideoView.start();
            Log.i(TAG,"video resume!");
        }
    }

    public void SetVideoAnimateEnable(boolean _bEnable)
    {
        Log.i(TAG,"SetVideoAnimateEnable");
        m_bAnimateEnable = _bEnable;
    }

    /**
     * Called from the overlay runnable; each mode adds its own views, and any other value adds
     * nothing.
     */
    void InitAnimate()
    {
        m_anim = XlAnimate.getInstance();
        if(m_nAnimMode == ANIM_MODE_PATCH)
        {
            Log.i(TAG,"InitAnimate patch mode");
            // 200 x 20 dp bar; at density 3.0 that is 600 x 60 px.
            int nWidth = (int) (200 * m_Metrics.density);
            int nHeight = (int) (20 * m_Metrics.density);

            m_ProgressBar = m_anim.SetProgressBar(m_MainAC,m_VideoLayout,nWidth,nHeight);

        }else if(m_nAnimMode == ANIM_MODE_TOUCHSTART) {
            Log.i(TAG,"InitAnimate touch to start mode");
            addAlphaBtn();
        }else if(m_nAnimMode == ANIM_MODE_ANIMATE) {
            Log.i(TAG,"InitAnimate anim mode");
            addTranslateBtn();
            addScaleBtn();
            addSpriteBtn();
            addRotateBtn();
        }
    }

    /**
     * Values outside 0..100, or calls when no patch-mode bar was created, are ignored.
     */
    public void SetPatchProgress(int progress)
    {
        if(m_ProgressBar != null && progress >=0 && progress <=100){
            m_ProgressBar.setProgress(progress);
        }
    }

    /**
     * Bottom-centred 80 x 40 dp image that fades while playing; tapping it stops the video, so it
     * acts as a "touch to start" control. Any exception while building it is logged and the rest
     * of the method is skipped.
     */
    void addAlphaBtn(){
        try
        {
            m_AlphaView = new ImageView(m_MainAC);
            int drawable_id = XlUtil.GetResourseIdByName(m_MainAC,"drawable","pv_touch_to_start");
            m_AlphaView.setBackgroundResource(drawable_id);
            m_AlphaView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int)(ANIM_UI_WIDTH* m_Metrics.density),(int)(ANIM_UI_HEIGHT * m_Metrics.density));
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = (int)(10* m_Metrics.density);
            m_AlphaView.setLayoutParams(lp);
            m_anim.SetAlphaAnim(m_AlphaView,0.5f,5000);
            m_VideoLayout.addView(m_AlphaView);
            m_AlphaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XlPlayVideo.this.Stop();
                }
            });
        }catch(Exception io)
        {
            Log.i(TAG,"pv_touch_to_start not found");
        }

    }

    /**
     * Top-left frame animation built from the images in the runingcat_png assets folder.
     */
    void addSpriteBtn(){
        m_SpriteView = new ImageView(m_MainAC);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int)(ANIM_UI_WIDTH* m_Metrics.density),(int)(ANIM_UI_HEIGHT * m_Metrics.density));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.leftMargin = (int)(10* m_Metrics.density);
        lp.topMargin = (int)(10* m_Metrics.density);
        m_SpriteView.setLayoutParams(lp);
        m_anim.SetFrameAnimByAssets(m_MainAC, m_SpriteView, "runingcat_png");
        m_SpriteView.setScaleType(ImageView.ScaleType.FIT_XY);
        m_VideoLayout.addView(m_SpriteView);
    }
    void addScaleBtn(){
        try
        {
            m_ScaleView = new ImageView(m_MainAC);
            // Loads the first sprite frame as a static background for the scale animation; a
            // missing asset throws IOException, is logged, and the view is not added.
            InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png");
            Drawable d = Drawable.createFromStream(in,null);
            in.close();
            m_ScaleView.setBackground(d);
            m_ScaleView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int)(ANIM_UI_WIDTH* m_Metrics.density),(int)(ANIM_UI_HEIGHT * m_Metrics.density));
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.leftMargin = (int)(10* m_Metrics.density);
            lp.bottomMargin = (int)(10* m_Metrics.density);
            m_ScaleView.setLayoutParams(lp);
            m_anim.SetScaleAnim(m_ScaleView,0.8f,0.8f,1000);
            m_VideoLayout.addView(m_ScaleView);
        }catch(IOException io)
        {
            Log.i(TAG,"sprite_1.png not found");
        }
    }
    /**
     * Bottom-right copy of the same first frame, raised 25 dp so it sits above the bottom edge,
     * with a rotation animation.
     */
    void addRotateBtn(){
        try
        {
            m_RotateView = new ImageView(m_MainAC);
            InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png");
            Drawable d = Drawable.createFromStream(in,null);
            in.close();
            m_RotateView.setBackground(d);
            m_RotateView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int)(ANIM_UI_WIDTH* m_Metrics.density),(int)(ANIM_UI_HEIGHT * m_Metrics.density));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.rightMargin = (int)(10* m_Metrics.density);
            lp.bottomMargin = (int)(25* m_Metrics.density);
            m_RotateView.setLayoutParams(lp);
            m_anim.SetRotateAnim(m_RotateView,2000);
            m_VideoLayout.addView(m_RotateView);
        }catch(IOException io)
        {
            Log.i(TAG,"sprite_1.png not found");
        }
    }
    /**
     * Top-right copy of the first frame moving by a translate animation; unlike the scale and
     * rotate views, it is added to the layout before its animation is set.
     */
    void addTranslateBtn(){
        try{
            m_TranslateView = new ImageView(m_MainAC);
            InputStream in = m_MainAC.getAssets().open("runingcat_png/sprite_1.png");
            Drawable d = Drawable.createFromStream(in,null);
            in.close();
            m_TranslateView.setBackground(d);
            m_TranslateView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int)(ANIM_UI_WIDTH* m_Metrics.density),(int)(ANIM_UI_HEIGHT * m_Metrics.density));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.topMargin = (int)(10* m_Metrics.density);
            lp.rightMargin = (int)(10* m_Metrics.density);
            m_TranslateView.setLayoutParams(lp);
            m_VideoLayout.addView(m_TranslateView);
            m_anim.SetTraslateAnim(m_TranslateView,0,20,600);
        }catch(IOException io)
        {
            Log.i(TAG,"sprite_1.png not found");
        }
    }

    /**
     * Looks for the file in three places in order: assets (copied out to the external cache), a
     * path that already exists on storage, then res/raw by base name. It returns a playable path
     * or URI, or "" when none match.
     */
    private String CheckFileExist(String filename)
    {
        // Keeps only the last path segment, for example "video/intro.mp4" becomes "intro.mp4"; a
        // name without "/" is kept whole because lastIndexOf returns -1.
        String kFileName = filename.substring(filename.lastIndexOf("/")+1, filename.length());  // 去掉路径
        // Asset copies land in <external cache>/xlsdk, created here if missing, so the player
        // reads them as plain files.
        String kSDKPath = m_MainAC.getExternalCacheDir().getAbsolutePath() + "/xlsdk";
        new File(kSDKPath).mkdirs();
        // 文件存在assets中，先拷贝出来
        if(XlUtil.copyAssetFile(m_MainAC,filename,kSDKPath+"/"+kFileName))
        {
            Log.i(TAG,"File in assets move to "+kSDKPath+"/"+kFileName );
            return kSDKPath+"/"+kFileName;
        }else if (XlUtil.isFileExist(filename)){
            Log.i(TAG,"File is in sdcard." );
            return filename;
        }else {
            // Raw resources are looked up by the name without its extension, for example
            // "intro.mp4" becomes "intro".
            int id = XlUtil.GetResourseIdByName(m_MainAC,"raw",getFileNameNoEx(kFileName));
            if(id!=0)
            {
                Log.i(TAG,"File is in res/raw." );
                // Builds an android.resource URI from the package name and the numeric resource
                // id, which setVideoURI can open.
                return "android.resource://"+m_MainAC.getPackageName()+"/"+id;
            }
        }
        Log.i(TAG,"file not found. path: "+filename );
        return "";
    }

    /**
     * Strips the text after the last dot: "intro.mp4" gives "intro", "intro" has no dot and comes
     * back unchanged, and ".mp4" gives an empty string. Null or empty input is returned as is.
     */
    private String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot >-1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
