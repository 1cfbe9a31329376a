package com.zaldefen.lixianpan;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.widget.TextView;

import com.zaldefen.lixianpan.po.DiaryPO;
import com.zaldefen.lixianpan.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 上传图片: picks a picture and sends it to the cloud album (UploadPicServlet), the picture as URL-safe Base64 in
 * the request body.
 */
public class UploadPicActivity extends SaveItemActivity {
    /**
     * Lets onActivityResult recognise the answer to its own pick request.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    Uri imageuri;
    String name;

    public UploadPicActivity() {
        super(R.layout.activity_upload_pic, "/UploadPicServlet.do?url=");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.pick).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            imageuri = data.getData();
            // The last path segment is a fallback name, replaced by the provider's DISPLAY_NAME
            // when the query returns a row; try-with-resources skips closing a null cursor.
            name = imageuri.getLastPathSegment();
            try (Cursor cursor = getContentResolver().query(imageuri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
            ((TextView) findViewById(R.id.filename)).setText(name);
        }
    }

    @Override
    DiaryPO item() {
        if (imageuri == null) {
            return null;
        }
        DiaryPO po = new DiaryPO();
        po.setTitle(name);
        return po;
    }

    @Override
    String send(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = getContentResolver().openInputStream(imageuri)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // URL_SAFE writes - and _ in place of + and /, and NO_WRAP leaves out line breaks; the
        // text is about 4/3 of the file size, so a 3 MB picture posts about 4 MB.
        return HttpUtil.post(url, Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP));
    }
}
