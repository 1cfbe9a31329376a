/*
 * Submits a download link, either an http(s) URL or a BitTorrent magnet, as an offline task for
 * the logged-in member. lixianfunction runs a fixed chain of gates: login, VIP level, monthly
 * quota, input format and, for magnets, a locally cached size against the limit for the user's VIP
 * level. Passing all gates opens a route dialog. The fast route hands the link to
 * FastReviewActivity. The cloud route sends an encrypted LXRequestPO to AddNewTaskServlet.do on an
 * io thread, decrypts the reply into SAddUrlResponsePO and opens YunPanResult2Activity with it.
 * The single waitdialog field is reused by every dialog and is dismissed by the handler callbacks.
 */
package com.zaldefen.lixianpan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zaldefen.lixianpan.po.LXRequestPO;
import com.zaldefen.lixianpan.po.SAddUrlResponsePO;
import com.zaldefen.lixianpan.po.XunLeiLiXianPO;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.Constant;
import com.zaldefen.lixianpan.util.HttpUtil;
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.SharePersistent;
import com.zaldefen.lixianpan.util.StringUtils;
import com.zaldefen.lixianpan.util.UserUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AddMagnetActivity extends AppCompatActivity implements View.OnClickListener {
    TextView upload;
    EditText magcode;
    /**
     * Link passed in through the "url" extra; when it is non-empty it prefills the input box.
     */
    String parsecode;
    /**
     * Holds whichever dialog was shown last: the route choice, the size warning or the progress
     * spinner. Success and failure handlers dismiss whatever it currently refers to.
     */
    AlertDialog waitdialog;
    LXRequestPO lp;
    XunLeiLiXianPO xp;
    /**
     * Set on the io thread by arObservable and read on the main thread by arlixiansuccess, which
     * passes it to the result screen.
     */
    SAddUrlResponsePO sp;

    private final CompositeDisposable disposables = new CompositeDisposable();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        parsecode = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_add_newtask);
        TextView on = findViewById(R.id.privacy_agreement_tv);
        TextView fn = findViewById(R.id.finish_btn);
        magcode = findViewById(R.id.up_btih_edit);
        upload = findViewById(R.id.up_btih_btn);
        on.setOnClickListener(this);
        fn.setOnClickListener(this);
        upload.setOnClickListener(this);

        if (!StringUtils.isEmpty(parsecode)){
            magcode.setText(parsecode);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.privacy_agreement_tv) {
            Intent intent = new Intent(this, UploadInfoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else if (v.getId() == R.id.finish_btn) {
            finish();
        }else if (v.getId() == R.id.up_btih_btn) {
            lixianfunction();
        }
    }

    /**
     * Message 2000 marks a decoded response and 2001 a failure; either way the handler dismisses
     * the spinner first. The disposable is added to disposables so that onDestroy stops a request
     * that has not finished yet.
     */
    void getar(LXRequestPO ps) {
        disposables.add(arObservable(ps)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SAddUrlResponsePO>() {
                    @Override
                    public void onNext(SAddUrlResponsePO dp) {
                        if(dp==null){
                            handler.sendEmptyMessage(2001);
                        }else{
                            handler.sendEmptyMessage(2000);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.sendEmptyMessage(2001);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    /**
     * The request runs inside defer, so it starts only on subscription and therefore on the io
     * scheduler. A null result makes Observable.just throw a NullPointerException, which defer
     * sends to onError, producing 2001.
     */
    Observable<SAddUrlResponsePO> arObservable(LXRequestPO ps) {
        return Observable.defer(new Supplier<ObservableSource<? extends SAddUrlResponsePO>>() {
            @Override
            public ObservableSource<? extends SAddUrlResponsePO> get() throws Throwable {
                sp = araddfuction(ps);
                return Observable.just(sp);

            }
        });

    }



    /**
     * Both directions are AES-wrapped: the request JSON is encoded into the url parameter, and a
     * non-empty response is AES-decoded before Gson maps it to SAddUrlResponsePO. An empty
     * response yields null.
     */
    private  SAddUrlResponsePO araddfuction(LXRequestPO po){

        String url = Constant.JIEXISERVERURI+Constant.JIEKOUVERSION+"/AddNewTaskServlet.do?url=";

        Gson g = new Gson();
        String response = HttpUtil.get(url+ AES.encode(g.toJson(po)));

        if (!StringUtils.isEmpty(response)){
            String onedecode = AES.decode(response);
            return g.fromJson(onedecode,SAddUrlResponsePO.class);
        }
        return null;
    }

    /**
     * The no-argument Handler runs on the main looper, where dialogs can be touched safely. Codes
     * 1000/1001 lead to the YunPanResultActivity path that uses xp, and 2000/2001 lead to the
     * cloud path that uses sp; getar sends only the 2000 series.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 1000) {
                lixiansuccess();
            }else if (message.what==1001){
                lixianfail();
            }else if (message.what==2000) {
                arlixiansuccess();
            }else if (message.what==2001){
                arlixianfail();
            }
        }
    };



    private void lixiansuccess(){
        waitdialog.dismiss();

        Intent intent = new Intent(this,YunPanResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("xp",xp);
        startActivity(intent);

    }

    /**
     * The response object is passed as the "xp" extra, which requires SAddUrlResponsePO to be
     * Serializable or Parcelable.
     */
    private void arlixiansuccess(){
        waitdialog.dismiss();
        Intent intent = new Intent(this,YunPanResult2Activity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("xp",sp);
        startActivity(intent);
    }

    private void lixianfail(){
        waitdialog.dismiss();
        MyToast.showInfo(this,"该线路暂时离线失败,请换用其它线路再试");
    }

    private void arlixianfail(){
        waitdialog.dismiss();
        MyToast.showInfo(this,"暂时离线失败,请稍后再试");
    }


    private void showunlogin(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("未登录");
        builder.setMessage("当前为游客,您需要登录后才能操作");
        builder.setCancelable(true);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                opensingup();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    private void showunleel(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("权限不足");
        builder.setMessage("离线服务需要很大的服务器开销,请开通会员后使用");
        builder.setCancelable(true);
        builder.setPositiveButton("开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openvipcenter();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    private void shownomoney(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("配额不足");
        builder.setMessage("您本月的离线配额不足,购买其他会员组可获得配额");
        builder.setCancelable(true);
        builder.setPositiveButton("购买配额", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openlixianmoney();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * The gates run in a fixed order and each one returns after showing its own dialog or toast. A
     * guest never reaches the VIP check, and a VIP level of 0 never reaches the quota check. Only
     * input that passes every gate opens the route dialog.
     */
    private void lixianfunction(){
        if (UserUtil.getCurrentUser(this)==null){
            showunlogin();
            return;
        }
        if (UserUtil.getCurrentUser(this).getVip() == 0){
           showunleel();
           return;
        }
        if (UserUtil.getCurrentUser(this).getLixianmoney() == 0){
            shownomoney();
            return;
        }
        if (magcode.getText()==null){
            MyToast.showError(this,"离线地址不能为空");
            return;
        }
        if (magcode.getText().toString()==null){
            MyToast.showError(this,"离线地址不能为空");
            return;
        }
        if (StringUtils.isEmpty(magcode.getText().toString())){
            MyToast.showError(this,"离线地址不能为空");
            return;
        }
        // A link is accepted when it starts with "http" or with the magnet prefix
        // "magnet:?xt=urn:btih"; any other scheme is rejected.
        if (!(magcode.getText().toString().startsWith("http") || magcode.getText().toString().startsWith("https") || magcode.getText().toString().startsWith("magnet:?xt=urn:btih"))){
            MyToast.showError(this,"请输入一个正确的地址");
            return;
        }

        // 当输入是磁力时，检查本地缓存的hash大小
        if (magcode.getText().toString().startsWith("magnet:?xt=urn:btih")) {
            // The size check applies only to magnets. For http links the server decides.
            String magnetUrl = magcode.getText().toString();
            String hash;
            
            // 提取hash值
            if (magnetUrl.contains("&")) {
                // "magnet:?xt=urn:btih:" is 20 characters long, so the hash begins at index 20.
                // For "magnet:?xt=urn:btih:ABC&dn=x", indexOf("&") is 23, which gives "ABC", and
                // the cache is queried with "abc". Math.max keeps the end index at least 20, so
                // "magnet:?xt=urn:btih&..." yields an empty hash instead of throwing.
                hash = magnetUrl.substring(20, Math.max(20, magnetUrl.indexOf("&")));
            } else {
                // Math.min protects the bare 19-character prefix: substring(19) returns "" instead
                // of throwing.
                hash = magnetUrl.substring(Math.min(20, magnetUrl.length()));
            }
            
            // 检查本地缓存中是否有该hash的大小信息
            Long hashSize = SharePersistent.getInstance().getHashSize(this, hash.toLowerCase());
            
            // 如果有大小信息，检查是否超过用户组限制
            if (hashSize > 0) {
                // Levels 1 and 2 allow 3 GiB, level 3 allows 5 GiB and level 4 allows 10 GiB. Any
                // other positive level skips the size check entirely.
                int vipLevel = UserUtil.getCurrentUser(this).getVip();
                long maxSize = 0;
                
                // 根据用户VIP级别设置最大文件大小限制（单位：GB）
                if (vipLevel == 1) {
                    // The L suffix forces long arithmetic; 3*1024*1024*1024 in int would overflow,
                    // because 3221225472 is greater than Integer.MAX_VALUE.
                    maxSize = 3L * 1024 * 1024 * 1024; // 3GB
                    if (hashSize > maxSize) {
                        showLargeFileDialog();
                        return;
                    }
                } else if (vipLevel == 2) {
                    maxSize = 3L * 1024 * 1024 * 1024; // 3GB
                    if (hashSize > maxSize) {
                        showLargeFileDialog();
                        return;
                    }
                } else if (vipLevel == 3) {
                    maxSize = 5L * 1024 * 1024 * 1024; // 5GB
                    if (hashSize > maxSize) {
                        showLargeFileDialog();
                        return;
                    }
                } else if (vipLevel == 4) {
                    maxSize = 10L * 1024 * 1024 * 1024; // 10GB
                    if (hashSize > maxSize) {
                        showLargeFileDialog();
                        return;
                    }
                }
            }
        }

        // Reached only when every gate has passed, or when the cached size is within the limit.
        showroaddialog();
    }
    
    /**
     * The message repeats the same per-level limits as lixianfunction, so changing a limit means
     * updating both places. For a level with no matching branch, no message is set.
     */
    private void showLargeFileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
        // Confirming closes the whole screen, not just the dialog.
        builder.setPositiveButton("明白", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });

        // Stored in waitdialog and made non-cancelable, so only the button can close it.
        waitdialog = builder.create();
        waitdialog.setCancelable(false);
        waitdialog.show();
    }

    /**
     * The route chooser is cancelable. Dismissing it without choosing simply returns to the input
     * screen without sending anything.
     */
    private void showroaddialog(){
        waitdialog = new AlertDialog.Builder(this).create();
        View inflate = View.inflate(this,R.layout.dialog_v2_lixian,null);
        TextView  fast = inflate.findViewById(R.id.fastreview);
        TextView  cloud = inflate.findViewById(R.id.cloud);
        fast.setOnClickListener(v -> fastclick());
        cloud.setOnClickListener(v -> cloudclick());
        waitdialog.setView(inflate);
        waitdialog.setCancelable(true);
        waitdialog.show();

    }

    private void fastclick(){
        if (waitdialog!=null && waitdialog.isShowing()){
            waitdialog.dismiss();
        }
        openfast();
    }
    /**
     * The chooser is dismissed before the spinner is shown because both use waitdialog, which is
     * overwritten next. The request marks the task as new, uses the phone number as uid and sends
     * the raw input as the url.
     */
    private void cloudclick(){
        if (waitdialog!=null && waitdialog.isShowing()){
            waitdialog.dismiss();
        }
        lp = new LXRequestPO();
        lp.setIsnew(true);
        lp.setUid(UserUtil.getCurrentUser(this).getPhonenum());
        lp.setUrl(magcode.getText().toString());
        showwaitdialogV2();
        getar(lp);

    }

    /**
     * The spinner cannot be cancelled by the user. It stays until the handler receives 2000 or
     * 2001.
     */
    private void showwaitdialogV2(){
        waitdialog = new AlertDialog.Builder(this).create();
        View inflate = View.inflate(this,R.layout.dialong_wait_lixian2,null);
        waitdialog.setView(inflate);
        waitdialog.setCancelable(false);
        waitdialog.show();
    }

    private void opensingup(){
        Intent intent = new Intent(this, SingUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openvipcenter(){
        Intent intent = new Intent(this, RechargeCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openlixianmoney(){
        Intent intent = new Intent(this, RechargeCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The fast route skips the server call. It sends the full input text as "hash" (the whole
     * link, not just the extracted hash) together with issave=1.
     */
    private void openfast(){
        Intent intent = new Intent(this,  FastReviewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("hash",magcode.getText().toString());
        intent.putExtra("issave",1);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clear all the  disposables to avoid memory leaks
        disposables.clear();
    }
}
