/*
 * A lazily created singleton whose fetchUser runs one user-info request and reports the result to
 * an optional EventBus event and an optional callback. Success means a non-null reply with code 1.
 * A bad code, a null reply and a network error all go through deliverFailure, so both listeners
 * receive the failure in the same form. The reply is written to the database only when it carries
 * a user id.
 */
package app.navigation;

import android.content.Context;
import android.text.TextUtils;

import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.database.UserInfoDao;

import org.greenrobot.eventbus.EventBus;

import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import rx.Subscriber;

/**
 * 刷新当前用户信息（质子、夸克、会员、资料等）：从服务器取用户信息，存入本地数据库（App.getUserInfo() 读取的那份），
 * 并按需以事件 10006 通知各页面（数据为 UserInfo，失败时为 Throwable）
 */
public class MallTabNavigator {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile MallTabNavigator instance;

    private MallTabNavigator() {
    }

    public static MallTabNavigator getInstance() {
        if (instance == null) {
            synchronized (MallTabNavigator.class) {
                if (instance == null) {
                    instance = new MallTabNavigator();
                }
            }
        }
        return instance;
    }

    public void fetchUser(Context context, boolean notifyEvent) {
        // Same as the three-argument form, with no callback.
        fetchUser(context, notifyEvent, null);
    }

    /**
     * @param notifyEvent 是否发送 EventBus 事件 10006
     * @param callback    可为 null
     */
    public void fetchUser(Context context, final boolean notifyEvent, final ResultCallback<UserInfo> callback) {
        // A null context returns at once: no request, no event and no callback.
        if (context == null) {
            return;
        }
        // Only the application context is captured for the later database write, not the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        ApiClient.getRetrofit().create(UserApi.class).getUserInfo()
                .compose(RxSchedulers.<UserInfo>applySchedulers())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        deliverFailure(e, notifyEvent, callback);
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        // Code 1 is success. A null reply, or any other code, becomes an
                        // IllegalStateException carrying the server message, or the default text
                        // when there is no message.
                        if (userInfo == null || userInfo.getCode() != 1) {
                            String msg = userInfo == null || TextUtils.isEmpty(userInfo.getMsg()) ? "获取用户信息失败" : userInfo.getMsg();
                            deliverFailure(new IllegalStateException(msg), notifyEvent, callback);
                            return;
                        }
                        // A successful reply without a user id is still reported but is not saved.
                        if (!TextUtils.isEmpty(userInfo.getUser_id())) {
                            new UserInfoDao(appContext).insertOrUpdate(userInfo);
                        }
                        // The event is posted before the callback runs.
                        if (notifyEvent) {
                            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10006, userInfo));
                        }
                        if (callback != null) {
                            callback.onSuccess(userInfo);
                        }
                    }
                });
    }

    /**
     * Static, since it uses only its arguments; the event carries the Throwable in place of a
     * UserInfo.
     */
    private static void deliverFailure(Throwable e, boolean notifyEvent, ResultCallback<UserInfo> callback) {
        if (notifyEvent) {
            EventBus.getDefault().post(new Event<>(C.EventCode.EC_10006, e));
        }
        if (callback != null) {
            callback.onFailure(e);
        }
    }
}
