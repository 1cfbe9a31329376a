/*
 * Checks that MainActivity builds four tabs in a fixed order, that selecting each tab moves the
 * ViewPager2 to the same index and makes the matching fragment visible and attached, and that with
 * no signed-in user the screen offers a sign-in entry. The static block reads TestEnv.SERVER,
 * which runs TestEnv's static initializer so the server is started and its URL published before
 * the test builds the activity.
 */
package com.zaldefen.lixianpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zaldefen.lixianpan.fragment.MineFragment;
import com.zaldefen.lixianpan.fragment.MsgFragment;
import com.zaldefen.lixianpan.fragment.TaskListFragment;
import com.zaldefen.lixianpan.fragment.WangPanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void showsFourTabsEachWithItsScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        assertEquals(4, tabs.getTabCount());
        String[] names = {"网盘", "传输", "消息", "我的"};
        Class<?>[] screens = {WangPanFragment.class, TaskListFragment.class, MsgFragment.class, MineFragment.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            // Selecting a tab only posts the page change and fragment work, so the looper must be
            // idled before currentItem and visibility are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            Fragment shown = null;
            // If several fragments match, the last one wins; if none matches, shown stays null and
            // the next assertion fails with a NullPointerException instead of an assertion
            // message.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (screens[i].isInstance(f)) {
                    shown = f;
                }
            }
            assertTrue(shown.isVisible() && shown.getView().isAttachedToWindow());
        }
        // Nothing signs a user in here, so the account tab shows its sign-in text.
        assertTrue(TestEnv.text(activity.getWindow().getDecorView()).contains("登录"));
    }
}
