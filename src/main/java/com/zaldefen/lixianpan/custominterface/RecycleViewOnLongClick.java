/*
 * Callback that receives the adapter position of a long-pressed row.
 */
package com.zaldefen.lixianpan.custominterface;

public interface RecycleViewOnLongClick {
    public void onLongClick(int position);
}
