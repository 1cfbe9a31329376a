/*
 * Carries a uid, a title and a content for the item requests; AddFolderActivity, FeedbackActivity
 * and UploadPicActivity each fill the title and, where they have one, the content.
 */
package com.zaldefen.lixianpan.po;

/**
 * Request of AddDiaryServlet.
 */
public class DiaryPO {
    private String uid;
    private String title;
    private String content;

    public DiaryPO() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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
}
