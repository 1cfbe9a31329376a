/*
 * Shows the invite-friend screen, inflating the activity_invite_friend layout after tinting the
 * status bar.
 */
package com.zaldefen.lixianpan;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;

public class InviteFriendActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The eight-digit ARGB string is fully opaque white, and the tint is applied
                // before the layout is set.
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
                setContentView(R.layout.activity_invite_friend);
        }
}
