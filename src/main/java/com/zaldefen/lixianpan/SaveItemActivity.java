/*
 * Base class for screens that save one DiaryPO. A subclass passes its layout and servlet path,
 * supplies item() and may override send(). save() checks sign-in, builds the item, stamps the uid,
 * shows a non-cancelable wait dialog and runs send on an io thread; the outcome is posted to
 * handler as 1000 or 1001, and handler closes the dialog, shows a toast and finishes on success.
 * onDestroy drops queued messages and disposes the call, so a late answer never reaches a
 * destroyed screen.
 */
package com.zaldefen.lixianpan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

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

/**
 * The screens that save one item to the service (bookmark, folder, picture, feedback), in the manner of
 * AddDiaryActivity: a guest gets the "未登录" dialog, an empty item "内容不可为空"; else a wait dialog, the servlet
 * call in the background, and the screen closes on success. Saved by the toolbar's "add", or the "submit" button.
 */
public abstract class SaveItemActivity extends AppCompatActivity {
    /**
     * Holds the in-flight save call so that onDestroy can dispose it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final int layout;
    /**
     * Appended after host and version; it ends in "url=", so the encoded JSON becomes that query
     * value, as in "/AddWebLableServlet.do?url=".
     */
    private final String servlet;
    /**
     * Wait dialog of the latest save; a new one replaces it on each save, and handler or onDestroy
     * dismisses it.
     */
    AlertDialog dialog;

    SaveItemActivity(int layout, String servlet) {
        this.layout = layout;
        this.servlet = servlet;
    }

    /** @return the item to save (its uid is filled in here), or null when there is nothing to save */
    abstract DiaryPO item();

    /** @return the service's answer to url, empty or null on failure */
    String send(String url) throws Exception {
        // Runs on an io thread from save(); any exception thrown here reaches onError and ends as
        // message 1001.
        return HttpUtil.get(url);
    }

    String text(int id) {
        // Returns the trimmed text of the view with this id, which must exist in the current
        // layout and be a TextView.
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation icon only closes the screen; nothing is saved.
        toolbar.setNavigationOnClickListener(v -> finish());
        // Returns true for every menu item, so the click counts as handled even when it is not
        // add.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.add) {
                save();
            }
            return true;
        });
        // A layout with a submit view saves through it, and onCreateOptionsMenu then leaves out
        // the add menu, so each screen has one save control.
        View submit = findViewById(R.id.submit);
        if (submit != null) {
            submit.setOnClickListener(v -> save());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (findViewById(R.id.submit) == null) {
            getMenuInflater().inflate(R.menu.addmenu, menu);
        }
        return true;
    }

    void save() {
        // The guest check comes first, so for a guest item() is never called and no input is
        // validated.
        if (UserUtil.getCurrentUser(this) == null) {
            showunlogin();
            return;
        }
        DiaryPO po = item();
        if (po == null) {
            MyToast.showError(this, "内容不可为空");
            return;
        }
        // The uid is always the signed-in phone number, overwriting any uid that item() set.
        po.setUid(UserUtil.getCurrentUser(this).getPhonenum());
        showdialog();
        // The uid must already be set here, because the item is serialized once and the encrypted
        // JSON goes into the URL.
        String url = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + servlet + AES.encode(new Gson().toJson(po));
        // defer holds back the send call until subscription, so it runs on the io scheduler and
        // not on the main thread that called save().
        disposables.add(Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                // Observable.just rejects null, so a null answer from send fails the stream and is
                // reported through onError, the same as a thrown exception.
                return Observable.just(send(url));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // An empty or blank answer counts as failure; any other answer counts as
                        // success, and its body is not parsed.
                        handler.sendEmptyMessage(StringUtils.isEmpty(s) ? 1001 : 1000);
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
     * Offers sign-in to a guest: 登录 opens SingUpActivity in a new task, and the pending save is
     * not retried afterwards.
     */
    private void showunlogin() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("未登录");
        builder.setMessage("当前为游客,您需要登录后才能操作");
        builder.setCancelable(true);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(SaveItemActivity.this, SingUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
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
     * Runs on the main looper. 1000 shows a toast and finishes, 1001 shows a toast and keeps the
     * screen open for a retry, and any other code only dismisses the dialog.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (message.what == 1000) {
                MyToast.showSuccess(SaveItemActivity.this, "保存成功");
                finish();
            } else if (message.what == 1001) {
                MyToast.showError(SaveItemActivity.this, "保存失败");
            }
        }
    };

    private void showdialog() {
        // Non-cancelable, so Back cannot close it while the call runs; only handler or onDestroy
        // dismiss it.
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(View.inflate(this, R.layout.dialong_wait_submit, null));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages and clearing the disposables stops a late answer from showing a
        // toast or calling finish on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
