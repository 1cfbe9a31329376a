package com.zaldefen.lixianpan.po;

/**
 * One notice of GetNoticeServlet, shown by MsgLsitRecycleviewAdapter.
 */
public class NoticePO {
    private String title;
    private String content;
    private String time; // seconds since the epoch (a JSON number or string), or a date already formatted

    public NoticePO() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
