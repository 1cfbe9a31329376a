/*
 * Reads the foldername field and turns it into a DiaryPO whose title is the name and whose content
 * is an empty string; item() returns null instead when the name is empty.
 */
package com.zaldefen.lixianpan;

import com.zaldefen.lixianpan.po.DiaryPO;
import com.zaldefen.lixianpan.util.StringUtils;

/**
 * 新建文件夹: a folder name saved to the cloud list.
 */
public class AddFolderActivity extends SaveItemActivity {
    public AddFolderActivity() {
        super(R.layout.activity_add_folder, "/AddFolderServlet.do?url=");
    }

    @Override
    DiaryPO item() {
        String name = text(R.id.foldername);
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        DiaryPO po = new DiaryPO();
        po.setTitle(name);
        po.setContent("");
        return po;
    }
}
