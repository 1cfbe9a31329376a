/*
 * Sends the SMS code for sign-in and then hands the phone number to LoginActivity. sendsms checks
 * the number, shows a wait dialog and subscribes to sampleObservable, which runs sendsmsfuction on
 * an io thread. The outcome becomes message 1000 or 1001 for the main-thread handler, which closes
 * the dialog and either opens LoginActivity or shows an error toast. A static weak reference lets
 * LoginActivity close this screen through finishActivity. onDestroy drops pending messages, the
 * running request and the dialog.
 */
package com.zaldefen.lixianpan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zaldefen.lixianpan.po.ClientVerifySmsPO;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.Constant;
import com.zaldefen.lixianpan.util.HttpUtil;
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.StringUtils;

import java.lang.ref.WeakReference;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 登录第一步: 输入手机号, 发送短信验证码, 然后由 LoginActivity 输入验证码.
 */
public class SingUpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Weak so that the static field does not keep a destroyed screen in memory; it is set in
     * onCreate and cleared by finishActivity or onDestroy.
     */
    private static WeakReference<SingUpActivity> instance;

    /**
     * Holds the running request; clearing it in onDestroy stops a late result from reaching a
     * screen that is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    EditText phonenum;
    TextView sendsms;
    TextView privacy;
    AlertDialog dialog;
    /**
     * The number the last request was sent for, handed to LoginActivity as the "phonenum" extra.
     */
    String phone;

    /**
     * Closes the open sign-up screen, if any (LoginActivity calls it once signed in).
     */
    public static void finishActivity() {
        SingUpActivity activity = instance != null ? instance.get() : null;
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        // Cleared even when the screen was already finishing, so a second call does nothing.
        instance = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_sing_up);
        instance = new WeakReference<>(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        phonenum = findViewById(R.id.phonenum);
        sendsms = findViewById(R.id.sendsms);
        privacy = findViewById(R.id.privacy);
        sendsms.setOnClickListener(this);
        privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sendsms) {
            sendsms();
        } else if (v.getId() == R.id.privacy) {
            openprivacy();
        }
    }

    private void openprivacy() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void sendsms() {
        String num = phonenum.getText() == null ? "" : phonenum.getText().toString().trim();
        // Requires exactly eleven digits after trimming: " 12345678901 " passes, while a ten-digit
        // number or one starting with "+86" is rejected before any request is made.
        if (!num.matches("\\d{11}")) {
            MyToast.showError(this, "请输入正确的11位手机号码");
            return;
        }
        phone = num;
        // The dialog is not cancelable, so it stays up until the handler or onDestroy dismisses
        // it.
        showdialog();
        disposables.add(sampleObservable(num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // Any non-empty reply counts as sent; its content is not inspected here.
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
                }));
    }

    Observable<String> sampleObservable(final String num) {
        // defer postpones the call to sendsmsfuction until subscription, which happens on the io
        // scheduler; Observable.just(sendsmsfuction(num)) on its own would run the HTTP request on
        // the main thread that called sendsms.
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(sendsmsfuction(num));
            }
        });
    }

    private String sendsmsfuction(String num) {
        // The request carries the ClientVerifySmsPO as JSON with only phonenum set, passed through
        // AES.encode and appended to the url query.
        String url = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/SendSmsServlet.do?url=";
        ClientVerifySmsPO po = new ClientVerifySmsPO();
        po.setPhonenum(num);
        Gson gson = new Gson();
        String ret = HttpUtil.get(url + AES.encode(gson.toJson(po)));
        // A null reply becomes "" because RxJava 3's Observable.just rejects null; the empty
        // string then reaches onNext and is reported as a failure.
        if (StringUtils.isEmpty(ret)) {
            return "";
        }
        return ret;
    }

    /**
     * Runs on the main looper: 1000 means the code was sent, and 1001 means sending failed or
     * threw.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                openlogin();
            } else if (msg.what == 1001) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyToast.showError(SingUpActivity.this, "验证码发送失败,请稍后再试");
            }
        }
    };

    private void openlogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phonenum", phone);
        startActivity(intent);
    }

    private void showdialog() {
        dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialong_wait_sendsms, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the reference only if it still points at this screen, so destroying an older
        // screen does not forget a newer one.
        if (instance != null && instance.get() == this) {
            instance = null;
        }
        // Dropping queued messages keeps handleMessage from opening LoginActivity or showing a
        // toast after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
