/*
 * Runs a city place search through a single PoiSearch whose results arrive in onGetPoiResult,
 * which rebuilds the pois list and the adapter rows in the same order so a list position indexes
 * pois directly. A search starts from the button or the keyboard's search action, the loading
 * indicator covers the request, and the PoiSearch is destroyed together with the activity.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.StringUtils;
import util.ToastUtils;

/**
 * Picks a place by name. Extra "hint" is shown in the search box. A typed name is looked up with
 * the map SDK's place search in the city of the current location; tapping a found place returns
 * RESULT_OK with "lat", "lng" (double), "business" (the place name) and "detail" (its address).
 */
public class ManuallyLocateActivity extends BaseActivity implements OnGetPoiSearchResultListener {

    private EditText input;
    private TextView emptyText;
    private ListView listView;
    private PoiSearch poiSearch;
    /**
     * Holds exactly the places shown, in list order; onItemClick depends on positions matching
     * this list.
     */
    private List<PoiInfo> pois = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manually_locate);
        setTitle(R.string.locate_title);
        input = findViewById(R.id.locate_input);
        emptyText = findViewById(R.id.locate_empty);
        listView = findViewById(R.id.locate_list);
        String hint = getIntent().getStringExtra("hint");
        if (StringUtils.isNotEmpty(hint)) {
            input.setHint(hint);
        }
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        findViewById(R.id.locate_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other editor actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are built only from pois entries, so position is always in range.
                PoiInfo poi = pois.get(position);
                Intent data = new Intent();
                data.putExtra("lat", poi.location.latitude);
                data.putExtra("lng", poi.location.longitude);
                data.putExtra("business", poi.name);
                data.putExtra("detail", poi.address);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void search() {
        String keyword = input.getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            ToastUtils.show(this, getString(R.string.locate_input_empty));
            return;
        }
        BDLocation location = DriverApp.getInstance().getBdLocation();
        // Without a current location the city is null, and the search below substitutes a blank
        // city for it.
        String city = location == null ? null : location.getCity();
        showLoading(true);
        // false means the search was not started, so no callback will come to dismiss the loading
        // indicator; it is dismissed here instead.
        if (!poiSearch.searchInCity(new PoiCitySearchOption().city(city == null ? "" : city).keyword(keyword).pageNum(0))) {
            dismissLoading();
            ToastUtils.show(this, getString(R.string.locate_failed));
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // pois is cleared on every result, so a failed search also empties the previous list.
        dismissLoading();
        pois.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && result.getAllPoi() != null) {
            for (PoiInfo poi : result.getAllPoi()) {
                // Places without coordinates are skipped because a pick must return lat and lng.
                if (poi.location == null) {
                    continue;
                }
                pois.add(poi);
                Map<String, String> row = new HashMap<>();
                row.put("name", poi.name);
                row.put("address", poi.address);
                rows.add(row);
            }
        } else if (result == null || result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            ToastUtils.show(this, getString(R.string.locate_failed));
        }
        emptyText.setVisibility(pois.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter each time; simple_list_item_2 shows the name in text1 and the address in
        // text2.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    protected void onDestroy() {
        // Releases the search instance created in onCreate.
        poiSearch.destroy();
        super.onDestroy();
    }
}
