/*
 * Gives every test class one StubServer, started by the static initializer and published in the
 * lixianpan.server system property, plus the helpers the tests share. signIn sets a user both on
 * SERVER and in local storage, waitFor advances the main looper and real time until a condition
 * holds, started and next pick up the activities the app launches, and main opens MainActivity on
 * a given tab. magnet writes a bencoded torrent and its file contents into a swarm folder it
 * shares with SERVER, and text flattens the visible text of a view tree, one line per TextView,
 * for contains and matches checks.
 */
package com.zaldefen.lixianpan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.zaldefen.lixianpan.po.User;
import com.zaldefen.lixianpan.util.UserUtil;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Shared by the tests: the service stand-in (started once, found by the app through its setting) and small waits. */
public final class TestEnv {
    /**
     * Any read of this field runs the static initializer, which is what the static blocks in the
     * test classes rely on.
     */
    public static final StubServer SERVER;
    /**
     * Created by the first magnet call and reused for the rest of the run.
     */
    private static File swarm;

    static {
        try {
            SERVER = new StubServer(0, null, 0);
            SERVER.start();
            System.setProperty("lixianpan.server", SERVER.getUrl());
        } catch (Exception e) {
            // A failure here fails class initialization, so every later use of TestEnv in the run
            // fails as well.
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
        // SERVER is updated before the local save, so what the app reads locally and what it
        // fetches agree.
        SERVER.setVip(phonenum, vip);
        SERVER.setLixianMoney(phonenum, lixianmoney);
        User user = new User();
        user.setPhonenum(phonenum);
        user.setVip(vip);
        user.setLixianmoney(lixianmoney);
        UserUtil.saveUser(context(), user);
        return user;
    }

    /** Runs the main looper, its clock 100 ms a round, until the condition holds (background work included), 20 s at most. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // Each pass advances the looper clock 100 ms, checks the condition, then sleeps 10 ms
            // of real time so background threads can progress; the 20000 ms limit is measured in
            // real time.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                try {
                    if (condition.call()) {
                        return;
                    }
                } catch (RuntimeException notYet) {
                    // a view or row not there yet
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("timed out waiting");
    }

    /** A finger held on view past the long-press time, then lifted. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The clock moves past ViewConfiguration's long-press timeout by 100 ms so the long-press
        // callback fires before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app starts. */
    public static Intent started() {
        Intent[] i = new Intent[1];
        // Takes the intent off the application's list of started activities, so each call consumes
        // one.
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    /**
     * Puts a real torrent, folder name/ of files "path=size", in a swarm folder that the Xunlei and service
     * stand-ins share (content written for files under 1 MB); its magnet.
     */
    public static String magnet(String name, String... files) throws Exception {
        // The first call creates the folder and gives its path both to the app through
        // lixianpan.swarm and to SERVER.
        if (swarm == null) {
            swarm = Files.createTempDirectory("swarm").toFile();
            System.setProperty("lixianpan.swarm", swarm.getPath());
            SERVER.setSwarmDir(swarm);
        }
        List<Object> list = new ArrayList<>();
        for (String f : files) {
            String[] p = f.split("=");
            // Each spec is path=size; a path that itself contains = would be split wrongly.
            long size = Long.parseLong(p[1]);
            // 1 << 20 is 1048576; smaller files get zero-filled content of that size, larger ones
            // exist only as lengths in the torrent.
            if (size < 1 << 20) {
                File c = new File(swarm, name + "/" + p[0]);
                c.getParentFile().mkdirs();
                Files.write(c.toPath(), new byte[(int) size]);
            }
            // Nested paths such as d/e.mp4 become the list of parts [d, e.mp4] that the torrent's
            // files entry uses.
            list.add(map("length", size, "path", Arrays.asList(p[0].split("/"))));
        }
        // TreeMap keys are sorted, as bencoded dictionaries require; pieces is an empty string and
        // piece length is 16384.
        String info = bencode(map("files", list, "name", name, "piece length", 16384L, "pieces", ""));
        // The info hash is the SHA-1 of the bencoded info bytes, printed as 40 uppercase hex
        // digits with leading zeros kept.
        String hash = String.format("%040X", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(info.getBytes("ISO-8859-1"))));
        // The torrent is named after its hash and wraps info as the single key of an outer
        // dictionary (4:info, then e).
        Files.write(new File(swarm, hash + ".torrent").toPath(), ("d4:info" + info + "e").getBytes("ISO-8859-1"));
        return "magnet:?xt=urn:btih:" + hash;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static String bencode(Object o) {
        // Example: 5L gives i5e, "ab" gives 2:ab, and List.of(1L) gives li1ee; Integers are not
        // handled and fall through to the cast below.
        if (o instanceof Long) {
            return "i" + o + "e";
        }
        if (o instanceof String) {
            // The length counts chars, which equals the ISO-8859-1 byte count only for text inside
            // that charset.
            return ((String) o).length() + ":" + o;
        }
        // Anything that is neither Long nor String must be a List or a Map, otherwise the cast
        // below throws ClassCastException.
        StringBuilder s = new StringBuilder(o instanceof List ? "l" : "d");
        if (o instanceof List) {
            for (Object x : (List<?>) o) {
                s.append(bencode(x));
            }
        } else {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                s.append(bencode(e.getKey())).append(bencode(e.getValue()));
            }
        }
        return s.append('e').toString();
    }

    /** MainActivity set up, on tab tab. */
    public static ActivityController<MainActivity> main(int tab) {
        // setup runs the activity through create, start and resume before the tab is selected and
        // the looper idled.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) c.get().findViewById(R.id.tablayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** The next activity the app starts, which must be a c, set up. */
    public static <T extends Activity> T next(Class<T> c) {
        Intent i = started();
        // Fails the test when the app started a different activity than expected.
        Assert.assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    public static String text(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /** All visible text under view, one line a TextView. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A non-VISIBLE view skips its whole subtree, so text in hidden layouts never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no line; buttons are TextViews, so their labels are included.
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
