/*
 * Runs after an order: it loads the live-class info for the order id, copies the group number and
 * QR code into the order-success info, opens a two-screen stack chosen by goalType, then posts an
 * EventBus event. Construct it with the activity and order id, then call loadClassAndNavigate. The
 * progress dialog stays up until the request succeeds or fails.
 */
package payment.popup;

import android.content.Intent;
import android.text.TextUtils;

import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.activity.payment.order.OrderSuccessAty;
import com.melrato.app.activity.user.mycourse.MyCourseActivity;
import com.melrato.app.bean.eventbus.C;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.live.new_api.LiveClassInfo;
import com.melrato.app.widget.dialog.ZXProgressDialog;

import app.demo.live.LiveClassRepository;
import app.navigation.MallTabNavigator;
import app.net.error.RxSchedulers;
import app.util.ActivityUtil;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class LiveClassJoinHandler {
    public ZXProgressDialog progressDialog;
    public BaseActivity activity;
    public String orderId;
    public LiveClassInfo classInfo;

    public LiveClassJoinHandler(BaseActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
        this.progressDialog = new ZXProgressDialog(activity);
    }

    public void loadClassAndNavigate(int goalType, OrderSuccessAty.OrderInfo targetInfo) {
        progressDialog.show();
        // The user refresh is started alongside the class request and is not awaited here.
        MallTabNavigator.getInstance().fetchUser(activity, true);
        // The request is composed with the activity's lifecycle binding and the shared scheduler
        // transformer before subscribing.
        LiveClassRepository.getInstance().getLiveClassInfo(orderId)
                .compose(activity.bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new Action1<LiveClassInfo>() {
                    @Override
                    public void call(LiveClassInfo data) {
                        progressDialog.dismiss();
                        classInfo = data;
                        // The two fields are copied only when both are non-empty, so targetInfo
                        // never gets a group number without its QR code; otherwise its existing
                        // values are kept.
                        if (!TextUtils.isEmpty(classInfo.getQq_group_num()) && !TextUtils.isEmpty(classInfo.getQr_code())) {
                            targetInfo.qqGroupNum = classInfo.getQq_group_num();
                            targetInfo.qqGroupQR = classInfo.getQr_code();
                        }
                        Intent intent1;
                        // Each case opens a base screen with the order-success screen on top, so
                        // Back from success lands on the base. CLEAR_TOP with SINGLE_TOP reuses an
                        // existing base instance and removes the activities above it. Any other
                        // goalType opens nothing.
                        switch (goalType) {
                            case 167:
                                intent1 = new Intent(activity, MyCourseActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                Intent intent2 = OrderSuccessAty.createIntent(activity, targetInfo);
                                ActivityUtil.startActivities(activity, intent1, intent2);
                                break;
                            case 491:
                                intent1 = new Intent(activity, MainActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent2 = OrderSuccessAty.createIntent(activity, targetInfo);
                                ActivityUtil.startActivities(activity, intent1, intent2);
                                break;
                            case 899:
                                intent1 = new Intent(activity, MainActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent2 = OrderSuccessAty.createIntent(activity, targetInfo);
                                ActivityUtil.startActivities(activity, intent1, intent2);
                                break;
                        }

                        // Posted after every successful load, whatever the goalType.
                        EventBus.getDefault().post(new Event<>(C.EventCode.EC_10007));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only the dialog closes: there is no navigation and no event,
                        // so the user stays on the current screen.
                        progressDialog.dismiss();
                    }
                });
    }
}
