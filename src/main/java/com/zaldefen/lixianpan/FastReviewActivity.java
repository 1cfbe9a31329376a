/*
 * Lists the video files inside a magnet link's torrent and opens a chosen one in a player while it
 * downloads. The magnet string comes from the launching intent; once storage permission is
 * granted, onRunSchedulerParseMagnet runs parsemag on an RxJava io thread. parsemag gets the
 * torrent file, loads it into info and fills list through getvideolist. A tap adds a download task
 * for that one file through startdown, then openplay offers a choice of players for the task's
 * local URL. Background steps report back only through numbered handler messages, which show or
 * dismiss the shared dialog, refresh the adapter or show toasts.
 */
package com.zaldefen.lixianpan;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zaldefen.lixianpan.adapter.ShenduPlayListRecycleViewAdapter;
import com.zaldefen.lixianpan.custominterface.onItemClickLinstener;
import com.zaldefen.lixianpan.po.FastRequestPO;
import com.zaldefen.lixianpan.po.SDMagnetItem;
import com.zaldefen.lixianpan.po.XunLeiLiXianPO;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.AndroidUtils;
import com.zaldefen.lixianpan.util.CommUtil;
import com.zaldefen.lixianpan.util.Constant;
import com.zaldefen.lixianpan.util.FileUtil;
import com.zaldefen.lixianpan.util.HttpUtil;
import com.zaldefen.lixianpan.util.MediaFile;
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.StringUtils;
import com.zaldefen.lixianpan.util.UserUtil;
import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;
import com.xunlei.downloadlib.parameter.XLTaskLocalUrl;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FastReviewActivity extends AppCompatActivity implements onItemClickLinstener, View.OnClickListener {
    /**
     * Backing list of the adapter; entries are appended only on the main thread, and each entry's
     * taskid stays 0 until startdown creates its download task.
     */
    List<SDMagnetItem> list = new ArrayList<>();
    RecyclerView mRecycle;
    ShenduPlayListRecycleViewAdapter adapter;
    /**
     * Holds the whole magnet link from the "hash" extra: parsemag searches it for "btih:" and the
     * path code takes its characters 25 to 34.
     */
    private String hash;
    /**
     * Set by startdown from the tapped item's path; openplay turns it into localplayurl, which the
     * three player launchers read along with name.
     */
    private String localpath;
    private String localplayurl;
    private String name;
    /**
     * Torrent metadata read from tfile; null until parsemag succeeds, and getvideolist, startdown
     * and uploadcloud all dereference it.
     */
    TorrentInfo info;
    String tfile;
    TextView tip;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Shared by both wait dialogs and the player choice dialog; each show replaces the reference,
     * so a later dismiss closes only the newest one.
     */
    AlertDialog dialog;
    private int selectpos=0;
    private int issave=0;
    private final static int REQUEST_WRITE_EXTERNAL = 1;
    /**
     * Runs on the main looper, so background code changes the UI only by sending codes: 200, 201
     * and 202 open, close or fail the parse wait dialog; 100, 101 and 102 do the same for adding a
     * task; 300 refreshes the list; 103 reports a task that could not be added.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what==100){
                showwaitdialog(2);
            }else if(msg.what==101){
                if(dialog!=null) {
                    dialog.dismiss();
                }
            }else if(msg.what==102){
                if(dialog!=null) {
                    dialog.dismiss();
                }
                // 102 arrives ten seconds after a task is added, so the wait dialog is closed
                // before the player choice dialog takes over the shared reference.
                openplay();
            }else if(msg.what==200){
                showwaitdialog(1);
            }else if(msg.what==201){
                if(dialog!=null) {
                    dialog.dismiss();
                }
            }else if(msg.what==202){
                if(dialog!=null) {
                    dialog.dismiss();
                }
                MyToast.showError(FastReviewActivity.this, "磁力解析失败,请确保SD卡读写权限已开");
            }else if(msg.what==300){
                // Sent after parsing completes; an empty list means the torrent has no file whose
                // type MediaFile counts as video.
                if(list!=null&&list.size()>0){
                    adapter.notifyDataSetChanged();
                }else {
                    MyToast.showError(FastReviewActivity.this, "这个链接里面没有任何视频文件");
                }
            }else if(msg.what==103){
                MyToast.showSuccess(FastReviewActivity.this, "预览出现异常,请重启一下私房云App后再尝试这个文件");
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_fast_review);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.hash = bundle.getString("hash");
            this.issave = bundle.getInt("issave");
            // Without a magnet string there is nothing to parse, so the screen closes before any
            // view is set up.
            if (StringUtils.isEmpty(this.hash)) {
                finish();
                return;
            }
        }else {
            finish();
            return;
        }
        final Toolbar toolbar=findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FastReviewActivity.this.finish();
            }
        });
        mRecycle = findViewById(R.id.playlist);
        tip = findViewById(R.id.quanxiantip);
        mRecycle.setLayoutManager(new LinearLayoutManager(this));
        mRecycle.setItemAnimator(new DefaultItemAnimator());
        mRecycle.setHasFixedSize(true);
        adapter=new ShenduPlayListRecycleViewAdapter("",list);
        adapter.setOnItemClickListener(FastReviewActivity.this);
        mRecycle.setAdapter(adapter);
        // Must run before any XLTaskHelper.instance call below or in the background tasks.
        XLTaskHelper.init(getApplicationContext());

        // On Android 6 and above the torrent and downloads need write access first; if it is
        // missing, parsing waits for onRequestPermissionsResult and the tip stays visible until
        // then.
        if (AndroidUtils.isMOrHigher()) {
            int check = ActivityCompat.checkSelfPermission( this,  android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(check!= PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions( this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_EXTERNAL );
                tip.setVisibility(View.VISIBLE);
            }else {
                onRunSchedulerParseMagnet(this.hash);
            }
        }else {
            onRunSchedulerParseMagnet(this.hash);
        }
    }

    @Override
    public void onItemClick(int pos) {
        File file = new File(list.get(pos).getPath());
        // A taskid of 0 or less means no download exists yet, so startdown runs off the main
        // thread behind the add-task dialog; otherwise startdown returns 1 at once and the player
        // choice opens immediately.
        if( list.get(pos).getTaskid() <=0){
            onRunSchedulerAddtask(pos);
        }else {
                if(file.exists()&&file.length()==list.get(pos).getFilesize()){
                    selectpos=pos;
                    startdown(pos);
                    openplay();
                }
                else {
                    selectpos=pos;
                    startdown(pos);
                    openplay();
                }
        }
    }



    private int parsemag(String magnetUrl){
        try {
            File folderpath = new File(CommUtil.BTFILE);
            if (!folderpath.exists() && !folderpath.isDirectory()) {
                folderpath.mkdirs();
            }
            String md5="";
            // A magnet shorter than 60 characters keeps everything after "btih:", for example a
            // 32-character base32 hash; longer ones keep exactly 40 characters, the hex form.
            int i = magnetUrl.indexOf("btih:");
            if(magnetUrl.length()<60){
                md5=magnetUrl.substring(i+5);
            }else {
                md5=magnetUrl.substring(i+5,i+45);
            }
            tfile = CommUtil.BTFILE+md5.toUpperCase()+".torrent";

            File file = new File(tfile);
            // A torrent file already saved under this name is reused, so repeat visits skip the
            // magnet download.
            if (!file.exists()) {
                long taskId = XLTaskHelper.instance(getApplicationContext()).addMagentTask(magnetUrl, CommUtil.BTFILE,  md5.toUpperCase()+ ".torrent");

               // Return codes are 1 for success, 2 when the task cannot be added or an exception
               // occurs, and 3 when no torrent file appears.
               if(taskId==0||taskId==-1){
                   return 2;
               }
               // poll until the magnet task has finished or failed, for two minutes at most
               boolean wait=true;
               long deadline = SystemClock.uptimeMillis() + 2 * 60 * 1000;
                while (wait){
                    Thread.sleep(1000);
                    XLTaskInfo taskInfo = XLTaskHelper.instance(FastReviewActivity.this).getTaskInfo(taskId);
                    if(taskInfo!=null){
                        if(taskInfo.mTaskStatus==2){
                            wait=false;
                        }
                    }
                    // The loop also stops on status 3 or past the deadline; whichever way it ends,
                    // the file check below decides the outcome.
                    if(taskInfo!=null&&taskInfo.mTaskStatus==3 || SystemClock.uptimeMillis() > deadline){
                        wait=false;
                    }
                }
                // Neither status value proves the file was written, so its absence is reported as
                // 3.
                if (!new File(tfile).exists()) {
                    return 3;
                }
            }
            // Success requires the torrent to be parsed into info before getvideolist reads its
            // file array.
            info = XLTaskHelper.instance(this).getTorrentInfo(tfile);
            getvideolist(magnetUrl);
            return 1;
        }catch (Exception e){
            e.printStackTrace();
            return 2;
        }

    }
    private void uploadcloud(String url){
        String filename="";
        // The name sent is the base folder for a multi-file torrent, otherwise the only file's
        // name.
        if(info.mIsMultiFiles){
            filename=info.mMultiFileBaseFolder;
        }else {
            filename= info.mSubFileInfo[0].mFileName;
        }
        TorrentFileInfo[] mSubFileInfo = info.mSubFileInfo;
        long totalsize=0L;
        // Total size is the sum over every file, not only the videos; for files of 100 and 250
        // bytes it is 350.
        for (TorrentFileInfo torrentFileInfo : mSubFileInfo) {
            totalsize += torrentFileInfo.mFileSize;
        }
        FastRequestPO fastrequest=new FastRequestPO();
        fastrequest.setUid(UserUtil.getCurrentUser(this).getPhonenum());
        fastrequest.setUrl(url);
        fastrequest.setName(filename);
        fastrequest.setTotalsize(totalsize);
        getxl(fastrequest);
    }
    /**
     * Sends the request on an io thread; the observer callbacks are empty, and it is disposed with
     * the rest in onDestroy.
     */
    void getxl(FastRequestPO req) {
        DisposableObserver<XunLeiLiXianPO> observer =
                xlObservable(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<XunLeiLiXianPO>() {
                            @Override
                            public void onNext(XunLeiLiXianPO result) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
        disposables.add(observer);
    }
    Observable<XunLeiLiXianPO> xlObservable(FastRequestPO request) {
        // defer delays the network call until subscription, so it runs on the io scheduler rather
        // than on the caller's thread.
        return Observable.defer(new Supplier<ObservableSource<? extends XunLeiLiXianPO>>() {
            @Override
            public ObservableSource<? extends XunLeiLiXianPO> get() throws Throwable {
                XunLeiLiXianPO xunLeiLiXianPO=xladdfuction(request);
                return Observable.just(xunLeiLiXianPO);
            }
        });
    }

    private XunLeiLiXianPO xladdfuction(FastRequestPO request){
        // The request is serialized to JSON, AES-encoded and appended as the url query parameter
        // of a GET.
        String url=Constant.JIEXISERVERURI+Constant.JIEKOUVERSION+"/FastReviewUploadServlet.do?url=";
        String s= AES.encode(new Gson().toJson(request));
        url=url+s;
        HttpUtil.get(url);

        return null;
    }
    private void getvideolist(String hash){
        // Only files whose extension-derived media type MediaFile counts as video become list
        // items; other files are kept out here and in startdown.
        for(int i=0;i<info.mSubFileInfo.length;i++){
            String suffix=FileUtil.getFileType(info.mSubFileInfo[i].mFileName.toUpperCase());
            int mediaType = MediaFile.getFileTypeForMimeType(suffix);
            if(MediaFile.isVideoFileType(mediaType)){
                SDMagnetItem item=new SDMagnetItem();

                item.setIndex(info.mSubFileInfo[i].mFileIndex);
                item.setFilename(info.mSubFileInfo[i].mFileName);
                item.setFilesize(info.mSubFileInfo[i].mFileSize);
                item.setType(mediaType);
                item.setSubpath(info.mSubFileInfo[i].mSubPath);
                item.setSubfile(info.mSubFileInfo[i].mFileName);
                if(!TextUtils.isEmpty(info.mMultiFileBaseFolder)) {
                    StringBuilder path = new StringBuilder();
                    // The path must match the save folder startdown builds plus the torrent's sub
                    // path, so file checks see the real download; a base folder named
                    // "ExampleFolderName" is cut to "ExampleFol", giving BTDOWNFILE +
                    // "ExampleFol/3/" + name for index 3.
                    path.append(CommUtil.BTDOWNFILE).append(info.mMultiFileBaseFolder.length()>10?info.mMultiFileBaseFolder.substring(0,10):info.mMultiFileBaseFolder).append("/").append(""+info.mSubFileInfo[i].mFileIndex).append("/");
                    if(!TextUtils.isEmpty(info.mSubFileInfo[i].mSubPath)){
                        path.append(info.mSubFileInfo[i].mSubPath).append("/");
                    }
                    path.append(info.mSubFileInfo[i].mFileName);
                    item.setPath(path.toString());
                }else {
                    StringBuilder path = new StringBuilder();
                    // Single-file torrents have no base folder, so ten characters of the magnet
                    // string name the folder; with the usual 20-character "magnet:?xt=urn:btih:"
                    // prefix these are hash characters 5 to 14.
                    path.append(CommUtil.BTDOWNFILE).append(hash.substring(25,35)).append("/").append(""+info.mSubFileInfo[i].mFileIndex).append("/");

                    if(!TextUtils.isEmpty(info.mSubFileInfo[i].mSubPath)){
                        path.append(info.mSubFileInfo[i].mSubPath).append("/");
                    }
                    path.append(info.mSubFileInfo[i].mFileName);
                    item.setPath(path.toString());
                }
                // The list belongs to the adapter and this loop runs on an io thread, so each add
                // is posted to the main thread; message 300 later tells the adapter.
                runOnUiThread(() -> list.add(item));
            }
        }
        // With the "issave" extra set to 1, the torrent's name and size are reported to the server
        // after listing.
        if(this.issave==1){
            uploadcloud(hash);
        }

    }


    private int startdown(int position) {
        // Runs on every tap, so the creation time also marks the item as last opened.
        list.get(position).setCreatetime(System.currentTimeMillis());
        localpath = list.get(position).getPath();
        name = list.get(position).getFilename();
        Log.e("万磁王", "taskid is:" + list.get(position).getTaskid());
        // Only a missing task is created; a nonzero taskid returns 1 so the existing download is
        // reused.
        if(list.get(position).getTaskid()==0) {
            // indexes of all other files in the torrent, which are left out of the download
            int[] iindex;
            // Every other file index is excluded, so only the chosen file downloads; for indexes
            // 0, 1 and 2 with 1 chosen, iindex becomes {0, 2}.
            iindex = new int[info.mSubFileInfo.length - 1];
            Log.e("万磁王", "----iindex size is:" + iindex.length);
            Log.e("万磁王", "----slelect index is:" + list.get(position).getIndex());
            int j = 0;
            for (int i = 0; i < info.mSubFileInfo.length; i++) {
                if (info.mSubFileInfo[i].mFileIndex != list.get(position).getIndex()) {
                    iindex[j] = info.mSubFileInfo[i].mFileIndex;
                    j++;
                }

            }
            Log.e("万磁王", "----iindex size is:" + iindex.length);
            long taskid = 0L;
            try {
                // Builds the same folder as getvideolist, so the finished file lands at the item's
                // path.
                if (!TextUtils.isEmpty(info.mMultiFileBaseFolder)) {
                    StringBuilder path = new StringBuilder();
                    path.append(CommUtil.BTDOWNFILE).append(info.mMultiFileBaseFolder.length() > 10 ? info.mMultiFileBaseFolder.substring(0, 10) : info.mMultiFileBaseFolder).append("/").append("" + list.get(position).getIndex()).append("/");
                    taskid = XLTaskHelper.instance(this).addTorrentTask(tfile, path.toString(), iindex, list.get(position).getIndex());
                } else {
                    taskid = XLTaskHelper.instance(this).addTorrentTask(tfile, CommUtil.BTDOWNFILE + hash.substring(25, 35) + "/" + "" + list.get(position).getIndex() + "/", iindex, list.get(position).getIndex());
                }
                Log.e("万磁王", "-----taskid is:" + taskid);
                // 0 and -1 mean no task was created; 103 shows the restart hint and 2 sends the
                // add-task observer to onError.
                if (taskid == 0 || taskid == -1) {
                    handler.sendEmptyMessage(103);
                    return 2;
                }
                // Stored so later taps take the nonzero branch instead of adding a duplicate task.
                list.get(position).setTaskid(taskid);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        }else {
            return 1;
        }
    }
    void onRunSchedulerParseMagnet(String hash) {
        // Opens the non-cancelable parse dialog before work starts; 201 or 202 closes it.
        handler.sendEmptyMessage(200);
        DisposableObserver<List<SDMagnetItem>> observer =
                parseMagnetObservable(hash).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<List<SDMagnetItem>>() {
                            @Override
                            public void onNext(List<SDMagnetItem> result) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Reached when parsemag returns anything but 1, since the null
                                // emission fails the stream.
                                handler.sendEmptyMessage(202);
                            }

                            @Override
                            public void onComplete() {
                                // Closes the wait dialog, then 300 refreshes the list or reports
                                // that it has no videos.
                                handler.sendEmptyMessage(201);
                                handler.sendEmptyMessage(300);
                            }
                        });
        disposables.add(observer);
    }
    Observable<List<SDMagnetItem>> parseMagnetObservable(String hash) {
        return Observable.defer(new Supplier<ObservableSource<? extends List<SDMagnetItem>>>() {
            @Override
            public ObservableSource<? extends List<SDMagnetItem>> get() throws Throwable {
                // In RxJava 3 Observable.just(null) throws NullPointerException, which defer
                // delivers to onError, so codes 2 and 3 both end in the 202 toast.
                int result=parsemag(hash);
                if(result==1){
                    return Observable.just(new ArrayList<>());
                }else {
                    return Observable.just(null);
                }

            }
        });
    }
    void onRunSchedulerAddtask(int position) {
        // Opens the add-task wait dialog; 101 on failure or the delayed 102 on success closes it.
        handler.sendEmptyMessage(100);
        DisposableObserver<String> observer =
                addtaskObservable(position).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<String>() {
                            @Override
                            public void onNext(String result) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                handler.sendEmptyMessage(101);
                            }

                            @Override
                            public void onComplete() {
                                 // Waits ten seconds after the task is created before 102 opens
                                 // the player choice.
                                 handler.sendEmptyMessageDelayed(102,10000);
                            }
                        });
        disposables.add(observer);
    }
    Observable<String> addtaskObservable(int position) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
               // Same mapping as the parse step: 1 emits an empty string, other codes fail the
               // stream and send 101.
               int result=startdown(position);
               if(result==1){
                   return Observable.just("");
               }else {
                   return Observable.just(null);
               }
            }
        });
    }

    private void showroad(){

        // Each of the three options is handled by onClick, which dismisses this dialog before
        // launching the player.
        AlertDialog.Builder builder = new AlertDialog.Builder(FastReviewActivity.this);
        View v = LayoutInflater.from(FastReviewActivity.this).inflate(R.layout.zzplay_road_dialog, null);
        TextView    self = v.findViewById(R.id.selfplay);
        TextView   allplay = v.findViewById(R.id.allplay);
        TextView   mxnormal = v.findViewById(R.id.mxnormalplay);
        self.setOnClickListener(this);
        mxnormal.setOnClickListener(this);
        allplay.setOnClickListener(this);
        builder.setView(v);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    private void openmxplayernormal(){
        Intent intent=new Intent();
        // Targets one external player by fixed package and activity name; if it is not installed,
        // startActivity throws and a toast is shown.
        intent.setComponent(new ComponentName("com.mxtech.videoplayer.ad","com.mxtech.videoplayer.ad.ActivityScreen"));
        intent.setData(Uri.parse(localplayurl));
        try {
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            MyToast.showError(this,"未检测到MXplayer播放器");
        }
    }
    private void openallplayer(){
        Intent videoIntent = new Intent();
        videoIntent.setAction(Intent.ACTION_VIEW);
        videoIntent.setDataAndType(Uri.parse(localplayurl), "video/*");
        // Sends ACTION_VIEW with a video type but also a fixed component, so only that app can
        // receive it; a missing app ends in the catch.
        videoIntent.setComponent(new ComponentName("video.player.videoplayer", "com.inshot.xplayer.activities.PlayerActivity"));
        try {
            startActivity(videoIntent);
        }catch (Exception e){
            e.printStackTrace();
            MyToast.showError(this,"未检测到万能播放器");
        }
    }
    private void openvideo(){
        // Opens the app's own player with the local URL and file name as "address" and "name"
        // extras.
        Intent intent=new Intent(this, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("address",localplayurl);
        intent.putExtra("name",name);
        startActivity(intent);
    }
    private void openplay(){
        XLTaskLocalUrl localUrl= new XLTaskLocalUrl();
        // The download library fills localUrl with a URL for the file at localpath, which every
        // player option plays.
        XLDownloadManager.getInstance().getLocalUrl(localpath, localUrl);
        localplayurl = localUrl.mStrUrl;
        showroad();
    }

    @Override
    public void onClick(View v) {
        // Dialog view ids pick the player; all three read localplayurl, set by openplay before the
        // dialog was shown.
        if(v.getId()==R.id.selfplay){
          if(dialog!=null){
              dialog.dismiss();
          }
          openvideo();
        }else if(v.getId()==R.id.mxnormalplay){
            if(dialog!=null){
                dialog.dismiss();
            }
            openmxplayernormal();
        }else if(v.getId()==R.id.allplay){
            if(dialog!=null){
                dialog.dismiss();
            }
            openallplayer();
        }

    }

    private void showwaitdialog(int type){
        // Type 1 shows the parse wait layout and type 2 the add-task layout; both are
        // non-cancelable so the user waits for a handler message to close them.
        if(type==1){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FastReviewActivity.this);
                    builder.setView(LayoutInflater.from(FastReviewActivity.this).inflate( R.layout.waitdialog4clparse, null));
                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }else if(type==2){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FastReviewActivity.this);
                    builder.setView(LayoutInflater.from(FastReviewActivity.this).inflate( R.layout.waitdialog4addtask, null));
                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the observers and removing queued messages stops late callbacks, such as the
        // delayed 102, from touching a destroyed activity.
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        finish();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_EXTERNAL) {
            // Only a single granted result hides the tip and starts parsing; any denial leaves the
            // list empty and shows a toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tip.setVisibility(View.GONE);
                onRunSchedulerParseMagnet(hash);
            } else {
                MyToast.showError(this, "拒绝授权会导致磁力预览功能无法使用");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
