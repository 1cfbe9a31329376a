/*
 * Offers a single action, signing out, on a toolbar screen whose back arrow closes it. A tap on
 * the logout view goes through onClick to logout(). That method checks UserUtil for a current user
 * before calling UserUtil.logout, so signing out twice only shows an info toast.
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
import com.zaldefen.lixianpan.util.MyToast;
import com.zaldefen.lixianpan.util.UserUtil;

/**
 * 设置: sign out.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    TextView logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logout) {
            logout();
        }
    }

    /**
     * finish() sits outside the if, so the screen closes in both cases, including when no user was
     * signed in.
     */
    private void logout() {
        if (UserUtil.getCurrentUser(this) == null) {
            MyToast.showInfo(this, "当前未登录");
        } else {
            UserUtil.logout(this);
            MyToast.showSuccess(this, "已退出登录");
            // start the home screen afresh, so that no tab keeps the signed-out user's data
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        finish();
    }
}
