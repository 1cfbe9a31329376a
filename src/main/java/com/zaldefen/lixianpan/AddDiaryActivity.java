/*
 * Saves a new diary entry for the logged-in user. adddiary checks the login and the content,
 * builds a DiaryPO with the user's phone number as uid, shows a wait dialog, then starts the
 * upload. The upload serializes the entry with Gson, AES-encodes it into the url query parameter
 * and issues a GET to AddDiaryServlet.do on an io thread. The outcome comes back on the main
 * thread as message 1000 (close the dialog and finish) or 1001 (toast and close the dialog), both
 * handled by the shared handler.
 */
package com.zaldefen.lixianpan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zaldefen.lixianpan.po.DiaryPO;
import com.zaldefen.lixianpan.util.AES;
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

public class AddDiaryActivity extends AppCompatActivity {
    private EditText title;
    private EditText content;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Wait dialog created by showdialog and dismissed by the handler; it stays null until the
     * first save attempt, which is why the handler null-checks it.
     */
    AlertDialog dialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_add_diary);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((Toolbar) findViewById(R.id.toolbar)).setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId()==R.id.add){
                    adddiary();
                }

                return true;
            }
        });

        title = findViewById(R.id.title);
        content = findViewById(R.id.diarycontent);
    }

    /**
     * A guest gets the login prompt and nothing is sent. Empty content stops with a toast. The
     * title is optional, so an empty title is still sent.
     */
    void adddiary(){
        if (UserUtil.getCurrentUser(this)==null){
            showunlogin();
            return;
        }
        DiaryPO po = new DiaryPO();
        if (title.getText().toString()!=null){
            po.setTitle(title.getText().toString());
        }
        if (content.getText().toString()==null){
            MyToast.showError(this,"内容不可为空");
            return;
        }

        if (StringUtils.isEmpty(content.getText().toString())){
            MyToast.showError(this,"内容不可为空");
            return;
        }
        po.setContent(content.getText().toString());
        // The uid sent to the server is the current user's phone number, not a separate id.
        po.setUid(UserUtil.getCurrentUser(this).getPhonenum());

        // The dialog is shown before the request starts so the handler always finds it showing
        // when the result arrives.
        showdialog();
        onRunSchedulerExampleButtonClicked(po);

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

    private void opensingup(){
        Intent intent = new Intent(this, SingUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so dismiss and finish run there. 1000 means the server returned a non-empty
     * body; 1001 covers an empty body or any error.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 1000) {
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
                finish();
            }else if (message.what==1001){
                MyToast.showInfo(AddDiaryActivity.this,"保存失败");
                if (dialog!=null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        }
    };



    /**
     * subscribeOn puts the HTTP call on an io thread and observeOn returns the result to the main
     * thread. The disposable is kept so that onDestroy can cancel a request still in flight.
     */
    void   onRunSchedulerExampleButtonClicked(DiaryPO po) {
       disposables.add(sampleObservable(po)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribeWith(new DisposableObserver<String>() {
                   @Override
                   public void onNext(String result) {
                       if(StringUtils.isEmpty(result)){
                           handler.sendEmptyMessage(1001);
                       }else{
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
               }));

    }

    /**
     * defer delays addfuction until subscription, so the network call runs on the io scheduler and
     * not on the caller's thread. When addfuction returns null, Observable.just throws a
     * NullPointerException, which reaches onError and sends 1001.
     */
    Observable<String> sampleObservable(DiaryPO dp) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(addfuction(dp));
            }
        });

    }



    /**
     * The whole DiaryPO travels as an AES-encoded JSON string appended after url=, for example
     * base + version + "/AddDiaryServlet.do?url=" + encode("{...}"). Any non-empty response counts
     * as success; it is not decoded.
     */
    private String addfuction(DiaryPO po){
        String url = Constant.JIEXISERVERURI+Constant.JIEKOUVERSION+"/AddDiaryServlet.do?url=";
        Gson g = new Gson();
        String issuc = HttpUtil.get(url+ AES.encode(g.toJson(po)));
        if (!StringUtils.isEmpty(issuc)){

            return issuc;
        }
        return null;
    }

    /**
     * Not cancelable, so the user cannot dismiss it while the save is pending; only the handler
     * closes it.
     */
    private void showdialog() {
        dialog = new AlertDialog.Builder(this).create();
        View inflate = View.inflate(this, R.layout.dialong_wait_upload,null);
        dialog.setView(inflate);
        dialog.setCancelable(false);
        dialog.show();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.addmenu, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // clear all the  disposables to avoid memory leaks
        disposables.clear();
    }
}
