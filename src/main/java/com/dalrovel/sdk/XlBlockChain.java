package com.dalrovel.sdk;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

/**
 * Opens the wallet page (url from the SDK init's gwb) in the browser with the call's values:
 * Info with mode=connect&type&data, Transfer with mode=transfer&type&from&to&amount&gasprice&memo&chainid
 * (and the appid). The answers come back by deep link (mode walletconnect / walletransfer, see
 * XlAccountAPI.ParsingDeepLink).
 */
public class XlBlockChain {
    static final String TAG = "XlBlockChain";
    static XlBlockChain m_Inst = null;

    Activity m_MainAC = null;
    String m_kWalletUrl = "";

    /** The one instance, bound to the latest activity. */
    public static XlBlockChain getInstance(Activity _kActivity) {
        if (m_Inst == null)
            m_Inst = new XlBlockChain();
        if (_kActivity != null)
            m_Inst.m_MainAC = _kActivity;
        return m_Inst;
    }

    public void SetWalletUrl(String _kUrl) {
        m_kWalletUrl = _kUrl;
    }

    public void Info(String _kType, String _kData) {
        openWallet("connect", "type", _kType, "data", _kData);
    }

    public void Transfer(String _kType, String _kFrom, String _kTo, String _kAmount, String _kGasPrice, String _kMemo, String _kChainId) {
        openWallet("transfer", "type", _kType, "from", _kFrom, "to", _kTo, "amount", _kAmount,
                "gasprice", _kGasPrice, "memo", _kMemo, "chainid", _kChainId);
    }

    /** Opens the wallet page with mode and the name/value pairs. */
    void openWallet(String _kMode, String... _kPairs) {
        if (m_MainAC == null || m_kWalletUrl == null || m_kWalletUrl.isEmpty()) {
            Log.i(TAG, "no wallet url for " + _kMode);
            return;
        }
        Uri.Builder kUrl = Uri.parse(m_kWalletUrl).buildUpon()
                .appendQueryParameter("appid", XlAccountAPI.GetAppid())
                .appendQueryParameter("mode", _kMode);
        for (int i = 0; i + 1 < _kPairs.length; i += 2)
            kUrl.appendQueryParameter(_kPairs[i], _kPairs[i + 1] == null ? "" : _kPairs[i + 1]);
        Log.i(TAG, "open " + kUrl.build());
        XlUtil.OpenCustomTab(m_MainAC, kUrl.build());
    }
}
