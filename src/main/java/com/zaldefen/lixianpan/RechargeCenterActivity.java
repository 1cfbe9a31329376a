/*
 * Shows the signed-in user's VIP level and remaining quota, and opens LiXianMoneyActivity when the
 * quota view is tapped. onCreate only binds the views and listeners. The text itself is filled by
 * setcurrentvip from onResume, so it is read again from UserUtil each time the screen comes back
 * to the front, for example after returning from LiXianMoneyActivity.
 */
package com.zaldefen.lixianpan;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.githang.statusbar.StatusBarCompat;
import com.zaldefen.lixianpan.po.User;
import com.zaldefen.lixianpan.util.UserUtil;

/**
 * 会员中心: the plans and what each gives. Read only: membership is bought outside the app,
 * so nothing here changes the user, the VIP level or the quota.
 */
public class RechargeCenterActivity extends AppCompatActivity implements View.OnClickListener {
    TextView currentvip;
    TextView lixianmoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_recharge_center);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        currentvip = findViewById(R.id.currentvip);
        lixianmoney = findViewById(R.id.lixianmoney);
        lixianmoney.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setcurrentvip();
    }

    /**
     * Maps the vip number to a plan name: 1 is 月卡, 2 is 季卡, 3 is 年卡 and 4 is 永V, and any other
     * value, 0 included, is 普通会员. For vip 2 and a quota of 50 the text reads "当前会员组: 季卡    剩余配额:
     * 50". With no current user, only the guest hint is shown.
     */
    private void setcurrentvip() {
        User user = UserUtil.getCurrentUser(this);
        if (user == null) {
            currentvip.setText("当前为游客,登录后可查看您的会员等级");
            return;
        }
        String level;
        if (user.getVip() == 1) {
            level = "月卡";
        } else if (user.getVip() == 2) {
            level = "季卡";
        } else if (user.getVip() == 3) {
            level = "年卡";
        } else if (user.getVip() == 4) {
            level = "永V";
        } else {
            level = "普通会员";
        }
        currentvip.setText("当前会员组: " + level + "    剩余配额: " + user.getLixianmoney());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lixianmoney) {
            Intent intent = new Intent(this, LiXianMoneyActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
