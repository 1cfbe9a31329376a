/*
 * Serializable bean for one entry of XunLeiLiXianPO.btinfo, holding a string id, a name, a long
 * size and an int type; accessors pass values through unchecked.
 */
package com.zaldefen.lixianpan.po;

import java.io.Serializable;

/**
 * One file of XunLeiLiXianPO.
 */
public class XunLeiLiXianItemPO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private long size;
    private int type;

    public XunLeiLiXianItemPO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
