/*
 * Exercises the SDK's smaller features through JXLSDKMgr: the age and agreement views it builds
 * into the running activity, text translation and the FAQ dialog fed by the portal server,
 * deep-link round trips for reCAPTCHA and wallet actions, and copying or downloading asset packs.
 * The web flows share one pattern. The SDK starts an intent for a page, and follow() fetches that
 * page from the test server. It then delivers the page's link back to the activity as a VIEW
 * intent, and the test waits for the matching XLSDK_ event. The asset-pack tests compare slots 0,
 * 1 and 2 of GetAssetPackDownloadInfo to fixed strings after each step.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.dalrovel.aurakingdom.tw.R;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Age and agreement views, translation, customer service, reCAPTCHA, wallet, asset packs. */
public class MiscJobsTest extends GameTestBase {
	/** Follows the page's link back to the app, as the browser does after the player's tap. */
	private Uri follow(Uri page) throws Exception {
		// An empty filter accepts the page's link without matching any query text; the link then
		// reaches the activity through its controller as a new VIEW intent.
		Uri link = Uri.parse(href(fetch(page.toString()), ""));
		controller.newIntent(new Intent(Intent.ACTION_VIEW, link));
		return link;
	}

	@Test
	public void ageViewYearPickReachesAgeViewQuotaCB() throws Exception {
		launch();
		JXLSDKMgr.OnShowAgeView("2012-04-01", "Birth year", "How old are you?", "Purchases are limited by age.");
		// Lets the main looper run the posted work that builds the view before the test looks its
		// widgets up.
		idle();
		Spinner years = activity.findViewById(R.id.x_ageview_year);
		// Entry 0 is the hint text, and the years count down from the year in the given date, so
		// entry 1 is 2012.
		assertEquals("Birth year", years.getItemAtPosition(0));
		assertEquals("2012", years.getItemAtPosition(1));
		// OK while the hint is selected sends no callback and leaves the view open.
		activity.findViewById(R.id.x_ageview_ok).performClick();	// still on the hint: nothing
		assertTrue(calls("AgeViewQuotaCB").isEmpty());
		// Entry 8 is 2012 minus 7, that is 2005; the callback's second argument and the URL's year
		// parameter both confirm it.
		years.setSelection(8);
		activity.findViewById(R.id.x_ageview_ok).performClick();
		Call cb = awaitCall("AgeViewQuotaCB");
		assertEquals("2005", cb.args[1]);
		// The first callback argument is a web address with target=payrule and the chosen year.
		Uri web = Uri.parse((String) cb.args[0]);
		assertEquals("payrule", web.getQueryParameter("target"));
		assertEquals("2005", web.getQueryParameter("year"));
		// The view is removed once a valid year is confirmed.
		assertNull(activity.findViewById(R.id.x_ageview_year));
	}

	@Test
	public void agreeViewOkSetsPushAndReachesAgreeViewOKCB() throws Exception {
		launch();
		JXLSDKMgr.OnShowAgreeView();
		idle();
		CheckBox push = activity.findViewById(R.id.x_agreeview_push);
		// The push box starts checked; one click clears it, so OK turns push off and shows the
		// decline toast.
		assertTrue(push.isChecked());
		push.performClick();
		activity.findViewById(R.id.x_agreeview_ok).performClick();
		awaitCall("AgreeViewOKCB");
		assertFalse(JXLSDKMgr.IsPushEnable());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You declined notifications"));
		assertNull(activity.findViewById(R.id.x_agreeview_ok));
	}

	@Test
	public void languageTranslateReachesLangTransWithTheServersText() throws Exception {
		launch();
		JXLSDKMgr.LanguageTranslate("hello", "ja");
		// The test server returns the text prefixed with the language tag, and the event passes it
		// on unchanged.
		assertEquals("[ja] hello", awaitEvent("XLSDK_LANG_TRANS"));
		PortalServer.Request r = PortalServer.requests.stream().filter(q -> q.path.equals("/translate")).findFirst().get();
		assertEquals("hello", r.param("content"));
		assertEquals("ja", r.param("lang"));
	}

	private AlertDialog showAIHelpAfterLogin(boolean serverDown) throws Exception {
		launch();
		quickLogin();
		if (serverDown)
			XlAccountAPI.m_Inst.SetAPIUrl("http://127.0.0.1:9/api/account_api.php");
		JXLSDKMgr.ShowAIHelp();
		// The FAQ dialog appears only after the config call has ended, so the test waits for an
		// alert with that title.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "FAQ".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showAIHelpShowsTheFAQsWithTheServersConfig() throws Exception {
		AlertDialog faq = showAIHelpAfterLogin(false);
		String id = XlAccountAPI.GetUserID();
		assertEquals(id, PortalServer.calls("aihelp").get(0).param("xluserid"));
		// With the server's config, the FAQ message includes the logged-in user id that was also
		// sent as xluserid.
		assertTrue(String.valueOf(shadowOf(faq).getMessage()).contains("userId: " + id));
	}

	@Test
	public void showAIHelpWhenTheConfigCallFailsStillShowsTheFAQs() throws Exception {
		AlertDialog faq = showAIHelpAfterLogin(true);
		assertTrue(PortalServer.calls("aihelp").isEmpty());
		// Without the config the FAQ still shows, only without a userId line.
		assertFalse(String.valueOf(shadowOf(faq).getMessage()).contains("userId"));
	}

	@Test
	public void recaptchaDeepLinkHandsItsTokenToTheGame() throws Exception {
		launch();
		JXLSDKMgr.Recaptcha(1);
		Uri page = started(null).getData();
		assertEquals("/recaptcha", page.getPath());
		Uri link = follow(page);
		// The token in the link's data parameter reaches the game unchanged as the event payload.
		assertEquals(link.getQueryParameter("data"), awaitEvent("XLSDK_RECAPTCHA"));
	}

	@Test
	public void walletConnectAndTransferOpenTheWalletAndTheDeepLinkReachesTheGame() throws Exception {
		launch();
		// WalletConnect needs the wallet page address that startup fetches asynchronously, so the
		// test waits until it is set.
		await(() -> !XlBlockChain.getInstance(null).m_kWalletUrl.isEmpty());	// init's gwb
		JXLSDKMgr.WalletConnect("metamask", "{\"chain\":\"eth\"}");
		Uri page = started(null).getData();
		// Strips the query string to compare only the page address; the mode and the JSON data
		// travel as query parameters.
		assertEquals(PortalServer.BASE + "/wallet", page.toString().replaceFirst("\\?.*", ""));
		assertEquals("connect", page.getQueryParameter("mode"));
		assertEquals("{\"chain\":\"eth\"}", page.getQueryParameter("data"));
		follow(page);
		JSONObject answer = new JSONObject(awaitEvent("XLSDK_WALLET_CONNECT"));
		assertEquals("metamask", answer.getString("type"));
		assertEquals(42, answer.getString("address").length());
		// Transfer opens the same page with mode=transfer; the answer reports the amount, the
		// target currency and a transaction id starting with 0x.
		JXLSDKMgr.WalletTransfer("metamask", "ETH", "USDT", "1.5", "20", "gift", "1");
		page = started(null).getData();
		assertEquals("transfer", page.getQueryParameter("mode"));
		follow(page);
		answer = new JSONObject(awaitEvent("XLSDK_WALLET_TRANSFER"));
		assertEquals("1.5", answer.getString("amount"));
		assertEquals("USDT", answer.getString("to"));
		assertTrue(answer.getString("txid").startsWith("0x"));
	}

	@Test
	public void copyInstallTimePackCopiesTheAssetsAndReportsTheStatus() throws Exception {
		launch();
		File target = new File(activity.getCacheDir(), "pack");
		JXLSDKMgr.CopyInstallTimePackToSDCard(target.getPath());
		// Both the prepared and the completed event carry the name CopyInstallTime after a
		// successful copy.
		assertEquals("CopyInstallTime", awaitEvent("XLSDK_ASSETPACK_COMPLETED"));
		assertEquals("CopyInstallTime", events("XLSDK_ASSETPACK_PREPARED").get(0));
		// The copy keeps the folder tree, so maps/m1.txt lands under the target directory with its
		// contents.
		assertEquals("pack v1\n", new String(Files.readAllBytes(new File(target, "version.txt").toPath())));
		assertEquals("map 1\n", new String(Files.readAllBytes(new File(target, "maps/m1.txt").toPath())));
		assertEquals("4", JXLSDKMgr.GetAssetPackDownloadInfo(0));
		assertEquals("14", JXLSDKMgr.GetAssetPackDownloadInfo(1));
		assertEquals("100", JXLSDKMgr.GetAssetPackDownloadInfo(2));
	}

	/** A game that ships no assets/assetpack folder. */
	public static class NoPackGame extends Activity {
		@Override
		public AssetManager getAssets() {
			return Resources.getSystem().getAssets();
		}
	}

	@Test
	public void copyInstallTimePackWithoutTheFolderReportsFailure() throws Exception {
		launch();
		// Replaces the activity JXLSDKMgr holds, so the copy reads NoPackGame's assets.
		setStatic(JXLSDKMgr.class, "m_kActivity", Robolectric.buildActivity(NoPackGame.class).setup().get());
		JXLSDKMgr.CopyInstallTimePackToSDCard(new File(activity.getCacheDir(), "pack").getPath());
		// Failure is reported as a completed event with an empty name and slot 0 set to "5", the
		// same value the failed downloads below report.
		assertEquals("", awaitEvent("XLSDK_ASSETPACK_COMPLETED"));
		assertEquals("5", JXLSDKMgr.GetAssetPackDownloadInfo(0));
	}

	@Test
	public void installTimePackByNameIsPreparedCopiedAndRemoved() throws Exception {
		launch();
		// Names an install-time pack as pack:folder; events report only the pack part.
		String name = "aab_installtime_assetpack:assetpack";
		// The first path query returns empty and starts preparing the pack, which the prepared
		// event then reports.
		assertEquals("", JXLSDKMgr.GetAssetPackPath(name));
		assertEquals("aab_installtime_assetpack", awaitEvent("XLSDK_ASSETPACK_PREPARED"));
		assertEquals("8", JXLSDKMgr.GetAssetPackDownloadInfo(0));
		JXLSDKMgr.DownloadAssetPack(name);
		assertEquals("aab_installtime_assetpack", awaitEvent("XLSDK_ASSETPACK_COMPLETED"));
		String path = JXLSDKMgr.GetAssetPackPath(name);
		// Once downloaded, the path holds the folder part of the name as a subdirectory.
		assertTrue(new File(path, "assetpack/maps/m1.txt").exists());
		JXLSDKMgr.RemoveAssetPack(name);
		assertFalse(new File(path).exists());
		// A folder the pack lacks fails like a missing pack: the second completed event has an
		// empty name.
		JXLSDKMgr.DownloadAssetPack("aab_installtime_assetpack:nosuch");
		await(() -> events("XLSDK_ASSETPACK_COMPLETED").size() == 2);
		assertEquals("", events("XLSDK_ASSETPACK_COMPLETED").get(1));
		assertEquals("5", JXLSDKMgr.GetAssetPackDownloadInfo(0));
	}

	@Test
	public void onDemandPackIsDownloadedFromTheStoreAndRemoved() throws Exception {
		launch();
		// On-demand packs come from the app-private play_asset_store directory, so writing
		// maps/m2.txt there makes a pack named maps available.
		File store = new File(activity.getDir("play_asset_store", 0), "maps");
		store.mkdirs();
		Files.write(new File(store, "m2.txt").toPath(), "map 2".getBytes());
		assertEquals("", JXLSDKMgr.GetAssetPackPath("maps"));
		assertEquals("maps", awaitEvent("XLSDK_ASSETPACK_PREPARED"));
		JXLSDKMgr.DownloadAssetPack("maps");
		assertEquals("maps", awaitEvent("XLSDK_ASSETPACK_COMPLETED"));
		// After the download, slot 1 reads "5", while slot 0 reads "5" only after the failed
		// download below.
		assertEquals("5", JXLSDKMgr.GetAssetPackDownloadInfo(1));
		String path = JXLSDKMgr.GetAssetPackPath("maps");
		assertEquals("map 2", new String(Files.readAllBytes(new File(path, "m2.txt").toPath())));
		JXLSDKMgr.RemoveAssetPack("maps");
		assertFalse(new File(path).exists());
		JXLSDKMgr.DownloadAssetPack("nosuch");	// not in the store
		await(() -> events("XLSDK_ASSETPACK_COMPLETED").size() == 2);
		assertEquals("", events("XLSDK_ASSETPACK_COMPLETED").get(1));
		assertEquals("5", JXLSDKMgr.GetAssetPackDownloadInfo(0));
	}
}
