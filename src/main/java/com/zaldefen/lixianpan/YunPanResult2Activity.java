/*
 * Shows one offline download task passed in as the "xp" intent extra. It displays a progress
 * button, the task's file list, or a queued or waiting placeholder. Unless the task is queued, has
 * filetype 1, is flagged large or is already synced, it polls: message 3000 starts a thread
 * running mTimeCounterRunnable, which refreshes xp through getstatus, posts 2000 so updateui
 * redraws on the main thread, and posts 3000 again after 2 s. Tapping a file sets address, either
 * from the server (synced tasks) or from the file's own server URL, and address then feeds
 * download, playback or the image viewer.
 */
package com.zaldefen.lixianpan;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zaldefen.lixianpan.adapter.WangpanContentRecycleviewAdapterV2;
import com.zaldefen.lixianpan.custominterface.RecycleViewOnClick;
import com.zaldefen.lixianpan.fragment.ImageDialong;
import com.zaldefen.lixianpan.po.SAddUrlResponsePO;
import com.zaldefen.lixianpan.po.SGetStatusRequestPO;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.CommUtil;
import com.zaldefen.lixianpan.util.Constant;
import com.zaldefen.lixianpan.util.FileUtil;
import com.zaldefen.lixianpan.util.HttpUtil;
import com.zaldefen.lixianpan.util.MediaFile;
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.SharePersistent;
import com.zaldefen.lixianpan.util.StringUtils;
import com.zaldefen.lixianpan.util.UserUtil;
import com.xiaochen.progressroundbutton.AnimButtonLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

/**
 * Also acts as the list adapter's tap callback: onClick receives the tapped row index into
 * xp.getFiles().
 */
public class YunPanResult2Activity extends AppCompatActivity implements RecycleViewOnClick {
    RecyclerView recyclerView;
    WangpanContentRecycleviewAdapterV2 adapter;
    AnimButtonLayout progress;
    TextView title;
    ViewStub quene;
    ViewStub wait;
    AlertDialog dialog;
    /**
     * Replaced by getstatus on a polling worker thread and read on the main thread, so volatile
     * makes the new reference visible to both.
     */
    volatile SAddUrlResponsePO xp;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Index into xp.getFiles() that download and geturl read later, after a dialog or an async
     * lookup, so it must be set before those run.
     */
    int selectposition;
    /**
     * URL used by download, play, playmx and openimage; written either by clickfunction from the
     * file's server URL or by sampleObservable on an io thread.
     */
    String address;
    String name;
    /**
     * While true, mTimeCounterRunnable does nothing and posts no further 3000, which ends the
     * polling loop.
     */
    boolean ispause = false;
    /**
     * Set once resync reads "syncsuccess"; onClick uses it to resolve addresses through the server
     * instead of the unsynced path.
     */
    boolean iscomplete = false;

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, the main
     * thread, so these handlers may touch views; codes: 1000 address found, 1001 lookup failed,
     * 2000 redraw, 3000 start the next poll.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                getsuccess();

            } else if (msg.what == 1001) {
                getfail();
            } else if (msg.what == 2000) {
                updateui();

            } else if (msg.what == 3000) {
                new Thread(mTimeCounterRunnable).start();
            }

        }
    };
    /**
     * Runs on a fresh thread per 3000 message, because getstatus makes a blocking network call.
     */
    private final Runnable mTimeCounterRunnable = new Runnable() {


        @Override
        public void run() {
            if (!ispause) {
                getstatus();
                handler.sendEmptyMessage(2000);
                // Example: progress 40 polls again in 2000 ms; progress 100 with resync "syncing"
                // polls again; progress 100 with resync "syncsuccess" or an empty resync stops.
                if (xp.getProgress() != 100) {//未完成
                    handler.sendEmptyMessageDelayed(3000, 2000);
                } else {
                    if (!StringUtils.isEmpty(xp.getResync())) {
                        if (!xp.getResync().equals("syncsuccess")) {
                            handler.sendEmptyMessageDelayed(3000, 2000);
                        }
                    }
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_yun_pan_result_v2);
        // Without extras there is no task to show; the return keeps initview from dereferencing a
        // null xp.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            xp = (SAddUrlResponsePO) bundle.getSerializable("xp");
        } else {
            finish();
            return;
        }
        //顶部导航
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

    /**
     * Order of checks: resync "syncsuccess" or "syncing" first, each returning early after
     * building the list, then status "waiting" (queue stub), then filetype 1 (wait stub), else
     * progress plus list; the large-file check is repeated inside the early branches because their
     * return skips the final one.
     */
    private void initview() {
        progress = findViewById(R.id.anim_btn3);
        quene = (ViewStub) findViewById(R.id.quene);
        wait = (ViewStub) findViewById(R.id.wait);
        name = xp.getTitle();

        progress.setState(1);
        if (!StringUtils.isEmpty(xp.getResync())) {
            if (xp.getResync().equals("syncsuccess")) {
                progress.setVisibility(View.VISIBLE);
                quene.setVisibility(View.GONE);
                // From here on, taps resolve files through the server via
                // onRunSchedulerExampleButtonClicked.
                iscomplete = true;
                progress.setProgressText("同步完成,可以使用", 100);
                recyclerView = findViewById(R.id.swipe_target);
                title.setText(xp.getTitle());
                recyclerView.setLayoutManager(new LinearLayoutManager(YunPanResult2Activity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setHasFixedSize(true);
                adapter = new WangpanContentRecycleviewAdapterV2();
                adapter.setList(xp.getFiles());
                adapter.setOnClick(this);
                recyclerView.setAdapter(adapter);
                if (xp.isIslarge()) {
                    // Pausing stops polling; the large-file dialog's only button closes the
                    // activity.
                    ispause = true;
                    showLargeFileDialog(xp.getHash().toLowerCase(), xp.getTotalLength());
                }

                return;

            } else if (xp.getResync().equals("syncing")) {
                progress.setVisibility(View.VISIBLE);
                quene.setVisibility(View.GONE);
                progress.setCurrentText("正在同步至高速线路");
                recyclerView = findViewById(R.id.swipe_target);
                title.setText(xp.getTitle());
                recyclerView.setLayoutManager(new LinearLayoutManager(YunPanResult2Activity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setHasFixedSize(true);
                adapter = new WangpanContentRecycleviewAdapterV2();
                adapter.setList(xp.getFiles());
                adapter.setOnClick(this);
                recyclerView.setAdapter(adapter);
                if (xp.isIslarge()) {
                    ispause = true;
                    showLargeFileDialog(xp.getHash().toLowerCase(), xp.getTotalLength());
                }

                return;
            }
        }
        // Queued and filetype-1 tasks build no list, so adapter stays null in these branches.
        if (xp.getStatus().equals("waiting")) {
            ispause = true;
            progress.setVisibility(View.GONE);
            quene.setVisibility(View.VISIBLE);
        } else {
            if (xp.getFiletype() == 1) {
                ispause = true;
                progress.setVisibility(View.GONE);
                wait.setVisibility(View.VISIBLE);
            } else {
                if (xp.getProgress() == 100) {
                    progress.setCurrentText("离线完成,等待同步");
                } else {
                    // A progress of 0 is shown as 1; e.g. 0 gives 1 and 37 stays 37.
                    progress.setProgressText("离线中", xp.getProgress() == 0 ? 1 : xp.getProgress());
                }
                recyclerView = findViewById(R.id.swipe_target);
                //设置标题
                title.setText(xp.getTitle());
                recyclerView.setLayoutManager(new LinearLayoutManager(YunPanResult2Activity.this));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setHasFixedSize(true);
                adapter = new WangpanContentRecycleviewAdapterV2();
                adapter.setList(xp.getFiles());
                adapter.setOnClick(this);
                recyclerView.setAdapter(adapter);
            }
        }
        if (xp.isIslarge()) {
            ispause = true;
            showLargeFileDialog(xp.getHash().toLowerCase(), xp.getTotalLength());
        }

    }

    /**
     * Runs on the main thread after each poll (message 2000) and mirrors initview's checks, but
     * only updates texts, visibility and the existing adapter's data.
     */
    private void updateui() {
        if (!StringUtils.isEmpty(xp.getResync())) {
            if (xp.getResync().equals("syncsuccess")) {
                progress.setVisibility(View.VISIBLE);
                quene.setVisibility(View.GONE);
                iscomplete = true;
                progress.setProgressText("同步完成,可以使用", 100);
                return;
            } else if (xp.getResync().equals("syncing")) {
                progress.setVisibility(View.VISIBLE);
                quene.setVisibility(View.GONE);
                progress.setCurrentText("正在同步至高速线路");
                return;
            }
        }

        // Setting ispause here makes the next run of mTimeCounterRunnable exit without posting
        // another 3000, so polling stops after at most one pending run.
        if (xp.getStatus().equals("waiting")) {
            ispause = true;
            progress.setVisibility(View.GONE);
            quene.setVisibility(View.VISIBLE);
        } else {

            if (xp.getFiletype() == 1) {
                ispause = true;
                progress.setVisibility(View.GONE);
                wait.setVisibility(View.VISIBLE);
            } else {
                if (xp.getProgress() == 100) {
                    progress.setCurrentText("离线完成,开始同步");
                } else {
                    progress.setProgressText("离线中", xp.getProgress() == 0 ? 1 : xp.getProgress());
                }
                // xp was replaced by getstatus, so the list is re-pointed at the new file objects
                // before notifying.
                adapter.setList(xp.getFiles());
                adapter.notifyDataSetChanged();
            }
        }
        // A poll can report the large flag later; the dialog then ends the activity once
        // acknowledged.
        if (xp.isIslarge()) {
            ispause = true;
            showLargeFileDialog(xp.getHash().toLowerCase(), xp.getTotalLength());
        }

    }

    @Override
    public void onClick(int position) {
        // Taken before branching so play later shows the tapped file's name.
        name = xp.getFiles().get(position).getName();
        if (iscomplete) {
            selectposition = position;
            // Synced tasks send the file path to the server; selectposition is stored first
            // because getsuccess reads it when the async result arrives.
            onRunSchedulerExampleButtonClicked(xp.getFiles().get(position).getPath());
        } else {
            geturl4unsync(position);
        }

    }

    /**
     * Before sync only files at progress 100 may be opened, after a warning dialog; any other
     * progress just shows a toast.
     */
    private void geturl4unsync(int position) { //未同步
        if (xp.getFiles().get(position).getProgress() == 100) {
            showunsyncdialog(position);
        } else {
            MyToast.showWaring(YunPanResult2Activity.this, "该文件还未离线完成,暂时不可使用");
        }
    }


    /**
     * Uses the file's server URL directly, with no server lookup; the file's type comes from its
     * name through FileUtil, upper-cased and mapped by MediaFile: video opens the three-action
     * dialog, image the viewer, anything else a download-only dialog.
     */
    private void clickfunction(int position) {
        selectposition = position;
        address = xp.getFiles().get(position).getServerurl();
        if (MediaFile.isVideoFileType(MediaFile.getFileTypeForMimeType(FileUtil.getFileType(xp.getFiles().get(position).getName()).toUpperCase()))) {
            showdownplaydialog();
        } else if (MediaFile.isImageFileType(MediaFile.getFileTypeForMimeType(FileUtil.getFileType(xp.getFiles().get(position).getName()).toUpperCase()))) {
            openimage(address);
        } else {
            showonlydowndialog();
        }
    }


    /**
     * Same classification as clickfunction, but address must already hold the URL resolved by
     * sampleObservable.
     */
    void geturl(int position) {
        if (MediaFile.isVideoFileType(MediaFile.getFileTypeForMimeType(FileUtil.getFileType(xp.getFiles().get(position).getName()).toUpperCase()))) {
            showdownplaydialog();
        } else if (MediaFile.isImageFileType(MediaFile.getFileTypeForMimeType(FileUtil.getFileType(xp.getFiles().get(position).getName()).toUpperCase()))) {
            openimage(address);
        } else {
            showonlydowndialog();
        }
    }

    /**
     * Added as a fragment over android.R.id.content with a back-stack entry, so Back removes the
     * viewer before leaving the activity.
     */
    void openimage(String url) {
        ImageDialong dialong = new ImageDialong(url);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction
                .add(android.R.id.content, dialong, "dialog")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Stored in dialog so download, play and playmx can dismiss it before acting.
     */
    private void showdownplaydialog() {
        dialog = new AlertDialog.Builder(YunPanResult2Activity.this).create();
        View view = View.inflate(YunPanResult2Activity.this, R.layout.dialog_play_down, null);
        view.findViewById(R.id.download).setOnClickListener((v -> download()));
        view.findViewById(R.id.play).setOnClickListener((v -> play()));
        view.findViewById(R.id.playmx).setOnClickListener((v -> playmx()));
        dialog.setView(view);
        dialog.show();

    }

    private void showonlydowndialog() {
        dialog = new AlertDialog.Builder(YunPanResult2Activity.this).create();
        View view = View.inflate(YunPanResult2Activity.this, R.layout.dialog_down, null);
        view.findViewById(R.id.download).setOnClickListener((v -> download()));
        dialog.setView(view);
        dialog.show();

    }

    /**
     * "Continue" routes to clickfunction, which opens the file from its server URL.
     */
    private void showunsyncdialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(YunPanResult2Activity.this);
        builder.setTitle("文件未同步");
        builder.setMessage("该文件还未同步至离您最近的服务器,此时打开可能会较慢");
        builder.setCancelable(true);
        builder.setPositiveButton("继续打开", (dialogInterface, i) -> clickfunction(position));
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The message depends on the user's vip level 1 to 4; other levels leave only the title.
     * dialog.setCancelable(false) overrides the builder's setting, so only the button, which
     * finishes the activity, closes it. The lower-cased hash and size are then saved through
     * SharePersistent.
     */
    private void showLargeFileDialog(String hash, Long size) {
        AlertDialog.Builder builder = new AlertDialog.Builder(YunPanResult2Activity.this);
        builder.setTitle("文件过大");
        if (UserUtil.getCurrentUser(this).getVip() == 1) {
            builder.setMessage("该文件超出了您所在用户组的单次离线文件大小上限,您所在会员组目前单次离线文件大小上限为3GB");
        } else if (UserUtil.getCurrentUser(this).getVip() == 2) {
            builder.setMessage("该文件超出了您所在用户组的单次离线文件大小上限,您所在会员组目前单次离线文件大小上限为3GB");
        } else if (UserUtil.getCurrentUser(this).getVip() == 3) {
            builder.setMessage("该文件超出了您所在用户组的单次离线文件大小上限,您所在会员组目前单次离线文件大小上限为5GB");
        } else if (UserUtil.getCurrentUser(this).getVip() == 4) {
            builder.setMessage("该文件超出了您所在用户组的单次离线文件大小上限,您所在会员组目前单次离线文件大小上限为10GB");
        }
        builder.setCancelable(true);
        builder.setPositiveButton("明白", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
        });
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        SharePersistent.getInstance().putHashSize(YunPanResult2Activity.this, hash.toLowerCase(), size);
    }


    private void download() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // The name comes from the server; isInsideFolder rejects names such as "../a.mp4" whose
        // canonical path falls outside CommUtil.DOWNLOADPATH.
        String filePath = CommUtil.DOWNLOADPATH + xp.getFiles().get(selectposition).getName();
        if (!isInsideFolder(CommUtil.DOWNLOADPATH, filePath)) {
            MyToast.showError(YunPanResult2Activity.this, "文件名无效,无法下载");
            return;
        }

        Aria.download(this)
                .load(address)     //读取下载地址
                .setFilePath(filePath) //设置文件保存的完整路径s
                .create();   //启动下载

        MyToast.showSuccess(YunPanResult2Activity.this, "已添加下载任务,可以到首页的传输列表中查看");

    }

    /**
     * Canonical paths resolve "." and ".." segments; appending the separator makes base "/dl"
     * reject "/dl2/x" while accepting "/dl/x"; an IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return new File(path).getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Passes the current address and name to PlayerActivity, run in a new task because of
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void play() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        Intent intent = new Intent(YunPanResult2Activity.this, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("address", address);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * Targets an external player by explicit component with the URL as intent data; if that app is
     * absent startActivity throws, and the catch shows a toast instead.
     */
    private void playmx() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
        intent.setComponent(comp);
        intent.setData(Uri.parse(address));
        try {
            startActivity(intent);
        } catch (Exception E) {
            E.printStackTrace();
            MyToast.showError(YunPanResult2Activity.this, "未检测到MXplayer播放器,请到应用市场下载安装后使用该功能");
        }
    }

    /**
     * Shows a non-cancelable wait dialog, runs the lookup on an io thread and gets the result on
     * the main thread, then hands it to the handler: a non-empty string posts 1000, empty or an
     * error posts 1001. The subscription is kept in disposables so onDestroy can drop it.
     */
    void onRunSchedulerExampleButtonClicked(String path) {
        //解析之前显示等待框
        showdialog();
        disposables.add(sampleObservable(path)
                // Run on a background thread
                .subscribeOn(Schedulers.io())
                // Be notified on the main thread
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {

                    @Override
                    public void onNext(String s) {

                        //显示"获取结果"
                        if (StringUtils.isEmpty(s)) {
                            handler.sendEmptyMessage(1001);
                        } else {
                            handler.sendEmptyMessage(1000);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(1001);
                    }

                    @Override
                    public void onComplete() {

                    }
                })
        );
    }

    /**
     * defer postpones the network call to subscription time, so it runs on the io scheduler; getzl
     * returns null on an empty reply, and Observable.just rejects null, so defer emits an error
     * and onError posts 1001.
     */
    Observable<String> sampleObservable(String path) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                // Do some long running operation
                address = getzl(path);
                return Observable.just(address);
            }
        });
    }

    /**
     * The file path is AES-encoded into the url query of GetAddressServlet, and the reply body is
     * used as the address without decoding.
     */
    private String getzl(String url) {
        String request = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/GetAddressServlet.do?url=";
        String result = HttpUtil.get(request + AES.encode(url));
        if (!StringUtils.isEmpty(result)) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * Dismissed only by getsuccess or getfail, so it stays up until the lookup resolves.
     */
    private void showdialog() {
        dialog = new AlertDialog.Builder(YunPanResult2Activity.this).create();
        View view = View.inflate(YunPanResult2Activity.this, R.layout.dialong_wait_getzl, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Closes the wait dialog, then offers actions for the file at selectposition using the freshly
     * set address.
     */
    private void getsuccess() {

        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        geturl(selectposition);
    }

    private void getfail() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        MyToast.showError(YunPanResult2Activity.this, "获取地址失败,请稍后再试");
    }


    /**
     * Sends gid, hash and the user's phone number as JSON, AES-encoded into the query; a non-empty
     * reply is AES-decoded and parsed into a new xp, replacing its file list too. An empty reply
     * leaves xp unchanged and returns null, which the runnable ignores.
     */
    private SAddUrlResponsePO getstatus() {
        String request = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/GetTaskStatusServlet.do?url=";
        Gson gson = new Gson();
        SGetStatusRequestPO getStatusRequestPO = new SGetStatusRequestPO();
        getStatusRequestPO.setGid(xp.getGid());
        getStatusRequestPO.setHash(xp.getHash());
        getStatusRequestPO.setUid(UserUtil.getCurrentUser(YunPanResult2Activity.this).getPhonenum());
        String result = HttpUtil.get(request + AES.encode(gson.toJson(getStatusRequestPO)));
        if (!StringUtils.isEmpty(result)) {
            xp = gson.fromJson(AES.decode(result), SAddUrlResponsePO.class);
            return xp;
        } else {
            return null;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Clears ispause and schedules the first poll after 2 s, whatever the progress, unless the
     * task is synced, large, queued or has filetype 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ispause = false;
        if (StringUtils.isEmpty(xp.getResync()) || !xp.getResync().equals("syncsuccess")) {
            if (!xp.isIslarge()) {
                if (xp.getStatus().equals("waiting") || xp.getFiletype() == 1) {

                } else {
                    if (xp != null) {
                        if (xp.getProgress() == 100) {
                            handler.sendEmptyMessageDelayed(3000, 2000);
                        } else {
                            handler.sendEmptyMessageDelayed(3000, 2000);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop while in the background; onResume starts a new one.
        ispause = true;
    }

    @Override
    protected void onDestroy() {
        // Removing pending 2000 and 3000 messages stops new poll threads and redraws after
        // destruction; clear disposes an in-flight address lookup so its result is never
        // delivered.
        super.onDestroy();
        handler.removeMessages(2000);
        handler.removeMessages(3000);
        disposables.clear();
    }
}
