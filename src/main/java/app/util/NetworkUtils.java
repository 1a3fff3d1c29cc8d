/*
 * Static connectivity helpers. The three synchronous checks read ConnectivityManager's active
 * network. pingHost tests actual reachability by running the system ping command inside an RxJava
 * Observable, and openWirelessSettings launches the wireless settings screen. The constructor
 * throws, so the class is used only through its static methods.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import rx.Observable;
import rx.Subscriber;

public class NetworkUtils {
    public NetworkUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 判断网络情况
     *
     * @param context 上下文
     * @return false 表示没有网络 true 表示有网络
     */
    public static boolean isNetworkConnected(Context context) {
        // 获得网络状态管理器
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no manager or no active network the result is false; a network that reports
        // connected must also be in state CONNECTED.
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                // 判断网络是否已连接
                return activeNetworkInfo.isConnected() && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

    /**
     * 判断是否是移动网络
     *
     * @param context 上下文
     * @return false 表示不是移动网络 true 表示移动网络
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The && chain stops at a null NetworkInfo before getType runs; getType is read from a
        // second getActiveNetworkInfo call.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 判断是否通过wifi连接
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Only TYPE_WIFI counts here, just as only TYPE_MOBILE counts in isMobileConnected; other
        // network types return false from both.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * 通过ping查看是否有网络
     */
    public static Observable<Boolean> pingHost(){
        // Nothing runs until subscription. The work then blocks the subscribing thread until ping
        // exits, so subscribing on the main thread would stall it.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                        String IP = "223.5.5.5";
                        // -c 2 sends two echo requests and -w 5 caps the whole run at five
                        // seconds; exit status 0 is reported as reachable and any other status as
                        // not.
                        Process p = Runtime.getRuntime().exec("ping -c 2 -w 5 " + IP);
                        Logger2.logWithTag("NetUtils", "开始ping ");
                        int status = p.waitFor();
                        Logger2.logWithTag("NetUtils", "完成ping ");
                        if (status == 0) {
                            subscriber.onNext(true);
                        } else {
                            subscriber.onNext(false);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onNext(false);
                }
                subscriber.onCompleted();
            }
        });
    }

    //打开系统无线设置界面
    public static void openWirelessSettings(Activity activity) {
        // The explicit component targets the settings app's wireless screen. The "/" action passed
        // to the constructor is replaced by VIEW before launch, and any result returns to the
        // activity with request code 0.
        Intent intent = new Intent("/");
        ComponentName cm = new ComponentName("com.android.settings",
                "com.android.settings.WirelessSettings");
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        activity.startActivityForResult(intent, 0);
    }

}
