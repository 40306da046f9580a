/*
 * Shows a list of JingInfo entries in a RecyclerView, one row per entry with its address, plus its
 * phone and contacts only when they are non-empty. A long press on a row toggles that row's chacha
 * image. A tap hides the chacha if it is showing, and otherwise hands the row's position and entry
 * to the item listener. Tapping the chacha itself passes only the position to the chacha listener.
 * Both listeners are called without a null check, so set them before rows can be tapped.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.JingInfo;
import util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class JingAdapter extends RecyclerView.Adapter<JingAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as an empty list so getItemCount returns 0 before setList is called; later it is the
     * caller's own list.
     */
    private List<JingInfo> addrs;
    private OnItemClickListener listener;
    private OnChachaClickListener chachaClickListener;

    public JingAdapter(Context context) {
        this.context = context;
        addrs = new LinkedList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnChachaClickListener(OnChachaClickListener listener) {
        this.chachaClickListener = listener;
    }

    /**
     * Keeps the given list rather than a copy and redraws every row.
     */
    public void setList(List<JingInfo> addrs) {
        this.addrs = addrs;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.jing_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final JingInfo addr = addrs.get(position);
        // Holders are recycled, so every bind starts with the chacha hidden; otherwise a reused
        // row could show a chacha left over from another entry.
        holder.chacha.setVisibility(View.GONE);
        // Empty phone or contacts text hides its view, and a filled one shows it again for
        // recycled rows.
        if (StringUtils.isEmpty(addr.phone)) {
            holder.jingPhone.setVisibility(View.GONE);
        } else {
            holder.jingPhone.setVisibility(View.VISIBLE);
            holder.jingPhone.setText(addr.phone);
        }
        if (StringUtils.isEmpty(addr.contacts)) {
            holder.jingName.setVisibility(View.GONE);
        } else {
            holder.jingName.setVisibility(View.VISIBLE);
            holder.jingName.setText(addr.contacts);
        }
        holder.jingPlace.setText(addr.address);

        // The position and entry are captured when the row is bound, so each listener reports the
        // entry shown in this row.
        holder.root_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //根据叉叉来判断跳转
                if (holder.chacha.getVisibility() == View.VISIBLE) {
                    holder.chacha.setVisibility(View.GONE);
                } else {
                    listener.onClick(position, addr);
                }

            }
        });
        // Toggles the chacha: a first long press shows it, and a second one hides it.
        holder.root_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (holder.chacha.getVisibility() == View.VISIBLE) {
                    holder.chacha.setVisibility(View.GONE);
                } else {
                    holder.chacha.setVisibility(View.VISIBLE);

                }
                // Returning true consumes the long press, so the tap listener above does not also
                // fire for it.
                return true;
            }
        });


        holder.chacha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is passed, so the receiver must look the entry up in the list
                // it supplied.
                chachaClickListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addrs.size();
    }


    /**
     * Looks up the row's views once when the holder is created, so binding only sets text and
     * visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout root_view;
        TextView jingName;
        TextView jingPhone;
        TextView jingPlace;
        ImageView chacha;

        public ViewHolder(View itemView) {
            super(itemView);
            jingPlace = itemView.findViewById(R.id.b_jing_addr);
            jingPhone = itemView.findViewById(R.id.b_jing_phone);
            jingName = itemView.findViewById(R.id.b_jing_name);
            root_view = itemView.findViewById(R.id.root_view);
            chacha = itemView.findViewById(R.id.chacha);//叉叉
        }
    }


    /**
     * Receives a tap on a row whose chacha is hidden.
     */
    public interface OnItemClickListener {
        void onClick(int position, JingInfo addr);
    }

    /**
     * Receives a tap on the chacha image, given as the row position.
     */
    public interface OnChachaClickListener {
        void onClick(int position);
    }

}
