/*
 * Feeds a RecyclerView one row per SameOrderBean, with the driver's name, phone and status and an
 * image button for calling. The owner builds it with a Context, passes data through setItems,
 * which replaces the list and redraws, and may register an OnClickPhoneListener. A tap on a row's
 * button is passed to that listener with the row's current position, and the listener decides what
 * to do with it.
 */
package ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SameOrderBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the drivers on the same order, each with a phone button.
 */
public class SameOrderDriverAdapter extends RecyclerView.Adapter<SameOrderDriverAdapter.DriverHolder> {
    private Context context;
    private List<SameOrderBean> items = new ArrayList<>();
    /**
     * Optional; while it is null, taps on the call button do nothing.
     */
    private OnClickPhoneListener listener;

    public SameOrderDriverAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SameOrderBean> items) {
        // The caller's list is kept by reference and is not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnClickPhoneListener(OnClickPhoneListener listener) {
        this.listener = listener;
    }

    @Override
    public DriverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.same_order_driver_item, null);
        // A null parent gives the inflated row no layout params, so these make it span the list's
        // width and wrap its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DriverHolder(view);
    }

    @Override
    public void onBindViewHolder(final DriverHolder holder, int position) {
        SameOrderBean bean = items.get(position);
        holder.name.setText(bean.name);
        holder.phone.setText(bean.phone);
        holder.status.setText(bean.status);
        // A new click listener is set on every bind, so a recycled holder never keeps the listener
        // from its previous item.
        holder.call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener registered after binding still
                // receives the tap.
                if (listener != null) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it stays right after rows move. RecyclerView gives NO_POSITION (-1)
                    // while the row is being removed.
                    listener.onClickPhone(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnClickPhoneListener {
        void onClickPhone(View v, int position);
    }

    static class DriverHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView phone;
        TextView status;
        ImageView call;

        DriverHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.same_driver_name);
            phone = itemView.findViewById(R.id.same_driver_phone);
            status = itemView.findViewById(R.id.same_driver_status);
            call = itemView.findViewById(R.id.same_driver_call);
        }
    }
}
