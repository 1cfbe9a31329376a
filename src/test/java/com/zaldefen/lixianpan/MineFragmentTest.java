package com.zaldefen.lixianpan;

import static com.zaldefen.lixianpan.TestEnv.*;
import static org.junit.Assert.*;

import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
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
        code.setText("0");
        l.findViewById(R.id.login).performClick();
        waitFor(() -> "登录失败,验证码不匹配或者过期".equals(ShadowToast.getTextOfLatestToast()));
        code.setText(TestEnv.SERVER.smsCode(p));
        l.findViewById(R.id.login).performClick();
        waitFor(() -> l.isFinishing() && s.isFinishing());
        c.pause().resume();
        assertTrue(text(c.get()).contains(p + "\n普通会员"));
    }

    @Test
    public void showsVipLevelRefreshedFromService() {
        String p = "13900000002";
        TestEnv.signIn(p, 0, 0);
        TestEnv.SERVER.setVip(p, 4);
        TestEnv.SERVER.setLixianMoney(p, 999);
        ActivityController<MainActivity> c = main(3);
        waitFor(() -> text(c.pause().resume().get()).contains("永V"));
        assertTrue(text(c.get()).contains("剩余配额 999/1000\n>\n云相册空间 200GB"));
    }

    @Test
    public void signOutShowsGuest() {
        TestEnv.signIn("13900000003", 1, 5);
        ActivityController<MainActivity> c = main(3);
        c.get().findViewById(R.id.item_setting).performClick();
        next(SettingsActivity.class).findViewById(R.id.logout).performClick();
        c.pause().resume();
        assertTrue(text(c.get()).contains("点击登录"));
        assertFalse(text(c.get()).contains("13900000003"));
    }
}
