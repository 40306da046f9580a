// Stand-in for the Baidu map SDK's OnGetPoiSearchResultListener; a plain stand-in, not the vendor SDK.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);
}
