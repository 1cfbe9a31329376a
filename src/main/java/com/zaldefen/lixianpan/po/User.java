package com.zaldefen.lixianpan.po;

import java.io.Serializable;

/**
 * The signed-in user, as the service answers it (LoginwithSmsServlet / GetUserServlet)
 * and as UserUtil keeps it in SharedPreferences.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String phonenum;
    private int vip; // 0 普通会员, 1 月卡, 2 季卡, 3 年卡, 4 永V
    private int lixianmoney; // 本月剩余离线配额

    public User() {
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public int getLixianmoney() {
        return lixianmoney;
    }

    public void setLixianmoney(int lixianmoney) {
        this.lixianmoney = lixianmoney;
    }
}
