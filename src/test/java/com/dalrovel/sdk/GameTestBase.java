package com.dalrovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.dalrovel.mobileClient.MainActivity;
import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import portal.PortalServer;

/**
 * Runs the game as a player's phone would: the portal stand-in up, Google Play services and
 * the Play Store installed, the SDK's static state from an earlier test dropped, then MainActivity started.
 * Every callback the game gets is recorded in {@link #calls}.
 */
@RunWith(GameTestBase.Runner.class)
public abstract class GameTestBase {
	/** Robolectric's runner, sharing the one portal stand-in (one port) between its class loaders. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("portal.").build();
		}
	}

	public static final class Call {
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args) {
			this.name = name;
			this.args = args == null ? new Object[0] : args;
		}
	}

	protected final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void prepareDevice() throws Exception {
		PortalServer.start();
		PortalServer.reset();
		for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
			PackageInfo app = new PackageInfo();
			app.packageName = name;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		}
		dropStaticState();
	}

	@After
	public void shutDown() throws Exception {
		XlHttpLog.Shutdown();
	}

	/** Starts the game (MainActivity: Init, then OnAutoLogin(0)) and records its callbacks. */
	protected MainActivity launch() throws Exception {
		return launch(null);
	}

	/** The same, started by {@code intent} (such as a deep link). */
	protected MainActivity launch(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		// callbacks during setup() are known from the game's log only (args as text)
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
			int open = item.msg.indexOf('(');
			calls.add(new Call(item.msg.substring(0, open), new Object[]{item.msg.substring(open + 1, item.msg.length() - 1)}));
		}
		Field field = JXLSDKMgr.class.getDeclaredField("m_JavaCallBack");
		field.setAccessible(true);
		final Object game = field.get(null);
		field.set(null, Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{JXLSDKMgr.IXLSDKCallBack.class}, (proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
						return method.invoke(game, args);
					calls.add(new Call(method.getName(), args));
					return method.invoke(game, args);
				}));
		idle();
		return activity;
	}

	/** Ends the running game and starts it again, as a player would: saved preferences stay. */
	protected MainActivity relaunch() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		dropStaticState();
		calls.clear();
		ShadowLog.clear();
		return launch();
	}

	/** Runs what is due on the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds (background work such as HTTP calls), 15 s at most. */
	protected static void await(BooleanSupplier condition) {
		await(condition, 15000);
	}

	/** The same, for at most {@code millis} ms. */
	public static void await(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The recorded callbacks named {@code name}. */
	protected List<Call> calls(String name) {
		synchronized (calls) {
			return calls.stream().filter(c -> c.name.equals(name)).collect(Collectors.toList());
		}
	}

	/** Waits for the first callback named {@code name} and returns it. */
	protected Call awaitCall(String name) {
		await(() -> !calls(name).isEmpty());
		return calls(name).get(0);
	}

	/** The values of the OtherEventsCB events named {@code name}, oldest first. */
	protected List<String> events(String name) {
		return calls("OtherEventsCB").stream().filter(c -> c.args[0].equals(name)).map(c -> (String) c.args[1]).collect(Collectors.toList());
	}

	protected String awaitEvent(String name) {
		await(() -> !events(name).isEmpty());
		return events(name).get(0);
	}

	/** Waits until the game got {@code n} logins (GetLoginDataCB). */
	protected void awaitLogins(int n) {
		await(() -> calls("GetLoginDataCB").size() >= n);
	}

	/** Quick-start login (OnAutoLogin(1)); returns the game's GetLoginDataCB. */
	protected Call quickLogin() {
		JXLSDKMgr.OnAutoLogin(1);
		return awaitCall("GetLoginDataCB");
	}

	/** How often the event log queued event {@code id} (it reaches the portal later, one a tick). */
	protected static long logged(int id) {
		return ShadowLog.getLogsForTag("XlHttpLog").stream().filter(l -> l.msg.equals("OnEventLog: " + id)).count();
	}

	/** The bodies the portal's event log received, oldest first. */
	protected static List<JSONObject> logs() {
		List<JSONObject> list = new ArrayList<>();
		for (PortalServer.Request r : PortalServer.requests)
			try {
				if (r.path.equals("/log"))
					list.add(new JSONObject(r.body));
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		return list;
	}

	protected static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	protected String str(String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/** The first view of the type in the tree of v. */
	protected static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The screen {@code from} started last, opened as the player sees it. */
	protected static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Opens the startup screen {@code from} started and sets its agreement switch. */
	protected static Activity startup(Activity from, boolean agree) {
		Activity screen = open(from, XlStartupActivity.class);
		((Switch) view(screen, "x_startup_switch")).setChecked(agree);
		return screen;
	}

	/** Waits for the game to start an activity of this class (a VIEW intent for null); drops those started after it. */
	protected Intent started(Class<?> type) {
		Intent[] found = new Intent[1];
		await(() -> {
			for (Intent i; found[0] == null && (i = shadowOf(activity).getNextStartedActivity()) != null; )
				if (type == null ? Intent.ACTION_VIEW.equals(i.getAction()) : i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	/** Taps OK on the latest alert dialog. */
	protected static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The first link of the page whose url holds {@code part}. */
	protected static String href(String html, String part) {
		Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		return m.group(1);
	}

	/** Drops the SDK's static activity, context and singleton fields, which outlive a test in Robolectric's class loader. */
	private void dropStaticState() throws Exception {
		XlHttpLog.Shutdown();
		String self = "com/dalrovel/mobileClient/MainActivity.class";
		String path = new File(ClassLoader.getSystemResource(self).toURI()).getPath();
		File root = new File(path.substring(0, path.length() - self.length()));
		List<File> files = new ArrayList<>();
		collect(new File(root, "com/dalrovel"), files);
		for (File file : files) {
			String name = file.getPath().substring(root.getPath().length() + 1).replace(File.separatorChar, '.');
			Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, getClass().getClassLoader());
			for (Field field : type.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType().isPrimitive())
					continue;
				if (Context.class.isAssignableFrom(field.getType()) || field.getType() == type
						|| field.getType().getName().startsWith("com.dalrovel.")) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		setStatic(XlAccountAPI.class, "m_bIsOnLogin", false);
		setStatic(XlAccountAPI.class, "m_bIsFragment", false);
		setStatic(XlAccountAPI.class, "m_nLoginType", 0);
		setStatic(XlStartupImp.class, "m_bIsFragment", true);
		setStatic(XlLinkImp.class, "m_bIsFragment", false);
		setStatic(XlAccountAPI.class, "m_kRemotoConfigData", null);
		setStatic(XlHttpLog.class, "m_nEnable", 1);
		XlFirstViewAPI.m_JsonArgsList.clear();
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void collect(File dir, List<File> into) {
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (File f : list) {
			if (f.isDirectory())
				collect(f, into);
			else if (f.getName().endsWith(".class"))
				into.add(f);
		}
	}
}
