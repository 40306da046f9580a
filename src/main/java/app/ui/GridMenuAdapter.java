/*
 * Feeds a grid with one cell per string. When the grid offers a convertView it is reused and only
 * its text is rebound. setItems replaces the list and asks the grid to redraw.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the "more" grid, one text label each.
 */
public class GridMenuAdapter extends BaseAdapter {
    private Context context;
    private List<String> items = new ArrayList<>();

    public GridMenuAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different item after setItems changes the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.grid_menu_item, null);
        }
        TextView text = convertView.findViewById(R.id.grid_item_text);
        text.setText(items.get(position));
        return convertView;
    }
}
