package com.melrato.app.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.ZxPdfViewerAty;
import app.util.Logger2;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送消息服务类
 */
public class PushIntentService extends AliyunMessageIntentService {

    public static final String STATIC_HOST = "static.app.example";
    /**
     * PDF 链接中的此域名会被替换为上面的STATIC_HOST
     */
    public static final String OSS_HOST = "oss-static.example";

    private final String logTag = this.getClass().getSimpleName();

    /**
     * 替换掉livereg锚点链接
     * @param targetUrl 链接地址
     * @return 替换后的链接地址
     */
    public static  String rewriteLiveUrl(String targetUrl){
        // targetUrl must be non-null. Links without either livereg marker come back unchanged, as
        // do links whose id cannot be found or that java.net.URL cannot parse.
        if(targetUrl.contains("#livereg")||targetUrl.contains("/page/livereg")){
            Log.d("zx_webview","livereg");
            try {
                URL url = new URL(targetUrl);
                String ref = url.getRef();
                String id = null;
                String opUrl = targetUrl;
                if (ref != null) {
                    // Fragment form: ref "livereg/42?x=1" splits into ["livereg", "42?x=1"], so
                    // the id is "42", the text before any "?".
                    String[] arr = ref.split("[/]");
                    if (arr.length > 1){
                        id = arr[1].contains("?")?arr[1].split("[?]")[0]:arr[1];
                    }
                } else {
                    String[] arr = targetUrl.split("/page/livereg/");
                    if (arr.length > 1){
                        id = arr[1].contains("?")?arr[1].split("[?]")[0]:arr[1];
                    }
                }
                if (id != null) {
                    HashMap<String, String> map = new HashMap<>();
                    List<String> strings = new ArrayList<>();
                    //分割参数
                    String encodeQuery = Uri.parse(targetUrl).getEncodedQuery();
                    if (ref != null && ref.contains("?")) {
                        String refQuery = ref.substring(ref.indexOf('?') + 1);
                        encodeQuery = TextUtils.isEmpty(encodeQuery) ? refQuery : encodeQuery + "&" + refQuery;
                    }

                    if (!TextUtils.isEmpty(encodeQuery)) {
                        String[] queryArr = encodeQuery.split("&");
                        for (String s : queryArr) {
                            // Only pairs that split into exactly two parts are kept, so "a=" and
                            // "a=b=c" are dropped. Kept pairs stay in their original order and
                            // encoding.
                            String[] ps = s.split("=");
                            if (ps != null && ps.length == 2) {
                                map.put(ps[0], ps[1]);
                                strings.add(ps[0]+"="+ps[1]);
                            }
                        }
                    }
                    String params = String.join("&", strings);

                    if(TextUtils.isEmpty(params)){
                        opUrl = "app://www.app.example/liveclass?id="+ id ;
                    }else {
                        opUrl = "app://www.app.example/liveclass?id="+ id + "&" + params;
                    }
                }
                targetUrl = opUrl;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return targetUrl;
    }

    public static void openUrl(Context context , String targetUrl){
        targetUrl=rewriteLiveUrl(targetUrl);
        // App links go to whatever activity handles that scheme. Links starting with neither app
        // nor http are ignored.
        if(targetUrl.startsWith("app")){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl.toString()));
            // NEW_TASK is required because the context may be this service rather than an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else if(targetUrl.startsWith("http")){
            // Only a URL that literally ends in .pdf takes this branch, so a PDF link followed by
            // a query string opens in the browser activity instead.
            if(targetUrl.endsWith(".pdf")){
                if(OSS_HOST.equals(Uri.parse(targetUrl).getHost())){
                    targetUrl = targetUrl.replace(OSS_HOST, STATIC_HOST);
                }
                if(STATIC_HOST.equals(Uri.parse(targetUrl).getHost())){
                    if(targetUrl.startsWith("http:")){
                        targetUrl = targetUrl.replace("http:", "https:");
                    }
                }
                Logger2.log("路径-------->"+targetUrl);
                ZxPdfViewerAty.start(context , "" ,targetUrl );
            }else{
                Intent it = new Intent(context, BrowerActivity.class);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("param_url",targetUrl);
                context.startActivity(it);
            }
        }
    }

    /**
     * 推送通知的回调方法
     *
     * @param context 上下文
     * @param title   标题
     * @param summary 摘要
     * @param extraMap 扩展字段
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        //收到消息
        Log.d(logTag, String.format("onNotification title=%s, summary=%s, extra=%s", title, summary, extraMap));
    }

    /**
     * 应用处于前台时通知到达回调。
     *
     * @param context 上下文
     * @param title 标题
     * @param summary 摘要
     * @param extraMap 扩展字段
     * @param openType 点击行为
     * @param openActivity 打开的应用Activity
     * @param openUrl 打开的网页
     */
    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    /**
     * 推送消息的回调方法
     *
     * @param context 上下文
     * @param cPushMessage 推送消息体
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        //收到消息
    }

    /**
     * 通知打开回调，extra 中的 openUrl 不为空时打开该链接
     *
     * @param context 上下文
     * @param title   标题
     * @param summary 摘要
     * @param extra   扩展字段
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extra) {
        Log.d(logTag, String.format("onNotificationOpened title=%s, summary=%s, extra=%s", title, summary, extra));
        Gson gson = new Gson();
        // Gson returns null for a null or empty extra, which leaves openUrl null so nothing opens.
        Map<String, String> map = gson.fromJson(extra, HashMap.class);
        String openUrl = map == null ? null : map.get("openUrl");
        if(!TextUtils.isEmpty(openUrl)){
            openUrl(context , openUrl);
        }
    }

    /**
     * 通知被点击后无跳转动作的回调
     *
     * @param context 上下文
     * @param title    通知标题
     * @param summary  通知内容
     * @param extraMap 通知额外扩展
     */
    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    /**
     * 通知删除回调
     *
     * @param context 上下文
     * @param messageId 消息id
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
    }
}
