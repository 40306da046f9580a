/*
 * Feeds a RecyclerView one row per ReturnMoney record, showing its creation time, its amount
 * followed by the rebate_yuan text, and its memo. The owner builds it with a Context and then
 * hands it a list through setItems, which swaps the list and redraws every row. onCreateViewHolder
 * inflates a row and RebateHolder looks up its three TextViews once, so onBindViewHolder only
 * fills them for the position it is given.
 */
package ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ReturnMoney;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of rebate records: date, amount and note.
 */
public class RebateAdapter extends RecyclerView.Adapter<RebateAdapter.RebateHolder> {
    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 until setItems is called.
     */
    private List<ReturnMoney> items = new ArrayList<>();

    public RebateAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ReturnMoney> items) {
        // The caller's list is kept by reference, so the adapter shows whatever that list holds at
        // the next bind or notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RebateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.rebate_item, null);
        // Inflating with a null parent leaves the row without layout params, so they are set here
        // to make the row fill the list's width and wrap its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RebateHolder(view);
    }

    @Override
    public void onBindViewHolder(RebateHolder holder, int position) {
        ReturnMoney item = items.get(position);
        // created is read as epoch milliseconds and shown to the minute in the device's time zone.
        holder.time.setText(AppUtils.DateFormatter.format(item.created, "yyyy-MM-dd HH:mm"));
        holder.money.setText(item.money + context.getString(R.string.rebate_yuan));
        holder.memo.setText(item.memo);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class RebateHolder extends RecyclerView.ViewHolder {
        TextView time;
        TextView money;
        TextView memo;

        RebateHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.rebate_time);
            money = itemView.findViewById(R.id.rebate_money);
            memo = itemView.findViewById(R.id.rebate_memo);
        }
    }
}
