// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): the out-parameter of getLocalUrl.
package com.xunlei.downloadlib.parameter;

public class XLTaskLocalUrl {

    /** A URL a player can open for the task's file. */
    public String mStrUrl;
}
