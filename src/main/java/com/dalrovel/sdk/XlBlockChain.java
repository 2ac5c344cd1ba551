package com.dalrovel.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Opens the wallet page (url from the SDK init's gwb); answers come back by deep link
 * (walletconnect / walletransfer). Skeleton: keeps the url, opens nothing.
 */
public class XlBlockChain {
    static final String TAG = "XlBlockChain";
    static XlBlockChain m_Inst = null;

    Activity m_MainAC = null;
    String m_kWalletUrl = "";

    /** The one instance, bound to the latest activity. */
    public static XlBlockChain getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlBlockChain();
        if (activity != null)
            m_Inst.m_MainAC = activity;
        return m_Inst;
    }

    public void SetWalletUrl(String url) {
        m_kWalletUrl = url;
    }

    public void Info(String type, String data) {
        Log.i(TAG, "Info " + type);
    }

    public void Transfer(String type, String fromCurrency, String toCurrency, String amount, String gasPrice, String memo, String chainId) {
        Log.i(TAG, "Transfer " + type);
    }
}
