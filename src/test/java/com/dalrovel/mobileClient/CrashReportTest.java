package com.dalrovel.mobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import com.dalrovel.sdk.GameTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game starts CrashHandlerActivity after a crash; it uploads crash.log and a zip of
 * the logs to the crash FTP server (a real Apache FtpServer on 127.0.0.1:21, crashdump.example by
 * the test hosts file) and ends the process, whose System.exit is trapped here.
 */
@RunWith(GameTestBase.Runner.class)
public class CrashReportTest {
	/**
	 * Gives every test fresh folders that are deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static and volatile because checkExit writes it on the thread that calls System.exit while
	 * crash polls it from the test thread.
	 */
	private static volatile Integer s_Exit;
	private SecurityManager m_Saved;
	private FtpServer m_Ftp;
	private File m_Home, m_Res, m_Break;

	@Before
	public void setUp() throws Exception {
		m_Saved = System.getSecurityManager();
		// Both checkPermission overrides allow everything, so only exit is intercepted; throwing
		// from checkExit keeps the test JVM running.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) {}
			@Override public void checkPermission(Permission perm, Object context) {}
			@Override public void checkExit(int status) {
				s_Exit = status;
				throw new SecurityException("exit " + status);
			}
		});
		// Both values are static, so they are reset here or a previous test's values would carry
		// over.
		s_Exit = null;
		Zip.ZipCount = 0;
		m_Home = tmp.newFolder("ftp");
		m_Res = tmp.newFolder("res");
		// game.log sits under RESOURCE_PATH plus ASSETS_PATH, and the break folder holds two dump
		// files; crashReportIsUploaded expects all three inside the zip.
		new File(m_Res, "assets").mkdirs();
		Files.write(new File(m_Res, "assets/game.log").toPath(), "game log".getBytes());
		m_Break = tmp.newFolder("break");
		Files.write(new File(m_Break, "a.dmp").toPath(), new byte[]{1, 2, 3});
		Files.write(new File(m_Break, "b.txt").toPath(), "b".getBytes());
	}

	@After
	public void tearDown() {
		System.setSecurityManager(m_Saved);
		// Null when the test never started the server, as in serverDownEndsWithoutUpload.
		if (m_Ftp != null)
			m_Ftp.stop();
	}

	private void startFtp() throws Exception {
		BaseUser user = new BaseUser();
		user.setName("FTP_USER_PLACEHOLDER");
		user.setPassword("FTP_PASSWORD_PLACEHOLDER");
		user.setHomeDirectory(m_Home.getPath());
		// WritePermission lets the client create the work folder and store files under the home
		// folder.
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Pins the passive data address to loopback, the same address the control listener uses.
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		m_Ftp = factory.createServer();
		m_Ftp.start();
	}

	/** Starts the activity as the game does after a crash and waits for the process end. */
	private void crash(File breakDir) throws Exception {
		// m_WorkDir "m12/" is the folder under the FTP home where uploads land and uploaded()
		// looks; m_CommderCrashTag "AK_" starts the uploaded file names.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashHandlerActivity.class)
				.putExtra("m_Account", "100001").putExtra("m_CallStack", "at Game.update(Game.cpp:42)")
				.putExtra("m_DeviceID", "dev-1").putExtra("m_GLInfo", "GLInfo: test").putExtra("m_CommderCrashTag", "AK_")
				.putExtra("m_Houdini", "no").putExtra("RESOURCE_PATH", m_Res.getPath()).putExtra("ASSETS_PATH", "/assets")
				.putExtra("GOOGLEBREAK_DIR", breakDir.getPath()).putExtra("m_WorkDir", "m12/");
		Robolectric.buildActivity(CrashHandlerActivity.class, intent).setup();
		// Polls for up to 30000 ms until checkExit has recorded a status.
		GameTestBase.await(() -> s_Exit != null, 30000);
		assertEquals(Integer.valueOf(10), s_Exit);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private String[] uploaded() {
		// list() gives null when the folder was never created, which here means nothing was
		// uploaded.
		String[] names = new File(m_Home, "m12").list();
		return names == null ? new String[0] : names;
	}

	@Test
	public void crashReportIsUploaded() throws Exception {
		startFtp();
		crash(m_Break);
		String version = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
		String[] names = uploaded();
		// Sorting puts the zip first, since a name ending in .zip sorts before the same name with
		// .log appended.
		Arrays.sort(names);
		assertEquals(2, names.length);
		// Expected name: the tag, the version name with its dots escaped, eight digits, six
		// digits, the account, the first supported ABI, then .zip.
		assertTrue(names[0], names[0].matches("AK_" + version.replace(".", "\\.") + "_\\d{8}_\\d{6}_100001_"
				+ Build.SUPPORTED_ABIS[0] + "\\.zip"));
		assertEquals(names[0] + ".log", names[1]);
		String log = new String(Files.readAllBytes(new File(m_Home, "m12/" + names[1]).toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("DeviceID:dev-1") && log.contains("callstack: \nat Game.update(Game.cpp:42)"));
		Set<String> entries = new HashSet<>();
		try (ZipFile zip = new ZipFile(new File(m_Home, "m12/" + names[0]))) {
			for (ZipEntry e : Collections.list(zip.entries()))
				entries.add(e.getName());
		}
		// Entries carry only the file name, not the folder the file came from.
		assertEquals(new HashSet<>(Arrays.asList("a.dmp", "b.txt", "game.log", "crash.log")), entries);
		// The counter is expected to match the four entries.
		assertEquals(4, Zip.ZipCount);
	}

	@Test
	public void missingBreakDirAddsNothing() throws Exception {
		startFtp();
		// The break folder does not exist: nothing is zipped or uploaded, yet crash still sees
		// exit status 10.
		crash(new File(m_Break, "none"));
		assertEquals(0, Zip.ZipCount);
		assertEquals(0, uploaded().length);
	}

	@Test
	public void serverDownEndsWithoutUpload() throws Exception {
		// No server is started, so the upload cannot connect; the activity must still exit with
		// 10.
		crash(m_Break);
		assertEquals(0, uploaded().length);
	}
}
