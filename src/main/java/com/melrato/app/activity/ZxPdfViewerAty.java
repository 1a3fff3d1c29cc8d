package com.melrato.app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.widget.TitleBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.util.FileShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZxPdfViewerAty extends BaseActivity {

    public static final String FILE_PATH_KEY = "filepath";
    public static final String HTTPS_PREFIX = "https";

    public TitleBar titleBar;
    public WebView webView;

    public String title;
    public String filePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zx_pdf_viewer);

        titleBar = (TitleBar) findViewById(R.id.titleBar);
        // The share icon is set before the path is known; remote URLs clear it later with
        // setRightIcon(0).
        titleBar.setRightIcon(R.drawable.icon_nav_share);
        titleBar.setClickListener(new TitleBar.OnBarClickListener() {
            @Override
            public void onRightClick(View v) {
                // filePath stays empty until onCreate reads the extra. For an http(s) path the
                // File check below fails, so a toast is shown instead of sharing.
                if (TextUtils.isEmpty(filePath)) return;
                List<File> files = new ArrayList<>();
                File file = new File(filePath);
                if (!file.exists()) {
                    App.getInstance().showIconToast("文件不存在: " + filePath, Toast.LENGTH_SHORT);
                    return;
                }
                files.add(file);
                FileShareUtil.shareFiles(ZxPdfViewerAty.this, files);
            }

            @Override
            public void onLeftClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();

        // setSavePassword is called only on API 18 and below.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
            //此处禁止在本地保存密码
            settings.setSavePassword(false);
        }

        // The asset viewer page needs JavaScript. The file access flags let that page, which is
        // loaded from a file URL, read local files and load a remote PDF from another origin.
        settings.setJavaScriptEnabled(true);
        //是否允许访问文件
        settings.setAllowFileAccess(true);
        //是否允许通过 file url 加载的 Javascript读取其他的本地文件
        settings.setAllowFileAccessFromFileURLs(true);
        //是否允许通过 file url 加载的 Javascript 可以访问其他的源
        settings.setAllowUniversalAccessFromFileURLs(true);
        // Removes these three named JavaScript interfaces, so page scripts cannot reach them.
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // The WebView is found and set up before this check, so onDestroy can destroy it even when
        // the activity closes here.
        if (!getIntent().hasExtra(FILE_PATH_KEY)) {
            finish();
            return;
        }

        filePath = getIntent().getStringExtra(FILE_PATH_KEY);
        title = getIntent().getStringExtra("title");

        titleBar.setTitle(title);

        // Remote URLs are percent-encoded, so their own ? and & characters do not break the
        // viewer's query string.
        if (filePath.startsWith(HTTPS_PREFIX + "://") || filePath.startsWith("http://")) {

            titleBar.setRightIcon(0);
            String url = "file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(filePath);
            webView.loadUrl(url);
            // Also hands the same URL to the analytics SDK's tracking helper.
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        } else {
            File file = new File(filePath);
            if (!file.exists()) {
                App.getInstance().showIconToast("文件不存在: " + filePath, Toast.LENGTH_SHORT);
                // A missing local file leaves the WebView empty, with only the toast shown.
                return;
            }
            final String url = "file:///android_asset/pdfjs/web/viewer.html?file=file://" + filePath;
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    public static void start(Context context, String title, String filePath) {
        Intent intent = new Intent(context, ZxPdfViewerAty.class);
        intent.putExtra("title", title);
        intent.putExtra(FILE_PATH_KEY, filePath);
        // NEW_TASK lets start be called from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
