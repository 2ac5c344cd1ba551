package com.dalrovel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalrovel.sdk.ibridge.JXLSDKMgr;

import java.util.stream.Collectors;

import org.junit.Test;

import portal.FilesApi;
import portal.PortalServer;

/** Cloud storage through the Firebase Storage stand-in, and downloads. */
public class StorageJobsTest extends GameTestBase {
	/** The StorageCloudCB calls as "event,result,count". */
	private String results() {
		// Keeps args 0, 1 and 3 of each call and drops the byte array at index 2. For example, a
		// good upload followed by a failed download reads "1,1,0 2,0,0".
		return calls("StorageCloudCB").stream().map(c -> c.args[0] + "," + c.args[1] + "," + c.args[3]).collect(Collectors.joining(" "));
	}

	private static byte[] bytes(int n) {
		byte[] data = new byte[n];
		// Each byte is i*7 cut to a byte, so the data is not uniform and a shifted or reordered
		// copy fails assertArrayEquals.
		for (int i = 0; i < n; i++)
			data[i] = (byte) (i * 7);
		return data;
	}

	@Test
	public void uploadDownloadAndDeleteAfterLogin() throws Exception {
		launch();
		quickLogin();
		byte[] data = bytes(2560);
		JXLSDKMgr.Storage_UploadData(data, data.length, "save/slot1");
		JXLSDKMgr.Storage_DownloadData("save/slot1");
		JXLSDKMgr.Storage_Delete("save/slot1");
		JXLSDKMgr.Storage_Delete("save/slot1");
		JXLSDKMgr.Storage_DownloadData("save/slot1");
		// Upload (1), download with 2560 bytes (2) and the first delete (3) succeed. The second
		// delete finds nothing, and so does the last download, whose count is 0.
		assertEquals("1,1,0 2,1,2560 3,1,0 3,0,0 2,0,0", results());
		assertArrayEquals(data, (byte[]) calls("StorageCloudCB").get(1).args[2]);
	}

	@Test
	public void beforeLoginEveryCallReportsFailure() throws Exception {
		launch();
		JXLSDKMgr.Storage_UploadData(bytes(10), 10, "save/slot1");
		JXLSDKMgr.Storage_DownloadData("save/slot1");
		JXLSDKMgr.Storage_Delete("save/slot1");
		assertEquals("1,0,0 2,0,0 3,0,0", results());
	}

	@Test
	public void downloadUrlAndHttpsDownloadHandOverTheServedBytes() throws Exception {
		byte[] data = bytes(5000);
		FilesApi.FILES.put("patch.bin", data);
		launch();
		JXLSDKMgr.Storage_DownloadUrl(PortalServer.BASE + "/files/patch.bin", 5);
		JXLSDKMgr.Storage_DownloadUrl(PortalServer.BASE + "/files/missing.bin", 6);
		await(() -> calls("StorageCloudCB").size() == 2);
		for (Call c : calls("StorageCloudCB")) {
			// For DownloadUrl, event 0 comes back with args[1] holding the tag passed in. The loop
			// uses the tag to tell the two answers apart, so it does not rely on the order they
			// arrive in.
			boolean found = (Integer) c.args[1] == 5;
			assertEquals(0, c.args[0]);
			assertArrayEquals(found ? data : new byte[0], (byte[]) c.args[2]);
			assertEquals(found ? 5000 : 0, c.args[3]);
		}
		assertArrayEquals(data, JXLSDKMgr.HttpsDownload(PortalServer.BASE + "/files/patch.bin"));
		// A missing file gives an empty array, not null.
		assertArrayEquals(new byte[0], JXLSDKMgr.HttpsDownload(PortalServer.BASE + "/files/missing.bin"));
	}
}
