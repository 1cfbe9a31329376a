/*
 * Binds notices to item_msg rows showing title, content and time. setList only swaps the list
 * reference and does not notify, so the caller must call a notify method for the RecyclerView to
 * redraw. A null list gives zero rows, and times go through formatTime before display.
 */
package com.zaldefen.lixianpan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.po.NoticePO;
import com.zaldefen.lixianpan.util.DateUtils;
import com.zaldefen.lixianpan.util.StringUtils;

import java.util.List;

public class MsgLsitRecycleviewAdapter extends RecyclerView.Adapter<MsgLsitRecycleviewAdapter.ViewHolder> {

    List<NoticePO> list;

    public void setList(List<NoticePO> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        NoticePO notice = list.get(position);
        holder.title.setText(notice.getTitle());
        holder.content.setText(notice.getContent());
        holder.time.setText(formatTime(notice.getTime()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    //秒数显示为"N分钟前"等,其它原样显示
    private String formatTime(String time) {
        // A null or empty time shows as an empty cell.
        if (StringUtils.isEmpty(time)) {
            return "";
        }
        try {
            // A numeric string such as " 3600 " is trimmed and passed to DateUtils.formatFriendly;
            // any text that is not a long, such as a date already formatted, throws
            // NumberFormatException and is shown unchanged.
            return DateUtils.formatFriendly(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            return time;
        }
    }


    /**
     * Looks up the three text views once per row view, so binding does no findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView content;
        public TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.time);
        }
    }
}
