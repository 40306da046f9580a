/*
 * Shows RefferBean entries, one row each with the name, the phone and the created date formatted
 * as yyyy-MM-dd. setReferrers replaces the list and redraws every row; rows have no click
 * handling.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.RefferBean;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of referred drivers: name, phone and the date they joined.
 */
public class ReferrerAdapter extends RecyclerView.Adapter<ReferrerAdapter.ReferrerHolder> {
    private Context context;
    /**
     * Empty until setReferrers is called, so the list shows no rows rather than failing.
     */
    private List<RefferBean> referrers = new ArrayList<>();

    public ReferrerAdapter(Context context) {
        this.context = context;
    }

    public void setReferrers(List<RefferBean> referrers) {
        this.referrers = referrers;
        notifyDataSetChanged();
    }

    @Override
    public ReferrerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.referrer_item, null);
        // Inflating without a parent loses the layout's own size, so the row is given full width
        // and content height here.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ReferrerHolder(view);
    }

    @Override
    public void onBindViewHolder(ReferrerHolder holder, int position) {
        RefferBean bean = referrers.get(position);
        holder.name.setText(bean.name);
        holder.phone.setText(bean.phone);
        holder.time.setText(AppUtils.DateFormatter.format(bean.created, "yyyy-MM-dd"));
    }

    @Override
    public int getItemCount() {
        return referrers.size();
    }

    static class ReferrerHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView phone;
        TextView time;

        ReferrerHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.referrer_name);
            phone = itemView.findViewById(R.id.referrer_phone);
            time = itemView.findViewById(R.id.referrer_time);
        }
    }
}
