/*
 * Binds a list of GongGao announcements to RecyclerView rows and passes row taps to an optional
 * listener. Each bind fills the title and the content, and formats the created date as yyyy-MM-dd
 * through AppUtils.DateFormatter. setNotices swaps the whole list and redraws every row.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.GongGao;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of company announcements: title, text and date.
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount is 0 before setNotices. setNotices keeps the caller's list
     * object itself, so edits the caller makes to that list show only after another notify.
     */
    private List<GongGao> notices = new ArrayList<>();
    private OnMessageClickListener listener;

    public NoticeAdapter(Context context) {
        this.context = context;
    }

    public void setNotices(List<GongGao> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.notice_item, null);
        // View.inflate with a null parent drops the layout's own width and height, so the row is
        // set here to full width and content height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new NoticeHolder(view);
    }

    @Override
    public void onBindViewHolder(final NoticeHolder holder, int position) {
        GongGao gongGao = notices.get(position);
        holder.title.setText(gongGao.title);
        holder.content.setText(gongGao.content);
        holder.time.setText(AppUtils.DateFormatter.format(gongGao.created, "yyyy-MM-dd"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses the holder's current adapter position rather than the bound one,
                    // because rows can shift after binding. The caller indexes its own list with
                    // it; the value can be RecyclerView.NO_POSITION while a layout change is
                    // pending.
                    listener.onMessageClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public interface OnMessageClickListener {
        void onMessageClick(View v, int position);
    }

    static class NoticeHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        TextView time;

        NoticeHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.notice_item_title);
            content = itemView.findViewById(R.id.notice_item_content);
            time = itemView.findViewById(R.id.notice_item_time);
        }
    }
}
