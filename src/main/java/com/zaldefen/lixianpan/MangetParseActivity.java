/*
 * Takes a magnet-style link from the data URI of the launching intent and shows it in an editable
 * field. The window is shrunk to 90% of the screen width. Tapping parse forwards the text to
 * AddMagnetActivity as the "url" extra. A launch with no URI, or with an empty scheme-specific
 * part, finishes at once. Any pause also finishes the screen.
 */
package com.zaldefen.lixianpan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.StringUtils;

public class MangetParseActivity extends AppCompatActivity {
        private TextInputLayout magnetcodeWrapper;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_manget_parse);
                //获取界面的高度和宽度
                DisplayMetrics outMetrics = new DisplayMetrics();
                // Fills outMetrics with the display size; on a 1080px-wide screen lp.width becomes
                // 972.
                this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                //获取窗口对象
                Window window = this.getWindow();
                //获取窗口对象的参数
                WindowManager.LayoutParams lp = window.getAttributes();
                //将宽度赋值为宽度的0.9倍
                lp.width = (int) (outMetrics.widthPixels * 0.9);
                //重新设置参数
                window.setAttributes(lp);
                Uri uri = getIntent().getData();

                if (uri != null) {
                        if (StringUtils.isEmpty(uri.getSchemeSpecificPart())) {
                                MyToast.showWaring(this, "未能获取磁力信息");
                                finish();
                                return;
                        }
                        // The field is only assigned in this branch, and parsefunction is only
                        // reachable through the listener set here, so it is never null when used.
                        magnetcodeWrapper = findViewById(R.id.magnetcodeWrapper);
                        // Rebuilds the link as scheme, colon, then the scheme-specific part.
                        magnetcodeWrapper.getEditText().setText(uri.getScheme() + ":" + uri.getSchemeSpecificPart());
                        TextView parse = findViewById(R.id.parse);
                        parse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        parsefunction();
                                }
                        });
                } else {
                        finish();
                        return;
                }

        }


        @Override
        protected void onPause() {
                super.onPause();
                // Starting AddMagnetActivity pauses this screen too, so it finishes right after
                // forwarding.
                finish();
        }

        private void parsefunction() {
                String code = magnetcodeWrapper.getEditText().getText().toString();
                // Only emptiness is checked; any non-empty text is forwarded whether or not it is
                // a magnet link.
                if (!StringUtils.isEmpty(code)) {
                        Intent intent = new Intent(MangetParseActivity.this, AddMagnetActivity.class);
                        intent.putExtra("url", code);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                } else {
                        magnetcodeWrapper.setErrorEnabled(true);
                        magnetcodeWrapper.setError("格式不正确");
                        return;
                }
        }
}
