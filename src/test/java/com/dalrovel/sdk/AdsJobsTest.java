/*
 * Plays each ad type through JXLSDKMgr and checks three outputs: the loading overlay in XlUtil,
 * the OtherEventsCB calls the game receives, and the views added to the activity's content.
 * Full-screen ads show the overlay at once and clear it once their callbacks have run; idle lets
 * those queued callbacks run. Banners and native ads are looked for as direct children of the
 * content view.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.stream.Collectors;

import org.junit.Test;

/** Rewarded, banner, interstitial and native ads through AdMob and Audience Network. */
public class AdsJobsTest extends GameTestBase {
	private static boolean overlayShown() {
		// Shown means the loading view exists and is still attached to a parent.
		return XlUtil.m_kLoadingView != null && XlUtil.m_kLoadingView.getParent() != null;
	}

	/** The ad events OtherEventsCB got, in order, as "NAME=value". */
	private String adEvents() {
		// Keeps only events with _AD_ in their name, in the order the game got them, so tests
		// compare whole sequences such as "XLSDK_INTER_AD_STATE=start XLSDK_INTER_AD_STATE=close".
		return calls("OtherEventsCB").stream().filter(c -> ((String) c.args[0]).contains("_AD_"))
				.map(c -> c.args[0] + "=" + c.args[1]).collect(Collectors.joining(" "));
	}

	/** The view of the given type added straight into the activity's content, or null. */
	private <T extends View> T inContent(Class<T> type) {
		// Only direct children are searched; a view nested deeper gives null.
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (type.isInstance(content.getChildAt(i)))
				return type.cast(content.getChildAt(i));
		return null;
	}

	/** Waits until the event log got event id with the text in its remark. */
	private static void awaitLog(String id, String remark) {
		// The remark is matched as a substring, so a JSON fragment such as "unitid":"unit2" is
		// enough.
		await(() -> logs().stream().anyMatch(l -> l.optString("eventID").equals(id) && l.optString("remark").contains(remark)));
	}

	@Test
	public void rewardedAdsShowOverlayThenRewardAndCloseAndAdMobsAreLogged() throws Exception {
		launch();
		JXLSDKMgr.ShowFBRewardAd("unit1");
		// The overlay is up before any callback runs; idle then takes the ad through start, reward
		// and close.
		assertTrue(overlayShown());
		idle();
		String fb = "XLSDK_REWARD_AD_STATE=start XLSDK_REWARD_AD_GET=unit1 XLSDK_REWARD_AD_STATE=close";
		assertEquals(fb, adEvents());
		assertFalse(overlayShown());
		JXLSDKMgr.ShowRewardAd("unit2");
		assertTrue(overlayShown());
		idle();
		// The AdMob run appends the same sequence for unit2.
		assertEquals(fb + " " + fb.replace("unit1", "unit2"), adEvents());
		assertFalse(overlayShown());
		// AdMob rewarded ads also reach the event log under ids 110 and 111, carrying the unit id
		// and the close status.
		awaitLog("110", "\"unitid\":\"unit2\"");
		awaitLog("111", "\"status\":\"close\"");
	}

	@Test
	public void admobNativeAdRewardsWhenTheUserClosesIt() throws Exception {
		launch();
		JXLSDKMgr.ShowNativelAd("unit5");
		assertTrue(overlayShown());
		idle();
		assertFalse(overlayShown());
		// A native ad reports only start while on screen; reward and close come from the player's
		// tap on close.
		assertEquals("XLSDK_REWARD_AD_STATE=start", adEvents());
		view(activity, "x_admob_native_close").performClick();
		idle();
		assertEquals("XLSDK_REWARD_AD_STATE=start XLSDK_REWARD_AD_GET=unit5 XLSDK_REWARD_AD_STATE=close", adEvents());
		// Closing removes the native ad view from the content.
		assertNull(inContent(NativeAdView.class));
	}

	@Test
	public void interstitialsReportTheirStateWhenDismissed() throws Exception {
		launch();
		JXLSDKMgr.ShowInterstitialAd("unit6");
		assertTrue(overlayShown());
		idle();
		// Interstitials report start and close but never a reward.
		assertEquals("XLSDK_INTER_AD_STATE=start XLSDK_INTER_AD_STATE=close", adEvents());
		JXLSDKMgr.ShowFBInterstitialAd("unit7");
		assertTrue(overlayShown());
		idle();
		assertEquals("XLSDK_INTER_AD_STATE=start XLSDK_INTER_AD_STATE=close XLSDK_INTER_AD_STATE=start XLSDK_INTER_AD_STATE=close", adEvents());
		assertFalse(overlayShown());
	}

	@Test
	public void bannersSitAtTheBottomUntilAnEmptyUnitRemovesThem() throws Exception {
		launch();
		JXLSDKMgr.ShowFBBannerAd("unit3");
		JXLSDKMgr.ShowBannerAd("unit4");
		idle();
		// Both banners are added straight to the content, centred at the bottom.
		for (View banner : new View[]{inContent(com.facebook.ads.AdView.class), inContent(AdView.class)})
			assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		// An empty unit id removes the banner instead of loading one.
		JXLSDKMgr.ShowFBBannerAd("");
		JXLSDKMgr.ShowBannerAd("");
		idle();
		assertNull(inContent(com.facebook.ads.AdView.class));
		assertNull(inContent(AdView.class));
	}

	@Test
	public void emptyUnitIdsReportTheErrorState() throws Exception {
		launch();
		JXLSDKMgr.ShowFBRewardAd("");
		JXLSDKMgr.ShowFBInterstitialAd("");
		JXLSDKMgr.ShowRewardAd("");
		JXLSDKMgr.ShowInterstitialAd("");
		idle();
		// Each empty id gives one error event of its ad kind, in call order, and leaves no
		// overlay.
		assertEquals("XLSDK_REWARD_AD_STATE=error XLSDK_INTER_AD_STATE=error XLSDK_REWARD_AD_STATE=error XLSDK_INTER_AD_STATE=error", adEvents());
		assertFalse(overlayShown());
	}

	@Test
	public void activityLifecycleReachesTheAdMobBanner() throws Exception {
		launch();
		JXLSDKMgr.ShowBannerAd("unit8");
		idle();
		AdView banner = inContent(AdView.class);
		controller.pause();
		// The activity's pause, resume and destroy reach the AdMob banner.
		assertTrue(banner.isPaused());
		controller.resume();
		assertFalse(banner.isPaused());
		controller.pause().stop().destroy();
		assertTrue(banner.isDestroyed());
	}
}
