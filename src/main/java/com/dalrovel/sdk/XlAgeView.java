package com.dalrovel.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The age view over the game's root view (XlAccountAPI.m_ParentView, else the activity's content):
 * title, content and a birth-year list that starts with the hint, then the years from lastDate's
 * year (its first four digits; this year when it has none) back 100 years. OK with a year picked
 * closes the view and reports event 1 (webUrl, year): webUrl is the pay-rule page (the purchase
 * quota by age) carrying the year.
 */
public class XlAgeView extends XlOverlayView {
    static final String TAG = "XlAgeView";
    static XlAgeView m_Inst = null;

    OnEventListener m_OnEventListener = null;

    public interface OnEventListener {
        void onEventCall(int btnId, String... values);
    }

    /** The one instance, bound to the latest activity. */
    public static XlAgeView getInstance(Activity activity) {
        if (m_Inst == null)
            m_Inst = new XlAgeView();
        if (activity != null)
            m_Inst.m_MainAC = activity;
        return m_Inst;
    }

    public void setOnEventListener(OnEventListener listener) {
        m_OnEventListener = listener;
    }

    public void showAgeView(final String lastDate, final String hint, final String title, final String content) {
        Log.i(TAG, "showAgeView " + lastDate);
        if (m_MainAC == null)
            return;
        m_MainAC.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(lastDate, hint, title, content);
            }
        });
    }

    void show(String lastDate, String hint, String title, String content) {
        inflate("x_ageview");
        setText("x_ageview_title", title);
        setText("x_ageview_content", content);

        List<String> items = new ArrayList<>();
        items.add(hint == null ? "" : hint);
        int last = Calendar.getInstance().get(Calendar.YEAR);
        if (lastDate != null && lastDate.matches("\\d{4}.*"))
            last = Integer.parseInt(lastDate.substring(0, 4));
        for (int year = last; year > last - 100; year--)
            items.add(String.valueOf(year));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(m_MainAC, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner years = (Spinner) find("x_ageview_year");
        years.setAdapter(adapter);

        find("x_ageview_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (years.getSelectedItemPosition() <= 0)
                    return;    // still on the hint
                String year = (String) years.getSelectedItem();
                close();
                String webUrl = XlAccountAPI.getMobileRedirUrl(XlAccountAPI.METHOD_REDIR_TARGET_PAYRULE, "&year=" + year);
                if (m_OnEventListener != null)
                    m_OnEventListener.onEventCall(1, webUrl, year);
            }
        });
        open();
    }

    void setText(String id, String text) {
        TextView view = (TextView) find(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
