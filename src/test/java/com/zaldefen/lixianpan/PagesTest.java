/*
 * Opens the app's secondary pages and checks what they show: the player's title and video URI, an
 * image preview closed by a tap, the version, help and feedback rows of the account tab, and pages
 * reached from invite, VIP, login, add-magnet and sign-up entries, which must leave the user's
 * level and quota on SERVER at zero. click performs a click and returns the intent the activity
 * then started, open builds and sets up whichever activity an intent names, and page returns that
 * activity's visible text.
 */
package com.zaldefen.lixianpan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.github.chrisbanes.photoview.PhotoView;
import com.zaldefen.lixianpan.po.SAddUrlResponsePO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    static {
        TestEnv.SERVER.getPort();
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Returns null when the click started nothing, which makes open fail with a
        // NullPointerException.
        return shadowOf(a).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent i) throws Exception {
        // The class comes from the intent's component name and is built with the same intent, so
        // its extras reach the activity.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    private static Activity open(Class<?> c) throws Exception {
        return open(new Intent(TestEnv.context(), c));
    }

    private static String page(Intent i) throws Exception {
        return TestEnv.text(open(i));
    }

    @Test
    public void playerPlaysAddressTitledName() throws Exception {
        String[][] cases = {{"http://h/a.mp4", "http://h/a.mp4"}, {"/sd/b.mp4", "file:///sd/b.mp4"}};
        for (String[] c : cases) {
            PlayerActivity a = (PlayerActivity) open(new Intent(TestEnv.context(), PlayerActivity.class)
                    .putExtra("address", c[0]).putExtra("name", "片名"));
            assertEquals("片名", a.getSupportActionBar().getTitle());
            VideoView v = a.findViewById(R.id.videoview);
            assertEquals(c[1], shadowOf(v).getVideoURIString());
            assertTrue(v.isPlaying());
        }
    }

    @Test
    public void imageShownAndClosedByTapOutside() throws Exception {
        // A 200 by 20 black PNG written with ImageIO, so real bitmap bytes are available to
        // decode.
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(200, 20, BufferedImage.TYPE_INT_RGB), "png", f);
        SAddUrlResponsePO xp = new SAddUrlResponsePO();
        // A synced task with no files opens the page with an empty list, after which openimage is
        // called directly.
        xp.setResync("syncsuccess");
        xp.setFiles(new ArrayList<>());
        YunPanResult2Activity a = (YunPanResult2Activity) open(new Intent(TestEnv.context(), YunPanResult2Activity.class).putExtra("xp", xp));
        a.openimage(f.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        PhotoView p = a.findViewById(R.id.photo_view);
        // The image is decoded off the main thread, so the drawable is polled for.
        TestEnv.waitFor(() -> p.getDrawable() instanceof BitmapDrawable);
        // A down and up at (1,1), the top-left corner of the view, close the preview, after which
        // photo_view is no longer in the window.
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.findViewById(R.id.photo_view));
    }

    @Test
    public void mineRowsVersionHelpFeedback() throws Exception {
        MainActivity m = TestEnv.main(3).get();
        m.findViewById(R.id.item_verision).performClick();
        assertEquals("当前已是最新版", ShadowToast.getTextOfLatestToast());
        assertTrue(page(click(m, R.id.item_help)).contains("其他问题"));
        assertEquals(FeedbackActivity.class.getName(), click(m, R.id.item_feedback).getComponent().getClassName());
    }

    @Test
    public void pagesOpenFromTheirEntriesAndGrantNothing() throws Exception {
        String phone = "13800000601";
        TestEnv.signIn(phone, 0, 0);
        MainActivity m = TestEnv.main(3).get();
        assertTrue(page(click(m, R.id.item_invite)).contains("邀请好友"));
        assertTrue(page(click(m, R.id.item_invite_code)).contains("邀请好友"));
        Activity r = open(click(m, R.id.item_vip));
        // After signIn with 0 and 0, the VIP page shows the default group and a quota of 0.
        assertTrue(TestEnv.text(r).contains("当前会员组: 普通会员    剩余配额: 0"));
        assertTrue(page(click(r, R.id.lixianmoney)).contains("永V 1000 个/月"));
        assertTrue(page(click(open(LoginActivity.class), R.id.help)).contains("其他问题"));
        assertTrue(page(click(open(AddMagnetActivity.class), R.id.privacy_agreement_tv)).contains("上传须知"));
        WebView w = open(click(open(SingUpActivity.class), R.id.privacy)).findViewById(R.id.webview);
        // The sign-up privacy link loads privacy.html from SERVER's URL into the WebView.
        assertEquals(TestEnv.SERVER.getUrl() + "/privacy.html", shadowOf(w).getLastLoadedUrl());
        // Level and quota on SERVER are both still 0 after all these pages were visited.
        assertEquals(0, TestEnv.SERVER.getVip(phone) + TestEnv.SERVER.getLixianMoney(phone));
    }
}
