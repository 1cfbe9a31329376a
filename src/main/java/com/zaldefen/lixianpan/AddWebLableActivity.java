package com.zaldefen.lixianpan;

import com.zaldefen.lixianpan.po.DiaryPO;
import com.zaldefen.lixianpan.util.StringUtils;

/**
 * 网页收藏: a title and a URL saved to the cloud list (a type 3 item).
 */
public class AddWebLableActivity extends SaveItemActivity {
    public AddWebLableActivity() {
        super(R.layout.activity_add_web_lable, "/AddWebLableServlet.do?url=");
    }

    @Override
    DiaryPO item() {
        String link = text(R.id.url);
        if (StringUtils.isEmpty(link)) {
            return null;
        }
        String name = text(R.id.title);
        DiaryPO po = new DiaryPO();
        po.setTitle(StringUtils.isEmpty(name) ? link : name);
        po.setContent(link);
        return po;
    }
}
