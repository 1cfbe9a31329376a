/*
 * Robolectric tests that drive the app's screens against TestEnv.SERVER and check both what the
 * screens show and what the server then holds. Notes are seeded straight over HTTP by calling
 * AddDiaryServlet.do with an AES-encoded JSON query, while screens are driven by clicks, menu
 * actions and Robolectric shadows. Since loading and submitting finish asynchronously, each check
 * waits with waitFor before asserting. The small helpers open an activity, fill a text field,
 * press the toolbar's add item and read MainActivity's list text.
 */
package com.zaldefen.lixianpan;

import static com.zaldefen.lixianpan.TestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zaldefen.lixianpan.po.WangPanItemPo;
import com.zaldefen.lixianpan.util.AES;
import com.zaldefen.lixianpan.util.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WangPanFragmentTest {
    /**
     * setup() runs the activity through create, start and resume, so its views exist and can be
     * found at once.
     */
    static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Fires the toolbar menu item R.id.add as if tapped; the add screens below submit their input
     * through it.
     */
    static void save(Activity a) {
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0);
    }

    /**
     * Waits until at least one row is laid out before reading, so the returned text never comes
     * from a list that has not loaded yet.
     */
    static String listed() {
        RecyclerView rv = main(0).get().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getChildCount() > 0);
        return TestEnv.text(rv);
    }

    @Test
    public void listRefreshesLoadsMoreDeletesAndOpensNote() {
        String p = "13900000004";
        TestEnv.signIn(p, 0, 0);
        // Twelve notes n1 to n12 are more than one page of ten, so the list needs a load-more to
        // show them all.
        for (int i = 1; i <= 12; i++) {
            HttpUtil.get(TestEnv.SERVER.getUrl() + "/v1/AddDiaryServlet.do?url=" + AES.encode("{uid:" + p + ",title:n" + i + ",content:c" + i + "}"));
        }
        MainActivity m = main(0).get();
        RecyclerView rv = m.findViewById(R.id.recyclerView);
        // The first page holds 10 rows, with the newest note, n12, on top.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        assertTrue(TestEnv.text(rv).startsWith("n12\n"));
        ((RefreshLayout) m.findViewById(R.id.refreshLayout)).autoLoadMore();
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        // A long press on the top row (n12) must open a confirm dialog rather than start another
        // screen.
        longPress(rv.findViewHolderForAdapterPosition(0).itemView);
        assertNull(shadowOf(m).getNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        assertFalse(TestEnv.SERVER.itemsJson(p).contains("n12"));
        // After the delete, row 0 is n11, so a tap must open ShowDiaryActivity showing c11.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(text(next(ShowDiaryActivity.class)).contains("c11"));

        // pulling down reloads the list: a new note shows; once none is left, no row stays
        HttpUtil.get(TestEnv.SERVER.getUrl() + "/v1/AddDiaryServlet.do?url=" + AES.encode("{uid:" + p + ",title:n13,content:c13}"));
        RefreshLayout refresh = m.findViewById(R.id.refreshLayout);
        // The method reference is the wait condition, so autoRefresh is retried until it reports
        // that a refresh has started.
        waitFor(refresh::autoRefresh);
        waitFor(() -> TestEnv.text(rv).startsWith("n13\n"));
        // Every item the server still has for this user is deleted by its objectid, bypassing the
        // UI.
        for (WangPanItemPo item : new Gson().fromJson(TestEnv.SERVER.itemsJson(p), WangPanItemPo[].class)) {
            HttpUtil.get(TestEnv.SERVER.getUrl() + "/v1/DeleteFileServlet.do?url=" + item.getObjectid());
        }
        waitFor(refresh::autoRefresh);
        // Once the list is empty, the empty view with its upload button shows and the recycler
        // view has no rows.
        waitFor(() -> m.findViewById(R.id.layout_upload_button).isShown());
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void guestSeesEmptyViewWhoseUploadMenuOpensFiveScreens() {
        MainActivity m = main(0).get();
        View up = m.findViewById(R.id.layout_upload_button);
        assertTrue(up.isShown());
        // ids and to are parallel arrays: menu entry i must start activity to[i].
        int[] ids = {R.id.up_photo, R.id.up_magnet, R.id.up_diary, R.id.up_collect, R.id.up_new_folder};
        Class<?>[] to = {UploadPicActivity.class, AddMagnetActivity.class, AddDiaryActivity.class, AddWebLableActivity.class, AddFolderActivity.class};
        for (int i = 0; i < 5; i++) {
            up.performClick();
            // Waits for the upload menu's dialog to appear in the view tree before clicking one of
            // its entries.
            waitFor(() -> m.findViewById(R.id.dialogroot) != null);
            m.findViewById(ids[i]).performClick();
            assertEquals(to[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
            // Waits for the menu to close, so the next round cannot find the old dialog's views.
            waitFor(() -> m.findViewById(R.id.dialogroot) == null);
        }
    }

    @Test
    public void addDiaryNeedsSignInAndContent() {
        AddDiaryActivity a = open(AddDiaryActivity.class);
        // Saving with no signed-in user must show a dialog containing "未登录".
        save(a);
        assertTrue(TestEnv.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("未登录"));
        TestEnv.signIn("13900000005", 0, 0);
        // Once signed in, an empty note is refused with a toast instead.
        save(a);
        assertEquals("内容不可为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.diarycontent, "今天下雨");
        save(a);
        // With content, the screen finishes, and the new note must then appear in the main list.
        waitFor(a::isFinishing);
        assertTrue(listed().contains("今天下雨"));
    }

    @Test
    public void addBookmarkFolderPictureAndFeedback() throws Exception {
        String p = "13900000006";
        TestEnv.signIn(p, 0, 0);
        AddWebLableActivity w = open(AddWebLableActivity.class);
        type(w, R.id.title, "书签");
        type(w, R.id.url, "http://x.cn");
        save(w);
        AddFolderActivity f = open(AddFolderActivity.class);
        type(f, R.id.foldername, "文件夹1");
        save(f);
        UploadPicActivity u = open(UploadPicActivity.class);
        // A real 2x2 PNG is written, so its exact bytes can be compared with what the server
        // stores.
        File png = new File(u.getCacheDir(), "a.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        u.findViewById(R.id.pick).performClick();
        // Answers the picker intent that pick started with RESULT_OK and the file's URI, as if the
        // user had chosen it.
        shadowOf(u).receiveResult(shadowOf(u).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        u.findViewById(R.id.submit).performClick();
        FeedbackActivity fb = open(FeedbackActivity.class);
        type(fb, R.id.feedbackcontent, "很好用");
        fb.findViewById(R.id.submit).performClick();
        // All four screens submit asynchronously, so the test waits until every one has finished
        // before checking the server.
        waitFor(() -> w.isFinishing() && f.isFinishing() && u.isFinishing() && fb.isFinishing());
        assertArrayEquals(Files.readAllBytes(png.toPath()), TestEnv.SERVER.pictures(p).get(0));
        assertTrue(TestEnv.SERVER.feedbacks().contains("很好用"));
        String t = listed();
        assertTrue(t.contains("书签") && t.contains("文件夹1"));
    }
}
