/*
 * Shows a live sub-class's courseware in a WebView and opens tapped images in a full-screen
 * viewer. newInstance stores the id and device type as arguments. onCreate reads them,
 * onCreateView configures the WebView and the pad styling, and onViewCreated starts loadCourseware
 * when an id exists. When a page load completes, injectImageClickScript adds a click handler to
 * every img element, and that handler calls JsImageBridge.openImage through the "imagelistner"
 * name. openImage opens http URLs directly; it writes base64 data images to a cache file in the
 * background first.
 */
package com.melrato.app.activity.live.live_play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.live.CourseWareResponse;
import com.melrato.app.function.imageviewer.ImageViewerAty;
import com.melrato.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.melrato.app.function.outline_image.OutlineImageHandle;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.api.LiveApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import core.shared.app.util.BitmapUtils;
import app.view.chat.WebViewObservables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * 直播课程大纲
 */
public class LiveOutlineFragment extends BaseFragment {

    public WebView mWebView;
    public ProgressBar mProgressBar;
    public View emptyView;
    public ImageView emptyImage;
    public TextView emptyText;
    public RelativeLayout container;
    public String subClassId;
    /**
     * Defaults to "phone"; only the value "pad" changes styling in onCreateView.
     */
    public String deviceType = "phone";
    /**
     * Only touched in onDestroy, where its outline directory is cleared if it is set.
     */
    public OutlineImageHandle imageHandle;

    public LiveApi apiService = ApiClient.getInstance().create(LiveApi.class);

    public static LiveOutlineFragment newInstance(String subClassId, String deviceType) {
        LiveOutlineFragment fragment = new LiveOutlineFragment();
        Bundle args = new Bundle();
        args.putString("subClassId", subClassId);
        args.putString("deviceType", deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments subClassId stays null, so onViewCreated never loads courseware.
        if (getArguments() == null) {
            return;
        }
        subClassId = getArguments().getString("subClassId", "");
        deviceType = getArguments().getString("deviceType", "phone");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_live_outline, container, false);
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        emptyView = contentView.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        emptyImage = (ImageView) contentView.findViewById(R.id.iv_empty);
        emptyText = (TextView) contentView.findViewById(R.id.tv_empty);
        mWebView = (WebView) contentView.findViewById(R.id.webView);
        this.container = (RelativeLayout) contentView.findViewById(R.id.rl_container);
        // Pad layouts get a rounded background, a transparent WebView so that background shows
        // through, and a smaller empty-state text and icon.
        if ("pad".equals(deviceType)) {
            this.container.setBackground(getContext().getResources().getDrawable(R.drawable.bg_live_below_corner));
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            emptyText.setTextSize(10);
            emptyImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_live_outline_pad_empty));
        }
        //WebView默认设置为不可见
        mWebView.setVisibility(View.GONE);
        WebSettings webSettings = mWebView.getSettings();
        // setSavePassword is only called on API 18 and below.
        if (Build.VERSION.SDK_INT <= 18) {
            webSettings.setSavePassword(false);
        }
        webSettings.setJavaScriptEnabled(true);
        //设置WebView支持变焦
        mWebView.getSettings().setSupportZoom(true);
        //设置WebView支持脚本控制变焦
        mWebView.getSettings().setBuiltInZoomControls(true);
        //设置WebView不显示变焦控件
        mWebView.getSettings().setDisplayZoomControls(false);
        //设置WebView自适应屏幕大小
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        // Removes these three interface names from the WebView, once before the bridge is
        // registered and again after it.
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        // The observer emits while a page loads and completes when it finishes. Each completed
        // load re-injects the click script, because handlers attached to the old page do not carry
        // over.
        WebViewObservables.observeLoad(mWebView).compose(this.bindToLifecycle()).subscribe(new Subscriber<String>() {
            @Override
            public void onNext(String s) {
                // 加载中，显示进度条
                mWebView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                mWebView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                injectImageClickScript();
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
        // On API levels below 17 the bridge is not registered, so the injected handlers find no
        // imagelistner object.
        if (Build.VERSION.SDK_INT >= 17) {
            // The name "imagelistner" must match window.imagelistner in the injected script.
            mWebView.addJavascriptInterface(new JsImageBridge(getContext()), "imagelistner");
        }
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        return contentView;
    }

    /**
     * 注入js代码，监听大纲图片元素的点击
     */
    private void injectImageClickScript() {
        // Attaches a click listener to each img present at injection time. Images added to the
        // page later get no handler.
        String js = "javascript:(function () {\n" +
                "    var imgList = document.getElementsByTagName(\"img\");\n" +
                "    for (var i = 0, len = imgList.length; i < len; i++) {\n" +
                "        var img_ = imgList[i];\n" +
                "        img_.addEventListener(\"click\", function () {\n" +
                "            var img_src = this.getAttribute(\"src\");\n" +
                "            window.imagelistner.openImage(img_src);\n" +
                "        });\n" +
                "    }\n" +
                "})()";
        mWebView.loadUrl(js);
        // Passes the same script to the Sensors Data SDK's loadUrl2, as every loadUrl call in this
        // class does.
        SensorsDataAutoTrackHelper.loadUrl2(mWebView, js);
    }

    @Deprecated
    private void injectImageClickScriptLegacy() {
        String js = "javascript:(function(){var objs = document.getElementsByTagName(\"img\");" +
                "var images = {list : []};objs = [].slice.call(objs);" +
                "objs.forEach(function(item, index) {images.list[index] = item.getAttribute(\"src\");" +
                "item.onclick = function() {window.imagelistner.openImage(item.getAttribute(\"src\"), index, objs.length, JSON.stringify(images));}" +
                "})})()";
        mWebView.loadUrl(js);
        SensorsDataAutoTrackHelper.loadUrl2(mWebView, js);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an id, no request is made and the progress bar stays as laid out.
        if (TextUtils.isEmpty(subClassId)) {
            return;
        }
        loadCourseware();
    }

    private void loadCourseware() {
        apiService.getCoursewareSts(subClassId)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<CourseWareResponse>(getContext()) {
                    @Override
                    public void onNext(CourseWareResponse response) {
                        super.onNext(response);
                        // Hidden on every reply, whether it succeeds or not.
                        mProgressBar.setVisibility(View.GONE);
                        // Code 1 with hasCourseware loads the page; code 1 without courseware
                        // shows the empty view. Any other code shows the server message, except
                        // "NotLogin", which is left for other handling.
                        if (response.getCode() == 1) {
                            if (response.hasCourseware) {
                                mWebView.loadUrl(response.courseware_url);
                                SensorsDataAutoTrackHelper.loadUrl2(mWebView, response.courseware_url);
                                mWebView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                mWebView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (!"NotLogin".equals(response.getMsg())) {
                                App.getInstance().showToast(response.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is cleared, destroyed and nulled only once, guarded by the null check, so a
        // second onDestroy does nothing.
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
            if (imageHandle != null) {
                imageHandle.clearOutlineDir();
            }
            Runtime.getRuntime().gc();
        }
    }

    public class JsImageBridge {
        public Context context;

        public JsImageBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(String url) {
            List items = new ArrayList<>();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.startsWith("http")) {
                //url图片
                UrlFileImageItem item = new UrlFileImageItem();
                item.setPath(url);
                items.add(item);
                // Opens the viewer with a one-item list at index 0, so only the tapped image is
                // shown.
                ImageViewerAty.start(getContext(), items, 0);
            }
            if (url.startsWith("data:image")) {
                //base64图片
                final ZXProgressDialog dialog = new ZXProgressDialog(getContext());
                // Decoding and writing the file run in doInBackground, and the dialog and viewer
                // are handled in onPreExecute and onPostExecute.
                AsyncTask<String, Void, String> saveTask = new AsyncTask<String, Void, String>() {
                    @Override
                    public String doInBackground(String... strings) {
                        Bitmap bitmap = BitmapUtils.decodeBase64Image(strings[0]);
                        // Always uses the same file name, so every base64 image overwrites the
                        // previous one in the external cache directory.
                        File file = new File(App.getInstance().getExternalCacheDir(), "base64_temp.jpeg");
                        if (file.exists()) {
                            file.delete();
                        }
                        if (bitmap != null) {
                            BitmapUtils.saveBitmap(file.getAbsolutePath(), bitmap);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            // Returns the saved path when the bitmap decodes; returns null when it
                            // doesn't.
                            return file.getAbsolutePath();
                        }
                        return null;
                    }

                    @Override
                    public void onPreExecute() {
                        dialog.show();
                    }

                    @Override
                    public void onPostExecute(String s) {
                        // Once the activity is destroyed its windows are gone, and a dismiss would
                        // throw.
                        if (dialog.getWindow().getDecorView().isAttachedToWindow()) {
                            dialog.dismiss();
                        }
                        // If the fragment is detached or has no activity by the time the file is
                        // written, the viewer is not opened.
                        if (isDetached() || getActivity() == null) {
                            //已脱离活动，不处理后续动作
                            return;
                        }
                        UrlFileImageItem item = new UrlFileImageItem();
                        item.setPath(s);
                        // Reuses the items list captured from openImage, which is still empty here
                        // because the http branch did not run.
                        items.add(item);
                        ImageViewerAty.start(getContext(), items, 0);
                    }
                };
                // 跳过data URI前缀，只保留base64数据
                String base64 = url.substring(22);
                // Passes only the trimmed string to the task, which decodes it in doInBackground.
                saveTask.execute(base64);
            }
        }

    }
}
