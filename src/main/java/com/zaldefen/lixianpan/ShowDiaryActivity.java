/*
 * Displays one cloud-list item read from the serializable "wp" extra: its title, a friendly time
 * from DateUtils.formatFriendly and its content. The toolbar title depends on the item type, and
 * the back arrow finishes the screen.
 */
package com.zaldefen.lixianpan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.githang.statusbar.StatusBarCompat;
import com.zaldefen.lixianpan.po.WangPanItemPo;
import com.zaldefen.lixianpan.util.DateUtils;
import com.zaldefen.lixianpan.util.StringUtils;

/**
 * Shows a note (type 2) or a bookmark (type 3) of the cloud list: the extra "wp".
 */
public class ShowDiaryActivity extends AppCompatActivity {
    TextView title;
    TextView time;
    TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_show_diary);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        time = findViewById(R.id.time);
        content = findViewById(R.id.content);

        WangPanItemPo wp = (WangPanItemPo) getIntent().getSerializableExtra("wp");
        // Without the extra there is nothing to show, so the screen closes and returns before any
        // field of wp is read.
        if (wp == null) {
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            // Only type 3 is labelled as a bookmark; every other type, including 2, is titled 笔记.
            getSupportActionBar().setTitle(wp.getType() == 3 ? "网页收藏" : "笔记");
        }
        if (StringUtils.isEmpty(wp.getTitle())) {
            // An empty title hides the view entirely, so no blank line is left above the time.
            title.setVisibility(View.GONE);
        } else {
            title.setText(wp.getTitle());
        }
        time.setText(DateUtils.formatFriendly(wp.getTime()));
        content.setText(wp.getContent() == null ? "" : wp.getContent());
    }
}
