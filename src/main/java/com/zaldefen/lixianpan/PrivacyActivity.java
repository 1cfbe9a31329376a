/*
 * Shows the privacy policy page, privacy.html under Constant.JIEXISERVERURI, in a WebView.
 * JavaScript, file access, zoom without on-screen buttons, and script-opened windows are enabled.
 * A WebViewClient keeps link navigation inside the same view.
 */
package com.zaldefen.lixianpan;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.githang.statusbar.StatusBarCompat;
import com.zaldefen.lixianpan.util.Constant;

public class PrivacyActivity extends AppCompatActivity {
        WebView wb;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#ffffffff"));
                setContentView(R.layout.activity_privacy);
                wb = findViewById(R.id.webview);
                WebSettings webSettings = wb.getSettings();
                webSettings.setJavaScriptEnabled(true);  //允许加载Js
                webSettings.setAllowFileAccess(true);  // 允许访问文件
                // GBK is used only for pages that do not declare their own charset.
                webSettings.setDefaultTextEncodingName("GBK");
                webSettings.setSupportZoom(true);  // 支持缩放
                webSettings.setBuiltInZoomControls(false); // 隐藏缩放按钮
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 默认通过 JS 打开新窗口禁止,此处打开
                webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                wb.setBackgroundColor(Color.TRANSPARENT);
                wb.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Loading the URL here and returning true keeps tapped links
                                // inside this WebView instead of passing them to another app.
                                view.loadUrl(url);
                                return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                                // Delegating to super keeps the default WebViewClient behaviour,
                                // which cancels loading when an SSL error occurs.
                                super.onReceivedSslError(view, handler, error);
                        }
                });


                // Built from the same server constant that LoginActivity uses for its login
                // requests.
                String baseUrl = Constant.JIEXISERVERURI + "/";
                String url = baseUrl + "privacy.html";
                wb.loadUrl(url);
        }
}
