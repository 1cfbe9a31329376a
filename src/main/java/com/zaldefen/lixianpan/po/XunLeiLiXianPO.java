/*
 * Serializable pair of a title and the list btinfo of XunLeiLiXianItemPO entries.
 */
package com.zaldefen.lixianpan.po;

import java.io.Serializable;
import java.util.List;

/**
 * An offline result of the Xunlei line: a title and its files.
 */
public class XunLeiLiXianPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    /**
     * The setter stores the caller's list object and the getter hands back that same object, so a
     * change made through either one shows here; null until set.
     */
    private List<XunLeiLiXianItemPO> btinfo;

    public XunLeiLiXianPO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<XunLeiLiXianItemPO> getBtinfo() {
        return btinfo;
    }

    public void setBtinfo(List<XunLeiLiXianItemPO> btinfo) {
        this.btinfo = btinfo;
    }
}
