/*
 * Builds the home screen as a four-page ViewPager2 whose pages come from ScreenSlidePagerAdapter,
 * with tabs that TabLayoutMediator labels and keeps in step with the pager. Swiping is turned off,
 * so selecting a tab is the only way to change pages, and every page stays created once it is
 * built. A separate upload entry lays UploadPreDialong over the whole content view. The tabTexts
 * array is indexed directly by the page position, so its length and NUM_PAGES must agree.
 */
package com.zaldefen.lixianpan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zaldefen.lixianpan.fragment.MineFragment;
import com.zaldefen.lixianpan.fragment.MsgFragment;
import com.zaldefen.lixianpan.fragment.TaskListFragment;
import com.zaldefen.lixianpan.fragment.UploadPreDialong;
import com.zaldefen.lixianpan.fragment.WangPanFragment;

/**
 * 首页: 网盘 / 传输 / 消息 / 我的.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Used as both the adapter's item count and the offscreen limit; tabTexts has exactly this
     * many labels, so raising it without adding a label makes configuring the new tab throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final int NUM_PAGES = 4;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private FragmentStateAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
        setContentView(R.layout.activity_main);
        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // 传输 holds a ViewPager2 of its own (its pages live in its child FragmentManager):
        // keep every page alive so it is never torn down and rebuilt, and switch pages by the tabs only
        viewPager.setOffscreenPageLimit(NUM_PAGES - 1);
        viewPager.setUserInputEnabled(false);
        String tabTexts[] = new String[]{"网盘", "传输", "消息", "我的"};
        // The mediator makes one tab per adapter item and syncs selection in both directions;
        // attach() needs the adapter already set, which is why setAdapter comes first.
        new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        tab.setText(tabTexts[position]);
                    }
                }
        ).attach();
        // 网盘 hides its empty layout, and with it its "+ 添加", once it lists anything: this entry stays
        findViewById(R.id.main_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the fragment over android.R.id.content with the tag "dialog" and puts it on
                // the back stack, so Back removes the overlay and does not leave the activity.
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.add(android.R.id.content, new UploadPreDialong(), "dialog").addToBackStack(null).commit();
            }
        });
    }

    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Positions 1 to 3 map to 传输, 消息 and 我的; everything else falls through to the 网盘 page,
            // and with getItemCount at 4 only position 0 reaches it.
            if (position == 1) {
                return TaskListFragment.newInstance("", "");
            } else if (position == 2) {
                return MsgFragment.newInstance();
            } else if (position == 3) {
                return MineFragment.newInstance("", "");
            }
            return WangPanFragment.newInstance();
        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }
    }
}
