/*
 * Signs a user in with the phone number from the launching intent and an SMS code typed on screen.
 * Tapping login shows a wait dialog and subscribes to a deferred Observable on the io scheduler.
 * That Observable serializes the number and code to JSON, AES-encodes it, sends it in a GET
 * request, decodes the reply into a User and saves it. The outcome comes back on the main thread
 * as message 1000 (success) or 1001 (failure) to the Handler, which shows a toast and dismisses
 * the dialog. onDestroy drops the pending subscription and any queued messages.
 */
package com.zaldefen.lixianpan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zaldefen.lixianpan.po.ClientVerifySmsPO;
import com.zaldefen.lixianpan.po.User;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

        /**
         * Holds the login subscription so onDestroy can dispose it if the request is still running
         * when the screen goes away.
         */
        private final CompositeDisposable disposables = new CompositeDisposable();
        ImageView back;
        TextView tvphonenum;
        EditText smscode;
        TextView login;
        TextView help;
        /**
         * Taken from the "phonenum" intent extra; it is shown as-is and later sent unchanged to
         * the server.
         */
        String phonenum;

        AlertDialog dialog;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
                setContentView(R.layout.activity_login);
                phonenum = getIntent().getStringExtra("phonenum");
                initview();
        }


        private void initview() {
                back = findViewById(R.id.back);
                tvphonenum = findViewById(R.id.phonenum);
                smscode = findViewById(R.id.smscode);
                login = findViewById(R.id.login);
                help = findViewById(R.id.help);
                back.setOnClickListener(this);
                login.setOnClickListener(this);
                help.setOnClickListener(this);
                tvphonenum.setText(phonenum);
        }

        @Override
        public void onClick(View v) {
                if (v.getId() == R.id.help) {
                        openhelp();
                } else if (v.getId() == R.id.login) {
                        // The code is read at tap time and passed without any check, so an empty
                        // code is still sent.
                        login(phonenum, smscode.getText().toString());
                } else if (v.getId() == R.id.back) {
                        finish();
                }
        }

        private void openhelp() {
                Intent helpintent = new Intent(this, HelpActivity.class);
                helpintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(helpintent);
        }


        void login(String phonenum, String code) {
                // The dialog is created before subscribing so it already exists when the handler
                // tries to dismiss it; each tap creates a new dialog and overwrites the field.
                showdialog();

                disposables.add(sampleObservable(phonenum, code)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver<User>() {
                                @Override
                                public void onNext(User user) {
                                        if (user != null) {
                                                // Results go through the handler as message codes
                                                // instead of touching views here, keeping all UI
                                                // updates in handleMessage.
                                                handler.sendEmptyMessage(1000);
                                        } else {
                                                handler.sendEmptyMessage(1001);
                                        }

                                }

                                @Override
                                public void onError(Throwable e) {
                                        // Any exception thrown by loginsms or the save step lands
                                        // here and is reported the same way as a failed login.
                                        handler.sendEmptyMessage(1001);
                                }

                                @Override
                                public void onComplete() {
                                }
                        }));
        }

        Observable<User> sampleObservable(final String phonenum, final String code) {
                // defer postpones loginsms until subscription, so the blocking HTTP call runs on
                // the io thread chosen by subscribeOn instead of the calling thread.
                return Observable.defer(new Supplier<ObservableSource<? extends User>>() {
                        @Override
                        public ObservableSource<? extends User> get() throws Throwable {
                                User user = loginsms(phonenum, code);
                                if (user != null) {
                                        // The user is saved on the background thread before
                                        // emission, so stored state is already in place when the
                                        // success message is handled.
                                        UserUtil.saveUser(LoginActivity.this, user);
                                }
                                return Observable.just(user);
                        }
                });
        }


        private void showdialog() {
                dialog = new AlertDialog.Builder(this).create();
                View view = View.inflate(this, R.layout.dialong_wait_login, null);
                dialog.setView(view);
                // Non-cancelable, so back or an outside tap cannot close it mid-request; only the
                // handler dismisses it.
                dialog.setCancelable(false);
                dialog.show();
        }


        /**
         * Created with the no-argument constructor during activity construction, so it handles
         * messages on the main looper.
         */
        Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                        if (msg.what == 1000) {
                                MyToast.showInfo(LoginActivity.this, "登录成功");
                                if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                }
                                // On success, SingUpActivity's static finishActivity is called and
                                // then this screen is finished too.
                                SingUpActivity.finishActivity();
                                finish();
                        } else if (msg.what == 1001) {
                                MyToast.showInfo(LoginActivity.this, "登录失败,验证码不匹配或者过期");
                                if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                }

                        }
                }
        };

        private User loginsms(String phonenum, String code) {
                // The AES-encoded JSON is appended directly as the value of the url query
                // parameter.
                String loginurl = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/LoginwithSmsServlet.do?url=";
                Gson gson = new Gson();
                ClientVerifySmsPO po = new ClientVerifySmsPO();
                po.setPhonenum(phonenum);
                po.setCode(code);
                String json = gson.toJson(po);
                String aes = AES.encode(json);

                String get = HttpUtil.get(loginurl + aes);
                if ((!StringUtils.isEmpty(get))) {
                        // The reply is expected to be AES-encoded as well, so it is decoded before
                        // Gson parses it into a User.
                        aes = AES.decode(get);
                        return gson.fromJson(aes, User.class);

                } else {
                        // An empty reply, as judged by StringUtils.isEmpty, yields null, which the
                        // handler shows as a failed login.
                        return null;
                }

        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                disposables.clear();
                // Passing null removes every queued message, so a late 1000 or 1001 cannot touch a
                // destroyed activity.
                handler.removeCallbacksAndMessages(null);
        }
}
