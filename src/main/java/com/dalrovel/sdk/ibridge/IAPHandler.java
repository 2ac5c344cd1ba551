package com.dalrovel.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/** Google Play billing bridge. Results go to the listener with step 0:
 * result 1 purchase fail, 2 purchased (receipt, payload), 3 consume fail, 4 consumed. */
public class IAPHandler {
	private final static String TAG = "IAPHandler";

	public interface OnEventListener {
		void onEventCall(int step, int result, String... values);
	}

	public boolean bHasGoogleAccount = false;

	private Activity m_MainAC = null;
	private int m_nMode = 0;
	private OnEventListener m_Listener = null;

	public IAPHandler(Activity _kActivity, int _nMode)
	{
		Log.i(TAG, "IAPHandler mode: " + _nMode);
		m_MainAC = _kActivity;
		m_nMode = _nMode;
	}

	public void setOnEventListener(OnEventListener _kListener)
	{
		m_Listener = _kListener;
	}

	public void PurchaseItem(String _kProductID, String _kPayload, int _nAutoConsume) {}

	public void ConsumeItem(String _kProductID, String _kPayload) {}

	public void RetryItem() {}

	public String getIAPSkuDetailsList(List<String> _kSkuList)
	{
		return "";
	}

	public SkuDetails getIAPStoreSkuDetails(String _kProductID)
	{
		return null;
	}

	public String getSubsItems()
	{
		return "";
	}

	public String getSubscribeReceipt()
	{
		return "";
	}

	public void onResume() {}

	public void onDestroy() {}

	public static String getStoreCurrency()
	{
		return "";
	}
}
