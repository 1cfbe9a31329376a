/*
 * Callback that receives the adapter position of a row to delete.
 */
package com.zaldefen.lixianpan.custominterface;

public interface RecycleViewOnDelete {
    public void ondelete(int position);
}
