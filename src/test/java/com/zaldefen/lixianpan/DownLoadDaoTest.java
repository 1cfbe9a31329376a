/*
 * Checks that DownLoadDao moves one of two recorded downloads, by its pid, from the downloading
 * list to the downloaded list. Deleting that download must empty the downloaded list while the
 * other one stays downloading.
 */
package com.zaldefen.lixianpan;

import static org.junit.Assert.*;

import android.content.Context;

import com.zaldefen.lixianpan.db.DownLoadDao;
import com.zaldefen.lixianpan.po.DownItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownLoadDaoTest {
    @Test
    public void recordsMovesAndDeletesTasks() {
        Context c = TestEnv.context();
        DownLoadDao.addTask(c, new DownItem());
        DownLoadDao.addTask(c, new DownItem());
        // Takes the pid of the second entry; the later size checks of 1 hold only if the table
        // holds just these two rows.
        int pid = DownLoadDao.getAlldownloadinglist(c).get(1).getPid();
        assertTrue(DownLoadDao.updateTask(c, pid));
        assertEquals(1, DownLoadDao.getAlldownloadinglist(c).size());
        assertEquals(pid, DownLoadDao.getAlldownloadedlist(c).get(0).getPid());
        DownLoadDao.deleteTask(c, pid);
        assertTrue(DownLoadDao.getAlldownloadedlist(c).isEmpty());
        assertEquals(1, DownLoadDao.getAlldownloadinglist(c).size());
    }
}
