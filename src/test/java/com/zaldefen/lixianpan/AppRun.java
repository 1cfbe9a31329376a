/*
 * Starts MainActivity under Robolectric, selects each tab in turn and prints the app name, the tab
 * label and the text shown on that page. It prints output and asserts nothing.
 */
package com.zaldefen.lixianpan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's run command: starts the service stand-in and MainActivity, and prints what each tab shows. */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() {
        // Printed first, so the output shows which server address the run uses.
        System.out.println("service stand-in: " + TestEnv.SERVER.getUrl());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Idling the main looper lets the page change and the fragment creation finish before
            // the page is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("==== " + activity.getString(R.string.app_name) + " / " + tabs.getTabAt(i).getText());
            ViewPager2 pager = activity.findViewById(R.id.pager);
            // The first child of a ViewPager2 is its internal RecyclerView. findViewByPosition(i)
            // finds page i because MainActivity keeps every page alive.
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            System.out.print(TestEnv.text(pages.getLayoutManager().findViewByPosition(i)));
        }
    }
}
