/*
 * Listener callback receiving the adapter position of a clicked item.
 */
package com.zaldefen.lixianpan.custominterface;

public interface onItemClickLinstener {
    void onItemClick(int position);
}
