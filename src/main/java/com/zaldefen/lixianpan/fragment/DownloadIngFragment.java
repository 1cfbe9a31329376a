/*
 * Shows the downloads Aria reports as not complete, and a tap starts, resumes or stops one
 * depending on its state. While resumed the fragment polls: onResume posts message 1000 after 500
 * ms, the handler calls refresh, and refresh posts the next message, so the list reloads about
 * twice a second. onPause sets ispause, which makes the next message skip refresh and so ends the
 * chain until the next onResume. onDestroy drops any pending message and unregisters from Aria.
 */
package com.zaldefen.lixianpan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.zaldefen.lixianpan.R;
import com.zaldefen.lixianpan.adapter.DownLoadingRecycleviewAdapter;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnClick;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnLongClick;

import java.util.List;

public class DownloadIngFragment extends Fragment implements RecycleViewOnClick, RecycleViewOnLongClick {

    public static DownloadIngFragment newInstance() {
        return new DownloadIngFragment();
    }

    RecyclerView recyclerView;
    DownLoadingRecycleviewAdapter adapter;
    /**
     * Replaced wholesale on each poll; onClick reads entity states from it by adapter position.
     */
    volatile List<DownloadEntity> list;
    View empty;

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
        adapter = new DownLoadingRecycleviewAdapter();
        list = Aria.download(this).getAllNotCompleteTask();
        if (list==null||list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            adapter.setList(list);
            adapter.setItemclick(this);
            adapter.setItemLongClick(this);
            recyclerView.setAdapter(adapter);
        }
        return root;
    }

    /**
     * The handler reads this guard, so polling stops while the fragment is paused.
     */
    boolean ispause = false;
    public void onResume() {
        super.onResume();
        ispause = false;
        handler.sendEmptyMessageDelayed(1000, 500);
    }

    public void onPause() {
        super.onPause();
        ispause=true;
    }

    public void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps a queued poll from refreshing after the fragment is
        // destroyed.
        handler.removeMessages(1000);
        Aria.download(this).unRegister();
    }

    // Reloads the unfinished tasks and schedules the next poll
    private void refresh(){
        list= Aria.download(this).getAllNotCompleteTask();
        if (list==null||list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setList(list);
            adapter.setItemclick(this);
            adapter.setItemLongClick(this);
            recyclerView.setAdapter(adapter);
        }
        // Rescheduling here, not in the handler, is what keeps the poll going, so skipping refresh
        // while paused stops it.
        handler.sendEmptyMessageDelayed(1000, 500);
    }
    /**
     * Bound to the looper of the thread that constructs the fragment, so refresh and its view
     * changes run on that thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                if (!ispause){
                    refresh();
                }
            }
        }
    };

    @Override
    public void onClick(int positon) {
        // The state code decides the action: 7, 0 and 2 resume the task, 4 stops it, and 1, -1, 5,
        // 6 and 3, like any other value, do nothing. The next poll shows the change.
        if (list.get(positon).getState() == 7) {
            Aria.download(this).load(list.get(positon).getId()).resume();
            return;
        }
        if (list.get(positon).getState() == 1) {
            return;
        }
        if (list.get(positon).getState() == 0) {
            Aria.download(this).load(list.get(positon).getId()).resume();
            return;
        }
        if (list.get(positon).getState() == -1 || list.get(positon).getState() == 6 || list.get(positon).getState() == 5) {
            return;
        }
        if (list.get(positon).getState() == 4) {
            Aria.download(this).load(list.get(positon).getId()).stop();
            return;
        }
        if (list.get(positon).getState() == 2) {
            Aria.download(this).load(list.get(positon).getId()).resume();
            return;
        }
        if (list.get(positon).getState() == 3) {
        }
    }

    // Called by the generated Aria listener proxy when a task completes
    void onComplete(DownloadTask task) {
    }

    @Override
    public void onLongClick(int positon) {
    }

    // Called by the generated Aria listener proxy while a task is running
    void running(DownloadTask task) {
    }

}
