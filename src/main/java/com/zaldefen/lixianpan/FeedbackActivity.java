package com.zaldefen.lixianpan;

import android.content.DialogInterface;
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
 * 意见反馈: a text sent to the service.
 */
public class FeedbackActivity extends AppCompatActivity {
    private EditText feedbackcontent;
    private TextView submit;
    private final CompositeDisposable disposables = new CompositeDisposable();
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_feedback);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        feedbackcontent = findViewById(R.id.feedbackcontent);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedback();
            }
        });
    }

    void feedback() {
        if (UserUtil.getCurrentUser(this) == null) {
            showunlogin();
            return;
        }
        String text = feedbackcontent.getText() == null ? "" : feedbackcontent.getText().toString().trim();
        if (StringUtils.isEmpty(text)) {
            MyToast.showError(this, "内容不可为空");
            return;
        }
        DiaryPO po = new DiaryPO();
        po.setTitle("feedback");
        po.setContent(text);
        po.setUid(UserUtil.getCurrentUser(this).getPhonenum());

        showdialog();
        onRunSchedulerExampleButtonClicked(po);
    }

    private void showunlogin() {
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

    private void opensingup() {
        Intent intent = new Intent(this, SingUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1000) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyToast.showSuccess(FeedbackActivity.this, "提交成功");
                finish();
            } else if (message.what == 1001) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyToast.showError(FeedbackActivity.this, "提交失败");
            }
        }
    };

    void onRunSchedulerExampleButtonClicked(DiaryPO po) {
        disposables.add(sampleObservable(po)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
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

    Observable<String> sampleObservable(final DiaryPO dp) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(addfuction(dp));
            }
        });
    }

    private String addfuction(DiaryPO po) {
        String path = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/FeedbackServlet.do?url=";
        Gson g = new Gson();
        String issuc = HttpUtil.get(path + AES.encode(g.toJson(po)));
        if (StringUtils.isEmpty(issuc)) {
            return "";
        }
        return issuc;
    }

    private void showdialog() {
        dialog = new AlertDialog.Builder(this).create();
        View inflate = View.inflate(this, R.layout.dialong_wait_submit, null);
        dialog.setView(inflate);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        disposables.clear();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
