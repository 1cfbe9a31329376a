/*
 * Binds in-progress Aria DownloadEntity records to rows with file name, speed, "current/total"
 * size, a progress bar and a status label. onBindViewHolder picks the status text and the action
 * button label from the entity's state code. Only the action button is wired to the click
 * listener, with the row position; a long press on the row goes to the long-click listener. The
 * owner must call setList before the adapter is attached, since getItemCount reads the list's
 * size.
 */
package com.zaldefen.lixianpan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.download.DownloadEntity;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnClick;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnLongClick;
import com.zaldefen.lixianpan.util.FileUtil;

import java.util.List;

public class DownLoadingRecycleviewAdapter extends RecyclerView.Adapter<DownLoadingRecycleviewAdapter.TaskItemViewHolder> {
    List<DownloadEntity> list;
    RecycleViewOnClick itemclick;
    RecycleViewOnLongClick itemlongclick;

    public void setItemclick(RecycleViewOnClick itemclick) {
        this.itemclick = itemclick;
    }
    public void setItemLongClick(RecycleViewOnLongClick itemlongclick) {
        this.itemlongclick = itemlongclick;
    }
    public void setList(List<DownloadEntity> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public TaskItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_ing, parent, false);
        return new TaskItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskItemViewHolder holder, final int position) {
        // Reset on every bind because rows are recycled: state 1 hides the button, and without
        // this reset a reused holder would stay hidden for other states.
        holder.taskActionBtn.setVisibility(View.VISIBLE);
        // The state code chooses the status text and the button label; state 6 sets neither, and
        // state -1 sets only the status, so those keep whatever the holder showed in its previous
        // binding.
        if (list.get(position).getState() == 7) {
            //已取消
            holder.taskerrorinfo.setText("已取消");
            holder.taskActionBtn.setText("重试");
        } else if (list.get(position).getState() == 1) {
            holder.taskActionBtn.setVisibility(View.GONE);
        } else if (list.get(position).getState() == 0) {
            //失败
            holder.taskerrorinfo.setText("失败");
            holder.taskActionBtn.setText("重试");
        } else if (list.get(position).getState() == -1) {
            //状态未知
            holder.taskerrorinfo.setText("状态未知");
        } else if (list.get(position).getState() == 6) {
            //等待后调用开始事件

        } else if (list.get(position).getState() == 5) {
            //准备中?
            holder.taskerrorinfo.setText("准备中");
        } else if (list.get(position).getState() == 4) {
            //下载中
            holder.taskerrorinfo.setText("下载中");
            holder.taskActionBtn.setText("暂停");
        } else if (list.get(position).getState() == 2) {
            //停止?
            holder.taskerrorinfo.setText("已暂停");
            holder.taskActionBtn.setText("开始");
        } else if (list.get(position).getState() == 3) {
            //等待中
            holder.taskerrorinfo.setText("等待中");
            holder.taskActionBtn.setText("等待");
        }
        // The button reports its position whatever its label reads, so the owner decides from the
        // entity's state what retry, pause or start means.
        holder.taskActionBtn.setOnClickListener(v -> itemclick.onClick(position));
        holder.itemView.setOnLongClickListener(v -> {
            itemlongclick.onLongClick(position);
            // Returning false leaves the long press unconsumed, unlike the completed-list adapter.
            return false;
        });
        holder.taskNameTv.setText(list.get(position).getFileName());
        holder.taskStatusspeed.setText(list.get(position).getConvertSpeed());
        // Shows downloaded and total bytes as converted sizes joined by a slash, e.g. "12MB/40MB"
        // if convertFileSize yields such strings.
        holder.taskStatuspb.setText(FileUtil.convertFileSize(list.get(position).getCurrentProgress()) + "/" + FileUtil.convertFileSize(list.get(position).getFileSize()));
        // The entity's percent value feeds the progress bar directly, so it relies on the bar's
        // default 0 to 100 range.
        holder.taskPb.setProgress(list.get(position).getPercent());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class TaskItemViewHolder extends RecyclerView.ViewHolder {
        private TextView taskNameTv;
        private TextView taskActionBtn;
        private TextView taskStatusspeed;
        private TextView taskStatuspb;
        private ProgressBar taskPb;
        private TextView taskerrorinfo;

        public TaskItemViewHolder(View view) {
            super(view);

            taskNameTv = view.findViewById(R.id.task_name_tv);
            taskStatusspeed = view.findViewById(R.id.task_status_speed);
            taskerrorinfo = view.findViewById(R.id.errorinfo);
            taskStatuspb = view.findViewById(R.id.task_status_pb);
            taskPb = view.findViewById(R.id.task_pb);
            taskActionBtn = view.findViewById(R.id.task_pause);
        }
    }

}
