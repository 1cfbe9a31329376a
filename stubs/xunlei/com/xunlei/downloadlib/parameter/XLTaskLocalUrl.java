// Stand-in for the Xunlei (Thunder) engine (com.xunlei.downloadlib): the out-parameter of getLocalUrl.
package com.xunlei.downloadlib.parameter;

public class XLTaskLocalUrl {

    public String mStrUrl;
}
