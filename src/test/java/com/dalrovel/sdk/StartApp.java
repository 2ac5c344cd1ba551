package com.dalrovel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import portal.PortalServer;

/**
 * The start command (README), not a test: starts the game's MainActivity with the portal
 * stand-in running, prints what the game's callback receives and what the portal was sent, and
 * saves a PNG of the screen on top.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends GameTestBase {
	@Test
	public void start() throws Exception {
		launch();
		await(() -> PortalServer.requests.stream().anyMatch(r -> r.path.startsWith("/sdk/init/"))
				&& PortalServer.requests.stream().anyMatch(r -> r.body.contains("\"eventID\":1")));
		Activity top = activity;
		Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			idle();
		}
		System.out.println("== game callback (MainActivity log) ==");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity"))
			System.out.println("  " + item.msg);
		System.out.println("== portal stand-in received ==");
		for (PortalServer.Request r : PortalServer.requests)
			System.out.println("  " + r);
		View root = ((ViewGroup) top.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// the build folder (target/ for the README's command), beside test-classes
		File png = new File(new File(ClassLoader.getSystemResource("robolectric.properties").toURI()).getParentFile().getParentFile(), "screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen on top: " + top.getClass().getName() + ", saved to " + png + " ==");
	}
}
