package com.zaldefen.lixianpan;

import static com.zaldefen.lixianpan.TestEnv.SERVER;
import static com.zaldefen.lixianpan.TestEnv.signIn;
import static com.zaldefen.lixianpan.TestEnv.text;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineTaskTest {
    static File swarm;

    @Test
    public void addMagnetStartsCloudTask() throws Exception {
        signIn("13900040001", 1, 3);
        AddMagnetActivity a = Robolectric.buildActivity(AddMagnetActivity.class).setup().get();
        submit(a, magnet("add", 1000, "a.mp4"));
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
        submit(a, "magnet:?xt=urn:btih:" + "0".repeat(40));
        click(R.id.cloud);
        until(() -> "暂时离线失败,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        String big = magnet("big", 4L << 30, "b.mkv");
        submit(a, big);
        click(R.id.cloud);
        Robolectric.buildActivity(YunPanResult2Activity.class, started()).setup();
        assertTrue(dlg().contains("文件过大"));
        click(android.R.id.button1);
        submit(a, big);
        assertTrue(dlg().contains("上限为3GB"));
        assertEquals(5, SERVER.getLixianMoney(p));
    }

    @Test
    public void resultFollowsTaskAndOpensFiles() throws Exception {
        signIn("13900040003", 1, 3);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SERVER.setRate(200000);
        SAddUrlResponsePO t = task(magnet("yp", 100000, "v.mp4", "p.jpg", "t.txt"), "13900040003");
        YunPanResult2Activity a = Robolectric.buildActivity(YunPanResult2Activity.class,
                new Intent(TestEnv.context(), YunPanResult2Activity.class).putExtra("xp", t)).setup().get();
        View b = a.findViewById(R.id.anim_btn3);
        RecyclerView rv = a.findViewById(R.id.swipe_target);
        assertTrue(text(b).startsWith("离线中") && text(rv).contains("离线进度"));
        tap(rv, 0);
        assertEquals("该文件还未离线完成,暂时不可使用", ShadowToast.getTextOfLatestToast());
        until(() -> text(b).contains("正在同步至高速线路"));
        tap(rv, 0);
        assertTrue(dlg().contains("文件未同步"));
        click(android.R.id.button1);
        assertTrue(dlg().contains("在线播放"));
        until(() -> text(b).contains("同步完成,可以使用"));
        SERVER.setRate(0);
        open(rv, 0, "在线播放", R.id.play);
        assertTrue(started().getStringExtra("address").startsWith(SERVER.getUrl() + "/file/"));
        open(rv, 0, "在线播放", R.id.playmx);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未检测到MXplayer"));
        tap(rv, 1);
        until(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ImageDialong);
        open(rv, 2, "下载到本地", R.id.download);
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.play));
        until(() -> new File(CommUtil.DOWNLOADPATH + "t.txt").length() == 100000);
    }

    @Test
    public void xunleiResultPlaysAndDownloads() throws Exception {
        signIn("13900040004", 1, 3);
        SAddUrlResponsePO t = task(magnet("xl", 3000, "m.mp4"), "13900040004");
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
        open(rv, 0, "在线播放", R.id.download);
        until(() -> new File(CommUtil.DOWNLOADPATH + "m.mp4").length() == 3000);
    }

    @Test
    public void transferLists() throws Exception {
        String p = "13900040005";
        signIn(p, 1, 3);
        SAddUrlResponsePO t = task(magnet("tr", 300000, "tr.mp4") + "&dn=old", p);
        assertTrue(SERVER.awaitSynced(t.getGid(), 20000));
        for (int i = 1; i <= 11; i++) {
            task("magnet:?xt=urn:btih:" + String.format("%040d", i), p);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(1).select();
        TabLayout tabs = frag(a, TaskListFragment.class).findViewById(R.id.tablayout);
        RecyclerView ing = frag(a, DownloadIngFragment.class).findViewById(R.id.recyclerView);
        SERVER.setRate(50000);
        String path = CommUtil.DOWNLOADPATH + "tr.mp4";
        Aria.download(this).load(t.getFiles().get(0).getServerurl()).setFilePath(path).create();
        until(() -> text(row(ing, -1)).matches("(?s)tr.mp4.*/293 KB.*B/s.*下载中.*暂停.*"));
        row(ing, -1).findViewById(R.id.task_pause).performClick();
        until(() -> text(row(ing, -1)).matches("(?s).*已暂停.*开始.*"));
        row(ing, -1).findViewById(R.id.task_pause).performClick();
        SERVER.setRate(0);
        until(() -> new File(path).length() == 300000 && !text(ing).contains("tr.mp4"));
        tabs.getTabAt(1).select();
        RecyclerView done = frag(a, DownloadCompleteFragment.class).findViewById(R.id.recyclerView);
        until(() -> text(row(done, -1)).contains("tr.mp4"));
        tap(done, -1);
        assertEquals(path, started().getStringExtra("address"));
        row(done, -1).findViewById(R.id.task_pause).performClick();
        click(android.R.id.button2);
        assertFalse(new File(path).exists() || text(done).contains("tr.mp4"));

        tabs.getTabAt(2).select();
        View fail = frag(a, LiXianFailFragment.class);
        RecyclerView fl = fail.findViewById(R.id.recyclerView);
        until(() -> fl.getAdapter().getItemCount() == 10);
        ((RefreshLayout) fail.findViewById(R.id.refreshLayout)).autoLoadMore();
        until(() -> fl.getAdapter().getItemCount() == 11);
        row(fl, 0).performLongClick();
        click(android.R.id.button1);
        until(() -> fl.getAdapter().getItemCount() == 10);
        assertFalse(SERVER.itemsJson(p).contains(String.format("%040d", 11)));

        tabs.getTabAt(3).select();
        RecyclerView ok = frag(a, LiXianSuccessFragment.class).findViewById(R.id.recyclerView);
        until(() -> text(row(ok, 0)).contains("old"));
        tap(ok, 0);
        assertEquals("tr", ((SAddUrlResponsePO) started().getSerializableExtra("xp")).getTitle());
        until(() -> SERVER.itemsJson(p).contains("\"title\":\"tr\""));
    }

    @Test
    public void wangPanReopensOfflineItem() throws Exception {
        String p = "13900040006";
        signIn(p, 1, 3);
        SAddUrlResponsePO t = task(magnet("wp", 1000, "w.mp4"), p);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = frag(a, WangPanFragment.class).findViewById(R.id.recyclerView);
        until(() -> text(row(rv, 0)).contains("wp"));
        tap(rv, 0);
        click(R.id.cloud);
        assertEquals(t.getGid(), ((SAddUrlResponsePO) started().getSerializableExtra("xp")).getGid());
        signIn(p, 0, 0);
        tap(rv, 0);
        assertTrue(dlg().contains("权限不足"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(Callable<Boolean> c) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                if (c.call()) {
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        throw new AssertionError("timed out");
    }

    static Intent started() throws Exception {
        Intent[] i = new Intent[1];
        until(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    static String dlg() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? text(d.getWindow().getDecorView()) : "";
    }

    static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    static View row(RecyclerView r, int i) {
        return r.findViewHolderForAdapterPosition(i < 0 ? r.getAdapter().getItemCount() + i : i).itemView;
    }

    static void tap(RecyclerView r, int i) {
        row(r, i).performClick();
        idle();
    }

    static void open(RecyclerView r, int i, String text, int id) throws Exception {
        tap(r, i);
        until(() -> dlg().contains(text));
        click(id);
    }

    static void submit(AddMagnetActivity a, String url) {
        ((EditText) a.findViewById(R.id.up_btih_edit)).setText(url);
        a.findViewById(R.id.up_btih_btn).performClick();
        idle();
    }

    static View frag(FragmentActivity a, Class<?> c) throws Exception {
        View[] v = new View[1];
        until(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (c.isInstance(f)) {
                    v[0] = f.getView();
                }
            }
            return v[0] != null;
        });
        return v[0];
    }

    static SAddUrlResponsePO task(String url, String uid) {
        LXRequestPO r = new LXRequestPO();
        r.setUrl(url);
        r.setUid(uid);
        r.setIsnew(true);
        Gson g = new Gson();
        return g.fromJson(AES.decode(HttpUtil.get(Constant.JIEXISERVERURI + Constant.JIEKOUVERSION
                + "/AddNewTaskServlet.do?url=" + AES.encode(g.toJson(r)))), SAddUrlResponsePO.class);
    }

    /** Puts a real torrent of files (size zero bytes each, content written when small) in the swarm; its magnet. */
    static String magnet(String name, long size, String... files) throws Exception {
        if (swarm == null) {
            swarm = Files.createTempDirectory("swarm").toFile();
        }
        SERVER.setSwarmDir(swarm);
        System.setProperty("lixianpan.swarm", swarm.getPath());
        List<Object> list = new ArrayList<>();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String f : files) {
            if (size < 1 << 20) {
                File file = new File(swarm, name + "/" + f);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), new byte[(int) size]);
                all.writeBytes(new byte[(int) size]);
            }
            list.add(map("length", size, "path", List.of(f)));
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        Map<String, Object> info = map("files", list, "name", name, "piece length", 1L << 22, "pieces", sha.digest(all.toByteArray()));
        String h = String.format("%040X", new BigInteger(1, sha.digest(be(info))));
        Files.write(new File(swarm, h + ".torrent").toPath(), be(map("info", info)));
        return "magnet:?xt=urn:btih:" + h;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new TreeMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static byte[] be(Object x) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (x instanceof Map) {
            o.write('d');
            ((Map<?, ?>) x).forEach((k, v) -> {
                o.writeBytes(be(k));
                o.writeBytes(be(v));
            });
            o.write('e');
        } else if (x instanceof List) {
            o.write('l');
            ((List<?>) x).forEach(v -> o.writeBytes(be(v)));
            o.write('e');
        } else if (x instanceof Long) {
            o.writeBytes(("i" + x + "e").getBytes());
        } else {
            byte[] b = x instanceof String ? ((String) x).getBytes(java.nio.charset.StandardCharsets.UTF_8) : (byte[]) x;
            o.writeBytes((b.length + ":").getBytes());
            o.writeBytes(b);
        }
        return o.toByteArray();
    }
}
