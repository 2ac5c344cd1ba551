package com.dalrovel.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the account's voided (refunded) orders from order_void_list; opened after a login answered
 * -11036.
 */
public class XlReBuy extends Activity {
    static final String TAG = "XlReBuy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = XlLoginActivity.inflate(this, "x_rebuy");
        setContentView(view);
        final LinearLayout list = (LinearLayout) view.findViewById(XlUtil.GetResourseIdByName(this, "id", "x_rebuy_list"));
        view.findViewById(XlUtil.GetResourseIdByName(this, "id", "x_rebuy_close")).setOnClickListener(v -> finish());

        HashMap<String, String> args = new HashMap<String, String>();
        XlAccountAPI.MakeArg(args, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.GetUserID());
        XlWebDataAsynTask task = new XlWebDataAsynTask(this);
        task.setOnLoginTaskListener(result -> {
            Log.i(TAG, "order_void_list result: " + result);
            JSONObject json = null;
            String status = "-1";
            try {
                json = new JSONObject(result);
                status = json.getString("status");
                if (status.equals("1")) {
                    JSONArray orders = json.getJSONArray("data");
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject order = orders.getJSONObject(i);
                        TextView tv = new TextView(this);
                        tv.setText(getString(XlUtil.GetResourseIdByName(this, "string", "x_rebuy_item"),
                                order.getString("order_id"), order.getString("product_id")));
                        list.addView(tv);
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            XlAccountAPI.showAPIConnectionErrDialog(this, status, json);
        });
        task.execute(XlAccountAPI.MakeURL(XlAccountAPI.METHOD_REBUY, args));
    }
}
