/*
 * Builds one zip archive in three steps: makeZip opens the output file, addZipFile writes each
 * file as an entry named by its base name, and closeZip finishes the archive. closeZip then clears
 * the stream, the only state the calls share, so the object can open another archive.
 */
package com.dalrovel.mobileClient;

import android.util.Log;

import com.dalrovel.sdk.XlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes a zip archive of the given files; the caller counts the added files in ZipCount. */
public class Zip {
	private static final String TAG = "Zip";

	public static int ZipCount = 0;

	private ZipOutputStream m_ZipOut = null;

	public void makeZip(String path)
	{
		try {
			// If opening fails, the error is only logged and m_ZipOut stays null, so later
			// addZipFile calls throw and closeZip does nothing.
			m_ZipOut = new ZipOutputStream(new FileOutputStream(path));
		} catch (IOException e) {
			Log.e(TAG, "makeZip fail: " + path, e);
		}
	}

	/** Adds the file under its base name. */
	public void addZipFile(String path) throws IOException
	{
		if (m_ZipOut == null)
			throw new IOException("zip not open");
		File file = new File(path);
		FileInputStream in = new FileInputStream(file);
		try {
			m_ZipOut.putNextEntry(new ZipEntry(file.getName()));
			XlUtil.copyStream(in, m_ZipOut);
			m_ZipOut.closeEntry();
		} finally {
			in.close();
		}
	}

	public void closeZip()
	{
		if (m_ZipOut == null)
			return;
		try {
			m_ZipOut.close();
		} catch (IOException e) {
			Log.e(TAG, "closeZip fail", e);
		}
		m_ZipOut = null;
	}
}
