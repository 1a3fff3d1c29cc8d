/*
 * Turns a page URL plus an extras map into a screen launch and reports whether it was handled.
 * Each call first records the path before any '?' for page statistics. It then adds the user's
 * role, mobile, real name and token pair to extras, and stores the API host's cookies as JSON in
 * preferences when login is remembered. Paths listed in ROUTES open a Flutter page through the
 * FlutterBoost route builder. Native-prefixed URLs go to native activities, chosen by an action
 * name parsed from the path. extras is written in place, so callers see the added keys afterwards.
 */
package app.router;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.flutter.FlutterBoostActivity;
import com.melrato.app.activity.live.live_play.LivePlayActivity;
import com.melrato.app.activity.live.live_play.OfflinePlayActivity;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.melrato.app.activity.live.signup.ClassGroupShareAty;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.payment.order.ShoppingCartAty;
import com.melrato.app.activity.payment.order.UnionActivity;
import com.melrato.app.activity.payment.order.choose_payments.ChoosePayments2Aty;
import com.melrato.app.activity.payment.other_pay.OtherPayActivity;
import com.melrato.app.activity.user.delivery.DeliveryListAty;
import com.melrato.app.activity.user.proton.ProtonDetailActivity;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.gson.Gson;
import com.idlefish.flutterboost.containers.BoostFlutterActivity;

import app.navigation.MallTabNavigator;
import app.network.ServerConfig;
import app.module.stats.PageStats;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.util.DeviceUtils;
import app.util.SpUtil;

import io.flutter.embedding.android.FlutterFragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * @Description 路由工具类
 **/

public class PageRouter {

    public static final String SCHEME_NATIVE = "sample://nativePage";

    public static final String SCHEME_FLUTTER = "sample://flutterPage";

    public static final String SCHEME_FLUTTER_FRAGMENT = "sample://flutterFragmentPage";

    /**
     * Each key maps to itself; membership decides that a path opens in the Flutter container, and
     * the value is the page name passed to the route builder. A key here takes precedence over
     * every scheme branch below.
     */
    public static final Map<String, String> ROUTES = new HashMap<String, String>() {
        {
            put("myCourse", "myCourse");
            put("myDiscount", "myDiscount");
            put("orderDiscount", "orderDiscount");
            put("courseDetail", "courseDetail");
            put("webViewBrowser", "webViewBrowser");
            put("union", "union");
            put("firmOrder", "firmOrder");
            put("offlineForm", "offlineForm");
            put("paySuccess", "paySuccess");
            put("selectPayMethod", "selectPayMethod");
            put("shoppingCart", "shoppingCart");


            put("unionClassDetail", "unionClassDetail");
            put("search", "search");
            put("searchResult", "searchResult");
            put("groupSucess", "groupSucess");


            put("mySubCourse", "mySubCourse");
            put("myOrder", "myOrder");
            put("orderDetail", "orderDetail");
            put("orderRefund", "orderRefund");
            put("refundExplain", "refundExplain");
            put("liveTimeTable", "liveTimeTable");


            put("orderCard", "orderCard");
            put("coursePlayback", "coursePlayback");
            put("yearCard", "yearCard");
            put("vipCourse", "vipCourse");
            put("protonMall", "protonMall");
            put("mallDetails", "mallDetails");
            put("protonExchangeRecord", "protonExchangeRecord");
            put("protonExchangeResult", "protonExchangeResult");
            put("protonExchange", "protonExchange");
            put("SVIPDetails", "SVIPDetails");
            put("vipCardSearchResult", "vipCardSearchResult");
        }
    };


    /**
     * 界面路由器，内部包含了上下文秒传的逻辑
     *
     * @param ctx     当前的上下文，超类是 {@link Context}
     * @param pageUrl 跳转的链接
     * @param extras  秒传参数
     * @return bool : 是否成功
     */
    public static boolean route(Context ctx, String pageUrl, Map extras) {
        // Same routing with request code 0, for callers that need no result.
        return routeForResult(ctx, pageUrl, extras, 0);
    }

    /**
     * 界面路由器，内部包含了上下文秒传的逻辑
     *
     * @param ctx         当前的上下文，超类是 {@link Context}
     * @param pageUrl     跳转的链接
     * @param extras      秒传参数
     * @param requestCode 请求跳转
     * @return bool : 是否成功
     */
    public static boolean routeForResult(Context ctx, String pageUrl, Map extras, final int requestCode) {
        // Part before the first '?', so 'courseDetail?id=5' gives 'courseDetail', and a URL
        // without '?' is kept whole. It is the key for statistics and for the ROUTES lookup. A
        // null pageUrl throws here, outside the try.
        String curUrl = pageUrl.split("\\?")[0];
        PageStats.recordPage(curUrl);

        // Session values are read on every call and copied into extras below, so the opened page
        // receives the current user.
        String user_mobile = SpUtil.getString(ctx, "user_mobile");
        int user_role = App.getInstance().getRole();
        String real_name = App.getInstance().getRealName();
        String tokenKey = SpUtil.getString(ctx, "tokenKey");
        String tokenValue = SpUtil.getString(ctx, "tokenValue");

        PersistentCookieJar cookieJar =
                new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance()));
        // A new preference-backed cookie jar is built on each call; loadForRequest returns the
        // stored cookies that match the API base URL.
        List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.parse(ServerConfig.getApiUrl()));

        // 秒传参数
        extras.put("user_role", user_role);
        // These puts run before the try, so a null or unmodifiable extras map throws to the caller
        // instead of returning false; existing keys with the same names are overwritten.
        extras.put("user_mobile", user_mobile);
        extras.put("real_name", real_name);
        extras.put("tokenKey", tokenKey);
        extras.put("tokenValue", tokenValue);

        // Cookies are saved as a JSON array under the 'cookies' preference only while login is
        // remembered; otherwise null is written under that key on every route call.
        if (App.getInstance().isRememberLogin()) {
            Gson gson = new Gson();
            String cookieStr = gson.toJson(cookies);
            SpUtil.putString(ctx, "cookies", cookieStr);
        } else {
            SpUtil.putString(ctx, "cookies", null);
        }

        boolean prod = "release".equals("release".toLowerCase());

        try {
            // 进入 flutter 容器
            if (ROUTES.containsKey(curUrl)) {
                // On API 19 or lower, the web page opens in a native browser activity with the
                // 'url' extra instead, and the call reports false although a screen was started.
                if ("webViewBrowser".equals(curUrl) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    BrowerActivity.launch(ctx, (String) extras.get("url"));
                    return false;
                }
                // flutter 模块
                if( extras != null ) {
                    if (ServerConfig.getApiUrl().contains("api.eduapp.example") || prod) {
                        extras.put("flutter_mode", "release");
                    } else {
                        extras.put("flutter_mode", "release");
                    }
                }

                Intent intent;
                //判断 vipCourse
                if ("vipCourse".equals(curUrl)) {
                    intent = FlutterBoostActivity.createRouteBuilder()
                            .url(ROUTES.get(curUrl))
                            .params(extras)
                            .backgroundMode(BoostFlutterActivity.BackgroundMode.transparent)
                            .build(ctx);
                } else {
                    intent = FlutterBoostActivity.createRouteBuilder()
                            .url(ROUTES.get(curUrl))
                            .params(extras)
                            .backgroundMode(BoostFlutterActivity.BackgroundMode.opaque)
                            .build(ctx);
                }
                // SVIPDetails alone receives a black status_bar color extra.
                if ("SVIPDetails".equals(curUrl)) {
                    intent.putExtra("status_bar", Color.BLACK);
                }
                // Activity contexts start with startActivityForResult, so requestCode comes back
                // to them; any other context gets a plain startActivity and no result.
                if (ctx instanceof Activity) {
                    ((Activity) ctx).startActivityForResult(intent, requestCode);
                } else {
                    ctx.startActivity(intent);
                }
                return true;
            } else if (pageUrl.startsWith(SCHEME_FLUTTER_FRAGMENT)) {
                ctx.startActivity(new Intent(ctx, FlutterFragmentActivity.class));
                return true;
            }
            else if (pageUrl.startsWith("nativePage_Pay")) {
                String payMethod = (String) extras.get("channel");
                String order_sn = (String) extras.get("order_no");

                // Needs string 'channel' and 'order_no' extras and an int 'price'; a missing price
                // fails on unboxing. This branch has no return, so the call reports false after
                // the dialog opens.
                ChoosePayments2Aty.payWithDialog(payMethod, order_sn, ctx, (int) extras.get("price"), 1);

            } else if (pageUrl.startsWith("nativePage_address")) {
                // Also ends at the final return false after starting the address list.
                DeliveryListAty.start(ctx);

            } else if (pageUrl.startsWith(SCHEME_NATIVE) || pageUrl.startsWith("nativePage")) {

                String[] queries = pageUrl.split("\\?");
                String actionName = "";
                if (!TextUtils.isEmpty(queries[0])) {
                    String[] path = queries[0].split("/");
                    actionName = path[queries[0].startsWith(SCHEME_NATIVE) ? 3 : 1];
                }

                if ("liveRoom".equals(actionName)) {

                    Integer classId = (Integer) extras.get("classId");
                    Integer subclassId = (Integer) extras.get("subclassId");

                    long deadLine = 0;
                    if (extras.get("deadline_at") != null) {
                        deadLine = (int) extras.get("deadline_at") * 0L;
                    }
                    Integer isLiveTemp = (Integer) extras.get("islive");
                    boolean isLive = false;
                    // Unboxing compares islive with 1, so a missing 'islive' extra throws and the
                    // live room is not opened.
                    if (isLiveTemp == 1) {
                        isLive = true;
                    }
                    // Tablets get the pad player and phones the regular one; both receive the ids
                    // as strings, where a missing id becomes the text 'null'.
                    if (DeviceUtils.isPad(ctx)) {
                        LivePlayPadActivity.startLiveActivity(ctx, classId + "", subclassId + "", deadLine, isLive);
                    } else {
                        LivePlayActivity.startLiveActivity(ctx, classId + "", subclassId + "", deadLine, isLive);
                    }
                    return true;
                } else if ("offlineLiveRoom".equals(actionName)) {
                    Integer classId = (Integer) extras.get("classId");
                    Integer subclassId = (Integer) extras.get("subclassId");
                    int subIndex = (int) extras.get("subIndex");

                    OfflinePlayActivity.start(ctx, classId + "", subclassId + "", 0, false);

                    return true;
                } else if ("union".equals(actionName)) {
                    String subject = (String) extras.get("subject");
                    List<String> ids = (List<String>) extras.get("goodsIds");
                    // goodsIds must be a List of strings and scene an int; the list is copied into
                    // an array for the activity.
                    UnionActivity.startWithScene(ctx, ids.toArray(new String[ids.size()]), (int) extras.get("scene"), subject);
                    return true;
                } else if ("cart".equals(actionName)) {
                    ShoppingCartAty.start(ctx);
                    return true;
                } else if ("login".equals(actionName)) {
                    NewLoginActivity.launchFromContext(ctx);
                    return true;
                } else if ("loginForResult".equals(actionName)) {
                    String from = (String) extras.get("from");
                    // Casts ctx to Activity, so a non-Activity context throws and the call returns
                    // false; the result comes back with request code 10001.
                    NewLoginActivity.launchForResult((Activity) ctx, from, 10001);
                    return true;
                } else if ("shareGroup".equals(actionName)) {
                    String orderNo = (String) extras.get("orderNo");
                    String groupId = (String) extras.get("groupId");
                    Integer from = (Integer) extras.get("from");
                    Integer productType = (Integer) extras.get("productType");
                    ClassGroupShareAty.start(ctx, orderNo, groupId, from, productType);
                    return true;
                } else if ("shareWeb".equals(actionName)) {
                    ShareParams params = new ShareParams();
                    params.title = ((String) extras.get("title"));
                    params.description = ((String) extras.get("content"));
                    params.url = ((String) extras.get("url"));
                    // The share thumbnail is always the bundled live-share icon, whatever page
                    // asked for the share; this branch also needs an Activity context.
                    params.thumbnail = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon_share_live);
                    ShareHelper.share((Activity) ctx, new ShareExecutor(params));
                    return true;

                } else if ("otherPay".equals(actionName)) {
                    OtherPayActivity.PayInfo payInfo = (OtherPayActivity.PayInfo) extras.get("transferData");
                    // Needs an Activity context and a PayInfo under 'transferData'; the result
                    // returns with request code 101.
                    OtherPayActivity.start((Activity) ctx, payInfo, 101);
                    return true;
                } else if ("main".equals(actionName)) {
                    MainActivity.launchMain(ctx);
                    return true;
                } else if ("paySuccess".equals(actionName)) {
                    // 'from' picks the landing screen: 1 and 2 open the main screen, and 3 opens
                    // it with the orderDetail action. Any other value opens nothing, yet the call
                    // still returns true.
                    int type = (int) extras.get("from");
                    String order_no = (String) extras.get("orderNo");
                    if (type == 1) {
                        MainActivity.launchMain(ctx);
                    } else if (type == 2) {
                        MainActivity.launchMain(ctx);
                    } else if (type == 3) {
                        MainActivity.launchWithAction(ctx, "orderDetail");
                    }
                    return true;
                } else if ("proton".equals(actionName)) {
                    int courseId = 0;
                    // Course id defaults to 0 when the 'proton' key is absent.
                    if (extras.containsKey("proton")) {
                        courseId = (Integer) extras.get("proton");
                    }
                    ProtonDetailActivity.start(ctx, courseId);
                    return true;
                } else if ("mallToTab".equals(actionName)) {

                    // Fetches the user through the tab navigator before opening the main screen
                    // with the orderDetail action.
                    MallTabNavigator.getInstance().fetchUser(ctx, true);
                    MainActivity.launchWithAction(ctx, "orderDetail");
                    return true;
                }

                // Any action name not matched above still opens a bare NativeActivity and reports
                // true.
                ctx.startActivity(new Intent(ctx, NativeActivity.class));
                return true;
            }


        } catch (Throwable e) {
            // Any throwable from the branches, such as a missing or wrongly typed extra or a
            // failed cast of ctx, is logged by its message only and the call returns false.
            Log.e("PageRouter", String.valueOf(e.getMessage()));
        }

        // Reached after the catch and for URLs that match no branch.
        return false;
    }
}
