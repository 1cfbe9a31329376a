/*
 * Forwards Aria's running and complete callbacks for download tasks to a DownloadIngFragment.
 * setListener must supply that fragment before any callback, since both methods call into the
 * stored fragment.
 */
package com.zaldefen.lixianpan.fragment;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadIngFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadIngFragment obj;

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.running(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.onComplete(task);
  }

  @Override
  public void setListener(Object temp) {
    obj = (DownloadIngFragment) temp;
  }
}
