/*
 * Gathers diagnostics after a crash, packs them into a zip and uploads them to an FTP server, then
 * ends the process. The launching intent supplies the crash details, account, device ID and
 * directory paths. onCreate copies them into fields and starts SendCrashReportTask. The task's
 * background step runs collectLog, which writes crash.log and records which log files to include,
 * then zips them and calls uploadFile. A progress dialog reflects the transfer. The task finishes
 * by killing the process, so nothing runs after the upload attempt.
 */
package com.dalrovel.mobileClient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.dalrovel.Util.XlUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.io.CopyStreamAdapter;

public class CrashHandlerActivity extends Activity 
{	
	/**
	 * Log tag shared by the activity and its task.
	 */
	private static final String TAG = "CrashHandlerActivity";
	
	/**
	 * These paths are static and are assigned only in getBundleInfo. The task reads them to find
	 * the log files and to build the archive path.
	 */
	private static String ASSETS_PATH = "";
	private static String RESOURCE_PATH = "";
	private static String GOOGLEBREAK_DIR = "";
	
	private ProgressDialog mSendCrashReportDialog = null;
	/**
	 * Maps a label to a file path and fills as collectLog runs; sendFile zips every value. Stays
	 * null until includeFile first runs.
	 */
	public HashMap<String,String> optionalFilesToSend=null;
	private SimpleDateFormat  format=new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	
	private final String		m_FtpHost = "crashdump.example";
	private String		m_FtpUser;
	private String		m_FtpPassword;
	
	/**
	 * Directory on the FTP server, relative to the login directory. uploadFile creates it if
	 * changing into it fails.
	 */
	private String m_WorkDir = "m12/";
	
	private String m_Account = "null";
	private String m_CallStack = "null";
	private String m_DeviceID = "null";
	private String m_GLInfo = "GLInfo: null";
	private String m_CommderCrashTag = "";
	private String m_Houdini = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Extras are read before the FTP account and before the task starts, because the task
		// needs every path and field set.
		super.onCreate(savedInstanceState);
		
		// get the bundle information
		getBundleInfo();
		// the crash server's account is a setting (strings.xml)
		m_FtpUser = getString(XlUtil.GetResourseIdByName(getPackageName(), "string", "crash_ftp_user"));
		// User and password come from string resources looked up by name, so each build can set
		// its own values.
		m_FtpPassword = getString(XlUtil.GetResourseIdByName(getPackageName(), "string", "crash_ftp_password"));
		
		// run the task of send the crash report to server
		new SendCrashReportTask().execute();
	}
	
	/**
	 * Needs a non-null extras bundle. Any key the sender omitted comes back null and overwrites
	 * the default in that field.
	 */
	private void getBundleInfo()
	{
		Bundle bundle = getIntent().getExtras();
		
		m_Account = bundle.getString("m_Account");
		m_CallStack = bundle.getString("m_CallStack");
		m_DeviceID = bundle.getString("m_DeviceID");
		m_GLInfo = bundle.getString("m_GLInfo");
		m_CommderCrashTag = bundle.getString("m_CommderCrashTag");
		m_Houdini = bundle.getString("m_Houdini");
		RESOURCE_PATH = bundle.getString("RESOURCE_PATH");
		ASSETS_PATH = bundle.getString("ASSETS_PATH");
		GOOGLEBREAK_DIR = bundle.getString("GOOGLEBREAK_DIR");
		m_WorkDir = bundle.getString("m_WorkDir");
	}
	
	/**
	 * Builds the dialog only once. It is determinate, with a horizontal bar and a default maximum
	 * of 100, so the percentages from uploadFile fill it. Back cannot cancel it while the upload
	 * runs.
	 */
	private void createSendDialog()
	{
		if (mSendCrashReportDialog == null)
		{
			mSendCrashReportDialog = new ProgressDialog(this);
			mSendCrashReportDialog.setMessage(getText(XlUtil.GetResourseIdByName(getPackageName(), "string", "crash_dialog_send_text")));
			mSendCrashReportDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mSendCrashReportDialog.setIndeterminate(false);
			mSendCrashReportDialog.setCancelable(false);
			mSendCrashReportDialog.show();
		}
	}
	
	/**
	 * Closes the dialog and then ends the process.
	 */
	private void destroySendDialog() 
	{
		mSendCrashReportDialog.dismiss();
		crashReportFinish();
	}
	
	private void crashReportFinish()
	{
		Intent intent = new Intent();
        
        // Kills this process by its own pid; System.exit is the following step.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
	}
	
	/**
	 * Does the collect, zip and upload work off the UI thread. onPreExecute and onProgressUpdate
	 * touch the dialog on the UI thread.
	 */
	private class SendCrashReportTask extends AsyncTask<Integer, Integer, Boolean>
	{
		@Override
		protected Boolean doInBackground(Integer... params) 
		{
			sendFile();
			return true;
		}
		
		@Override
		protected void onPreExecute()
		{
			createSendDialog();
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			destroySendDialog();
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			// Receives the percentage computed in uploadFile's stream listener.
			mSendCrashReportDialog.setProgress(progress[0]);
		}
		
		/**
		 * On API 21+, the first entry of SUPPORTED_ABIS is the device's preferred ABI. Older
		 * releases expose only CPU_ABI. The result ends up in the archive name.
		 */
		public String getAbi()
		{
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	        {
	           return android.os.Build.SUPPORTED_ABIS[0];
	        }
	        else
	        {
	           return android.os.Build.CPU_ABI;
	        }
		}
		
		/**
		 * Runs each stage in order: collect, read version, zip, upload. Any Throwable is logged,
		 * and the finally block still ends the process.
		 */
		private void sendFile()
		{
			try 
			{
				Log.e(TAG, "sendFile start");
				collectLog();
				int versionCode = 0;
				String versionName = "null";
				try
				{
				    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

				    // If the package lookup fails, the defaults 0 and "null" remain, so "null"
				    // ends up in the archive name.
				    versionCode = packageInfo.versionCode;
				    versionName = packageInfo.versionName;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Log.e(TAG, "sendFile : NameNotFoundException");
					e.printStackTrace();
				}
				SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
				String curTime = dataFormat.format(new Date());
				
				//file name is like <crash tag><version>_<yyyyMMdd_HHmmss>_<account>_<abi>.zip
				String archiveName = m_CommderCrashTag + versionName 
						+ "_" + curTime + "_" + m_Account + "_" + getAbi()
						+ ".zip";
				// The archive is written into GOOGLEBREAK_DIR, the same place uploadFile reads it
				// from by name.
				Zip zip = new Zip();
				zip.makeZip(GOOGLEBREAK_DIR + "/" + archiveName);
				
				if(optionalFilesToSend!=null)
				{
					Iterator<String> iterator = optionalFilesToSend.keySet().iterator();
					
					while(iterator.hasNext())
					{
						// Each file is added in its own try. A file that cannot be read is logged
						// and skipped, and the rest still go into the archive.
						try
						{
							zip.addZipFile(optionalFilesToSend.get(iterator.next()));
							// The counter only rises for files that were actually added.
							Zip.ZipCount++;
						}
						catch (IOException e)
						{
							Log.e(TAG,"sendFile : IOException");
							e.printStackTrace();
							Log.i(TAG,"addZipFile fail: "+e.getMessage());
						}
					}
				}
				
				// The archive must be closed before uploading, or the file on disk would be
				// incomplete.
				zip.closeZip();
				
				uploadFile(archiveName);
				publishProgress(1);
			} 
			catch (Throwable e) 
			{
				Log.e(TAG, "failed to send file", e);
			}
			finally
			{
				crashReportFinish();
			}
		}
		
	

		/**
		* Uploads crash.log and the given archive to the FTP server.
		* 
		* @param ArchiveName name of the zip archive in the GoogleBreak directory
		* @return true if the archive upload was attempted
		*/

		public boolean uploadFile(String ArchiveName){

			// Turns true only once the archive file opens and storeFile returns, whether or not
			// the server accepted it. Login failure, a missing archive or an exception before that
			// point return false.
			boolean uploadAttempted = false;
			File file = new File(GOOGLEBREAK_DIR + "/" + ArchiveName);
			// The size is read once and used as the denominator for progress. For example, 512 KB
			// sent of a 2048 KB archive gives (512/2048)*100 = 25.
			final long file_size = file.length();
			FileInputStream fin=null;
			FTPClient ftp = new FTPClient();
			try
			{
				ftp.setCopyStreamListener(new CopyStreamAdapter()
				{
					@Override
			        public void bytesTransferred(final long totalBytesTransferred, final int bytesTransferred, final long streamSize)
					{
						// Float division keeps the fraction before scaling. If the file length is
						// 0, the ratio becomes Infinity or NaN, and the int cast turns that into
						// Integer.MAX_VALUE or 0.
						final int progress = (int) (((float)totalBytesTransferred/file_size)*100);
						publishProgress(progress);
					}
				});
				// Both timeouts are 6000 ms, so an unreachable server fails within a few seconds
				// instead of holding the crash screen open.
				ftp.setDataTimeout(6000);
				ftp.setConnectTimeout(6000);
				if (!ftp.isConnected())
				{
					Log.i(TAG,"start connect ftp");
					Log.e(TAG, "m_FtpHost" + m_FtpHost);
					ftp.connect(InetAddress.getByName(m_FtpHost), FTPClient.DEFAULT_PORT);
					System.out.print(ftp.getReplyString());
				}
				Log.i(TAG,"connect ok");
	            
				if (ftp.login(m_FtpUser, m_FtpPassword))
				{
					Log.i(TAG,"client.login ok");
					// Binary type keeps the zip bytes unchanged. With ASCII mode the line endings
					// could be rewritten. A failure is logged but the upload still goes ahead.
					if(!ftp.setFileType(FTPClient.BINARY_FILE_TYPE))
					{	
						Log.i(TAG,"setFileType BINARY fail.");
					}
					ftp.setFileTransferMode(FTPClient.STREAM_TRANSFER_MODE);
					// Passive mode makes the client open the data connections itself, which works
					// from behind NAT on a phone.
					ftp.enterLocalPassiveMode();
				}
				else
				{
					ftp.logout();
					Log.i(TAG,"client.login fail");
					return uploadAttempted;
				}
				Log.i(TAG,"working dir: "+ftp.printWorkingDirectory());
				// If the directory is missing, it is created and entered. The results of the retry
				// are not checked.
				if(!ftp.changeWorkingDirectory(m_WorkDir))
				{
					ftp.makeDirectory(m_WorkDir);
					ftp.changeWorkingDirectory(m_WorkDir);
				}
				
				//upload crash.log
				fin=null;
				// crash.log is stored under the archive name plus ".log", so the server holds both
				// files under matching names.
				String uploadName = ArchiveName+".log";
				// A missing crash.log is silently skipped, and the archive upload still runs.
				try
				{
					fin = new FileInputStream(GOOGLEBREAK_DIR + "/" + "crash.log");
					if (ftp.storeFile(uploadName, fin))
					{
						Log.i("upload crash report", "finished");
					}
					else
					{
						Log.i("upload crash report", "fail: "+ftp.getReplyCode());
					}
				}
				catch (FileNotFoundException e2)
				{
				}
				// Closed here so the same variable can be reused for the archive stream below.
				if (fin != null)
				{
					fin.close();
				}
				
				//upload .zip file
				Log.i(TAG,"working dir: "+ftp.printWorkingDirectory());
				fin = null;
				try
				{
					fin = new FileInputStream(GOOGLEBREAK_DIR + "/" + ArchiveName);
										
					// The archive keeps its local name on the server.
					if (ftp.storeFile(ArchiveName, fin))
					{
						Log.i("upload crash report", "finished");
					}
					else
					{
						Log.i("upload crash report"+" fail: "+Integer.toString(ftp.getReplyCode()), "finished");
					}
					uploadAttempted=true;
				}
				catch (FileNotFoundException e1)
				{
				}
				
				ftp.noop(); // check that control connection is working OK
				
				ftp.logout();
				Log.i(TAG,"logout");
			}
			catch (FTPConnectionClosedException e)
			{
			    System.err.println( "Server closed connection." );
			    e.printStackTrace();
			}
			catch (Exception e)
			{
				Log.e(TAG,"uploadFile : Exception");
				e.printStackTrace();
			}
			finally
			{
				// Runs on every exit from the upload, including after errors, so the file and the
				// connection are always closed if still open.
				if (fin != null)
				{
					try { fin.close(); } catch (IOException f) {}
				}
				// disconnect is needed even after logout, to close the socket.
				if (ftp.isConnected())
				{
					try
					{
						ftp.disconnect();
						Log.i(TAG,"disconnect");
					}
					catch (IOException f)
					{
						System.err.println(f.toString());
					}
				}
			}
			
			return uploadAttempted;
		}
		
		/**
		 * Gathers every file in GOOGLEBREAK_DIR except .zip and .log files, which keeps earlier
		 * archives and crash.log out. It then adds five fixed asset logs if present and finally
		 * writes crash.log. Labels are map keys, so a later entry with the same label replaces an
		 * earlier one.
		 */
		private void collectLog()
		{
			//check if Google Break dir is exist or not.
			File dir = new File(GOOGLEBREAK_DIR);
			if(!dir.exists())
			{
				return;
			}
			
			File[] fileList = dir.listFiles();
			String tempName = "";
			for(int i = 0; i < fileList.length; ++i)
			{
				tempName = fileList[i].getName();
				
				if(tempName.endsWith(".zip") || tempName.endsWith(".log"))
				{
					continue;
				}
								
				// Uses the file name as the label, so each file gets its own entry.
				includeFile(fileList[i].getName(), GOOGLEBREAK_DIR + "/"+tempName);
			}
			
			File ceguilog = new File(RESOURCE_PATH + ASSETS_PATH + "/cegui.log");
			Log.e(TAG, "/cegui.log");
			if(ceguilog.exists())
				includeFile("cegui", RESOURCE_PATH + ASSETS_PATH + "/" + "cegui.log");
			
			File errorlog = new File(RESOURCE_PATH + ASSETS_PATH + "/error.log");
			Log.e(TAG, "/error.log");
			if(errorlog.exists())
				includeFile("error", RESOURCE_PATH + ASSETS_PATH + "/" + "error.log");
			
			File gamelog = new File(RESOURCE_PATH + ASSETS_PATH + "/game.log");
			if(gamelog.exists())
				includeFile("game", RESOURCE_PATH + ASSETS_PATH + "/" + "game.log");
			
			File gamedatalog = new File(RESOURCE_PATH + ASSETS_PATH + "/gamedata.log");
			if(gamedatalog.exists())
				includeFile("gamedata", RESOURCE_PATH + ASSETS_PATH + "/" + "gamedata.log");
			
			File scriptlog = new File(RESOURCE_PATH + ASSETS_PATH + "/script.log");
			if(scriptlog.exists())
				includeFile("script", RESOURCE_PATH + ASSETS_PATH + "/" + "script.log");
			
			//write down crash log in GB dir
			try
			{
				// A write failure is ignored. crash.log is still listed below, and the zip step
				// logs it if it cannot be read.
				writeCrashLog(GOOGLEBREAK_DIR + "/crash.log");
			}
			catch (IOException e)
			{
			}
			includeFile("crashlog", GOOGLEBREAK_DIR + "/crash.log");
		}
		
		/**
		 * Creates the map lazily. Putting an existing label replaces its path instead of adding a
		 * second entry.
		 */
		public void includeFile(String label,String path)
		{
			if(optionalFilesToSend==null)
			{
				optionalFilesToSend=new HashMap<>();
			}
			optionalFilesToSend.put(label,path);
		}
		
		/**
		 * Builds a plain-text report of device, memory, package info and the call stack. If the
		 * file cannot be opened, it returns without writing or throwing.
		 */
		public void writeCrashLog(String path) throws IOException
		{
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(path);
			}
			catch (FileNotFoundException e)
			{
				return;
			}

			final StringBuffer sb = new StringBuffer();

			//mem
			ActivityManager.MemoryInfo  mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			
			// Bytes to MiB by integer division. For example, 3221225472 / 1048576 = 3072.
			long availableMegs=mi.availMem/1048576L;
			// MemoryInfo.totalMem only exists from API 16, so older devices get a fixed text
			// instead.
			String totalMem = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN?
					String.valueOf(mi.totalMem/1048576L) : "Only support SDK >= 16";
			
			//application info
			PackageInfo info = null;
			try
			{
				info = getPackageManager().getPackageInfo(getPackageName(), 0);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				Log.e(TAG, "writeCrashLog : NameNotFoundException");
				e.printStackTrace();
			}
			Runtime runtime = Runtime.getRuntime();
			// Memory in use by this process's Java heap, not by the whole device.
			long usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1048576L;
			
			SimpleDateFormat tempFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			sb.append("--------- Device ---------\n");
			sb.append("Houdini:").append(m_Houdini).append("\n");
			sb.append("DeviceID:").append(m_DeviceID).append("\n");
			sb.append("Brand: ").append(Build.BRAND).append("\n");
			sb.append("Device: ").append(Build.DEVICE).append("\n");
			sb.append("Model: ").append(Build.MODEL).append("\n");
			
			
			sb.append(m_GLInfo).append("\n");
			sb.append("Total Memory(M): ").append(totalMem).append("\n");
			sb.append("Avaliable Memory(M): ").append(availableMegs).append("\n");
			sb.append("Application Memory(M): ").append(usedMem).append("\n");
			sb.append("Id: ").append(Build.ID).append("\n");
			sb.append("Product: ").append(Build.PRODUCT).append("\n");
			sb.append("SDK: ").append(Build.VERSION.SDK_INT).append("\n");
			sb.append("Release: ").append(Build.VERSION.RELEASE).append("\n");
			sb.append("Incremental: ").append(Build.VERSION.INCREMENTAL).append("\n");
			// The APK section is left out when the package lookup failed.
			if(info != null)
			{
				sb.append("\n--------- APK Info ---------\n");
				sb.append("Name: ").append(info.packageName).append("\n");
				sb.append("VersionCode: ").append(info.versionCode).append("\n");
				sb.append("VersionName: ").append(info.versionName).append("\n");
				
				Date installtimedate = new Date(info.firstInstallTime);
				String firstInstallTime = tempFormatter.format(installtimedate);
				sb.append("FirstInstallTime: ").append(firstInstallTime).append("\n");
				
				Date updatetimedate = new Date(info.lastUpdateTime);
				String lastUpdateTime = tempFormatter.format(updatetimedate);
				sb.append("LastUpdateTime: ").append(lastUpdateTime).append("\n");
			}
			sb.append("-------------------------------\n\n");
			sb.append("callstack: ").append("\n");
			sb.append(m_CallStack).append("\n");
			sb.append("-------------------------------\n\n");
			
			try
			{
				// Encoded as UTF-8 so non-ASCII call-stack text stays readable. The finally block
				// closes the stream even if the write throws.
				fos.write(sb.toString().getBytes("UTF-8"));
			}
			finally
			{
				fos.close();
			}
		}
		
		/**
		 * Runs logcat with -d, which dumps the current buffer and exits, and -v time, which adds
		 * timestamps. Output is copied line by line into the file at path.
		 */
		public void writeLogcat(String path) throws IOException
		{
			Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "-d"});
			InputStreamReader tInInputStreamReader = new InputStreamReader(process.getInputStream());

			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(path);
			}
			catch (FileNotFoundException e)
			{
				return;
			}

			OutputStreamWriter tOutOutputStreamWriter = new OutputStreamWriter(fos);
			BufferedReader tInBufferedReader = new BufferedReader(tInInputStreamReader);
			BufferedWriter tOutBufferedWriter = new BufferedWriter(tOutOutputStreamWriter);

			try
			{
				String line;
				while (true)
				{
					// readLine returns null once logcat closes its output, which ends the loop.
					line = tInBufferedReader.readLine();
					if(line == null)
					{
						break;
					}
					tOutBufferedWriter.write(line);
					tOutBufferedWriter.newLine();
				}
			}
			catch (Exception e)
			{
				//Do nothing
			}
			finally
			{
				// Closing the buffered writer first flushes the last lines into the file.
				tOutBufferedWriter.close();
				tOutOutputStreamWriter.close();
				tInBufferedReader.close();
				tInInputStreamReader.close();
			}
		}
	}
}
