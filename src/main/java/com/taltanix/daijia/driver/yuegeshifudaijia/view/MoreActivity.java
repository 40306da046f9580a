/*
 * Shows a grid of menu labels and opens a screen for the tapped one. onCreate builds the label
 * list from string resources, adding two entries only when the stored SettingInfo enables them. It
 * then hands the list to a GridMenuAdapter and resolves each tap by comparing the tapped label
 * with resource strings.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import app.ui.GridMenuAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends BaseActivity {

    @Bind(R.id.grid_view)
    GridView gridView;

    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        ButterKnife.bind(this);
        setTranslucentStatus();
        initData();

        // Ten fixed entries plus up to two optional ones, so the grid shows 10 to 12 items.
        List<String> labels = new ArrayList<>();
        labels.add(getString(R.string.more_message));
        labels.add(getString(R.string.more_operation));
        labels.add(getString(R.string.more_fees));
        labels.add(getString(R.string.more_help));
        // When insurancesShow is set, more_flow takes index 4 and every later entry moves down by
        // one; more_weather, for example, goes from index 5 to 6.
        if (SettingInfo.findOne().insurancesShow) {
            labels.add(getString(R.string.more_flow));
        }

        labels.add(getString(R.string.more_contact2));
        labels.add(getString(R.string.more_weather));
        labels.add(getString(R.string.more_toilet));
        labels.add(getString(R.string.near_driver));
        labels.add(getString(R.string.notice_title));
        labels.add(getString(R.string.more_setting));
        // When allowPayRule enables it, cus_calc is always the last entry.
        if (SettingInfo.findOne().allowPayRule) {
            labels.add(getString(R.string.cus_calc));
        }

        GridMenuAdapter adapter = new GridMenuAdapter(this);
        adapter.setItems(labels);
        gridView.setAdapter(adapter);
        // Entries are matched by label, because the optional ones move the positions.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is read back from labels, the list handed to setItems.
                String item = labels.get(position);
                Intent intent = null;
                if (item.equals(getString(R.string.more_message))) {
                    intent = new Intent(MoreActivity.this, MessageActivity.class);
                } else if (item.equals(getString(R.string.notice_title))) {
                    intent = new Intent(MoreActivity.this, NoticeActivity.class);
                } else if (item.equals(getString(R.string.more_weather))) {
                    intent = new Intent(MoreActivity.this, WeatherActivity.class);
                } else if (item.equals(getString(R.string.more_setting))) {
                    intent = new Intent(MoreActivity.this, SetUpActivity.class);
                } else if (item.equals(getString(R.string.more_fees))) {
                    // ReimbursedActivity also receives the driver's employToken as the employToken
                    // extra.
                    intent = new Intent(MoreActivity.this, ReimbursedActivity.class);
                    intent.putExtra("employToken", DriverApp.getInstance().getDriverInfo().employToken);
                }
                // A label with no branch above leaves intent null, and the tap starts nothing.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });
    }
}
