/*
 * Drives FastReviewActivity with magnets built by TestEnv.magnet, whose arguments are the torrent
 * name followed by path=size files. The first test checks that only video files are listed, with
 * their sizes, and that issave 1 puts the magnet in the user's cloud items. It also checks that
 * tapping a file copies it under BTDOWNFILE/name/index/ and that the built-in player choice starts
 * PlayerActivity. The second test covers a denied storage permission, a torrent without videos, an
 * unresolvable magnet, and leaving the screen while a file is fetched.
 */
package com.zaldefen.lixianpan;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.lixianpan.util.CommUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FastReviewActivityTest {
    private static FastReviewActivity open(String magnet, int issave, boolean granted) {
        return screen(magnet, issave, granted).get();
    }

    private static ActivityController<FastReviewActivity> screen(String magnet, int issave, boolean granted) {
        // The permission is granted or denied before the activity is built, so the activity sees
        // that state during setup.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        // "hash" carries the whole magnet link; the first test passes issave 1 and then expects
        // the magnet among the user's saved items.
        Intent i = new Intent(TestEnv.context(), FastReviewActivity.class).putExtra("hash", magnet).putExtra("issave", issave);
        return Robolectric.buildActivity(FastReviewActivity.class, i).setup();
    }

    private static void waitToast(String text) {
        // The toast may come from background work, so the test polls the latest toast text instead
        // of reading it once.
        TestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void previewListsVideosPlaysOneAndSavesToWangPan() throws Exception {
        TestEnv.signIn("13800005001", 0, 0);
        String magnet = TestEnv.magnet("Movie", "a.mp4=5", "sub/b.mkv=2048", "c.txt=9");
        FastReviewActivity a = open(magnet, 1, true);
        RecyclerView list = a.findViewById(R.id.playlist);
        // Of the three files only the two videos are listed; c.txt is left out.
        TestEnv.waitFor(() -> list.getChildCount() == 2);
        // The sizes go through FileUtil.convertFileSize: 5 gives "5 B", and 2048 / 1024 = 2.0
        // gives "2.0 KB". The listed name drops the sub/ folder.
        assertEquals("a.mp4\n5 B\nb.mkv\n2.0 KB\n", TestEnv.text(list));
        ImageView icon = list.getChildAt(1).findViewById(R.id.fileicon);
        assertEquals(R.mipmap.ic_parttern_icon_mkv_big, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The save runs in the background, so the test waits until this phone's items on the
        // server contain the magnet.
        TestEnv.waitFor(() -> TestEnv.SERVER.itemsJson("13800005001").contains(magnet));
        String saved = TestEnv.SERVER.itemsJson("13800005001");
        // 2062 is the total size of the torrent, 5 + 2048 + 9, with the text file counted.
        assertTrue(saved, saved.contains("\"Movie\"") && saved.contains("2062"));

        list.getChildAt(1).performClick();
        // The copy path is BTDOWNFILE, then the torrent name, then the file's index in the
        // torrent, then its path inside the torrent.
        File copied = new File(CommUtil.BTDOWNFILE + "Movie/1/sub/b.mkv");
        // Waits for all 2048 bytes before the player choice is checked.
        TestEnv.waitFor(() -> copied.length() == 2048);
        assertEquals(Uri.fromFile(copied).toString(), play(a).getStringExtra("address"));

        // another file, then the first again: each tap plays the file tapped
        list.getChildAt(0).performClick();
        File other = new File(CommUtil.BTDOWNFILE + "Movie/0/a.mp4");
        TestEnv.waitFor(() -> other.length() == 5);
        assertEquals(Uri.fromFile(other).toString(), play(a).getStringExtra("address"));
        list.getChildAt(1).performClick();
        Intent again = play(a);
        assertEquals(Uri.fromFile(copied).toString(), again.getStringExtra("address"));
        // The name extra is the bare file name, without its folder.
        assertEquals("b.mkv", again.getStringExtra("name"));
    }

    /** Waits for the player choice (内置/万能/MX) and picks the built-in player: what it starts. */
    private static Intent play(FastReviewActivity a) {
        TestEnv.waitFor(() -> {
            // Each poll advances the main looper's clock by ten seconds, so delayed work posted
            // there runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.selfplay) != null;
        });
        // The root view of the dialog that holds selfplay; its text must list the three player
        // options in this order.
        View road = ShadowDialog.getLatestDialog().findViewById(R.id.selfplay).getRootView();
        assertTrue(TestEnv.text(road).contains("内置播放器\n万能播放器\nMX播放器"));
        road.findViewById(R.id.selfplay).performClick();
        // Picking the built-in player must start PlayerActivity; its intent is returned so the
        // caller can check the address and name.
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        return play;
    }

    @Test
    public void previewErrors() throws Exception {
        FastReviewActivity a = open(TestEnv.magnet("NoPerm", "x.mp4=1"), 0, false);
        // With the permission denied, the activity asks for WRITE_EXTERNAL_STORAGE and shows the
        // quanxiantip view.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, a.findViewById(R.id.quanxiantip).getVisibility());

        open(TestEnv.magnet("Docs", "a.txt=3", "b.jpg=4"), 0, true);
        // The torrent holds only a .txt and a .jpg, so there is no video and the activity reports
        // it with a toast.
        waitToast("这个链接里面没有任何视频文件");

        // no peer sends the torrent: parsing gives up after two minutes
        open("magnet:?xt=urn:btih:0123456789ABCDEF0123456789ABCDEF01234567", 0, true);
        // Polling in one-minute steps reaches the timeout without real waiting; the wait dialog
        // must be closed afterwards.
        TestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            return "磁力解析失败,请确保SD卡读写权限已开".equals(ShadowToast.getTextOfLatestToast());
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // leaving while a tapped file is being fetched: no player choice pops up afterwards
        ActivityController<FastReviewActivity> c = screen(TestEnv.magnet("Leave", "l.mp4=5"), 0, true);
        RecyclerView list = c.get().findViewById(R.id.playlist);
        TestEnv.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        TestEnv.waitFor(() -> new File(CommUtil.BTDOWNFILE + "Leave/0/l.mp4").length() == 5);
        // The screen is destroyed only after the copy is complete. Idling 11 seconds then gives
        // any delayed prompt a chance to appear, and the latest dialog must hold no selfplay view.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.selfplay));
    }
}
