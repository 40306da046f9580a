/*
 * Shows a list of TiXian.ContentBean records in a RecyclerView, one row per record. Each row has
 * the creation time formatted to the minute, the amount followed by the yuan string, and a status
 * text. setData replaces the list and redraws every row.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.TiXian;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TixianAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so getItemCount returns 0 until setData is called.
     */
    private List<TiXian.ContentBean> data;
    private Context context;

    public TixianAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public void setData(List<TiXian.ContentBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.detail_item, null);
        // The view lookups are done here once, so onBindViewHolder only sets text.
        DetailHolder detailHolder =  new DetailHolder(view);
        detailHolder.tvDate = view.findViewById(R.id.detail_date);
        detailHolder.tvMoney = view.findViewById(R.id.detail_money);
        detailHolder.tvType = view.findViewById(R.id.detail_type);
        return detailHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailHolder detailHolder = (DetailHolder) holder;
        TiXian.ContentBean payment = data.get(position);
        detailHolder.tvDate.setText(AppUtils.DateFormatter.format(payment.getCreated(), "yyyy-MM-dd HH:mm"));
        // The amount goes into tvType and the status text into tvMoney, so these fields are filled
        // against their names.
        detailHolder.tvType.setText(payment.getMoney()+context.getString(R.string.yuan));
        int status = payment.getStatus();
        // Status 0, 1 and 2 map to three string resources; any other value sets no text here.
        if (status==0) {
            detailHolder.tvMoney.setText(context.getString(R.string.wait_shenhe));
        }else if (status==1) {
            detailHolder.tvMoney.setText(context.getString(R.string.passed));
        }else if (status==2) {
            detailHolder.tvMoney.setText(context.getString(R.string.bohui));
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only holds the three views, which onCreateViewHolder assigns.
     */
    class DetailHolder extends RecyclerView.ViewHolder {
        TextView tvDate;
        TextView tvMoney;
        TextView tvType;

        public DetailHolder(View itemView) {
            super(itemView);
        }
    }
}
