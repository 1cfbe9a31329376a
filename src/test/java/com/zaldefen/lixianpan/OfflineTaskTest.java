/*
 * Drives offline tasks end to end against SERVER: adding a magnet from the home screen, the checks
 * AddMagnetActivity makes before submitting, the result pages that follow a task and play, preview
 * or download its files, the four lists of the transfer tab, and reopening a task from the drive
 * list. Tasks come either from the UI or from task(), which sends an encrypted request straight to
 * the add-task endpoint, and TestEnv.magnet writes the torrent and file contents that the server
 * serves. The static helpers act on the newest dialog, on recycler rows and on fragments, and each
 * idles the main looper so posted work settles before the next assertion.
 */
package com.zaldefen.lixianpan;

import static com.zaldefen.lixianpan.TestEnv.SERVER;
import static com.zaldefen.lixianpan.TestEnv.magnet;
import static com.zaldefen.lixianpan.TestEnv.signIn;
import static com.zaldefen.lixianpan.TestEnv.started;
import static com.zaldefen.lixianpan.TestEnv.text;
import static com.zaldefen.lixianpan.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zaldefen.lixianpan.fragment.DownloadCompleteFragment;
import com.zaldefen.lixianpan.fragment.DownloadIngFragment;
import com.zaldefen.lixianpan.fragment.ImageDialong;
import com.zaldefen.lixianpan.fragment.LiXianFailFragment;
import com.zaldefen.lixianpan.fragment.LiXianSuccessFragment;
import com.zaldefen.lixianpan.fragment.TaskListFragment;
import com.zaldefen.lixianpan.fragment.WangPanFragment;
import com.zaldefen.lixianpan.po.LXRequestPO;
import com.zaldefen.lixianpan.po.SAddUrlResponsePO;
import com.zaldefen.lixianpan.po.XunLeiLiXianItemPO;
import com.zaldefen.lixianpan.po.XunLeiLiXianPO;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.CommUtil;
import com.zaldefen.lixianpan.util.Constant;
import com.zaldefen.lixianpan.util.HttpUtil;
import com.zaldefen.lixianpan.util.UserUtil;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineTaskTest {
    @Test
    public void addMagnetStartsCloudTask() throws Exception {
        signIn("13900040001", 1, 3);
        HttpUtil.get(SERVER.getUrl() + "/v1/AddDiaryServlet.do?url=" + AES.encode("{uid:13900040001,title:笔记,content:c}"));
        MainActivity m = TestEnv.main(0).get();
        waitFor(() -> text(m.findViewById(R.id.recyclerView)).contains("笔记"));
        // The upload choices stay hidden until main_upload opens the dialog.
        assertFalse(m.findViewById(R.id.layout_upload_button).isShown());
        m.findViewById(R.id.main_upload).performClick();
        waitFor(() -> m.findViewById(R.id.dialogroot) != null);
        m.findViewById(R.id.up_magnet).performClick();
        AddMagnetActivity a = TestEnv.next(AddMagnetActivity.class);
        submit(a, magnet("add", "a.mp4=1000"));
        // cloud is the button in the mode dialog that sends the task to the service.
        click(R.id.cloud);
        Intent i = started();
        assertEquals(YunPanResult2Activity.class.getName(), i.getComponent().getClassName());
        assertEquals("add", ((SAddUrlResponsePO) i.getSerializableExtra("xp")).getTitle());
        assertEquals(2, SERVER.getLixianMoney("13900040001"));
    }

    @Test
    public void addMagnetRules() throws Exception {
        String p = "13900040002";
        UserUtil.logout(TestEnv.context());
        // One activity serves every check below; each submit reads the user as last saved by
        // signIn, so the order of the checks matters.
        AddMagnetActivity a = Robolectric.buildActivity(AddMagnetActivity.class).setup().get();
        submit(a, "");
        assertTrue(dlg().contains("未登录"));
        signIn(p, 0, 0);
        submit(a, "");
        assertTrue(dlg().contains("权限不足"));
        signIn(p, 1, 0);
        submit(a, "");
        assertTrue(dlg().contains("配额不足"));
        signIn(p, 1, 5);
        submit(a, "");
        assertEquals("离线地址不能为空", ShadowToast.getTextOfLatestToast());
        submit(a, "ftp://h/f");
        assertEquals("请输入一个正确的地址", ShadowToast.getTextOfLatestToast());
        // Only the ftp address is turned back by the form; magnets without a proper hash still
        // reach the mode dialog.
        submit(a, "magnet:?xt=urn:btih");
        assertTrue(dlg().contains("选择离线方式"));
        submit(a, "magnet:?xt=urn:btih&dn=x");
        assertTrue(dlg().contains("选择离线方式"));
        // Forty zeros name a hash with no torrent in the swarm folder, so the cloud request fails
        // with a toast.
        submit(a, "magnet:?xt=urn:btih:" + "0".repeat(40));
        click(R.id.cloud);
        waitFor(() -> "暂时离线失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // 4L << 30 is 4294967296 bytes (4 GiB); being over 1 MB, magnet writes no content for it,
        // only its length in the torrent.
        String big = magnet("big", "b.mkv=" + (4L << 30));
        submit(a, big);
        click(R.id.cloud);
        // The result page built from the started intent raises the file-too-large dialog,
        // dismissed with the positive button1.
        Robolectric.buildActivity(YunPanResult2Activity.class, started()).setup();
        assertTrue(dlg().contains("文件过大"));
        click(android.R.id.button1);
        // Submitting the same magnet again is refused before any mode choice, and the quota is
        // still 5, so none of these attempts spent a unit.
        submit(a, big);
        assertTrue(dlg().contains("上限为3GB"));
        assertEquals(5, SERVER.getLixianMoney(p));
    }

    @Test
    public void resultFollowsTaskAndOpensFiles() throws Exception {
        signIn("13900040003", 1, 3);
        // With checkActivities on, starting an intent that no activity resolves throws, which the
        // MX Player button below turns into a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The rate set on SERVER paces the task so its offline, syncing and done states can be
        // caught one by one; it is reset to 0 before the files are fetched.
        SERVER.setRate(200000);
        SAddUrlResponsePO t = task(magnet("yp", "v.mp4=100000", "p.jpg=100000", "t.txt=100000"), "13900040003");
        ActivityController<YunPanResult2Activity> c = Robolectric.buildActivity(YunPanResult2Activity.class,
                new Intent(TestEnv.context(), YunPanResult2Activity.class).putExtra("xp", t)).setup();
        YunPanResult2Activity a = c.get();
        View b = a.findViewById(R.id.anim_btn3);
        RecyclerView rv = a.findViewById(R.id.swipe_target);
        assertTrue(text(b).startsWith("离线中") && text(rv).contains("离线进度"));
        // Tapping a file before the offline step finishes only toasts.
        tap(rv, 0);
        assertEquals("该文件还未离线完成,暂时不可使用", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(b).contains("正在同步至高速线路"));
        // While syncing, a tap warns the file is not synced; confirming with button1 goes on to
        // the play dialog.
        tap(rv, 0);
        assertTrue(dlg().contains("文件未同步"));
        click(android.R.id.button1);
        assertTrue(dlg().contains("在线播放"));
        waitFor(() -> text(b).contains("同步完成,可以使用"));
        SERVER.setRate(0);
        open(rv, 0, "在线播放", R.id.play);
        assertTrue(started().getStringExtra("address").startsWith(SERVER.getUrl() + "/file/"));
        open(rv, 0, "在线播放", R.id.playmx);
        // No MX Player is installed, so the launch fails and the app toasts.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未检测到MXplayer"));
        tap(rv, 1);
        // Row 1 is the jpg; its preview is an ImageDialong added under the tag "dialog".
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ImageDialong);
        open(rv, 2, "下载到本地", R.id.download);
        // The text file's dialog offers download but no play button.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.play));
        // The download lands in CommUtil.DOWNLOADPATH under the file's name with the 100000 bytes
        // magnet wrote.
        waitFor(() -> new File(CommUtil.DOWNLOADPATH + "t.txt").length() == 100000);
        // the picture preview outlives a rotation, and a tap on it closes it
        FragmentManager turned = c.recreate().get().getSupportFragmentManager();
        idle();
        turned.findFragmentByTag("dialog").getView().findViewById(R.id.rootLayout).performClick();
        idle();
        assertNull(turned.findFragmentByTag("dialog"));
    }

    @Test
    public void xunleiResultPlaysAndDownloads() throws Exception {
        signIn("13900040004", 1, 3);
        SAddUrlResponsePO t = task(magnet("xl", "m.mp4=3000"), "13900040004");
        // Waits up to 20000 ms for SERVER to report the task synced, so its file can be fetched.
        assertTrue(SERVER.awaitSynced(t.getGid(), 20000));
        XunLeiLiXianItemPO f = new XunLeiLiXianItemPO();
        f.setId(t.getGid() + "/0");
        f.setName("m.mp4");
        XunLeiLiXianPO x = new XunLeiLiXianPO();
        x.setBtinfo(List.of(f));
        YunPanResultActivity a = Robolectric.buildActivity(YunPanResultActivity.class,
                new Intent(TestEnv.context(), YunPanResultActivity.class).putExtra("xp", x)).setup().get();
        RecyclerView rv = a.findViewById(R.id.swipe_target);
        assertTrue(text(rv).contains("m.mp4"));
        open(rv, 0, "在线播放", R.id.play);
        assertTrue(started().getStringExtra("address").startsWith(SERVER.getUrl()));
        // The dialog for m.mp4 offers both play and download, so the same text is awaited before
        // download is clicked.
        open(rv, 0, "在线播放", R.id.download);
        waitFor(() -> new File(CommUtil.DOWNLOADPATH + "m.mp4").length() == 3000);
    }

    @Test
    public void transferLists() throws Exception {
        String p = "13900040005";
        signIn(p, 1, 3);
        SAddUrlResponsePO t = task(magnet("tr", "tr.mp4=300000") + "&dn=old", p);
        assertTrue(SERVER.awaitSynced(t.getGid(), 20000));
        // Eleven hashes 1 to 11, zero-padded to 40 digits, have no torrents, so they fill the fail
        // list: ten on the first page, the eleventh after loading more.
        for (int i = 1; i <= 11; i++) {
            task("magnet:?xt=urn:btih:" + String.format("%040d", i), p);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).select();
        TabLayout tabs = frag(a, TaskListFragment.class).findViewById(R.id.tablayout);
        RecyclerView ing = frag(a, DownloadIngFragment.class).findViewById(R.id.recyclerView);
        SERVER.setRate(50000);
        String path = CommUtil.DOWNLOADPATH + "tr.mp4";
        // The download is started through Aria directly rather than from the UI, so it shows up in
        // the downloading list.
        Aria.download(this).load(t.getFiles().get(0).getServerurl()).setFilePath(path).create();
        // Row -1 is the last row; (?s) lets . cross the newlines that text() puts between views,
        // and 300000 bytes shows as 293 KB.
        waitFor(() -> text(row(ing, -1)).matches("(?s)tr.mp4.*/293 KB.*B/s.*下载中.*暂停.*"));
        row(ing, -1).findViewById(R.id.task_pause).performClick();
        waitFor(() -> text(row(ing, -1)).matches("(?s).*已暂停.*开始.*"));
        row(ing, -1).findViewById(R.id.task_pause).performClick();
        SERVER.setRate(0);
        waitFor(() -> new File(path).length() == 300000 && !text(ing).contains("tr.mp4"));
        tabs.getTabAt(1).select();
        RecyclerView done = frag(a, DownloadCompleteFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> text(row(done, -1)).contains("tr.mp4"));
        // A long press on a finished row must start no activity, unlike the tap below.
        TestEnv.longPress(row(done, -1));
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(done, -1);
        assertEquals(path, started().getStringExtra("address"));
        // On a finished row this button asks for confirmation; after button2 the file and its row
        // are both gone.
        row(done, -1).findViewById(R.id.task_pause).performClick();
        click(android.R.id.button2);
        assertFalse(new File(path).exists() || text(done).contains("tr.mp4"));

        tabs.getTabAt(2).select();
        View fail = frag(a, LiXianFailFragment.class);
        RecyclerView fl = fail.findViewById(R.id.recyclerView);
        waitFor(() -> fl.getAdapter().getItemCount() == 10);
        ((RefreshLayout) fail.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> fl.getAdapter().getItemCount() == 11);
        // A long press on the top failed row, confirmed with button1, deletes it on SERVER too, so
        // hash 11 leaves p's items.
        row(fl, 0).performLongClick();
        click(android.R.id.button1);
        waitFor(() -> fl.getAdapter().getItemCount() == 10);
        assertFalse(SERVER.itemsJson(p).contains(String.format("%040d", 11)));
        // A new task 12 appears at the top after a refresh, so the list is ordered newest first.
        task("magnet:?xt=urn:btih:" + String.format("%040d", 12), p);
        waitFor(((RefreshLayout) fail.findViewById(R.id.refreshLayout))::autoRefresh);
        waitFor(() -> text(row(fl, 0)).contains(String.format("%040d", 12)));

        tabs.getTabAt(3).select();
        RecyclerView ok = frag(a, LiXianSuccessFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> text(row(ok, 0)).contains("old"));
        tap(ok, 0);
        assertEquals("tr", ((SAddUrlResponsePO) started().getSerializableExtra("xp")).getTitle());
        waitFor(() -> SERVER.itemsJson(p).contains("\"title\":\"tr\""));
    }

    @Test
    public void wangPanReopensOfflineItem() throws Exception {
        String p = "13900040006";
        signIn(p, 1, 3);
        SAddUrlResponsePO t = task(magnet("wp", "w.mp4=1000"), p);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = frag(a, WangPanFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> text(row(rv, 0)).contains("wp"));
        tap(rv, 0);
        click(R.id.cloud);
        assertEquals(t.getGid(), ((SAddUrlResponsePO) started().getSerializableExtra("xp")).getGid());
        // The level drops to 0 while the activity keeps running, so the next tap on the same row
        // is refused.
        signIn(p, 0, 0);
        tap(rv, 0);
        assertTrue(dlg().contains("权限不足"));
    }

    static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dlg() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog exists or the latest one was dismissed, so
        // contains checks fail cleanly instead of throwing.
        return d != null && d.isShowing() ? text(d.getWindow().getDecorView()) : "";
    }

    static void click(int id) {
        // Clicks inside the latest dialog, shown or not; with no dialog or no such view this
        // throws a NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    static View row(RecyclerView r, int i) {
        // A negative index counts from the end: with 11 items, -1 is position 10. A row not laid
        // out yet yields a null holder and a NullPointerException, which waitFor treats as not
        // yet.
        return r.findViewHolderForAdapterPosition(i < 0 ? r.getAdapter().getItemCount() + i : i).itemView;
    }

    static void tap(RecyclerView r, int i) {
        row(r, i).performClick();
        idle();
    }

    static void open(RecyclerView r, int i, String text, int id) throws Exception {
        tap(r, i);
        // Waits for the dialog holding text before clicking button id inside it.
        waitFor(() -> dlg().contains(text));
        click(id);
    }

    static void submit(AddMagnetActivity a, String url) {
        ((EditText) a.findViewById(R.id.up_btih_edit)).setText(url);
        a.findViewById(R.id.up_btih_btn).performClick();
        idle();
    }

    static View frag(FragmentActivity a, Class<?> c) throws Exception {
        // One-element array so the lambda can hand the found view back out.
        View[] v = new View[1];
        waitFor(() -> (v[0] = find(a.getSupportFragmentManager(), c)) != null);
        return v[0];
    }

    /** The view of the c under fm, its pages' own pages included. */
    private static View find(FragmentManager fm, Class<?> c) {
        View v = null;
        // The last match in a manager wins; child managers are searched only while nothing is
        // found yet, and only for fragments still attached to a host.
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) {
                v = f.getView();
            } else if (v == null && f.getHost() != null) {
                v = find(f.getChildFragmentManager(), c);
            }
        }
        return v;
    }

    static SAddUrlResponsePO task(String url, String uid) {
        LXRequestPO r = new LXRequestPO();
        r.setUrl(url);
        r.setUid(uid);
        r.setIsnew(true);
        Gson g = new Gson();
        // The request is serialized with Gson, AES-encoded into the url parameter and sent as a
        // GET; the reply is AES-decoded and read as an SAddUrlResponsePO.
        return g.fromJson(AES.decode(HttpUtil.get(Constant.JIEXISERVERURI + Constant.JIEKOUVERSION
                + "/AddNewTaskServlet.do?url=" + AES.encode(g.toJson(r)))), SAddUrlResponsePO.class);
    }
}
