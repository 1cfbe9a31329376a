/*
 * Checks the message tab (index 2): with no notices it shows the empty text, a refresh picks up a
 * notice added on SERVER and hides that text, and a new MainActivity lists the notice on first
 * load.
 */
package com.zaldefen.lixianpan;

import static com.zaldefen.lixianpan.TestEnv.*;
import static org.junit.Assert.assertFalse;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.zaldefen.lixianpan.fragment.MsgFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgFragmentTest {
    @Test
    public void listsNoticesOrShowsEmptyView() throws Exception {
        // SERVER is shared by every test class in the run, so notices left by earlier tests are
        // cleared first.
        TestEnv.SERVER.clearNotices();
        MainActivity none = main(2).get();
        waitFor(() -> text(none).contains("暂无消息"));
        TestEnv.SERVER.addNotice("维护通知", "今晚停机");
        // autoRefresh returns a boolean, so the method reference itself is the waitFor condition
        // and is retried until the layout accepts the refresh.
        waitFor(((RefreshLayout) OfflineTaskTest.frag(none, MsgFragment.class).findViewById(R.id.refreshLayout))::autoRefresh);
        waitFor(() -> text(none).contains("维护通知\n今晚停机"));
        assertFalse(text(none).contains("暂无消息"));
        MainActivity m = main(2).get();
        waitFor(() -> text(m).contains("维护通知\n今晚停机"));
        assertFalse(text(m).contains("暂无消息"));
    }
}
