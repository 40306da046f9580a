/*
 * Shows company names in a full-width list popup. The names are copied in the same order as
 * companies, so a click position indexes straight back into the caller's company list.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.RegisterCompanyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of the companies a new driver can apply to, one row per company name. The
 * caller's item listener gets the row's position in the list it passed.
 */
public class CompanyPopup extends PopupWindow {
    private ListView listView;

    public CompanyPopup(Context context, List<RegisterCompanyInfo> companies) {
        super();
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, even an empty ColorDrawable, is what lets outside touches and the
        // back key dismiss a PopupWindow on older Android versions.
        setBackgroundDrawable(new ColorDrawable());
        View popView = View.inflate(context, R.layout.popup_company, null);
        setContentView(popView);
        List<String> names = new ArrayList<>();
        for (RegisterCompanyInfo company : companies) {
            names.add(company.name);
        }
        listView = popView.findViewById(R.id.company_list);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
    }

    /**
     * The listener goes straight to the ListView; without one, tapping a row does nothing and the
     * popup stays open.
     */
    public void setItemClick(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
