package com.dalrovel.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

/**
 * Opens the wallet page (url from the SDK init's gwb) in the browser with the call's values:
 * Info -> mode=connect&type&data, Transfer -> mode=transfer&type&from&to&amount&gasprice&memo&chainid
 * (and the appid). The answers come back by deep link (mode walletconnect / walletransfer, see
 * XlAccountAPI.ParsingDeepLink).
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
        openWallet("connect", "type", type, "data", data);
    }

    public void Transfer(String type, String fromCurrency, String toCurrency, String amount, String gasPrice, String memo, String chainId) {
        openWallet("transfer", "type", type, "from", fromCurrency, "to", toCurrency, "amount", amount,
                "gasprice", gasPrice, "memo", memo, "chainid", chainId);
    }

    /** Opens the wallet page with mode and the name/value pairs. */
    void openWallet(String mode, String... pairs) {
        if (m_MainAC == null || m_kWalletUrl == null || m_kWalletUrl.isEmpty()) {
            Log.i(TAG, "no wallet url for " + mode);
            return;
        }
        Uri.Builder url = Uri.parse(m_kWalletUrl).buildUpon()
                .appendQueryParameter("appid", XlAccountAPI.GetAppid())
                .appendQueryParameter("mode", mode);
        for (int i = 0; i + 1 < pairs.length; i += 2)
            url.appendQueryParameter(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        Log.i(TAG, "open " + url.build());
        XlUtil.OpenCustomTab(m_MainAC, url.build());
    }
}
