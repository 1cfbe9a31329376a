/*
 * Shows the upload agreement laid out in activity_upload_info, with nothing to load or save.
 * onCreate sets the white status bar, the content view and the toolbar as action bar, and the
 * toolbar's navigation arrow simply finishes the screen.
 */
package com.zaldefen.lixianpan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.githang.statusbar.StatusBarCompat;

/**
 * 上传须知: the upload agreement, a static text page.
 */
public class UploadInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_upload_info);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
