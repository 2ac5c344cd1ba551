/*
 * Checks that game events sent through JXLSDKMgr reach the portal's /log endpoint and the
 * analytics libraries (Firebase Analytics, AppsFlyer and Facebook's AppEventsLogger), and also
 * covers Crashlytics keys, Performance traces and Remote Config values. Those classes keep static
 * public lists of what they received, so @Before empties the event lists and @After clears the
 * Remote Config values before the next test. Portal logs are read through logs() from the requests
 * the portal recorded. The log queue sends on a timer, so awaitLogs waits until each expected
 * eventID has arrived before a test checks order or content.
 */
package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import portal.LogApi;

/** Event logs to the portal, analytics SDKs, crash keys, traces and remote config. */
public class EventLogJobsTest extends GameTestBase {
	/**
	 * Obtained once and shared by all tests; its events and userProperties are read directly from
	 * their fields.
	 */
	private static final FirebaseAnalytics FA = FirebaseAnalytics.getInstance(null);

	@Before
	public void clearStandIns() {
		FA.events.clear();
		AppsFlyerLib.getInstance().events.clear();
		AppEventsLogger.EVENTS.clear();
	}

	@After
	public void dropRemoteConfig() throws Exception {
		FirebaseRemoteConfig.SERVER_VALUES.clear();
	}

	/** The eventIDs of the bodies the event log received, refused ones included, oldest first. */
	private static List<String> logIds() {
		// optString gives an empty string for a body without an eventID, so every body keeps its
		// place and an index here matches the same index in logs(); a numeric eventID of 17 reads
		// as "17".
		return logs().stream().map(l -> l.optString("eventID")).collect(Collectors.toList());
	}

	/** Waits for each id in turn, one log at a time (one goes per 1.5 s tick, however long the queue). */
	private static void awaitLogs(String... ids) {
		// The inner await is bounded per newly arrived log, not for the whole list, so a long
		// queue does not time out as long as logs keep arriving.
		for (String id : ids)
			while (!logIds().contains(id)) {
				int n = logs().size();
				await(() -> logs().size() > n);
			}
	}

	/**
	 * Names are joined with spaces so a test can compare the whole sequence, in order, as one
	 * string.
	 */
	private static String afNames() {
		return AppsFlyerLib.getInstance().events.stream().map(e -> e.name).collect(Collectors.joining(" "));
	}

	private static String fbNames() {
		return AppEventsLogger.EVENTS.stream().map(e -> e.name).collect(Collectors.joining(" "));
	}

	/**
	 * Returns the parameters of the first matching event and fails the test if there is none.
	 */
	private static Bundle firebase(String name) {
		for (FirebaseAnalytics.Event e : FA.events)
			if (e.name.equals(name))
				return e.params;
		throw new AssertionError("no Firebase event " + name);
	}

	@Test
	public void gameEventsInTheirFourFormsReachTheirTargets() throws Exception {
		launch();
		quickLogin();
		// The four overloads are each checked at a different target: id 7 in Firebase and the
		// portal, "boss" as the latest Facebook and AppsFlyer event, and 8 and s9 in the portal.
		JXLSDKMgr.printGameEventLog(7, "{\"a\":1}", "0:2");
		JXLSDKMgr.printGameEventLog(8, "{\"b\":2}");
		JXLSDKMgr.printGameEventLog("s9", "{\"c\":\"x\"}");
		JXLSDKMgr.printGameEventLog("boss", "{\"hp\":5}", "1:3");
		assertEquals(1, firebase("7").getInt("a"));
		assertEquals(5, AppEventsLogger.EVENTS.get(AppEventsLogger.EVENTS.size() - 1).params.getInt("hp"));
		assertEquals(5, AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1).values.get("hp"));
		// Waits only for 8 and s9; id 7's log is then found by searching, and the loop keeps the
		// last body that matches.
		awaitLogs("8", "s9");
		JSONObject log = null;
		for (JSONObject l : logs())
			if (l.getString("eventID").equals("7") && l.getString("remark").equals("{\"a\":1}"))
				log = l;
		// The portal body carries the device ID and the account and session IDs of the quick
		// login, and the non-empty check keeps the account match from passing on two empty
		// strings.
		assertEquals(XlUtil.getDeviceID(activity), log.getString("deviceid"));
		assertEquals(XlAccountAPI.GetUserID(), log.getString("accountid"));
		assertTrue(!XlAccountAPI.GetUserID().isEmpty());
		assertEquals(XlAccountAPI.GetSessionID(), log.getString("sessionid"));
		// A string-id event's remark is the JSON text exactly as the game passed it.
		assertEquals("{\"c\":\"x\"}", logs().get(logIds().indexOf("s9")).getString("remark"));
		assertTrue(logIds().indexOf("8") < logIds().indexOf("s9"));
		// the login on the way: its registration event reached the attribution SDKs
		assertTrue(afNames().contains("af_complete_registration"));
		assertTrue(fbNames().contains("fb_mobile_complete_registration"));
	}

	@Test
	public void levelUpReachesAllThreeAnalyticsSdks() throws Exception {
		launch();
		JXLSDKMgr.EventLog_levelup(12);
		// Level 12, passed as an int, arrives as the string "12" in all three SDKs.
		assertEquals("12", firebase("level_up").getString("level"));
		AppEventsLogger.Event fb = AppEventsLogger.EVENTS.get(0);
		assertEquals("fb_mobile_level_achieved", fb.name);
		assertEquals("12", fb.params.getString("fb_level"));
		AppsFlyerLib.Event af = AppsFlyerLib.getInstance().events.get(0);
		assertEquals("af_level_achieved", af.name);
		assertEquals("12", af.values.get("af_level"));
	}

	@Test
	public void everyEventLogReachesTheServerInQueueOrderAndARefusedOneIsSentAgain() throws Exception {
		launch();
		// The portal refuses the first body that contains this text, so the eventID 17 log is
		// refused once and then sent again, which is why "17" appears twice in the expected list.
		LogApi.refuseOnce.set("\"eventID\":17,");
		JXLSDKMgr.EventLog_TapToStart();
		JXLSDKMgr.EventLog_ShowAnnounce();
		JXLSDKMgr.EventLog_ShowServerList();
		JXLSDKMgr.EventLog_SelectServer();
		JXLSDKMgr.EventLog_ClickEnterWorld("s1");
		JXLSDKMgr.EventLog_GetCharacterList();
		JXLSDKMgr.EventLog_ClickCreateCharacter();
		JXLSDKMgr.EventLog_CreateCharacterSucceed("elf", "h1");
		JXLSDKMgr.EventLog_EnterMainScene();
		JXLSDKMgr.EventLog_xlTutorial_begin("t1");
		JXLSDKMgr.EventLog_xlTutorial_complete("t1");
		JXLSDKMgr.EventLog_SpentCredits(50, "gacha", "sword");
		JXLSDKMgr.EventLog_purchase_showlist("shop");
		JXLSDKMgr.EventLog_purchase_checkout(0.99f, "gem1", "USD");
		JXLSDKMgr.EventLog_patch_start("f");
		JXLSDKMgr.EventLog_patch_error("f", "a.pak", "crc");
		JXLSDKMgr.EventLog_patch_end("f", "3", "100");
		// Only some of these calls reach AppsFlyer and Facebook, and in the same order; the names
		// differ only where a standard af_ or fb_mobile_ event is used.
		assertEquals("tap_to_start character_make_try character_make_ok tutorial_begin af_tutorial_completion"
				+ " af_spent_credits af_content_view af_initiated_checkout patch_start patch_end", afNames());
		assertEquals("tap_to_start character_make_try character_make_ok tutorial_begin fb_mobile_tutorial_completion"
				+ " fb_mobile_spent_credits fb_mobile_content_view fb_mobile_initiated_checkout patch_start patch_end", fbNames());
		// Index 5 is the sixth Facebook event, the spent-credits one, whose valueToSum is the 50
		// credits passed in.
		assertEquals(50.0, AppEventsLogger.EVENTS.get(5).valueToSum, 0);
		assertEquals("gem1", firebase("begin_checkout").getString("item_id"));
		List<String> sent = Arrays.asList("3", "15", "16", "17", "18", "19", "20", "21", "24", "900", "901", "101", "102", "109");
		awaitLogs(sent.toArray(new String[0]));
		List<String> got = logIds();
		// retainAll keeps only the listed ids and preserves their order, so logs sent at startup
		// don't disturb the comparison.
		got.retainAll(sent);
		assertEquals(Arrays.asList("3", "15", "16", "17", "17", "18", "19", "20", "21", "24", "900", "901", "101", "102", "109"), got);
		// The log with eventID 18 carries the server id passed to EventLog_ClickEnterWorld as its
		// remark JSON.
		assertEquals("{\"serverid\":\"s1\"}", logs().get(logIds().indexOf("18")).getString("remark"));
	}

	@Test
	public void logsLeftInTheLogFolderAreSentWhenLoggingStarts() throws Exception {
		launch();
		File dir = new File(activity.getCacheDir(), "xllog");
		dir.mkdirs();
		// A leftover log file placed in the log folder before the logger restarts, in the form the
		// queue writes.
		Files.write(new File(dir, "1000.log").toPath(), "{\"eventID\":41}".getBytes());	// unsent when the app ended
		// Stops the logger that launch() started, so the Init below scans the folder again.
		XlHttpLog.Shutdown();
		try {
			XlHttpLog.Init(activity, null, dir.getPath());
			awaitLogs("41");
		} finally {
			// The folder path is a static String, which the base class's static reset leaves
			// alone, so it is put back here.
			setStatic(XlHttpLog.class, "m_kLogTempDir", "");
		}
	}

	@Test
	public void afterSetEnable0NothingMoreIsQueued() throws Exception {
		launch();
		JXLSDKMgr.EventLog_SetEnable(0);
		JXLSDKMgr.EventLog_ShowAnnounce();
		JXLSDKMgr.printGameEventLog(31, "{}", "0");
		JXLSDKMgr.EventLog_SetEnable(1);
		JXLSDKMgr.EventLog_SelectServer();
		// The queue sends in order, so once 17 has arrived, anything queued before it would
		// already be there; 15 and 31 being absent therefore shows they were never queued.
		awaitLogs("17");
		assertTrue(!logIds().contains("15") && !logIds().contains("31"));
	}

	@Test
	public void badJsonSendsNothing() throws Exception {
		launch();
		JXLSDKMgr.printGameEventLog(32, "{bad", "0:1:2:3");
		JXLSDKMgr.printGameEventLog("33", "not json");
		// Malformed JSON in either form reaches neither AppsFlyer nor Facebook nor Firebase.
		assertEquals("", afNames() + fbNames());
		assertTrue(FA.events.isEmpty());
		JXLSDKMgr.EventLog_EnterMainScene();
		// Waits for an event queued after the bad ones; because the queue keeps its order, their
		// absence then shows they were never queued.
		awaitLogs("24");
		assertTrue(!logIds().contains("32") && !logIds().contains("33"));
	}

	@Test
	public void traceStartedGivenAMetricAndStoppedHoldsIt() throws Exception {
		launch();
		JXLSDKMgr.Performance_TraceStart("map_load", "{\"map\":\"m1\"}");
		JXLSDKMgr.PerformanceTraceMetric("map_load", "hits", 3);
		JXLSDKMgr.Performance_TraceStop("map_load");
		// The last stopped trace holds the name, the metric set before stopping and the attribute
		// taken from the JSON passed at start.
		Trace trace = Trace.STOPPED_TRACES.get(Trace.STOPPED_TRACES.size() - 1);
		assertEquals("map_load", trace.getName());
		assertEquals(3, trace.getLongMetric("hits"));
		assertEquals("m1", trace.getAttribute("map"));
	}

	@Test
	public void crashKeyAndUserPropertyAreKept() throws Exception {
		launch();
		JXLSDKMgr.SetCrashCustomLog("stage", "3-1");
		JXLSDKMgr.Analytics_SetUserPropety("vip", "2");
		// The Crashlytics key and the Analytics user property are stored under the names the game
		// gave.
		assertEquals("3-1", FirebaseCrashlytics.getInstance().customKeys.get("stage"));
		assertEquals("2", FA.userProperties.get("vip"));
	}

	@Test
	public void remoteConfigValueShowsUpInTheNextLoginInfo() throws Exception {
		// Values are set before launch so they are already there when the game reads Remote Config
		// during startup.
		FirebaseRemoteConfig.SERVER_VALUES.put("remote_x", "on");
		FirebaseRemoteConfig.SERVER_VALUES.put("other", "no");
		launch();
		// The login info is JSON text, and its "remote" field is itself JSON text.
		JSONObject info = new JSONObject((String) quickLogin().args[1]);
		JSONObject remote = new JSONObject(info.getString("remote"));
		assertEquals("on", remote.getString("remote_x"));
		// A length of 1 shows that "other" was not passed on to the game.
		assertEquals(1, remote.length());
	}
}
