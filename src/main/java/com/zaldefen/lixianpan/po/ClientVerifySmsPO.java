package com.zaldefen.lixianpan.po;

/**
 * Request of LoginwithSmsServlet: the phone number and the SMS code.
 */
public class ClientVerifySmsPO {
    private String phonenum;
    private String code;

    public ClientVerifySmsPO() {
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
