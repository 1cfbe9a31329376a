/*
 * Shows a list of SDMagnetItem entries as rows with an icon picked by the item's type code, a
 * formatted file size and the file name, and passes row taps on to a listener by position. The
 * constructor supplies the list and keyword, and setOnItemClickListener must run before any row is
 * tapped, because the click handler calls the listener directly. onCreateViewHolder inflates
 * item_playlist, and ViewHolder caches its three views for onBindViewHolder to fill at each
 * position.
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
import com.zaldefen.lixianpan.custominterface.onItemClickLinstener;
import com.zaldefen.lixianpan.po.SDMagnetItem;
import com.zaldefen.lixianpan.util.FileUtil;

import java.util.List;

public class ShenduPlayListRecycleViewAdapter extends RecyclerView.Adapter<ShenduPlayListRecycleViewAdapter.ViewHolder> {
    /**
     * Kept by reference as given, and getItemCount treats null as an empty list.
     */
    private List<SDMagnetItem> list;
    private String keyword;
    onItemClickLinstener linstener;

    public ShenduPlayListRecycleViewAdapter(String keyword, List<SDMagnetItem> list) {
        this.keyword = keyword;
        this.list = list;
    }

    public void setOnItemClickListener(onItemClickLinstener linstener) {
        this.linstener = linstener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while passing parent
        // still gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // A fresh listener is set on every bind, so a tap reports the position this row was last
        // bound to, captured as final for the anonymous class.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linstener.onItemClick(position);
            }
        });
        setincon(holder.fileicon, list.get(position).getType());
        // FileUtil.convertFileSize turns the item's raw size into display text.
        holder.size.setText(FileUtil.convertFileSize(list.get(position).getFilesize()));
        holder.title.setText(list.get(position).getFilename());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    //设置视频文件封面
    private void setincon(ImageView imageView, int type) {
        // Several codes share an icon: 20 and 21 both use the 3gp image, and 19, 24, 27 and 30 all
        // use the mov image; any other code, such as 18, sets no image and leaves the ImageView as
        // it was.
        if (type == 20) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_3gp_big);
        } else if (type == 21) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_3gp_big);
        } else if (type == 28) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_avi_big);
        } else if (type == 23) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_flv_big);
        } else if (type == 19) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mov_big);
        } else if (type == 26) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mkv_big);
        } else if (type == 27) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mov_big);
        } else if (type == 17) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mp4_big);
        } else if (type == 25) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_rmvb_big);
        } else if (type == 24) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mov_big);
        } else if (type == 22) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_wmv_big);
        } else if (type == 29) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_rm_big);
        } else if (type == 30) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mov_big);
        }
    }


    /**
     * Looks each row view up once at creation, so binding does not repeat findViewById.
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
