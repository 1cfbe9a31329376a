/*
 * Turns the feedbackcontent field into a DiaryPO with the fixed title "feedback" and the typed
 * text as its content; item() returns null when the text is empty, so nothing is built.
 */
package com.zaldefen.lixianpan;

import com.zaldefen.lixianpan.po.DiaryPO;
import com.zaldefen.lixianpan.util.StringUtils;

/**
 * 意见反馈: a text sent to the service.
 */
public class FeedbackActivity extends SaveItemActivity {
    public FeedbackActivity() {
        super(R.layout.activity_feedback, "/FeedbackServlet.do?url=");
    }

    @Override
    DiaryPO item() {
        String content = text(R.id.feedbackcontent);
        if (StringUtils.isEmpty(content)) {
            return null;
        }
        DiaryPO po = new DiaryPO();
        po.setTitle("feedback");
        po.setContent(content);
        return po;
    }
}
