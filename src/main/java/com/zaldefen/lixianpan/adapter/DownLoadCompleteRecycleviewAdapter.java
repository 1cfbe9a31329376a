/*
 * Binds a list of completed Aria DownloadEntity records to rows showing file name, formatted size
 * and a friendly completion time. Row tap, row long press and the row's action button are
 * forwarded by position to three listener interfaces that the owner sets through the setters. The
 * list must be set before the adapter is attached, because getItemCount reads its size directly.
 */
package com.zaldefen.lixianpan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.download.DownloadEntity;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnClick;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnDelete;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnLongClick;
import com.zaldefen.lixianpan.util.DateUtils;
import com.zaldefen.lixianpan.util.FileUtil;

import java.util.List;

public class DownLoadCompleteRecycleviewAdapter extends RecyclerView.Adapter<DownLoadCompleteRecycleviewAdapter.TaskItemViewHolder> {
    List<DownloadEntity> list;
    RecycleViewOnClick itemclick;
    RecycleViewOnLongClick itemlongclick;
    RecycleViewOnDelete itemdelete;

    public void setItemclick(RecycleViewOnClick itemclick) {
        this.itemclick = itemclick;
    }

    public void setItemLongClick(RecycleViewOnLongClick itemlongclick) {
        this.itemlongclick = itemlongclick;
    }

    public void setItemdelete(RecycleViewOnDelete itemdelete) {
        this.itemdelete = itemdelete;
    }

    public void setList(List<DownloadEntity> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public TaskItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_down_completed, parent, false);
        return new TaskItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskItemViewHolder holder, final int position) {
        // Listeners are re-created on every bind, so each one reports the position this holder was
        // last bound to.
        holder.taskActionBtn.setOnClickListener(v -> itemdelete.ondelete(position));
        holder.itemView.setOnClickListener(v -> itemclick.onClick(position));
        holder.itemView.setOnLongClickListener(v -> {
            itemlongclick.onLongClick(position);
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        });
        holder.taskNameTv.setText(list.get(position).getFileName());
        holder.size.setText(FileUtil.convertFileSize(list.get(position).getFileSize()));
        // Completion time is divided by 1000 before friendly formatting; the integer division
        // drops the remainder, e.g. 1234567 becomes 1234.
        holder.time.setText(DateUtils.formatFriendly((list.get(position).getCompleteTime() / 1000)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class TaskItemViewHolder extends RecyclerView.ViewHolder {
        private TextView taskNameTv;
        private TextView taskActionBtn;
        private TextView size;
        private TextView time;

        public TaskItemViewHolder(View view) {
            super(view);
            taskNameTv = view.findViewById(R.id.task_name_tv);
            size = view.findViewById(R.id.size);
            time = view.findViewById(R.id.filectime);
            // The view with id task_pause serves as this row's delete button.
            taskActionBtn = view.findViewById(R.id.task_pause);
        }
    }
}
