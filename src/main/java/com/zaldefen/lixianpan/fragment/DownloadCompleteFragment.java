/*
 * Shows the downloads Aria reports as complete, opens one in PlayerActivity on tap, and deletes
 * one after a confirmation dialog. The fragment registers with Aria in onCreate and unregisters in
 * onDestroy. Every reload replaces the list field and rebinds the adapter to it, so adapter
 * positions index straight into list. refresh runs on resume and, after a delete, through the
 * handler's message 1000.
 */
package com.zaldefen.lixianpan.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.zaldefen.lixianpan.PlayerActivity;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.adapter.DownLoadCompleteRecycleviewAdapter;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnClick;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnDelete;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnLongClick;

import java.util.List;

public class DownloadCompleteFragment extends Fragment implements RecycleViewOnClick, RecycleViewOnLongClick, RecycleViewOnDelete {
    public static DownloadCompleteFragment newInstance() {
        return new DownloadCompleteFragment();
    }

    RecyclerView recyclerView;
    DownLoadCompleteRecycleviewAdapter adapter;
    /**
     * Entities currently shown; the click and delete handlers read from it by adapter position.
     */
    List<DownloadEntity> list;
    View empty;

    // Called by the generated Aria listener proxy when a task completes
    void onComplete(DownloadTask task) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Aria.download(this).register();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_download_ing, container, false);
        empty = root.findViewById(R.id.emptylayout);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new DownLoadCompleteRecycleviewAdapter();
        list = Aria.download(this).getAllCompleteTask();
        // With no finished tasks the empty layout is shown and no adapter is attached yet; refresh
        // attaches it once tasks appear.
        if (list == null || list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            adapter.setList(list);
            adapter.setItemclick(this);
            adapter.setItemLongClick(this);
            adapter.setItemdelete(this);
            recyclerView.setAdapter(adapter);
        }
        return root;
    }

    public void onResume() {
        super.onResume();
        refresh();
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        Aria.download(this).unRegister();
    }

    private void refresh() {
        list = Aria.download(this).getAllCompleteTask();
        // Reloads from Aria and toggles between the empty layout and the list. The listeners are
        // set again because the same adapter object is reused.
        if (list == null || list.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setList(list);
            adapter.setItemclick(this);
            adapter.setItemLongClick(this);
            adapter.setItemdelete(this);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created without a Looper, so it posts to the looper of the thread that builds the fragment;
     * message 1000 triggers refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                refresh();
            }
        }
    };


    @Override
    public void onClick(int positon) {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        // The activity receives the file path as address and the file name as name.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("address", list.get(positon).getFilePath());
        intent.putExtra("name", list.get(positon).getFileName());
        startActivity(intent);
    }

    @Override
    public void onLongClick(int positon) {
    }


    private void showdeletedialong(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("删除文件");
        builder.setMessage("确定要删除这个文件吗");
        builder.setCancelable(true);
        // The cancel-labelled button is the positive one and only dismisses the dialog; the
        // confirm-labelled negative button performs the delete.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteitem(position);
            }
        });

        builder.create().show();
    }


    @Override
    public void ondelete(int position) {
        // Delete requests from the adapter go through the dialog, and nothing is removed until the
        // user confirms.
        showdeletedialong(position);
    }

    private void deleteitem(int position){
        // Cancels the Aria task for that entity's id with the true flag, removes the row locally,
        // then reloads the list from Aria. The message to the handler rebinds the views through
        // refresh, which reloads once more.
        Aria.download(this).load(list.get(position).getId()).cancel(true);
        list.remove(position);
        list = Aria.download(this).getAllCompleteTask();
        handler.sendEmptyMessage(1000);
    }
}
