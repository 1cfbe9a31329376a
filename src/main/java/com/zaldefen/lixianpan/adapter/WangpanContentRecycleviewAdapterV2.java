/*
 * Adapts a list of TorrentFilePO records to rows in a RecyclerView, showing each file's size,
 * name, offline-download status and a type icon. The list and click callback are set from outside
 * and read each time a row is bound or counted, so both must be set before the view lays out. The
 * icon comes from the file name: FileUtil extracts a pattern, MediaFile turns its upper-cased form
 * into an integer code, and setincon maps that code to a mipmap resource.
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
import com.zaldefen.lixianpan.po.TorrentFilePO;
import com.zaldefen.lixianpan.util.FileUtil;
import com.zaldefen.lixianpan.util.MediaFile;

import java.util.List;

public class WangpanContentRecycleviewAdapterV2 extends RecyclerView.Adapter<WangpanContentRecycleviewAdapterV2.ViewHolder> {



    /**
     * Held by reference with no copy; getItemCount and onBindViewHolder read it directly, so it
     * must be non-null before the RecyclerView first counts items.
     */
    List<TorrentFilePO> list;

    /**
     * Called from every row's click listener; a null value makes a row tap throw.
     */
    RecycleViewOnClick onClick;

    public void setOnClick(RecycleViewOnClick onClick) {
        this.onClick = onClick;
    }

    /**
     * Only swaps the reference; the RecyclerView is not told here, so the caller must trigger any
     * redraw.
     */
    public void setList(List<TorrentFilePO> list) {
        this.list = list;
    }


    /**
     * Caches the four row views so each findViewById runs once per inflated row rather than on
     * every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        public ImageView fileicon;
        public TextView title;
        public TextView size;
        public TextView status;


        public ViewHolder(View view) {
            super(view);

            fileicon = view.findViewById(R.id.fileicon);
            title = view.findViewById(R.id.title);
            size = view.findViewById(R.id.size);
            status = view.findViewById(R.id.status);
        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing false for attach lets the parent supply layout params while RecyclerView itself
        // adds the view.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wangpancontent_v2, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder Viewholder, int i) {
        // The lambda captures the index given at bind time, so the callback receives that position
        // even if the list changes before the tap.
        Viewholder.itemView.setOnClickListener(view -> onClick.onClick(i));

        // Length is stored as a string and parsed to long before formatting; a non-numeric value
        // throws NumberFormatException during binding.
        Viewholder.size.setText(FileUtil.convertFileSize(Long.parseLong(list.get(i).getLength())));
        Viewholder.title.setText(list.get(i).getName());

        //判断是否成功
        if (list.get(i).getProgress() == 100){
            // Only exactly 100 counts as finished; any other value, such as 42, shows the raw
            // number as "离线进度:42".
            Viewholder.status.setText("离线完成");
        }else {
            Viewholder.status.setText("离线进度:"+list.get(i).getProgress());
        }


        //设置icon
        String filePattern = FileUtil.getFileType(list.get(i).getName());
        // The pattern is upper-cased so the lookup sees one case whatever the file name uses.
        int mimeType = MediaFile.getFileTypeForMimeType(filePattern
                .toUpperCase());
        setincon(Viewholder.fileicon, mimeType);

    }


    /**
     * Reports the current list's size; a null list makes this throw.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }


    //设置icon
    private void setincon(ImageView imageView, int type) {
        // Compares the code against fixed integers in sequence and sets the first matching mipmap;
        // several codes share the generic video or music icon, and any code not listed falls
        // through to the nofind icon.
        if (type == 20) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_3gp_big);
        } else if (type == 21) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_3gp_big);
        } else if (type == 28) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_avi_big);
        } else if (type == 23) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_flv_big);
        } else if (type == 19) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_video_big);
        } else if (type == 26) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mkv_big);
        } else if (type == 27) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mov_big);
        } else if (type == 17) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mp4_big);
        } else if (type == 25) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_rmvb_big);
        } else if (type == 24) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_video_big);
        } else if (type == 22) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_wmv_big);
        } else if (type == 29) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_rm_big);
        } else if (type == 30) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_video_big);
        } else if (type == 1) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mp3_big);
        } else if (type == 2) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_music_big);
        } else if (type == 3) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_music_big);
        } else if (type == 4) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_mp3_big);
        } else if (type == 5) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_music_big);
        } else if (type == 6) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_wma_big);
        } else if (type == 7) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_music_big);
        } else if (type == 8) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_music_big);
        } else if (type == 9) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_music_big);
        } else if (type == 41) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_video_big);
        } else if (type == 42) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_video_big);
        } else if (type == 43) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_video_big);
        } else if (type == 44) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_video_big);
        } else if (type == 31) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_jpeg_big);
        } else if (type == 32) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_gif_big);
        } else if (type == 33) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_png_big);
        } else if (type == 34) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_img_big);
        } else if (type == 35) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_img_big);
        } else if (type == 100) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_txt_big);
        } else if (type == 101) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_html_big);
        } else if (type == 103) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_code_big);
        } else if (type == 102) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_pdf_big);
        } else if (type == 104) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_doc_big);
        } else if (type == 105) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_doc_big);
        } else if (type == 106) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_ppt_big);
        } else if (type == 10) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_fla_big);
        } else if (type == 108) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_zip_big);
        } else if (type == 200) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_nofind_big);
        } else if (type == 107) {
            imageView.setImageResource(R.mipmap.ic_parttern_pages_big);
        } else if (type == 110) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_apk_big);
        } else if (type == 109) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_chm_big);
        }else if (type == 111) {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_chm_big);
        } else {
            imageView.setImageResource(R.mipmap.ic_parttern_icon_nofind_big);
        }

    }

}
