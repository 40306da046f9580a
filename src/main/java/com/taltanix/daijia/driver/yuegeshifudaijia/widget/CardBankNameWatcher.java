/*
 * Suggests bank names for a card number as it is typed. afterTextChanged rebuilds the shared names
 * list from the bin resource, and the adapter shows that same list in a popup anchored to the
 * field. A tapped row passes its name to the callback and closes the popup. The constructor
 * registers the watcher on the field itself, so callers only build it and set a callback.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches a bank card number field. Once the first six digits are typed, the banks whose card
 * prefixes (R.array.bank_bins, "prefix,name") match are offered in a list under the field; rows
 * are itemHeightDp high. Picking one hands its name to the callback.
 */
public class CardBankNameWatcher implements TextWatcher {

    public interface BankNameCallback {
        void onNameSelected(String name);
    }

    private Activity activity;
    private EditText editText;
    private ListPopupWindow popup;
    private ArrayAdapter<String> adapter;
    private BankNameCallback callback;
    /**
     * Backing list shared with the adapter; it is changed in place, so notifyDataSetChanged must
     * follow every change.
     */
    private List<String> names = new ArrayList<>();

    public CardBankNameWatcher(Activity activity, EditText editText, int itemHeightDp) {
        this.activity = activity;
        this.editText = editText;
        popup = new ListPopupWindow(activity);
        popup.setAnchorView(editText);
        popup.setHeight(ListPopupWindow.WRAP_CONTENT);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // The position indexes names directly because the adapter was built on this
                    // same list.
                    callback.onNameSelected(names.get(position));
                }
                popup.dismiss();
            }
        });
        // Converts dp to pixels: 48 dp at density 2.0 gives 96 px, and the cast truncates any
        // fraction.
        final int itemHeight = (int) (itemHeightDp * activity.getResources().getDisplayMetrics().density);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setMinimumHeight(itemHeight);
                return view;
            }
        };
        popup.setAdapter(adapter);
        editText.addTextChangedListener(this);
    }

    public void setCallback(BankNameCallback callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Spaces are removed, so a grouped entry such as "1234 5678" is matched as 12345678.
        String digits = s.toString().replace(" ", "");
        names.clear();
        // Fewer than six digits leaves the list empty, which closes the popup below.
        if (digits.length() >= 6) {
            for (String bin : activity.getResources().getStringArray(R.array.bank_bins)) {
                String[] parts = bin.split(",");
                // Several prefixes may name the same bank; the contains check keeps each name
                // once, in resource order.
                if (digits.startsWith(parts[0]) && !names.contains(parts[1])) {
                    names.add(parts[1]);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // The popup stays hidden while the field lacks focus, and show is called only when it is
        // not already up.
        if (names.isEmpty() || !editText.hasFocus()) {
            popup.dismiss();
        } else if (!popup.isShowing()) {
            popup.show();
        }
    }
}
