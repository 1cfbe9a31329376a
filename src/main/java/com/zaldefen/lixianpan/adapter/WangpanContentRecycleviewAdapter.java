/*
 * Shows a list of XunLeiLiXianItemPO entries as rows with the file name and formatted size, and
 * reports taps to a RecycleViewOnClick by position. No constructor takes the list, so setList must
 * be called before RecyclerView asks for the item count, and setOnClick before any row is tapped.
 */
package com.zaldefen.lixianpan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnClick;
import com.zaldefen.lixianpan.po.XunLeiLiXianItemPO;
import com.zaldefen.lixianpan.util.FileUtil;

import java.util.List;

public class WangpanContentRecycleviewAdapter extends RecyclerView.Adapter<WangpanContentRecycleviewAdapter.ViewHolder> {

    RecycleViewOnClick onClick;
    List<XunLeiLiXianItemPO> list;

    public void setOnClick(RecycleViewOnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Only swaps the reference and makes no notify call, so callers must tell the adapter about
     * changes themselves.
     */
    public void setList(List<XunLeiLiXianItemPO> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wangpancontent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The lambda captures the position from this bind, so the tap reports that index.
        holder.itemView.setOnClickListener(v -> onClick.onClick(position));
        holder.size.setText(FileUtil.convertFileSize(list.get(position).getSize()));
        holder.title.setText(list.get(position).getName());
        setincon(holder.fileicon, list.get(position).getType());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void setincon(ImageView imageView, int type) {
    }


    /**
     * Caches the same three view lookups as the playlist adapter's holder, done once per inflated
     * row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView fileicon;
        public TextView title;
        public TextView size;

        public ViewHolder(View itemView) {
            super(itemView);
            fileicon = itemView.findViewById(R.id.fileicon);
            title = itemView.findViewById(R.id.title);
            size = itemView.findViewById(R.id.size);
        }
    }
}
