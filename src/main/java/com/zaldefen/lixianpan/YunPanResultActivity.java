/*
 * Shows the entries of a serialized XunLeiLiXianPO from the launching intent as a list, and turns
 * a tapped entry into a play or download action. A tap opens a wait dialog and builds a request
 * from the entry id and the current user's phone number. An io thread fetches the reply through
 * RxJava, and the observer maps the outcome to message 1000 or 1001 for the Handler. On success
 * the reply is kept in address, and a second dialog offers play, which starts PlayerActivity, or
 * download, which queues an Aria task. The address and name fields carry the tapped entry into
 * those two actions.
 */
package com.zaldefen.lixianpan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zaldefen.lixianpan.adapter.WangpanContentRecycleviewAdapter;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnClick;
import com.zaldefen.lixianpan.po.XunLeiLiXianItemPO;
import com.zaldefen.lixianpan.po.XunLeiLiXianPO;
import com.zaldefen.lixianpan.po.YunPanItenRequestPO;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.CommUtil;
import com.zaldefen.lixianpan.util.Constant;
import com.zaldefen.lixianpan.util.HttpUtil;
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.StringUtils;
import com.zaldefen.lixianpan.util.UserUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

public class YunPanResultActivity extends AppCompatActivity implements RecycleViewOnClick {
    /**
     * Holds the fetch subscription so onDestroy can dispose it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    XunLeiLiXianPO xp;
    RecyclerView recyclerView;
    WangpanContentRecycleviewAdapter adapter;
    /**
     * Written by getzl on the io thread and read later by play and download as the playback or
     * download URL.
     */
    String address;
    TextView title;
    /**
     * Refers to whichever dialog was created last, the wait dialog or the play/download dialog, so
     * each dismiss step closes the one currently showing.
     */
    androidx.appcompat.app.AlertDialog dialog;
    /**
     * Name of the last tapped entry; it becomes the player title extra and the file name of a
     * download.
     */
    String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_yun_pan_result);
        // With no extras the activity finishes and returns at once, so initview never dereferences
        // a null xp.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            xp = (XunLeiLiXianPO) b.getSerializable("xp");
        } else {
            finish();
            return;
        }
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = ((Toolbar) findViewById(R.id.toolbar)).findViewById(R.id.pgname);
        initview();
    }

    private void initview() {
        recyclerView = findViewById(R.id.swipe_target);
        title.setText(xp.getTitle());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new WangpanContentRecycleviewAdapter();
        // Adapter positions index this same btinfo list, which geturl relies on when it reads the
        // tapped entry.
        adapter.setList(xp.getBtinfo());
        adapter.setOnClick(this);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onClick(int position) {
        geturl(position);
    }

    /**
     * Opens the wait dialog before the request starts, so the user cannot tap another entry until
     * getsuccess or getfail dismisses it.
     */
    void geturl(int position) {
        showdialog();
        name = xp.getBtinfo().get(position).getName();
        final YunPanItenRequestPO po = new YunPanItenRequestPO();
        po.setFid(xp.getBtinfo().get(position).getId());
        po.setUid(UserUtil.getCurrentUser(this).getPhonenum());
        onRunSchedulerExampleButtonClicked(po);
    }
    void onRunSchedulerExampleButtonClicked(YunPanItenRequestPO po) {
        // The subscription is added to disposables so onDestroy can cancel a request that is still
        // running.
        disposables.add(sampleObservable(po)

                // Run on a background thread
                .subscribeOn(Schedulers.io())

                // Be notified on the main thread
                .observeOn(AndroidSchedulers.mainThread())

                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onComplete() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(1001);
                    }
                    @Override
                    public void onNext(String content) {
                        // An empty reply counts as a failure, just like an error.
                        if (StringUtils.isEmpty(content)) {
                            handler.sendEmptyMessage(1001);
                        } else {
                            handler.sendEmptyMessage(1000);
                        }
                    }
                }));
    }
    Observable<String> sampleObservable(YunPanItenRequestPO po) {
        // defer runs getzl only at subscription time, so the blocking HTTP call happens on the io
        // scheduler rather than on the main thread that builds the chain.
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                address = getzl(po);
                // If getzl returned null, Observable.just rejects the null, and the resulting
                // error reaches onError, which reports failure.
                return Observable.just(address);
            }
        });
    }
    private String getzl(final YunPanItenRequestPO po) {
        // The request object is serialized to JSON, AES-encoded and appended as the url query
        // parameter of the GetPlayUrlServlet endpoint.
        String url = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/GetPlayUrlServlet.do?url=";
        Gson gson = new Gson();
        String post = gson.toJson(po);
        String encode = AES.encode(post);
        url += encode;
        String jsonString = HttpUtil.get(url);
        // An empty or null HTTP body is normalized to null.
        if (!StringUtils.isEmpty(jsonString)) {
            return jsonString;
        }
        return null;
    }
    /**
     * Runs on the main thread; 1000 leads to the play/download dialog and 1001 to the error toast,
     * and no other code is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                getsuccess();
            } else if (msg.what == 1001) {
                getfail();
            }
        }
    };
    private void showdialog() {
        dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialong_wait_getzl, null);
        dialog.setView(view);
        // Not cancelable, so only getsuccess or getfail can close the wait dialog.
        dialog.setCancelable(false);
        dialog.show();
    }
    private void getsuccess() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        showdownplaydialog();
    }

    private void showdownplaydialog() {
        // Replaces the dialog reference with this cancelable choice dialog, which play and
        // download later dismiss.
        dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_play_down, null);
        TextView down = view.findViewById(R.id.download);
        down.setOnClickListener(v -> download());
        TextView play = view.findViewById(R.id.play);
        play.setOnClickListener(v -> play());
        dialog.setView(view);
        dialog.show();
    }

    private void play() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        Intent intent = new Intent(YunPanResultActivity.this, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("address", address);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    private void download() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // A null result means the name would resolve outside the download directory, and the
        // download is refused with an error toast.
        String filePath = downloadFilePath(CommUtil.DOWNLOADPATH, name);
        if (filePath == null) {
            MyToast.showError(this, "文件名无效,无法下载");
            return;
        }
        Aria.download(YunPanResultActivity.this)
                .load(address)     //读取下载地址
                .setFilePath(filePath) //设置文件保存的完整路径
                .create();   //启动下载
        MyToast.showSuccess(YunPanResultActivity.this, "已添加下载任务,可以到首页的传输列表中查看");
    }

    /**
     * Builds baseDir + fileName and accepts it only if its canonical form lies under the canonical
     * base. For example, base /data/dl with name a.mp4 gives /data/dl/a.mp4, which is accepted,
     * while ../x resolves to /data/x and yields null.
     */
    private static String downloadFilePath(String baseDir, String fileName) {
        String path = baseDir + fileName;
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended before the prefix test so that a sibling such as /data/dl2
            // does not count as inside /data/dl.
            if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return path;
            }
        } catch (IOException ignored) {
        }
        // Reached when the prefix test fails or canonicalization throws IOException.
        return null;
    }
    private void getfail() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        MyToast.showError(this, "获取地址失败,请稍后再试");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes a pending fetch so its observer posts no message after destruction.
        disposables.clear();
    }

}
