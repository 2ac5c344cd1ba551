package com.dalrovel.sdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions; each value reported is "<name>:<granted|denied>". Id 1001: the one permission
 * the game asked for. Id 1000: the dangerous permissions the manifest declares, asked at startup;
 * values[0] sums them up as "<names, comma separated>:<granted when all are granted, else denied>",
 * then one value a permission. A request that Android answers with empty arrays (interrupted, e.g.
 * by another request while its dialog is open) reports what it asked for as the phone holds it.
 */
public class XlPermissionCheck {
    static final String TAG = "XlPermissionCheck";
    static final int STARTUP_ID = 1000;
    static final int REQUEST_ID = 1001;
    static XlPermissionCheck m_Inst = null;

    Activity m_MainAC = null;
    OnEventListener m_OnEventListener = null;
    // the startup permissions already granted before asking
    List<String> m_kStartupGranted = new ArrayList<String>();
    // the permissions each request id asked for, until it is answered
    Map<Integer, String[]> m_kAsked = new HashMap<Integer, String[]>();

    public interface OnEventListener {
        void onEventCall(int id, String... values);
    }

    /** The one instance, bound to the latest activity. */
    public static XlPermissionCheck getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlPermissionCheck();
        if (activity != null)
            m_Inst.m_MainAC = activity;
        return m_Inst;
    }

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }

    /** Asks for the manifest's dangerous permissions not granted yet. */
    public void StartupPermission() {
        Log.i(TAG, "StartupPermission");
        if (m_MainAC == null)
            return;
        PackageManager pm = m_MainAC.getPackageManager();
        List<String> toAsk = new ArrayList<String>();
        m_kStartupGranted.clear();
        try {
            PackageInfo info = pm.getPackageInfo(m_MainAC.getPackageName(), PackageManager.GET_PERMISSIONS);
            for (int i = 0; info.requestedPermissions != null && i < info.requestedPermissions.length; i++) {
                String name = info.requestedPermissions[i];
                if (!isDangerous(pm, name))
                    continue;
                if (isGranted(name))
                    m_kStartupGranted.add(name);
                else
                    toAsk.add(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(TAG, "StartupPermission: " + e.getMessage());
        }
        if (toAsk.isEmpty())	// below API 23 every permission counts as granted
            onRequestPermissionsResult(STARTUP_ID, new String[0], new int[0]);
        else
            ask(toAsk.toArray(new String[0]), STARTUP_ID);
    }

    /** Asks for one permission; one already granted is answered at once. */
    public void RequestPermission(String permission) {
        Log.i(TAG, "RequestPermission " + permission);
        if (m_MainAC == null || permission == null)
            return;
        if (isGranted(permission))
            notifyEvent(REQUEST_ID, permission + ":granted");
        else
            ask(new String[]{permission}, REQUEST_ID);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != STARTUP_ID && requestCode != REQUEST_ID)
            return;
        String[] asked = m_kAsked.remove(requestCode);
        if (permissions.length == 0 && asked != null) {
            permissions = asked;
            grantResults = new int[asked.length];
            for (int i = 0; i < asked.length; i++)
                grantResults[i] = isGranted(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // the startup answer also lists the ones granted before asking
        List<String> names = requestCode == STARTUP_ID ? new ArrayList<String>(m_kStartupGranted) : new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        for (String name : names)
            values.add(name + ":granted");
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            boolean ok = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            all &= ok;
            names.add(permissions[i]);
            values.add(permissions[i] + (ok ? ":granted" : ":denied"));
        }
        if (requestCode == STARTUP_ID) {
            values.add(0, TextUtils.join(",", names) + (all ? ":granted" : ":denied"));
            notifyEvent(STARTUP_ID, values.toArray(new String[0]));
        } else if (!values.isEmpty()) {
            notifyEvent(REQUEST_ID, values.toArray(new String[0]));
        }
    }

    void ask(final String[] permissions, final int requestCode) {
        m_kAsked.put(requestCode, permissions);
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_MainAC.requestPermissions(permissions, requestCode);
            }
        });
    }

    boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || m_MainAC.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void notifyEvent(int id, String... values) {
        Log.i(TAG, "permission " + id + ": " + TextUtils.join(" ", values));
        if (m_OnEventListener != null)
            m_OnEventListener.onEventCall(id, values);
    }
}
