/*
 * Forwards Aria's task-complete callback to a DownloadCompleteFragment. setListener must receive
 * that fragment before any callback arrives, or the call has no target.
 */
package com.zaldefen.lixianpan.fragment;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadCompleteFragment$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadCompleteFragment obj;

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.onComplete(task);
  }

  @Override
  public void setListener(Object temp) {
    obj = (DownloadCompleteFragment) temp;
  }
}
