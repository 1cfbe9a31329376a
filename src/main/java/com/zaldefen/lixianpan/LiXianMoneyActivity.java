/*
 * Shows the activity_li_xian_money layout as its screen, with no other setup.
 */
package com.zaldefen.lixianpan;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LiXianMoneyActivity extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The status bar keeps whatever color the app theme sets.
                setContentView(R.layout.activity_li_xian_money);
        }
}
