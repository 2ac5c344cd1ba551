/*
 * Drives the floating ball and the video player through JXLSDKMgr on a launched MainActivity. The
 * ball tests cover showing and placing the ball, its tuck to the edge, its menu, the pages its
 * buttons open (as XlFloatWebViewActivity, or in fragment mode as XlFloatWebViewFragment in the
 * root view) and hiding it through a confirm dialog. The video tests play an asset copied to
 * external cache, check CustomVideoView through Robolectric's ShadowVideoView, and read the game's
 * start and finish events from OtherEventsCB through videoEvents. tap() sends a down and an up
 * touch and then idles the main looper, so handlers posted there have run before a test checks
 * anything.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The floating ball, its menu and pages, and video playback, run through JXLSDKMgr. */
public class FloatBallVideoTest extends GameTestBase {
	/**
	 * Looks up a view by its resource id name in the game activity; it returns null once the view
	 * has left the tree, which is how tests confirm the menu closed.
	 */
	View view(String id) {
		return view(activity, id);
	}

	/**
	 * A DOWN then UP at (0,0) makes a click, and idling runs whatever work the click posted.
	 */
	static void tap(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/**
	 * The first argument of each OtherEventsCB, oldest first, such as XLSDK_PLAYVIDEO_START.
	 */
	List<String> videoEvents() {
		return calls("OtherEventsCB").stream().map(c -> (String) c.args[0]).collect(Collectors.toList());
	}

	View ballShownAndMenuOpened() throws Exception {
		launch();
		JXLSDKMgr.ShowFloatingBall(1, 1);
		idle();
		// The ball's button is reached through the XlFloatingBall instance for this activity so it
		// can be tapped directly.
		View ball = XlFloatingBall.getInstance(activity).m_FloatBtn;
		tap(ball);
		return ball;
	}

	@Test
	public void ballAtLeftTopTapOpensMenuAndBackClosesIt() throws Exception {
		View ball = ballShownAndMenuOpened();
		assertTrue(JXLSDKMgr.IsFloatingBallShow());
		// The ball's grandparent is the content view, so the ball sits inside a container added to
		// the game's root view.
		assertSame(activity.findViewById(android.R.id.content), ball.getParent().getParent());
		// With position 1 the ball sits at (0,0), the top left.
		assertEquals(0f, ball.getX(), 0);
		assertEquals(0f, ball.getY(), 0);
		assertTrue(view("x_floatball_news").isShown());
		// The ball is made invisible, not removed, while the menu is open.
		assertEquals(View.INVISIBLE, ball.getVisibility());
		tap(view("x_floatball_back"));
		assertNull(view("x_floatball_news"));
		assertTrue(ball.isShown());
		// Arguments (0, 0) hide the ball, and its container is removed from the content view.
		JXLSDKMgr.ShowFloatingBall(0, 0);
		idle();
		assertFalse(JXLSDKMgr.IsFloatingBallShow());
		assertNull(ball.getParent().getParent());
	}

	@Test
	public void ballAtRightDownIsInsideTheGameAndTucksAtItsHeight() throws Exception {
		launch();
		assertNull("the game runs full screen, with no action bar", activity.getActionBar());
		View root = activity.findViewById(android.R.id.content);
		((View) root.getParent()).setPadding(0, 48, 0, 0);	// the game's view starts below a bar
		idle();
		JXLSDKMgr.ShowFloatingBall(1, 8);
		idle();
		View ball = XlFloatingBall.getInstance(activity).m_FloatBtn;
		// The ball's size comes from its layout params, because its measured size is not what
		// places it.
		float width = ball.getLayoutParams().width, height = ball.getLayoutParams().height;
		// With position 8 the ball touches the right and bottom edges of the content view; for
		// example, a 480 px wide root and a 100 px ball give x = 380.
		assertEquals(root.getWidth() - width, ball.getX(), 0);
		assertEquals(root.getHeight() - height, ball.getY(), 0);
		// Three seconds of idle time run the delayed tuck, which shifts the ball right by half its
		// width; the 1 px tolerance allows for rounding of width / 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));	// the tuck: half the ball off the right edge
		assertEquals(root.getWidth() - width / 2, ball.getX(), 1);
		assertEquals(root.getHeight() - height, ball.getY(), 0);
	}

	@Test
	public void gameActivityCreatedAgainGetsTheBallOnItsScreen() throws Exception {
		launch();
		// The first activity is destroyed without the base class's static reset, so the SDK state
		// built for it stays.
		controller.pause().stop().destroy();	// e.g. a configuration change, in the same process
		launch();
		JXLSDKMgr.ShowFloatingBall(1, 1);
		idle();
		// The ball attaches to the new activity's content view, not to the destroyed one.
		assertSame(activity.findViewById(android.R.id.content), XlFloatingBall.getInstance(activity).m_FloatBtn.getParent().getParent());
	}

	@Test
	public void menuButtonsOpenTheirFloatPages() throws Exception {
		ballShownAndMenuOpened();
		tap(view("x_floatball_news"));
		// started() waits for the page activity and drops any started after it.
		Intent page = started(XlFloatWebViewActivity.class);
		assertEquals(XlAccountAPI.getMobileRedirUrl("news"), page.getStringExtra("weburl"));
		assertTrue(page.getStringExtra("weburl").contains("target=news"));
		XlFloatWebViewActivity web = Robolectric.buildActivity(XlFloatWebViewActivity.class, page).setup().get();
		// Building the page from that intent shows its WebView loading exactly the weburl extra.
		assertEquals(page.getStringExtra("weburl"), shadowOf(web.m_Page.m_WebView).getLastLoadedUrl());
		// The menu is still open after a page starts, so each remaining button can be tapped in
		// turn, and each passes its own target extra.
		String[][] buttons = {{"x_floatball_cs", "cs"}, {"x_floatball_lobi", "lobi"}, {"x_floatball_fb", "fb"}, {"x_floatball_prize", "prize"}};
		for (String[] b : buttons) {
			tap(view(b[0]));
			assertEquals(b[1], started(XlFloatWebViewActivity.class).getStringExtra("target"));
		}
		// Without the pay and twitter flags, those two buttons stay invisible.
		assertEquals(View.INVISIBLE, view("x_floatball_pay").getVisibility());
		assertEquals(View.INVISIBLE, view("x_floatball_twitter").getVisibility());
	}

	@Test
	public void payAndTwitterFlagsSwapButtonsAndFragmentModeShowsPageInRootView() throws Exception {
		launch();
		XlFloatingBall ball = XlFloatingBall.getInstance(activity);
		ball.m_nIsXlPay = 1;
		ball.m_nIsTwitter = 1;
		// Fragment mode is a static flag; the base class resets it before the next test.
		XlAccountAPI.m_bIsFragment = true;
		JXLSDKMgr.ShowFloatingBall(1, 1);
		idle();
		tap(ball.m_FloatBtn);
		// Setting both flags hides lobi and fb and shows pay and twitter in their place.
		assertEquals(View.INVISIBLE, view("x_floatball_lobi").getVisibility());
		assertEquals(View.INVISIBLE, view("x_floatball_fb").getVisibility());
		// peek does not consume the queue, so comparing it again later shows whether any activity
		// was started in between.
		Intent last = shadowOf(activity).peekNextStartedActivity();
		tap(view("x_floatball_pay"));
		assertEquals("xpay", XlFloatWebViewFragment.getInstance().getTag());
		tap(view("x_floatball_twitter"));
		// The twitter page replaces the pay page as the current instance, and its tag names the
		// page.
		XlFloatWebViewFragment page = XlFloatWebViewFragment.getInstance();
		assertEquals("twitter", page.getTag());
		assertSame("no activity started", last, shadowOf(activity).peekNextStartedActivity());
		WebView web = page.m_Imp.m_WebView;
		assertTrue(web.isShown());
		assertEquals(XlAccountAPI.getMobileRedirUrl("twitter"), shadowOf(web).getLastLoadedUrl());
		// A single fragment in the manager shows the second page replaced the first rather than
		// being stacked over it.
		assertEquals(1, activity.getFragmentManager().getFragments().size());
		// onDestroy clears the current fragment instance and takes its WebView off screen.
		JXLSDKMgr.onDestroy(activity);
		idle();
		assertNull(XlFloatWebViewFragment.getInstance());
		assertFalse(web.isShown());
	}

	@Test
	public void hideThenOkRemovesBallAndCallsBack() throws Exception {
		View ball = ballShownAndMenuOpened();
		tap(view("x_floatball_hide"));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Tapping hide only asks first; the callback comes only after OK.
		assertTrue(calls("FloatBallHideCB").isEmpty());
		confirm();
		assertEquals(1, calls("FloatBallHideCB").size());
		assertFalse(JXLSDKMgr.IsFloatingBallShow());
		assertNull(ball.getParent().getParent());
		// Confirming also closes the menu.
		assertNull(view("x_floatball_news"));
	}

	/**
	 * Returns null once playback has finished, which the tests use to check the player was
	 * released.
	 */
	CustomVideoView video() {
		return XlPlayVideo.getInstance(activity).m_VideoView;
	}

	@Test
	public void assetVideoIsCopiedStartsOnFirstFrameAndSkipFinishes() throws Exception {
		launch();
		JXLSDKMgr.PlayVideo("video/intro.mp4", 2, false, "", 0);
		// The asset is copied to this file in external cache, and the player is given the copy's
		// absolute path as its URI.
		File copy = new File(activity.getExternalCacheDir(), "xlsdk/intro.mp4");
		assertTrue(copy.length() > 0);
		ShadowVideoView player = shadowOf(video());
		assertEquals(copy.getAbsolutePath(), player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertTrue(video().isShown());
		// No start event is sent when play is called; it waits for the first rendered frame.
		assertTrue(videoEvents().isEmpty());
		// The info listener registered on the VideoView is called with RENDERING_START, as the
		// media player would on the first frame.
		MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video(), "mOnInfoListener");
		info.onInfo(new MediaPlayer(), MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		assertEquals(List.of("XLSDK_PLAYVIDEO_START"), videoEvents());
		View skip = XlPlayVideo.getInstance(activity).m_Skipbtn;
		assertTrue(skip.isShown());
		// Clicking skip sends the finish event, clears the player and hides the skip button.
		skip.performClick();
		idle();
		assertEquals(List.of("XLSDK_PLAYVIDEO_START", "XLSDK_PLAYVIDEO_FINISH"), videoEvents());
		assertNull(video());
		assertFalse(skip.isShown());
	}

	@Test
	public void playAndStopTwiceFromTheGameThreadShowOneVideoAndFinishOnce() throws Exception {
		launch();
		ViewGroup root = activity.findViewById(android.R.id.content);
		int views = root.getChildCount();
		// Both calls run on a thread other than the main one; join then idle makes the UI work
		// they posted run before counting views.
		Thread game = new Thread(() -> {
			JXLSDKMgr.PlayVideo("video/intro.mp4", 0, false, "", 0);
			JXLSDKMgr.PlayVideo("video/intro.mp4", 0, false, "", 0);
		});
		game.start();
		game.join();
		idle();
		// Two play calls add only one child to the content view.
		assertEquals(views + 1, root.getChildCount());
		game = new Thread(() -> {
			JXLSDKMgr.StopVideo();
			JXLSDKMgr.StopVideo();
		});
		game.start();
		game.join();
		idle();
		// Two stop calls send a single finish and remove the added view.
		assertEquals(List.of("XLSDK_PLAYVIDEO_FINISH"), videoEvents());
		assertEquals(views, root.getChildCount());
	}

	@Test
	public void videoFoundNowhereFinishesAtOnce() throws Exception {
		launch();
		JXLSDKMgr.PlayVideo("video/missing.mp4", 2, false, "", 0);
		// A missing asset sends the finish event at once, without idling the looper, and creates
		// no player.
		assertEquals(List.of("XLSDK_PLAYVIDEO_FINISH"), videoEvents());
		assertNull(video());
	}

	@Test
	public void patchModeProgressPauseResumeAndStop() throws Exception {
		launch();
		JXLSDKMgr.PlayVideo("video/intro.mp4", 0, false, "", 1);
		// When started with last argument 1, SetPatchProgress moves a visible progress bar.
		JXLSDKMgr.SetPatchProgress(50);
		assertEquals(50, XlPlayVideo.getInstance(activity).m_ProgressBar.getProgress());
		assertTrue(XlPlayVideo.getInstance(activity).m_ProgressBar.isShown());
		ShadowVideoView player = shadowOf(video());
		// Pausing and resuming the activity pauses and restarts the player.
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		controller.resume();
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		JXLSDKMgr.StopVideo();
		idle();
		assertEquals(List.of("XLSDK_PLAYVIDEO_FINISH"), videoEvents());
		// StopVideo both stops the player and sends the finish event.
		assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
	}

	@Test
	public void placedVideoWithSubtitleLoopsAndTouchSkips() throws Exception {
		launch();
		File vtt = new File(activity.getCacheDir(), "intro.vtt");
		try (FileWriter w = new FileWriter(vtt)) {
			// A one-cue WebVTT file, so exactly one subtitle track is expected.
			w.write("WEBVTT\n\n00:00.000 --> 00:01.000\nHello\n");
		}
		// This overload places the video's container at (10, 20) with size 300 x 200 and is given
		// the subtitle path.
		JXLSDKMgr.PlayVideo("video/intro.mp4", 1, true, 10, 20, 300, 200, vtt.getAbsolutePath(), 3);
		ViewGroup layout = (ViewGroup) video().getParent();
		assertEquals(10f, layout.getX(), 0);
		assertEquals(20f, layout.getY(), 0);
		assertEquals(300, layout.getLayoutParams().width);
		assertEquals(200, layout.getLayoutParams().height);
		// The VideoView's pending subtitle tracks are read by reflection to confirm the file was
		// added.
		Vector<?> subtitles = ReflectionHelpers.getField(video(), "mPendingSubtitleTracks");
		assertEquals(1, subtitles.size());
		assertEquals(View.GONE, XlPlayVideo.getInstance(activity).m_Skipbtn.getVisibility());
		AnimationDrawable cat = (AnimationDrawable) XlPlayVideo.getInstance(activity).m_SpriteView.getDrawable();
		// The sprite view shows an animation of four frames.
		assertEquals(4, cat.getNumberOfFrames());
		MediaPlayer mp = new MediaPlayer();
		// The prepared listener switches looping on for the MediaPlayer it is given.
		shadowOf(video()).getOnPreparedListener().onPrepared(mp);
		assertTrue(mp.isLooping());
		tap(video());
		assertEquals(List.of("XLSDK_PLAYVIDEO_FINISH"), videoEvents());
		// A touch skips this video, and its container is removed from the view tree.
		assertNull(layout.getParent());
	}

	@Test
	public void touchToStartModesAndCompletion() throws Exception {
		launch();
		JXLSDKMgr.PlayVideo("video/intro.mp4", 3, false, "", 2);
		XlPlayVideo pv = XlPlayVideo.getInstance(activity);
		View skip = pv.m_Skipbtn;
		assertFalse(skip.isShown());
		// In this mode the first touch only reveals the skip button and does not finish.
		tap(video());
		assertTrue(skip.isShown());
		assertTrue(videoEvents().isEmpty());
		// Clicking the overlay view finishes playback.
		pv.m_AlphaView.performClick();
		idle();
		assertEquals(List.of("XLSDK_PLAYVIDEO_FINISH"), videoEvents());
		JXLSDKMgr.PlayVideo("video/intro.mp4", 0, false, "", 0);
		// Started with all zeros, a touch neither stops nor clears the video.
		tap(video());
		assertNotNull(video());
		shadowOf(video()).getOnCompletionListener().onCompletion(new MediaPlayer());
		idle();
		// Completion adds a second finish event after the first video's, and the player is
		// cleared.
		assertEquals(2, videoEvents().size());
		assertNull(video());
	}
}
