/*
 * Binds Notice items to rows showing the title, the content and a yyyy-MM-dd HH:mm time, and
 * styles unread ones. Read state comes only from each Notice's hasRead flag at bind time. After
 * marking an item read, the caller must notify the adapter to restyle that row. Taps go to the
 * optional listener with the row's current adapter position.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.Notice;
import util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the driver's notifications; an unread one shows its dot and a bold title.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    private Context context;
    private List<Notice> notices = new ArrayList<>();
    private OnMessageClickListener listener;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public void setNotices(List<Notice> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.message_item, null);
        // Inflating without a parent drops the layout's size, so the row is set to full width and
        // content height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, int position) {
        Notice notice = notices.get(position);
        holder.title.setText(notice.title);
        holder.content.setText(notice.content);
        holder.time.setText(AppUtils.DateFormatter.format(notice.created, "yyyy-MM-dd HH:mm"));
        // Both branches set a style, because a recycled holder may still carry the bold of an
        // unread item.
        holder.title.setTypeface(null, notice.hasRead ? Typeface.NORMAL : Typeface.BOLD);
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows stay aligned.
        holder.dot.setVisibility(notice.hasRead ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the current adapter position, not the bound one, because rows can
                    // move after binding; the caller indexes its own list with it.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public interface OnMessageClickListener {
        void onItemClick(View view, int position);
    }

    static class MessageHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        View dot;

        MessageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.message_title);
            content = itemView.findViewById(R.id.message_content);
            time = itemView.findViewById(R.id.message_time);
            dot = itemView.findViewById(R.id.message_dot);
        }
    }
}
