/*
 * Exercises the account tab (index 3) of MainActivity: signing up by phone and signing in with the
 * SMS code that SERVER issued, showing level and quota refreshed from the service, and signing
 * out, which restarts the home screen as a guest with none of the previous user's data.
 * TestEnv.main opens the tab, next builds each activity the app starts, and waitFor runs the
 * looper until background replies have been applied.
 */
package com.zaldefen.lixianpan;

import static com.zaldefen.lixianpan.TestEnv.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.HttpUtil;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    static {
        TestEnv.SERVER.getPort();
    }

    @Test
    public void signUpThenSignInWithSmsCode() {
        ActivityController<MainActivity> c = main(3);
        c.get().findViewById(R.id.loginroot).performClick();
        SingUpActivity s = next(SingUpActivity.class);
        String p = "13900000001";
        ((EditText) s.findViewById(R.id.phonenum)).setText(p);
        s.findViewById(R.id.sendsms).performClick();
        LoginActivity l = next(LoginActivity.class);
        EditText code = l.findViewById(R.id.smscode);
        // A wrong code goes in first, so the failure toast is checked before the real code is
        // used.
        code.setText("0");
        l.findViewById(R.id.login).performClick();
        waitFor(() -> "登录失败,验证码不匹配或者过期".equals(ShadowToast.getTextOfLatestToast()));
        // SERVER.smsCode(p) returns the code it issued for p when sendsms was clicked.
        code.setText(TestEnv.SERVER.smsCode(p));
        l.findViewById(R.id.login).performClick();
        // A successful sign-in closes both the login page and the sign-up page under it.
        waitFor(() -> l.isFinishing() && s.isFinishing());
        // Pausing and resuming runs the tab's resume path again so it reads the newly saved user.
        c.pause().resume();
        assertTrue(text(c.get()).contains(p + "\n普通会员"));
    }

    @Test
    public void showsVipLevelRefreshedFromService() {
        String p = "13900000002";
        // The user is saved locally with level 0 and quota 0 while SERVER holds 4 and 999, so the
        // values checked below can only come from the service.
        TestEnv.signIn(p, 0, 0);
        TestEnv.SERVER.setVip(p, 4);
        TestEnv.SERVER.setLixianMoney(p, 999);
        ActivityController<MainActivity> c = main(3);
        // Each poll pauses and resumes again, so the tab reloads until the refreshed level text
        // appears.
        waitFor(() -> text(c.pause().resume().get()).contains("永V"));
        assertTrue(text(c.get()).contains("剩余配额 999/1000\n>\n云相册空间 200GB"));
    }

    @Test
    public void signOutRestartsHomeScreenForGuest() {
        String p = "13900000003";
        TestEnv.signIn(p, 3, 321);
        // Adds a note for p through the service's encrypted url parameter, giving the home list
        // something that must disappear after sign-out.
        HttpUtil.get(TestEnv.SERVER.getUrl() + "/v1/AddDiaryServlet.do?url=" + AES.encode("{uid:" + p + ",title:旧笔记,content:c}"));
        MainActivity m = main(0).get();
        waitFor(() -> text(m.findViewById(R.id.recyclerView)).contains("旧笔记"));
        ((TabLayout) m.findViewById(R.id.tablayout)).getTabAt(3).select();
        waitFor(() -> text(m).contains("剩余配额 321/500"));
        m.findViewById(R.id.item_setting).performClick();
        next(SettingsActivity.class).findViewById(R.id.logout).performClick();
        Intent home = started();
        // The flags must be exactly NEW_TASK and CLEAR_TASK with nothing else set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        MainActivity g = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        waitFor(() -> g.findViewById(R.id.emptylayout).isShown());
        ((TabLayout) g.findViewById(R.id.tablayout)).getTabAt(3).select();
        waitFor(() -> text(g).contains("点击登录"));
        String t = text(g);
        // The screen text is the failure message; the note title, phone number, quota 321 and the
        // 40GB text must all be gone.
        assertFalse(t, t.contains("旧笔记") || t.contains(p) || t.contains("321") || t.contains("40GB"));
    }
}
