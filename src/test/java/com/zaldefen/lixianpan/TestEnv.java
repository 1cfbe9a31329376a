package com.zaldefen.lixianpan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zaldefen.lixianpan.po.User;
import com.zaldefen.lixianpan.util.UserUtil;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared by the tests: the service stand-in (started once, found by the app through its setting) and small waits. */
public final class TestEnv {
    public static final StubServer SERVER;

    static {
        try {
            SERVER = new StubServer(0, null, 0);
            SERVER.start();
            System.setProperty("lixianpan.server", SERVER.getUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private TestEnv() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs phonenum in the way LoginActivity does, with the VIP level and quota set on the stand-in. */
    public static User signIn(String phonenum, int vip, int lixianmoney) {
        SERVER.setVip(phonenum, vip);
        SERVER.setLixianMoney(phonenum, lixianmoney);
        User user = new User();
        user.setPhonenum(phonenum);
        user.setVip(vip);
        user.setLixianmoney(lixianmoney);
        UserUtil.saveUser(context(), user);
        return user;
    }

    /** Runs the main looper until the condition holds (background Rx work included), at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** All visible text under view, one line a TextView. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
