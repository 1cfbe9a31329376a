package com.zaldefen.lixianpan;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 上传图片: picks a picture and sends it to the cloud album (UploadPicServlet).
 */
public class UploadPicActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static final long MAX_SIZE = 20L * 1024 * 1024;

    private final CompositeDisposable disposables = new CompositeDisposable();
    ImageView preview;
    TextView filename;
    TextView pick;
    TextView upload;
    AlertDialog dialog;
    Uri imageuri;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_upload_pic);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        preview = findViewById(R.id.preview);
        filename = findViewById(R.id.filename);
        pick = findViewById(R.id.pick);
        upload = findViewById(R.id.upload);
        pick.setOnClickListener(this);
        upload.setOnClickListener(this);
        preview.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pick || v.getId() == R.id.preview) {
            pickimage();
        } else if (v.getId() == R.id.upload) {
            uploadpic();
        }
    }

    private void pickimage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            MyToast.showError(this, "未找到可选择图片的应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageuri = data.getData();
            name = getfilename(imageuri);
            filename.setText(name);
            try {
                preview.setImageURI(imageuri);
            } catch (Exception e) {
                preview.setImageDrawable(null);
            }
        }
    }

    private String getfilename(Uri uri) {
        String result = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (StringUtils.isEmpty(result)) {
            result = uri.getLastPathSegment();
            if (result != null && result.contains("/")) {
                result = result.substring(result.lastIndexOf('/') + 1);
            }
        }
        if (StringUtils.isEmpty(result)) {
            result = "image.jpg";
        }
        return result;
    }

    void uploadpic() {
        if (UserUtil.getCurrentUser(this) == null) {
            showunlogin();
            return;
        }
        if (imageuri == null) {
            MyToast.showError(this, "内容不可为空");
            return;
        }
        DiaryPO po = new DiaryPO();
        po.setUid(UserUtil.getCurrentUser(this).getPhonenum());
        po.setTitle(name);

        showdialog();
        onRunSchedulerExampleButtonClicked(po, imageuri);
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
                MyToast.showSuccess(UploadPicActivity.this, "保存成功");
                finish();
            } else if (message.what == 1001) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyToast.showError(UploadPicActivity.this, "保存失败");
            } else if (message.what == 1002) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                MyToast.showError(UploadPicActivity.this, "图片过大,请选择20MB以内的图片");
            }
        }
    };

    void onRunSchedulerExampleButtonClicked(DiaryPO po, Uri uri) {
        disposables.add(sampleObservable(po, uri)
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
                        if (e instanceof TooLargeException) {
                            handler.sendEmptyMessage(1002);
                        } else {
                            handler.sendEmptyMessage(1001);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    Observable<String> sampleObservable(final DiaryPO dp, final Uri uri) {
        return Observable.defer(new Supplier<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> get() throws Throwable {
                return Observable.just(uploadfuction(dp, uri));
            }
        });
    }

    private String uploadfuction(DiaryPO po, Uri uri) throws Exception {
        byte[] bytes = readbytes(uri);
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // URL-safe Base64 with padding, one line (the same text as java.util.Base64.getUrlEncoder(), on every API level)
        String body = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
        String path = Constant.JIEXISERVERURI + Constant.JIEKOUVERSION + "/UploadPicServlet.do?url=";
        Gson g = new Gson();
        String issuc = HttpUtil.post(path + AES.encode(g.toJson(po)), body);
        if (StringUtils.isEmpty(issuc)) {
            return "";
        }
        return issuc;
    }

    private byte[] readbytes(Uri uri) throws Exception {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (out.size() > MAX_SIZE) {
                    throw new TooLargeException();
                }
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static class TooLargeException extends Exception {
    }

    private void showdialog() {
        dialog = new AlertDialog.Builder(this).create();
        View inflate = View.inflate(this, R.layout.dialong_wait_uploadpic, null);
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
