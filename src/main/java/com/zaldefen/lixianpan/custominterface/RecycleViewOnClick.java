/*
 * Callback that receives the adapter position of a clicked row.
 */
package com.zaldefen.lixianpan.custominterface;

public interface RecycleViewOnClick {
    public void  onClick(int position);
}
