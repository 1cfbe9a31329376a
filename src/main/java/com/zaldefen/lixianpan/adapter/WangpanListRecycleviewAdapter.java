/*
 * Shows a list of WangPanItemPo records as rows inflated from item_wangpan, picking each row's
 * icon, text and status badge from the item's type and status. The screen that owns the adapter
 * must set the list and both callbacks first, because binding and getItemCount read them directly.
 * Clicks and long clicks on a row are passed to those callbacks as the row's position. Type 2 and
 * type 3 items show their title or content with a time and no size. Every other type shows title,
 * time, formatted size and a status badge.
 */
package com.zaldefen.lixianpan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnClick;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnLongClick;
import com.zaldefen.lixianpan.po.WangPanItemPo;
import com.zaldefen.lixianpan.util.DateUtils;
import com.zaldefen.lixianpan.util.FileUtil;
import com.zaldefen.lixianpan.util.StringUtils;

import java.util.List;

public class WangpanListRecycleviewAdapter extends RecyclerView.Adapter<WangpanListRecycleviewAdapter.ViewHolder> {


    /**
     * The adapter keeps this same list, not a copy. setList does not notify the adapter, so the
     * caller must ask for a refresh after changing it.
     */
    List<WangPanItemPo> list;

    RecycleViewOnClick onClickInterface;

    RecycleViewOnLongClick onLongClickInterface;


    public void setList(List<WangPanItemPo> list) {
        this.list = list;
    }

    public void setOnClickInterface(RecycleViewOnClick onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    public void setOnLongClickInterface(RecycleViewOnLongClick onLongClickInterface) {
        this.onLongClickInterface = onLongClickInterface;
    }

    /**
     * Looks up the row's child views once, when the row is inflated, so binding can reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView tip;
        public TextView title;
        public TextView time;
        public TextView size;
        public View line;
        public TextView download;

        public ViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.icon);
            tip = view.findViewById(R.id.tip);
            title = view.findViewById(R.id.title);
            time = view.findViewById(R.id.time);
            size = view.findViewById(R.id.size);
            line = view.findViewById(R.id.line);
            download = view.findViewById(R.id.download);

        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //添加布局
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wangpan, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder Viewholder, int i) {
        // Each lambda captures the position i from this bind. Because the row's listeners are
        // replaced on every bind, each tap reports the row's latest bound position.
        Viewholder.itemView.setOnClickListener(view -> onClickInterface.onClick(i));
        Viewholder.itemView.setOnLongClickListener(view -> {
            onLongClickInterface.onLongClick(i);
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            return true;
        });
        // Rows are recycled, so the badge is cleared first. Without this, a type 2 or 3 item, or a
        // status other than 1 to 3, would keep an earlier item's badge.
        Viewholder.tip.setImageDrawable(null);

        if (list.get(i).getType() == 2) {//错误日志
            // Uses the content when the title is empty. For example, an entry with only a message
            // shows that message as its heading.
            if (!StringUtils.isEmpty(list.get(i).getTitle()))
                Viewholder.title.setText(list.get(i).getTitle());
            else
                Viewholder.title.setText(list.get(i).getContent());

            Viewholder.time.setText(DateUtils.formatFriendly(list.get(i).getTime()));

            // This visibility stays with the recycled view, so the default branch must set it back
            // to visible.
            Viewholder.size.setVisibility(View.GONE);

            Viewholder.icon.setImageResource(R.mipmap.ic_parttern_icon_log_big);


        } else if (list.get(i).getType() == 3) {//分页
            if (!StringUtils.isEmpty(list.get(i).getTitle()))
                Viewholder.title.setText(list.get(i).getTitle());
            else
                Viewholder.title.setText(list.get(i).getContent());

            Viewholder.time.setText(DateUtils.formatFriendly(list.get(i).getTime()));

            Viewholder.size.setVisibility(View.GONE);

            Viewholder.icon.setImageResource(R.mipmap.ic_parttern_pages_big);
        } else {//wangpan
            // Undoes the GONE that a log row or page row may have left on this recycled view.
            Viewholder.size.setVisibility(View.VISIBLE);
            Viewholder.icon.setImageResource(R.mipmap.ic_parttern_icon_folder_big);
            Viewholder.title.setText(list.get(i).getTitle());
            Viewholder.time.setText(DateUtils.formatFriendly(list.get(i).getTime()));
            Viewholder.size.setText(FileUtil.convertFileSize(list.get(i).getSize()));

            // Status 1, 2 and 3 select the success, waiting and failure badges. Any other value
            // leaves the badge cleared.
            if (list.get(i).getStatus() == 1) {
                Viewholder.tip.setImageResource(R.drawable.ic_lixian_success);
            } else if (list.get(i).getStatus() == 2) {
                Viewholder.tip.setImageResource(R.drawable.ic_lixian_wait);
            } else if (list.get(i).getStatus() == 3) {
                Viewholder.tip.setImageResource(R.drawable.ic_lixixan_fail);
            }
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
