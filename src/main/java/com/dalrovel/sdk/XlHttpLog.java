/*
 * Records analytics events as JSON and queues them in memory, optionally mirroring each to its own
 * file under a temp directory. A single background thread uploads them one at a time by POST. Init
 * creates that thread, then queues the open-app and start-client events; the event methods return
 * early while no executor exists, so nothing is recorded before Init or after Shutdown. OnEventLog
 * adds the common fields and hands the JSON text to Queue, which writes the file and appends to
 * m_kLogs. UploadTask calls Dequeue, which sends the head and drops it and its file only on HTTP
 * 200. Calling Init with a directory first reloads leftover .log files through SearchOldLog.
 */
package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so the process has one shared queue, one upload URL and at most one
 * uploader thread.
 */
public final class XlHttpLog {
	final static String TAG = "XlHttpLog";
	
    /**
     * Numeric IDs written to the eventID field. The methods in this class send only the open-app,
     * start-client, account, login, pay-retry and ads IDs themselves; callers pass the others to
     * OnEventLog.
     */
    public static final int EVENT_DEBUG_LOG						= -1;	        	//log调试信息
	public static final int EVENT_OPEN_APP						= 0;			//打开app
	public static final int EVENT_START_CLIENT					= 1;			//启动客户端

	public static final int EVENT_SHOW_LOGIN_VIEW				= 4;			//显示登陆界面
	public static final int EVENT_ACCOUNT_MAKE_TRY				= 5;			//尝试登陆游戏
	public static final int EVENT_ACCOUNT_MAKE_OK				= 6;			//登陆游戏成功
	public static final int EVENT_ACCOUNT_FIRST_MAKE			= 7;			//注册游戏
	public static final int EVENT_LOGIN_SUCCEEDED_TOGAME		= 14;			//成功登陆到游戏
	public static final int EVENT_SHOW_ANNOUNCE					= 15;			//显示公告
	public static final int EVENT_SHOW_SERVER_LIST				= 16;           //显示服列表界面
	public static final int EVENT_SELECT_SERVER					= 17;           //选择服
	public static final int EVENT_CLICK_ENTER_WORLD				= 18;           //点击进入游戏按钮
	public static final int EVENT_GET_CHARACTER_LIST			= 19;          	//获取角色列表
	public static final int EVENT_CLICK_CREATE_CHARACTER		= 20;          	//点击创建角色
	public static final int EVENT_CREATE_CHARACTER_SUCCEEDED	= 21;          	//创建角色成功
	public static final int EVENT_ENTER_MAIN_SCENE				= 24;          	//进入主城
	
	public static final int EVENT_PAY_SHOW_LIST					= 900;			//显示商品列表
	public static final int EVENT_PAY_CHECKOUT					= 901;			//点击下单按钮
	public static final int EVENT_PAY_CALL						= 902;			//调用出 google play 支付界面
	public static final int EVENT_PAY_CANCEL					= 903;			//取消支付
	public static final int EVENT_PAY_SUCCESS					= 904;			//支付成功
	public static final int EVENT_PAY_DONE						= 905;			//支付处理完成
	public static final int EVENT_PAY_RETRY						= 906;			//点击重试未处理购买

	public static final int EVENT_ADS_CALL						= 110;			//广告播放
	public static final int EVENT_ADS_FINISH					= 111;			//广告播放完成

	public static final int EVENT_PATCH_START					= 101;	
	public static final int EVENT_PATCH_ERROR					= 102;	
	public static final int EVENT_PATCH_END						= 109;
	
    /**
     * JSON keys of every event object built by the OnEventLog overloads; kNULL_REMARK is the
     * remark used when no extra data is given.
     */
    public static final String kEVENTID		= "eventID";					//事件id
    public static final String kDEVICEID		= "deviceid";					//设备id
    public static final String kACCOUNTID		= "accountid";					//用户id
    public static final String kCHARACTERID	= "cid";						//角色id
    public static final String kSERVERID		= "sid";						//世界id
    public static final String kTIMESTAMP	= "timestamp";					//时间
    public static final String kAPPID			= "appid";						//appid
    public static final String kPLATFORM		= "platform";                   //运行平台
    public static final String kCHANNEL		= "channel";					//渠道
    public static final String kSESSIONID	= "sessionid";					//服务器端session
    public static final String kCOUNTRY		= "cy";							//国家
    public static final String kLANGUAGE		= "lang";						//语言
    public static final String kREMARK		= "remark";						//备注字符串
    public static final String kNULL_REMARK	= "{}";							//空json字符串
    
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds, by http and httpS.
     */
    static final int nTimeOut = 1400;
	/**
	 * Left at 0, so the first upload attempt runs as soon as the executor starts. After that, 1500
	 * ms pass between the end of one attempt and the start of the next, because the task uses a
	 * fixed delay rather than a fixed rate.
	 */
	private static long m_nUpload_Schedule_InitialDelay;
	private static long m_nUpload_Schedule_Period = 1500;
	private static TimeUnit m_kUpload_Schedule_TimeUnit = TimeUnit.MILLISECONDS;
    /**
     * 1 means enabled. Init and SearchOldLog act only when it is exactly 1, and SetEnable(0) stops
     * the uploader.
     */
    private static int m_nEnable = 1;
	/**
	 * Millisecond value used as the last queued file name; it is read and advanced only inside the
	 * synchronized Queue.
	 */
	private static long m_nLastLogTime = 0;
	/**
	 * When empty, LoadLog, SaveLog and DeleteLog return at once, so events live only in memory and
	 * are lost on exit.
	 */
	private static String m_kLogTempDir = "";
	/**
	 * Whether this contains "https" decides which of httpS and http SendLogObject uses.
	 */
	private static String m_kUrlString = "https://applog.example/test/";
	private static String m_kUrlHost = "applog.example";
	/**
	 * OnEventLog and XlEvent_StartClient pass this activity to XlUtil for device, memory, network
	 * and language values; Init sets it.
	 */
	private static Activity m_kMainAc = null;
	/**
	 * Non-null means the logger is running. Queue, Dequeue, SendLogObject and every event method
	 * return early while it is null.
	 */
	private static ScheduledExecutorService m_kScheduledExecutorService = null;
	/**
	 * One queued event: its JSON text, plus the file name it is mirrored to under m_kLogTempDir.
	 */
	static class XlLogObject {
    	public String m_kJsonLog ;
    	public String m_kLogFile ;
    	
    	public int m_nExecuteCount;
    	
    	public XlLogObject() {
    		m_nExecuteCount = 0;
    	}
    	
    	/**
    	 * Example: directory "/data/logs" and name "12345.log" give "/data/logs/12345.log". A
    	 * directory that already ends in "/" or "\" is not given a second separator.
    	 */
    	private String FileName() {
    		String kFile = m_kLogTempDir;
    		if (!kFile.endsWith("/") && !kFile.endsWith("\\"))
    			kFile += "/";
    		kFile += m_kLogFile;
    		return kFile;
    	}
    	
    	/**
    	 * Path for new events. The file is written at once, so the event survives a restart that
    	 * happens before it is uploaded.
    	 */
    	public void initFromJsonLog(String kLog, String kFile) {
    		m_kJsonLog = kLog;
    		m_kLogFile = kFile;
    		SaveLog();
    	}
    	
    	/**
    	 * Path for reloaded events. m_kJsonLog stays null if the file is missing, empty or
    	 * unreadable, and SearchOldLog then leaves the object out of the queue.
    	 */
    	public void initFromFile(String kFile) {
    		m_kLogFile = kFile;
    		LoadLog();
    	}
    	
    	public void IncExecuteCount() {
    		m_nExecuteCount++;
    	}
    	
    	public void LoadLog() {    		
    		if (m_kLogTempDir.isEmpty())
    			return;
    		
    		String kFile = FileName();
    		File kFileObj = new File(kFile);
			if (kFileObj.exists()) {
				// The buffer is sized from the file length, and the bytes are decoded as UTF-8.
				int bytes = (int) kFileObj.length();
				if (bytes > 0) {
					try {
						FileInputStream kInputStream = new FileInputStream(kFile);
						byte[] buffer = new byte[bytes];
						kInputStream.read(buffer, 0, bytes);  
						kInputStream.close(); 
						m_kJsonLog =  new String(buffer, "UTF-8");
					} catch(FileNotFoundException exception)	{
						Log.e(TAG, "XlLogObject LoadLog open " + kFile + " Fail");
					} catch (IOException exception) {
					    Log.e(TAG, "XlLogObject LoadLog read " + kFile + " Fail");
					}
				}
			} else {
				Log.i(TAG, "XlLogObject LoadLog " + kFile + "file not exists");
			}
    	}
    	
    	/**
    	 * Replaces any existing file with the current JSON. A failed write is only logged, and the
    	 * event still stays queued in memory.
    	 */
    	public void SaveLog() {
    		if (m_kLogTempDir.isEmpty())
    			return;

    		String kFile = FileName();
    		File kFileObj = new File(kFile);
			if (kFileObj.exists())
				kFileObj.delete();
			
			try {
				FileOutputStream outputStream = new FileOutputStream(kFile); 
				outputStream.write(m_kJsonLog.getBytes());
				outputStream.close(); 
			} catch(FileNotFoundException exception)	{
				Log.e(TAG, "XlLogObject SaveLog open " + kFile + " Fail");
			} catch (IOException exception) {
			    Log.e(TAG, "XlLogObject SaveLog write " + kFile + " Fail");
			}
    	}    	
    	
    	/**
    	 * Dequeue calls this only after a 200 response, so an event that was not delivered keeps
    	 * its file.
    	 */
    	public void DeleteLog() {
    		if (m_kLogTempDir.isEmpty())
    			return;
    		
    		String kFile = FileName();
    		File kFileObj = new File(kFile);
			if (kFileObj.exists())
				if (!kFileObj.delete()) {
					Log.e(TAG, "XlLogObject DeleteLog " + kFile + " Fail");
				}
    	}
    }
	
	/**
	 * FIFO upload queue. It is synchronized because Queue and SearchOldLog run on caller threads
	 * while Dequeue runs on the executor thread.
	 */
	private static List<XlLogObject> m_kLogs = Collections.synchronizedList(new ArrayList<XlLogObject>());
	
	/**
	 * Does nothing if the logger is already running or not enabled, so a repeated Init queues no
	 * duplicate start events. The executor must exist before the events are logged, because
	 * OnEventLog returns early while it is null.
	 */
	public static void Init(Activity kAc) {
		Log.i(TAG, "Init.");
		m_kMainAc = kAc;
		if(m_kScheduledExecutorService == null && m_nEnable == 1) {
			newScheduledExecutorService();
			
			// The flag is saved before the event is queued, and OPEN_APP is queued only when
			// GetUserOpenApp returns 0.
			if (XlAccountAPI.GetUserOpenApp() == 0) {
				XlAccountAPI.SaveUserOpenApp();
				OnEventLog(EVENT_OPEN_APP, null);
			}
	
			XlEvent_StartClient();
		}
	}
	
	/**
	 * Only non-empty arguments replace the defaults. If the URL is malformed, the new URL string
	 * is still stored, but m_kUrlHost keeps its previous value. Init(kAc) must stay last, because
	 * SearchOldLog loads nothing once the executor exists.
	 */
	public static void Init(Activity kAc, String kUrl, String kPath) {
		if (!(kUrl == null || kUrl.isEmpty())) {
			m_kUrlString = kUrl;
			try {
				m_kUrlHost = new URL(m_kUrlString).getHost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		
		if (!(kPath == null || kPath.isEmpty())) {
			m_kLogTempDir = kPath;
			File fp = new File(m_kLogTempDir);
	    	if (!fp.exists()) {
	    		fp.mkdirs();
	    	}
	    	//重新加载未上传的日志文件
	    	SearchOldLog();
		}
		
		Init(kAc);
	}
	
	/**
	 * Unlike Init, this leaves m_kUrlHost unchanged. The new URL takes effect on the next upload
	 * attempt.
	 */
	public static void SetLogUrl(String kUrl) {
		if (!(kUrl == null || kUrl.isEmpty())) {
			m_kUrlString = kUrl;
		}
	}
	
	/**
	 * Each run sends at most one event, so n queued events need at least n runs. For example, 10
	 * events take about 13.5 s of delays (9 × 1500 ms) plus the send times.
	 */
	static void newScheduledExecutorService(){
		m_kScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		m_kScheduledExecutorService.scheduleWithFixedDelay(new UploadTask(), m_nUpload_Schedule_InitialDelay, m_nUpload_Schedule_Period, m_kUpload_Schedule_TimeUnit);
    }
	
	/**
	 * shutdownNow interrupts an upload in progress. Clearing m_kLogs empties only the in-memory
	 * queue; the .log files stay on disk.
	 */
	public static void Shutdown() {
		if(m_kScheduledExecutorService == null)
			return;
		
		m_kScheduledExecutorService.shutdownNow();
		m_kScheduledExecutorService = null;
		m_kLogs.clear();
	}
	
	/**
	 * synchronized makes the read and advance of m_nLastLogTime atomic, so two threads never get
	 * the same file name.
	 */
	public static synchronized void Queue(String kLog) {
		if(m_kScheduledExecutorService == null)
			return;
		
		// The file name is the queue time in milliseconds, e.g. "12345.log", or one past the last
		// name when logs share a millisecond. SearchOldLog relies on this to rebuild queue order
		// after a restart.
		m_nLastLogTime = Math.max(System.currentTimeMillis(), m_nLastLogTime + 1);
		String kFile =  m_nLastLogTime + ".log";
		XlLogObject kObj = new XlLogObject();
		// The file is written before the object is added to m_kLogs, so an event in the queue
		// already has its file.
		kObj.initFromJsonLog(kLog, kFile);
        m_kLogs.add(kObj);
	}
	
	/**
	 * Retries at the head of the line: only the first event is tried. On any result other than
	 * 200, including 0 for an exception, it stays first, and later events wait until it succeeds.
	 */
	private static void Dequeue() {
		if(m_kScheduledExecutorService == null)
			return;
		
		if (m_kLogs.size() == 0)
			return;
		
		XlLogObject kLog = m_kLogs.get(0);
        if (SendLogObject(kLog) == HttpURLConnection.HTTP_OK) {
        	kLog.DeleteLog();
        	// Removed by object identity, because XlLogObject does not override equals.
        	m_kLogs.remove(kLog);
        }
	}
	
	private static int SendLogObject(XlLogObject kLog) {
		if(m_kScheduledExecutorService == null)
			return 0;
		if (m_kUrlString.contains("https")) {
			return httpS(kLog.m_kJsonLog);
		} else {
			return http(kLog.m_kJsonLog);
		}
	}
	
	/**
	 * Returns the HTTP status, or 0 if an exception happens before a status is read, for example a
	 * connect or read timeout after nTimeOut ms.
	 */
	private static int http(String kLog) {
		HttpURLConnection conn = null;
		int responseCode = 0;
	    try {	      
	        URL url = new URL(m_kUrlString);
	        conn = (HttpURLConnection) url.openConnection();
	        conn.setReadTimeout(nTimeOut);
	        conn.setConnectTimeout(nTimeOut);
			conn.setRequestProperty("Content-Type","application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
	        conn.setRequestMethod("POST");
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setUseCaches(false);
	        
	        // Setting setDoOutput(true) before this call lets the body be written; the JSON text
	        // is the entire body.
	        OutputStream os = conn.getOutputStream();
	        os.write(kLog.getBytes());  
	        os.flush();
	        os.close();
	        
	        // This call completes the exchange and blocks until the status line arrives or the
	        // read timeout expires.
	        responseCode = conn.getResponseCode();
	        
	        if (responseCode == HttpURLConnection.HTTP_OK) {
	        	String responseMessage = conn.getResponseMessage();
	        	Log.i(TAG, "connect success: " + responseMessage);
	        } else {
                Log.i(TAG, "connect fail: " + responseCode);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	      if (conn != null) {
	        try {
			    // For a status of 400 or higher, getInputStream throws IOException. It is printed
			    // and ignored, and disconnect still runs.
			    conn.getInputStream().close(); 
	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	        }
	        conn.disconnect();
	      }
	    }
	    return responseCode;
	}
	
	/**
	 * Same request, status handling and cleanup as http, over an HttpsURLConnection.
	 */
	private static int httpS(String kLog) {
		HttpsURLConnection conn = null;
		int responseCode = 0;
	    try {
	        URL url = new URL(m_kUrlString);
	        conn = (HttpsURLConnection) url.openConnection();
	        conn.setReadTimeout(nTimeOut);
	        conn.setConnectTimeout(nTimeOut);
			conn.setRequestProperty("Content-Type","application/json; charset=UTF-8");
			conn.setRequestProperty("Accept", "application/json");
	        conn.setRequestMethod("POST");
	        conn.setDoOutput(true);
	        conn.setDoInput(true);
	        conn.setUseCaches(false);
	        
	        OutputStream os = conn.getOutputStream();
	        os.write(kLog.getBytes());
	        os.flush();
	        os.close();
	        
	        responseCode = conn.getResponseCode();

	        if (responseCode == HttpURLConnection.HTTP_OK) {
	        	String responseMessage = conn.getResponseMessage();
	        	Log.i(TAG, "connect success: " + responseMessage);
	        } else {
               	Log.i(TAG, "connect fail: " + responseCode);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	      if (conn != null) {
	        try {
			    conn.getInputStream().close(); 
	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	        }
	        conn.disconnect();
	      }
	    }
	    return responseCode;
	}
	
	public static void SearchOldLog() {

    	// Old files are loaded once, before Init starts the uploader, so they go ahead of new logs.
    	if(m_kScheduledExecutorService != null || m_nEnable != 1)
    		return;
		
		File fp = new File(m_kLogTempDir);
		if (fp.exists() && fp.isDirectory()) {
			// Only names ending in ".log" are loaded; other files in the directory are ignored.
			File[] files = fp.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".log");
				}
			});
			
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File file1, File file2) {
					String kName1 = file1.getName();
					String kName2 = file2.getName();
					if (kName1.endsWith(".log")) {
						kName1 = kName1.substring(0, kName1.length() - ".log".length());
					}
					if (kName2.endsWith(".log")) {
						kName2 = kName2.substring(0, kName2.length() - ".log".length());
					}
					// Names are compared as numbers after stripping ".log", so "999.log" sorts
					// before "1000.log", although string order would put it after. Every .log file
					// in the directory must have a numeric stem, or Long.parseLong throws.
					long nName1 = Long.parseLong(kName1);
					long nName2 = Long.parseLong(kName2);
					if (nName1 > nName2)
						return 1;
					else if (nName1 < nName2)
						return -1;
					else
						return 0;
				}
			});
			
			// Each file keeps its own name as m_kLogFile, so DeleteLog removes that same file
			// after a successful upload.
			for(File file : files) {
				XlLogObject kObj = new XlLogObject();
				kObj.initFromFile(file.getName());
				if (kObj.m_kJsonLog != null)
		        	m_kLogs.add(kObj);
			}
		}
	}
		
	/**
	 * eventID is written as a JSON number here and as a string by the String overload. If a put
	 * throws, the event is still queued with the fields added so far. The remark is stored as a
	 * JSON string, not a nested object: {"a":1} becomes the text "{\"a\":1}", and null or {}
	 * becomes "{}".
	 */
	public static void OnEventLog(int nEventID, JSONObject kappend) {    	
    	if(m_kScheduledExecutorService == null)
    		return;
    	
        JSONObject kEvent = new JSONObject();
        try {
	            kEvent.put(kEVENTID, nEventID);
	            kEvent.put(kDEVICEID, XlUtil.getDeviceID(m_kMainAc));
	            kEvent.put(kACCOUNTID, XlAccountAPI.GetUserID());
	            kEvent.put(kCHARACTERID, XlAccountAPI.GetCharid());
	            kEvent.put(kSERVERID, XlAccountAPI.GetWorldid());
	            kEvent.put(kTIMESTAMP, XlUtil.getTimeStamp());
	            kEvent.put(kAPPID, XlAccountAPI.m_kAppid);
	            kEvent.put(kPLATFORM, "android");
	            kEvent.put(kCHANNEL, XlAccountAPI.m_kChannel);
	            kEvent.put(kSESSIONID, XlAccountAPI.GetSessionID());
	            kEvent.put(kCOUNTRY, XlUtil.getDeviceLanguage(2));
	            kEvent.put(kLANGUAGE, XlUtil.loadLanguage(m_kMainAc));
	            if (kappend == null || kappend.length() == 0)
	            	kEvent.put(kREMARK, kNULL_REMARK);
	            else
	            	kEvent.put(kREMARK, kappend.toString());	            	
	            } catch (JSONException e) {
	            e.printStackTrace();
        }
        Log.i(TAG, "OnEventLog: " + nEventID);
        Queue(kEvent.toString());

    }
	
    /**
     * Same fields and remark rules as the int overload, but eventID is a JSON string, so callers
     * can use IDs outside the constant list.
     */
    public static void OnEventLog(String kEventID, JSONObject kappend) {    	
    	if(m_kScheduledExecutorService == null)
    		return;
    	
        JSONObject kEvent = new JSONObject();
        try {
        	kEvent.put(kEVENTID, kEventID);
        	kEvent.put(kDEVICEID, XlUtil.getDeviceID(m_kMainAc));
        	kEvent.put(kACCOUNTID, XlAccountAPI.GetUserID());
        	kEvent.put(kCHARACTERID, XlAccountAPI.GetCharid());
        	kEvent.put(kSERVERID, XlAccountAPI.GetWorldid());
        	kEvent.put(kTIMESTAMP, XlUtil.getTimeStamp());
        	kEvent.put(kAPPID, XlAccountAPI.m_kAppid);
        	kEvent.put(kPLATFORM, "android");
        	kEvent.put(kCHANNEL, XlAccountAPI.m_kChannel);
        	kEvent.put(kSESSIONID, XlAccountAPI.GetSessionID());
        	kEvent.put(kCOUNTRY, XlUtil.getDeviceLanguage(2));
        	kEvent.put(kLANGUAGE, XlUtil.loadLanguage(m_kMainAc));
            if (kappend == null || kappend.length() == 0)
            	kEvent.put(kREMARK, kNULL_REMARK);
            else
            	kEvent.put(kREMARK, kappend.toString());
	    } catch (JSONException e) {
	            e.printStackTrace();
        }
        
        Log.i(TAG, "OnEventLog: " + kEventID);
        Queue(kEvent.toString());
    }
    
    /**
     * Returns early without an activity, because the memory and network lookups take m_kMainAc.
     * Memory and storage values get an "(M)" suffix, for example 512 becomes "512(M)", and
     * emulator is sent as "1" or "0".
     */
    public static void XlEvent_StartClient() {
    	if(m_kScheduledExecutorService == null)
    		return;
    	
    	if (m_kMainAc == null)
    		return;
    	
        JSONObject kappend = new JSONObject();
        try {
        	// Build.VERSION.RELEASE is the user-visible Android version string, and Build.DEVICE
        	// is the device's code name.
        	kappend.put("osversion", android.os.Build.VERSION.RELEASE); //系统版本号
        	kappend.put("hardware", android.os.Build.DEVICE);	//硬件编号
        	kappend.put("memory", XlUtil.getMemoryAvailable(m_kMainAc) + "(M)");	//内存使用情况
        	kappend.put("storage", XlUtil.getExternalStorageAvailable() + "(M)");	//存储使用情况
        	kappend.put("adid",	XlAccountAPI.GetADID());	//广告id
        	kappend.put("emulator", XlUtil.isEmulator() ? "1" : "0");   //模拟器
        	kappend.put("emulatorName", XlUtil.getEmulator());   //模拟器名称
        	kappend.put("abis",	XlUtil.getABIs());	//设备支持的指令集
        	kappend.put("timezone", XlUtil.GetTimeZone());	//设备时区
        	kappend.put("sdkver", "5.15.14");	//sdk版本信息
        	kappend.put("netype", XlUtil.GetNetworkTypeString(m_kMainAc)); //网络类型
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        OnEventLog(EVENT_START_CLIENT, kappend);
    }    

    /**
     * A null kmethod makes put remove the "method" key. kappend is then empty, so OnEventLog sends
     * the remark "{}".
     */
    public static void XlEvent_AccountMakeTry(String kmethod) {    	
    	if(m_kScheduledExecutorService == null)
    		return;
    	
        JSONObject kappend = new JSONObject();
        try {
	            kappend.put("method", kmethod);
            } catch (JSONException e) {
	            e.printStackTrace();
        }
        OnEventLog(EVENT_ACCOUNT_MAKE_TRY, kappend);
    }
        
    /**
     * Same single "method" remark as XlEvent_AccountMakeTry, under the EVENT_ACCOUNT_MAKE_OK ID.
     */
    public static void XlEvent_AccountMakeOk(String kmethod) {
    	if(m_kScheduledExecutorService == null)
    		return;
    	
        JSONObject kappend = new JSONObject();
        try {
	            kappend.put("method", kmethod);
        } catch (JSONException e) {
	            e.printStackTrace();
        }
        
        OnEventLog(EVENT_ACCOUNT_MAKE_OK, kappend);
    }

    /**
     * Same single "method" remark, under the EVENT_ACCOUNT_FIRST_MAKE ID.
     */
    public static void XlEvent_AccountFirstMake(String kmethod) {
    	if(m_kScheduledExecutorService == null)
    		return;
    	
        JSONObject kappend = new JSONObject();
        try {
	            kappend.put("method", kmethod);
        } catch (JSONException e) {
	            e.printStackTrace();
        }
        
        OnEventLog(EVENT_ACCOUNT_FIRST_MAKE, kappend);
    }
    
    /**
     * Passes no extra data, so the remark is "{}".
     */
    public static void XlEvent_LoginSuccessToGame() {    	
    	if(m_kScheduledExecutorService == null)
    		return;
    	
        OnEventLog(EVENT_LOGIN_SUCCEEDED_TOGAME, null);
    }
    
    /**
     * The product, order and payload strings go into the remark under productId, orderId and
     * payload; any null argument leaves its key out.
     */
    public static void EventLog_purchase_retry(String kProductIdentifier, String kOrderId, String kPayload) {    	
    	if(m_kScheduledExecutorService == null)
    		return;
    	
        JSONObject kappend = new JSONObject();
        try {
        	kappend.put("productId", kProductIdentifier);
        	kappend.put("orderId", kOrderId);
        	kappend.put("payload", kPayload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
        OnEventLog(EVENT_PAY_RETRY, kappend);
    }
    
    /**
     * The ad placement and uid go into the remark under unitid and uid.
     */
    public static void EventLog_Ads_Call(String placementId, String uuid){    	
    	if(m_kScheduledExecutorService == null)
    		return;
    	
        JSONObject ads = new JSONObject();
        try {
	        ads.put("unitid", placementId);
	        ads.put("uid", uuid);
        }catch (JSONException e) {
                e.printStackTrace();
        }
        OnEventLog(EVENT_ADS_CALL, ads);
    }
    
    
    /**
     * Same keys as EventLog_Ads_Call, plus the finish state under status.
     */
    public static void EventLog_Ads_Finish(String placementId, String uuid, String finishState){    	
    	if(m_kScheduledExecutorService == null)
    		return;
    	
        JSONObject ads = new JSONObject();
        try {
	        ads.put("unitid", placementId);
	        ads.put("uid", uuid);
	        ads.put("status", finishState);
        }catch (JSONException e) {
                e.printStackTrace();
        }
        OnEventLog(EVENT_ADS_FINISH, ads);
    }

    /**
     * Only 1 and 0 act here. 1 starts the uploader but neither reloads files nor queues OPEN_APP
     * or START_CLIENT. 0 stops it and empties the in-memory queue. Any other value is only stored:
     * a running uploader keeps going, but later Init and SearchOldLog calls do nothing.
     */
    public static void SetEnable(int nEnable) {
    	m_nEnable = nEnable;

		if (m_nEnable == 1) {
			// Thread Start
			if (m_kScheduledExecutorService == null) {
				newScheduledExecutorService();
		    	Log.i(TAG, "HttpLog Start");
			}
		} else if (m_nEnable == 0) {
			// Thread Stop
			Shutdown();
	    	Log.i(TAG, "HttpLog Stop");
		}
    }
    
    /**
     * If a run of a scheduleWithFixedDelay task throws, all later runs are cancelled. http and
     * httpS catch their exceptions and return a status, so a failed send is simply retried on the
     * next run.
     */
    private static class UploadTask implements Runnable{  
        public void run() {
        	Dequeue();
        }  
    }
}
