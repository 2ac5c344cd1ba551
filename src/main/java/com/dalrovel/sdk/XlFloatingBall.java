/*
 * Shows an in-game floating ball over the host activity's root view, and the circular menu that
 * the ball opens. A single instance is kept per activity. Its constructor reads resource flags
 * that choose which menu buttons appear and which animation mode runs. initFloatingBall builds the
 * draggable ball; tapping the ball hides it and inflates the circle menu. Each menu button opens a
 * web page, help, or a close-confirmation dialog, and the back button restores the ball. All view
 * changes are posted to the UI thread, and a delayed runnable fades the ball and tucks it against
 * a side edge after it has been idle.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

public class XlFloatingBall {
    /**
     * Animation modes read from the xlfloatball_anim integer resource: NONE disables all
     * animation, DEFAULT animates both the ball and the menu buttons, and ONLYBALL animates only
     * the ball's idle tuck.
     */
    public static final int ANIM_MODE_NONE  = 0;
    public static final int ANIM_MODE_DEFAULT  = 1;
    public static final int ANIM_MODE_ONLYBALL  = 2;
    /**
     * The ordinals 0, 1 and 2 are the visibility codes that setFloatBallVisible accepts.
     */
    public enum EFloatBallVisible {HIDE, SHOW, GONE}
    /**
     * The ordinals are the position codes that createAndShowFloatBall accepts. ORIGINAL (0) and
     * the MAX sentinel (9) both leave the ball where the layout puts it.
     */
    public enum EFloatBallPos {
    	ORIGINAL,
    	LEFT_TOP, LEFT_CENTER, LEFT_DOWN,
    	CENTER_TOP, CENTER_DOWN,
    	RIGHT_TOP, RIGHT_CENTER, RIGHT_DOWN,
    	MAX};
    /**
     * Event id passed to the listener after the user confirms closing the ball in the hide dialog.
     */
    public static final int FLOATBALL_EVENT_CLOSE = 1;

    public interface OnEventListener {
        public void onEventCall(int event_id, String ...items);
    }

    final String TAG = "XlFloatingBall";
    /**
     * Shared instance, replaced by getInstance whenever a different activity is passed.
     */
    static XlFloatingBall m_Inst = null;
	Activity m_MainAC;
	
    /**
     * Parent view that both the ball container and the circle menu are added to and removed from.
     */
    ViewGroup m_RootView;
	LinearLayout m_FloatBallLinearLayout;
    ImageButton m_FloatBtn;
	/**
	 * Inflated circle menu. It is null while the menu is not shown; removeCircleView clears it.
	 */
	View m_FloatballView = null;

    /**
     * Flags parsed from string resources. The value 1 swaps the lobi button for the pay button,
     * and the facebook button for the twitter button.
     */
    int m_nIsXlPay = 0;
    int m_nIsTwitter = 0;

    final float BUTTON_CLICK_DOWN_ALPHA = 0.6f;
    /**
     * Counted in ACTION_MOVE events, not pixels: a gesture with fewer than this many move events
     * counts as a tap.
     */
    final int BUTTON_CLICK_OUTSIDE_RANGE = 10;
    /**
     * Size in dp. It is multiplied by the display density to get pixels.
     */
    final int FLOAT_BALL_WIDTH = 48;
    final int FLOAT_BALL_HEIGHT = 48;
	
	XlAnimate m_kAnim = null;
	int m_nAnimMode = ANIM_MODE_ONLYBALL;

	/**
	 * The handler is created only when animation is enabled. The runnable is the pending idle-tuck
	 * task, kept so that it can be cancelled.
	 */
	private Handler m_FloatballHandler = null;
	private Runnable m_FloatballRunnable = null;

    OnEventListener m_OnEventListener = null;

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }
    
    /**
     * Does nothing when no listener has been set.
     */
    void notifyOnEventListener(int event_id, String ...items) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(event_id, items);
        }
    }

    /**
     * Calls with the same activity return the same instance; another activity (the game's
     * re-created one) gets a new instance.
     */
    public static XlFloatingBall getInstance(Activity ac) {
		if (m_Inst == null || m_Inst.m_MainAC != ac) {
			m_Inst = new XlFloatingBall(ac);
		}
		return m_Inst;
	}
    
    public XlFloatingBall(Activity ac) {
        m_MainAC = ac;

        // Prefers the parent view set on XlAccountAPI, and falls back to the activity's content
        // view.
        m_RootView = XlAccountAPI.m_ParentView;
        if (m_RootView == null) {
            m_RootView = (ViewGroup) m_MainAC.findViewById(android.R.id.content);
        }

    	// A missing resource (id 0) or a non-numeric value leaves the flag at 0, which keeps the
    	// default lobi and facebook buttons.
    	int nResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlpay");
    	if (nResId != 0) {
    		String strIsXlPay = m_MainAC.getResources().getString(nResId);
    		try {
    			m_nIsXlPay = Integer.parseInt(strIsXlPay);
    		} catch (NumberFormatException e) {
    			Log.d(TAG, e.getMessage());
    		}
            Log.d(TAG, "xpay " + m_nIsXlPay);
    	}

        nResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlfloatball_twitter");
    	if (nResId != 0) {
    		String strIsTwitter = m_MainAC.getResources().getString(nResId);
    		try {
    			m_nIsTwitter = Integer.parseInt(strIsTwitter);
    		} catch (NumberFormatException e) {
    			Log.d(TAG, e.getMessage());
    		}
            Log.d(TAG, "xlfloatball_twitter " + m_nIsTwitter);
    	}

        // The animation mode defaults to ONLYBALL unless the integer resource overrides it.
        nResId = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_anim");
        if (nResId != 0) {
            m_nAnimMode = m_MainAC.getResources().getInteger(nResId);
        }
        // XlAnimate and the handler exist only when animation is on. setFloatballAnim and
        // ClearFloatBallAnimate rely on these being null when the mode is NONE.
        if (m_nAnimMode != ANIM_MODE_NONE) {
            m_kAnim = XlAnimate.getInstance();
            m_FloatballHandler = new Handler(Looper.getMainLooper());
        }

        Log.d(TAG, "xlfloatball_anim " + m_nAnimMode);
    }
    
    /**
     * The sub-path, such as "news" or "cs", is turned into a redirect URL. The page then opens
     * either as a fragment or as a separate activity, depending on XlAccountAPI.m_bIsFragment. The
     * activity variant receives both the URL and the raw sub-path as extras.
     */
    public void startFloatWebView(String strSubUrl) {
		if (m_MainAC == null) {
    		return;
    	}
		String strRedirUrl = XlAccountAPI.getMobileRedirUrl(strSubUrl);
    	
    	if (XlAccountAPI.m_bIsFragment) {
    		XlFloatWebViewFragment.instanceView(m_MainAC, strRedirUrl, strSubUrl);
    	} else {
	    	Intent kWebViewIntent = new Intent(m_MainAC.getApplicationContext(), XlFloatWebViewActivity.class);
			kWebViewIntent.putExtra("weburl", strRedirUrl);
			kWebViewIntent.putExtra("target", strSubUrl);
			m_MainAC.startActivity(kWebViewIntent);
    	}
    }
	
    /**
     * Each call inflates a new copy of the x_floatingball layout and adds it to the root view, so
     * callers pair it with removeCircleView. The ball's tap handler calls it right after hiding
     * the ball.
     */
    public void createAndShowCircleView() {
    	if (m_MainAC == null) {
    		return;
    	}
        // Reapplies the saved language before inflating, so that the menu's string resources
        // resolve in the chosen locale.
        XlUtil.setLanguage(m_MainAC, XlUtil.loadLanguage(m_MainAC));
    	Log.d(TAG, "createAndShowCircleView");
        m_MainAC.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
	    		int nLayoutId = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_floatingball");
	    		LayoutInflater inflater = m_MainAC.getLayoutInflater();
	    		m_FloatballView = inflater.inflate(nLayoutId, null);
	    		m_RootView.addView(m_FloatballView);
	    		
		        int nBackId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_back");
		        Button backButton = (Button) m_FloatballView.findViewById(nBackId);
		        backButton.setOnTouchListener(new View.OnTouchListener() {
		        	// Every menu button uses the same tap test. DOWN resets the move count and
		        	// dims the button, MOVE counts events, and UP restores full alpha and acts
		        	// only if the count stayed below 10. Returning false lets the Button's own
		        	// touch handling run, which keeps the later MOVE and UP events arriving.
		        	int nMoveCount = 0;
		        	
		        	@Override
					public boolean onTouch(View v, MotionEvent me) {
						switch (me.getAction() & MotionEvent.ACTION_MASK) {
			                case MotionEvent.ACTION_DOWN:
			            		nMoveCount = 0;
			                	v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
			                	break;
			                case MotionEvent.ACTION_MOVE:
			                	nMoveCount = nMoveCount + 1;
			                	break;
			                case MotionEvent.ACTION_UP:
			                	v.setAlpha(1.0f);
			                    if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
					        		// Shows the ball again before removing the menu. Both steps
					        		// are posted to the UI thread in this order.
					        		showFloatBall();
					        		removeCircleView();
			                    }
			                    break;
						}
						return false;
					}
		        });
		        
		        int nHideFloatBallId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_hide");
		        Button hideBallButton = (Button) m_FloatballView.findViewById(nHideFloatBallId);
		        hideBallButton.setOnTouchListener(new View.OnTouchListener() {
		        	int nMoveCount = 0;
		        	
		        	@Override
					public boolean onTouch(View v, MotionEvent me) {
						switch (me.getAction() & MotionEvent.ACTION_MASK) {
			                case MotionEvent.ACTION_DOWN:
			            		nMoveCount = 0;
			                	v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
			                	break;
			                case MotionEvent.ACTION_MOVE:
			                	nMoveCount = nMoveCount + 1;
			                	break;
			                case MotionEvent.ACTION_UP:
			                	v.setAlpha(1.0f);
			                    if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
			                    	// Only opens the confirmation dialog. The ball and menu are
			                    	// removed only if the user presses OK there.
			                    	showHideDialog();
			                    }
			                    break;
						}
						return false;
					}
		        });
		        
		        int nNewsId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_news");
		        Button newsButton = (Button) m_FloatballView.findViewById(nNewsId);
		        newsButton.setOnTouchListener(new View.OnTouchListener() {
		        	int nMoveCount = 0;
		        	
		        	@Override
					public boolean onTouch(View v, MotionEvent me) {
						switch (me.getAction() & MotionEvent.ACTION_MASK) {
			                case MotionEvent.ACTION_DOWN:
			            		nMoveCount = 0;
			                	v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
			                	break;
			                case MotionEvent.ACTION_MOVE:
			                	nMoveCount = nMoveCount + 1;
			                	break;
			                case MotionEvent.ACTION_UP:
			                	v.setAlpha(1.0f);
			                    if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
			                    	startFloatWebView("news");
			                    }
			                    break;
						}
						return false;
					}
		        });

		        int nCsId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_cs");
		        Button csButton = (Button) m_FloatballView.findViewById(nCsId);
		        csButton.setOnTouchListener(new View.OnTouchListener() {
		        	int nMoveCount = 0;
		        	
		        	@Override
					public boolean onTouch(View v, MotionEvent me) {
						switch (me.getAction() & MotionEvent.ACTION_MASK) {
			                case MotionEvent.ACTION_DOWN:
			            		nMoveCount = 0;
			                	v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
			                	break;
			                case MotionEvent.ACTION_MOVE:
			                	nMoveCount = nMoveCount + 1;
			                	break;
			                case MotionEvent.ACTION_UP:
			                	v.setAlpha(1.0f);
			                    if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
		                            // The help choice is read from resources on every tap. A value
		                            // of 1 opens AIHelp through JXLSDKMgr, and any other value or
		                            // a missing resource opens the "cs" web page.
		                            int nIsAIHelp = 0;
		                            int nResId = XlUtil.GetResourseIdByName(m_MainAC, "integer", "xlfloatball_aihelp");
		                            if (nResId != 0) {
		                                nIsAIHelp = m_MainAC.getResources().getInteger(nResId);
		                            }
		                            if (nIsAIHelp == 1) {
		                                JXLSDKMgr.ShowAIHelp();
		                            } else {
		                                startFloatWebView("cs");
		                            }
			                    }
			                    break;
						}
						return false;
					}
		        });

		        int nLobiId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_lobi");
		        Button lobiButton = (Button) m_FloatballView.findViewById(nLobiId);
		        // INVISIBLE rather than GONE keeps the button's slot in the layout, so the pay
		        // button can take the lobi position when xlpay is 1.
		        if (m_nIsXlPay == 1) {
		        	lobiButton.setVisibility(View.INVISIBLE);
		        } else {
		        	lobiButton.setVisibility(View.VISIBLE);
		        }
		        lobiButton.setOnTouchListener(new View.OnTouchListener() {
		        	int nMoveCount = 0;

				    @Override
				    public boolean onTouch(View v, MotionEvent me) {
						switch (me.getAction() & MotionEvent.ACTION_MASK) {
			                case MotionEvent.ACTION_DOWN:
			            		nMoveCount = 0;
			                	v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
			                	break;
			                case MotionEvent.ACTION_MOVE:
			                	nMoveCount = nMoveCount + 1;
			                	break;
			                case MotionEvent.ACTION_UP:
			                	v.setAlpha(1.0f);
			                    if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
			                    	startFloatWebView("lobi");
			                    }
			                    break;
						}
						return false;
				    }
		        });

		        int nFbId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_fb");
		        Button fbButton = (Button) m_FloatballView.findViewById(nFbId);
		        // Facebook and twitter share one slot: exactly one of the two is visible,
		        // depending on the twitter flag.
		        if (m_nIsTwitter == 1) {
		        	fbButton.setVisibility(View.INVISIBLE);
		        } else {
		        	fbButton.setVisibility(View.VISIBLE);
		        }
		        fbButton.setOnTouchListener(new View.OnTouchListener() {
		        	int nMoveCount = 0;

		            @Override
					public boolean onTouch(View v, MotionEvent me) {
						switch(me.getAction() & MotionEvent.ACTION_MASK) {
				            case MotionEvent.ACTION_DOWN:
				        		nMoveCount = 0;
				            	v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
				            	break;
				            case MotionEvent.ACTION_MOVE:
				            	nMoveCount = nMoveCount + 1;
				            	break;
				            case MotionEvent.ACTION_UP:
				            	v.setAlpha(1.0f);
				                if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
				                	startFloatWebView("fb");
				                }
				                break;
						}
						return false;
					}
		        });

		        int nTwitterId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_twitter");
		        Button twitterButton = (Button) m_FloatballView.findViewById(nTwitterId);
		        if (m_nIsTwitter == 1) {
		        	twitterButton.setVisibility(View.VISIBLE);
		        } else {
		        	twitterButton.setVisibility(View.INVISIBLE);
		        }
		        twitterButton.setOnTouchListener(new View.OnTouchListener() {
		            int nMoveCount = 0;

		            @Override
					public boolean onTouch(View v, MotionEvent me) {
						switch(me.getAction() & MotionEvent.ACTION_MASK) {
				            case MotionEvent.ACTION_DOWN:
				        		nMoveCount = 0;
				            	v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
				            	break;
				            case MotionEvent.ACTION_MOVE:
				            	nMoveCount = nMoveCount + 1;
				            	break;
				            case MotionEvent.ACTION_UP:
				            	v.setAlpha(1.0f);
				                if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
				                	startFloatWebView("twitter");
				                }
				                break;
						}
						return false;
					}
		        });

		        int nPrizeId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_prize");
		        Button prizeButton = (Button) m_FloatballView.findViewById(nPrizeId);
		        prizeButton.setOnTouchListener(new View.OnTouchListener() {
		        	int nMoveCount = 0;

				    @Override
				    public boolean onTouch(View v, MotionEvent me) {
				    	switch(me.getAction() & MotionEvent.ACTION_MASK) {
				            case MotionEvent.ACTION_DOWN:
				        		nMoveCount = 0;
				            	v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
				            	break;
				            case MotionEvent.ACTION_MOVE:
				            	nMoveCount = nMoveCount + 1;
				            	break;
				            case MotionEvent.ACTION_UP:
				            	v.setAlpha(1.0f);
				                if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
				                	startFloatWebView("prize");
				                }
				                break;
				    	}
				    	return false;		
				    }
		        });

		    		// The pay button is the counterpart of lobi and is visible only when xlpay is
		    		// 1.
		    		int nPayId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_pay");
		        Button payButton = (Button) m_FloatballView.findViewById(nPayId);
		        if (m_nIsXlPay == 1) {
		        	payButton.setVisibility(View.VISIBLE);
		        } else {
		        	payButton.setVisibility(View.INVISIBLE);
		        }
		        payButton.setOnTouchListener(new View.OnTouchListener() {
		        	int nMoveCount = 0;

		            @Override
					public boolean onTouch(View v, MotionEvent me) {
						switch(me.getAction() & MotionEvent.ACTION_MASK) {
				            case MotionEvent.ACTION_DOWN:
				        		nMoveCount = 0;
				            	v.setAlpha(BUTTON_CLICK_DOWN_ALPHA);
				            	break;
				            case MotionEvent.ACTION_MOVE:
				            	nMoveCount = nMoveCount + 1;
				            	break;
				            case MotionEvent.ACTION_UP:
				            	v.setAlpha(1.0f);
				                if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
				                	startFloatWebView("xpay");
				                }
				                break;
						}
						return false;
					}
		        });
		    	// In DEFAULT mode, m_kAnim is non-null because the mode is not NONE. Each button
		    	// gets a small translate offset of about 5 px in its own direction. Only the
		    	// visible button of each swapped pair is animated.
		    	if (m_nAnimMode == ANIM_MODE_DEFAULT) {
			    		m_kAnim.SetRotateAnim(backButton, 5000);
					
		          int nCircleId = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_floatball_circle");
		          Button circleButton = (Button) m_FloatballView.findViewById(nCircleId);
					
					m_kAnim.SetAlphaAnim(circleButton, 0.8f, 1000);
					
					m_kAnim.SetTraslateAnim(hideBallButton, -5, 5, 400);
					m_kAnim.SetTraslateAnim(newsButton, 0, 5, 400);
					m_kAnim.SetTraslateAnim(csButton, -5, -5, 400);

					if (m_nIsXlPay == 1)  {
						m_kAnim.SetTraslateAnim(payButton, 0, -5, 400);
					} else {
						m_kAnim.SetTraslateAnim(lobiButton, 0, -5, 400);
					}
					
					if (m_nIsTwitter == 1)  {
						m_kAnim.SetTraslateAnim(twitterButton, 5, -5, 400);
					} else {
						m_kAnim.SetTraslateAnim(fbButton, 5, -5, 400);
					}
					m_kAnim.SetTraslateAnim(prizeButton, 5, 5, 400);
		    	}
            }
        });
    }

    /**
     * Builds the ball as an ImageButton inside a new LinearLayout added to the root view. The
     * result is stored in m_FloatBtn and m_FloatBallLinearLayout. When called from the UI thread,
     * as createAndShowFloatBall does, runOnUiThread runs the body at once, so m_FloatBtn is set
     * before this method returns.
     */
    public void initFloatingBall() {
    	if (m_MainAC == null) {
    		return;
    	}
        XlUtil.setLanguage(m_MainAC, XlUtil.loadLanguage(m_MainAC));
    	Log.d(TAG, "initFloatingBall ParentView: " + m_RootView.toString());
    	m_MainAC.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
		        m_FloatBallLinearLayout = new LinearLayout(m_MainAC);
		         
		    		m_RootView.addView(m_FloatBallLinearLayout);
		
		        int nBgId = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "alphabg");
		    		m_FloatBallLinearLayout.setBackgroundResource(nBgId);
						
		        m_FloatBtn = new ImageButton(m_MainAC);
		        m_FloatBallLinearLayout.addView(m_FloatBtn);

		    		int nIconId = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "icon_ball_y");
						m_FloatBtn.setBackgroundResource(nIconId);

						// addView gave the button default LinearLayout params, so the cast holds.
						// Only the size is changed: at density 2.75, 48 dp becomes (int)(2.75 *
						// 48) = 132 px on each side.
						LinearLayout.LayoutParams kBtnParam = (LinearLayout.LayoutParams)m_FloatBtn.getLayoutParams();
						WindowManager wm = (WindowManager) m_MainAC.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                Log.d(TAG, "density:" + metrics.density);
                kBtnParam.height = (int)(metrics.density * FLOAT_BALL_HEIGHT);
                kBtnParam.width = (int)(metrics.density * FLOAT_BALL_WIDTH);
                m_FloatBtn.setLayoutParams(kBtnParam);

                m_FloatBtn.setScaleType(ImageView.ScaleType.FIT_XY);

		        // On DOWN, the listener stores the offset between the view position and the
		        // finger's raw screen position, so dragging keeps that offset instead of snapping
		        // the ball's corner to the finger.
		        m_FloatBtn.setOnTouchListener(new View.OnTouchListener() {
		        	float fdX = 0;
		        	float fdY = 0;
		        	int nMoveCount = 0;
				    @Override
				    public boolean onTouch(View v, MotionEvent me) {
						switch(me.getAction() & MotionEvent.ACTION_MASK) {
				            case MotionEvent.ACTION_DOWN:
				        		nMoveCount = 0;
				            	fdX = v.getX() - me.getRawX();
				            	fdY = v.getY() - me.getRawY();
				        		
				        		v.setAlpha(0.5f);
		                	// Touching the ball cancels a pending idle tuck, so the ball does not
		                	// slide away during a drag.
		                	cancelFloatballAnim();
				            	break;
				            case MotionEvent.ACTION_MOVE:
				        		// The new position is clamped to the root's measured size minus
				        		// the view's size. For example, with a 1080 px wide root and a 132
				        		// px ball, x stays within 0 to 948.
				        		float fPosX = me.getRawX() + fdX;
				        		float fPosY = me.getRawY() + fdY;
				        		if (fPosX < 0) fPosX = 0;
				        		if (fPosX > m_RootView.getMeasuredWidth() - v.getMeasuredWidth()) fPosX = m_RootView.getMeasuredWidth() - v.getMeasuredWidth();
				        		if (fPosY < 0) fPosY = 0;
				        		if (fPosY > m_RootView.getMeasuredHeight() - v.getMeasuredHeight()) fPosY = m_RootView.getMeasuredHeight() - v.getMeasuredHeight();
				        		// A zero-duration animate call moves the view immediately,
				        		// following the finger.
				        		v.animate()
				        			.x(fPosX)
				        			.y(fPosY)
				        			.setDuration(0)
				        			.start();
				            	nMoveCount = nMoveCount + 1;
				            	break;
				            case MotionEvent.ACTION_UP:
				            	v.setAlpha(1.0f);
				                // A tap (fewer than 10 move events) swaps the ball for the circle
				                // menu. A drag instead restarts the idle-tuck timer at the new
				                // position.
				                if (nMoveCount < BUTTON_CLICK_OUTSIDE_RANGE) {
				            	    hideFloatBall();
				            	    createAndShowCircleView();
				                } else {
				                	setFloatballAnim();
				                }
				                break;
						}
						return false;		
				    }
		        });
            }
        });
	 }
    
    public void showHideDialog(){
        // Prepare content
        int nHideTipResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_floatball_hide_tip");
        // Each text falls back to an English literal when its string resource id is 0.
        String strHideTip = "Are you sure to close floating ball?";
        if (nHideTipResId != 0) {
        	strHideTip = m_MainAC.getResources().getString(nHideTipResId);
        }

        int nOkResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok");
        String strOk = "ok";
        if (nOkResId != 0) {
        	strOk = m_MainAC.getResources().getString(nOkResId);
        }

        int nCancelResId = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_cancel");
        String strCancel = "cancel";
        if (nCancelResId != 0) {
        	strCancel = m_MainAC.getResources().getString(nCancelResId);
        }

        AlertDialog.Builder builder = XlUtil.GetDialog(m_MainAC, strHideTip, "");
        builder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removes both views before notifying the listener, so the listener sees the ball
                // already gone.
                removeBallAndCircleView();
                notifyOnEventListener(FLOATBALL_EVENT_CLOSE);
            }
        });
        builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    public void setFloatBallVisible(int nVisibility, int nPos) {
        // nVisibility must be 0, 1 or 2, or values() indexing throws. HIDE and GONE both fully
        // remove the ball and menu, and SHOW builds the ball at position code nPos.
        if (EFloatBallVisible.values()[nVisibility] == EFloatBallVisible.HIDE) {
            removeBallAndCircleView();
        } else if (EFloatBallVisible.values()[nVisibility] == EFloatBallVisible.SHOW) {
            createAndShowFloatBall(nPos);
        } else if (EFloatBallVisible.values()[nVisibility] == EFloatBallVisible.GONE) {
            removeBallAndCircleView();
        }
    }

    /**
     * View.isShown is true only for a view that is attached and visible along with all of its
     * ancestors. The result is true if either the ball or the menu passes that test.
     */
    public boolean isFloatBallShow() {
        boolean isShown = false;
        if (m_FloatBtn != null) {
            isShown |= m_FloatBtn.isShown();
        }
        if (m_FloatballView != null) {
            isShown |= m_FloatballView.isShown();
        }
        return isShown;
    }

    /**
     * Does nothing while a ball already exists (m_FloatBtn non-null), so repeated SHOW calls do
     * not stack balls. The ball is rebuilt only after removeFloatBall has cleared the field.
     */
    public void createAndShowFloatBall(final int _nPos){
    	if (m_MainAC == null) {
    		return;
    	}
    	
    	if (m_FloatBtn == null) {
	    	m_MainAC.
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	initFloatingBall();
		    		Log.d(TAG, "floatBtn visible: " + m_FloatBtn.getAlpha());
		    		// The idle tuck is scheduled before positioning. It runs after 2000 ms, so it
		    		// acts on the position set below.
		    		setFloatballAnim();

		    		// Position 0 (ORIGINAL), negative codes and codes of 9 (MAX) or more keep the
		    		// layout's default position.
		    		if (_nPos <= 0 || _nPos >= EFloatBallPos.MAX.ordinal()) {
		    			return;
		    		}

		    		// Uses the pixel size set in initFloatingBall from the layout params rather
		    		// than the measured size, which may not be known yet.
		    		float fBtnW = m_FloatBtn.getLayoutParams().width;
		    		float fBtnH = m_FloatBtn.getLayoutParams().height;

		    		float startX = 0.f;
		    		float startY = 0;
		    		switch(EFloatBallPos.values()[_nPos]) {
		    		case LEFT_TOP:
		    			startX = 0;
		    			startY = 0;
		    			break;
		    		case LEFT_CENTER:
		    			startX = 0;
		    			startY = m_RootView.getMeasuredHeight() / 2 - fBtnH / 2.f;
		    			break;
		    		case LEFT_DOWN:
		    			startX = 0;
		    			startY = m_RootView.getMeasuredHeight() - fBtnH;
		    			break;
		    		case CENTER_TOP:
		    			startX = m_RootView.getMeasuredWidth() / 2 - fBtnW / 2.f;
		    			startY = 0;
		    			break;
		    		case CENTER_DOWN:
		    			startX = m_RootView.getMeasuredWidth() / 2 - fBtnW / 2.f;
		    			startY = m_RootView.getMeasuredHeight() - fBtnH;
		    			break;
		    		case RIGHT_TOP:
		    			startX = m_RootView.getMeasuredWidth() - fBtnW;
		    			startY = 0;
		    			break;
		    		// Example: in a 1080x1920 root with a 132 px ball, RIGHT_CENTER gives x = 1080
		    		// - 132 = 948 and y = 960 - 66 = 894. The root sizes use integer halves.
		    		case RIGHT_CENTER:
		    			startX = m_RootView.getMeasuredWidth() - fBtnW;
		    			startY = m_RootView.getMeasuredHeight() / 2 - fBtnH / 2.f;
		    			break;
		    		case RIGHT_DOWN:
		    			startX = m_RootView.getMeasuredWidth() - fBtnW;
		    			startY = m_RootView.getMeasuredHeight() - fBtnH;
		    			break;
		    		}

		    		m_FloatBtn.setX(startX);
		    		m_FloatBtn.setY(startY);
	            }
	       });
    	}
    }
    
    /**
     * Hides the ball but keeps it attached, so showFloatBall can bring it back without rebuilding
     * it. Its animations and the pending tuck are cleared first.
     */
    void hideFloatBall(){
    	Log.d(TAG, "hideFloatBall");
    	if (m_MainAC == null || m_FloatBtn == null) {
    		return;
    	}
    	m_MainAC.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
		    	ClearFloatBallAnimate();
		    	m_FloatBtn.setVisibility(View.INVISIBLE);
            }
        });
    }
    
    /**
     * Restarts the idle-tuck timer together with making the ball visible again.
     */
    void showFloatBall(){
    	Log.d(TAG, "showFloatBall");
    	if (m_MainAC == null || m_FloatBtn == null) {
    		return;
    	}
    	m_MainAC.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
		    	setFloatballAnim();
		    	m_FloatBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Detaches the ball's container and nulls both fields. The null m_FloatBtn is what lets
     * createAndShowFloatBall build a new ball later. Posting happens only if a ball existed when
     * the method was called.
     */
    public void removeFloatBall(){
        Log.d(TAG, "removeFloatBall");
        if (m_MainAC == null || m_FloatBtn == null) {
            return;
        }
        m_MainAC.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClearFloatBallAnimate();
                m_FloatBtn.setVisibility(View.INVISIBLE);
                m_RootView.removeView(m_FloatBallLinearLayout);
                m_FloatBallLinearLayout = null;
                m_FloatBtn = null;
            }
        });
    }

    /**
     * Detaches the menu and clears m_FloatballView, so that isFloatBallShow and later removals
     * treat it as absent.
     */
    public void removeCircleView(){
        if (m_MainAC == null || m_FloatballView == null) {
            return;
        }
        m_MainAC.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
		    	m_FloatballView.setVisibility(View.INVISIBLE);
		    	m_RootView.removeView(m_FloatballView);
		    	m_FloatballView = null;
            }
        });
    }

    /**
     * Removes the menu first and then the ball. Each removal posts its own UI-thread task and does
     * nothing if that view is absent.
     */
    public void removeBallAndCircleView(){
    	Log.d(TAG, "removeBallAndCircleView");
    	removeCircleView();
    	removeFloatBall();
    }
    
    /**
     * Moves the view to absolute x and y, in its parent's coordinates, over nDuration
     * milliseconds, easing in and out.
     */
    public void setTraslate(View v, float x, float y, long nDuration) {
    	if (v == null) {
    		return;
    	}
    	
    	v.animate()
			.x(x)
			.y(y)
			.setDuration(nDuration)
			.setInterpolator(new AccelerateDecelerateInterpolator())
			.start();
    }

    /**
     * Does nothing in NONE mode. Each call replaces m_FloatballRunnable with a new task posted
     * 2000 ms ahead.
     */
    void setFloatballAnim() {
		if (m_kAnim == null) {
			return;
		}
    	if ((m_nAnimMode == ANIM_MODE_DEFAULT || m_nAnimMode == ANIM_MODE_ONLYBALL) && m_FloatballHandler != null) {
    		// After a delay, fade the ball and tuck it half off the nearer screen edge
    		m_FloatballRunnable = new Runnable() {
				@Override
				public void run() {
				    m_FloatBtn.setAlpha(0.5f);
					// The side is chosen from the ball's on-screen x against half the root width
					// minus half the ball. With a root 1080 px wide and a 132 px ball, the
					// threshold is 540 - 66 = 474, so a ball at x 600 moves to 1080 - 66 = 1014
					// and a ball at x 300 moves to -66.
					int nScreenWidth = m_RootView.getMeasuredWidth();
					int nHalfBallWidth = m_FloatBtn.getMeasuredWidth() / 2;
					int[] posMy = new int[2];
					m_FloatBtn.getLocationOnScreen(posMy);
					int nNewX = 0;
					if (posMy[0] > (nScreenWidth / 2 - nHalfBallWidth )) {
						nNewX = nScreenWidth - nHalfBallWidth;
					} else {
						nNewX = -nHalfBallWidth;
					}
					setTraslate(m_FloatBtn, nNewX, m_FloatBtn.getY(), 200);
				}
    		};
    		m_FloatballHandler.postDelayed(m_FloatballRunnable, 2000);
    	}
    }
    
    /**
     * Removes only the task stored in m_FloatballRunnable and then forgets it, so a second call
     * does nothing.
     */
    void cancelFloatballAnim() {
    	if (m_FloatballHandler != null && m_FloatballRunnable != null) {
    		m_FloatballHandler.removeCallbacks(m_FloatballRunnable);
    		m_FloatballRunnable = null;
    	}
	}

    /**
     * Active only when animation is enabled. It cancels the pending tuck before clearing the
     * ball's running animations.
     */
    void ClearFloatBallAnimate() {
		if (m_kAnim != null) {
	    	cancelFloatballAnim();
			m_kAnim.ClearAnim(m_FloatBtn);
		}
    }
}
