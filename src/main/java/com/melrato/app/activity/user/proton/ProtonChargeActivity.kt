/*
 * Runs a proton recharge flow on top of a RechargeProtonDialog. onCreate fetches the balance
 * first, and then, even if that fails, builds the dialog with the current count and asks the
 * server for gift switches. The dialog is shown only when the proton switch is on; otherwise a
 * disabled-tip dialog is shown. The activity finishes when the recharge dialog is destroyed, when
 * the tip is dismissed, or when the switch request fails. Through the dialog's PaymentCallback, a
 * chosen amount becomes a server order handed to Pingpp. A reported success refreshes the balance
 * without reopening the dialog and notifies Flutter.
 */
package com.melrato.app.activity.user.proton

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import api.ChargeApi
import app.api.SubjectApi
import com.melrato.app.R
import com.melrato.app.activity.App
import com.melrato.app.activity.BaseActivity
import app.live.ad.GiftFlags
import com.melrato.app.activity.live.live_play.RechargeProtonDialog
import app.net.error.RxSchedulers
import com.melrato.app.api.rxjava.ZXSubscriber
import com.melrato.app.api.rxjava.ZXSubscriberNew
import com.melrato.app.bean.charge.ProtonChargeResponse
import com.melrato.app.bean.eventbus.Event
import com.melrato.app.bean.live.GiftOpenResponse
import com.melrato.app.bean.user.UserInfo
import app.network.ApiClient
import app.util.AppVersionUtil
import app.util.Logger2 as Logger
import com.idlefish.flutterboost.FlutterBoost
import com.pingplusplus.android.Pingpp
import com.trello.rxlifecycle.android.ActivityEvent
import org.greenrobot.eventbus.EventBus
import rx.Subscriber

/**
 * 质子充值页
 */
class ProtonChargeActivity : BaseActivity() {
    private val chargeApi: ChargeApi = ApiClient.getInstance().create(ChargeApi::class.java)
    private val balanceApi = ApiClient.getInstance().create(SubjectApi::class.java)
    private var rechargeDialog: RechargeProtonDialog? = null
    /**
     * Written only by a balance response with code 1. It is read once, when the dialog is created,
     * so later updates do not reach an open dialog.
     */
    var protonCount = 0//当前用户质子数量

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadBalance()
    }

    override fun applyDefaultStatusBar() {
        //do nothing
    }

    /**
     * Several paths can trigger finishing (dialog destroy, tip dismiss, switch error), so repeated
     * calls after the first are ignored.
     */
    fun finishIfAlive() {
        if (isFinishing || isDestroyed) {
            return
        }
        finish()
    }

    fun showRechargeDialog() {
        // Each call builds a new dialog holding a snapshot of protonCount.
        rechargeDialog = RechargeProtonDialog.newInstance(protonCount, "phone")
        // Closing the recharge dialog for any reason closes this screen too.
        rechargeDialog?.lifecycle?.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) finishIfAlive() })
        // The dialog exists before the switch result arrives, but it is shown only from onNext
        // below.
        loadGiftSwitch()
    }

    private fun loadGiftSwitch() {
        val api = ApiClient.getInstance()
        // bindUntilEvent(DESTROY) drops the result if the activity is destroyed first.
        api.create(ChargeApi::class.java).giftSwitch
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : ZXSubscriber<GiftOpenResponse>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // If the switch cannot be read, the screen closes without showing any dialog.
                    finishIfAlive()
                }

                override fun onNext(giftOpenResponse: GiftOpenResponse) {
                    // The global flags are updated before the liveness check, so other code sees
                    // fresh switch values even if this screen is closing.
                    GiftFlags.enabled = giftOpenResponse.data.isGlobal_switch
                    GiftFlags.muted = giftOpenResponse.data.isRoom_switch
                    GiftFlags.running = giftOpenResponse.data.isProton_switch

                    if (isFinishing || isDestroyed) {
                        return
                    }

                    if (GiftFlags.running) {
                        if (rechargeDialog != null) {
                            rechargeDialog?.show(supportFragmentManager)
                            // The payment callback is attached right after showing; until then,
                            // dialog actions have no listener here.
                            rechargeDialog?.setCallback(chargeListener)
                        }
                    } else {
                        //弹出提示窗
                        val mTipDialog = RechargeProtonDialog.showRechargeDisabledDialog(context)
                        // Dismissing the disabled tip ends the screen.
                        mTipDialog.setOnDismissListener { finishIfAlive() }
                    }
                }
            })
    }

    /**
     * 充值结果回调
     */
    private val chargeListener: RechargeProtonDialog.PaymentCallback =
        object : RechargeProtonDialog.PaymentCallback {

            override fun onSuccess() {
                rechargeDialog?.dismiss()
                //从服务器拉取最新的质子数据
                loadBalance(false)
                //通知flutter刷新
                val map = HashMap<String, Any>()
                map["type"] = "refreshProtonManager"
                // Flutter listeners on this channel receive the type key and refresh their proton
                // view.
                FlutterBoost.instance().sendEventToFlutter("com.nativeToFlutter", map)
            }

            /**
             * 支付渠道选择回调
             */
            override fun onPayRequest(protonCount: Int, channel: String) {
                //生成充值
                chargeApi.createCharge(
                    protonCount,
                    "v" + AppVersionUtil.getVersionName(context),
                    channel
                )
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(object : ZXSubscriberNew<ProtonChargeResponse>(context) {
                        override fun onSuccess(protonChargeResponse: ProtonChargeResponse) {
                            // Only code 1 counts as a created order; any other code closes the
                            // dialog and shows a payment-failure toast.
                            if (protonChargeResponse.code == 1) {
                                try {
                                    // The order number and expiry are stored on the dialog before
                                    // payment starts, so they are set whatever Pingpp does next.
                                    rechargeDialog?.pendingTag = protonChargeResponse.data.order_no
                                    rechargeDialog?.pendingTimestamp = protonChargeResponse.data.time_expire

                                    //直接跳转到支付
                                    var payJsonStr = protonChargeResponse.chargeJson
                                    Pingpp.createPayment(this@ProtonChargeActivity, payJsonStr)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    rechargeDialog?.closeDialog()
                                    App.getInstance().showToast(getString(R.string.payment_fail))
                                }
                            } else {
                                rechargeDialog?.closeDialog()
                                App.getInstance().showToast(getString(R.string.payment_fail))
                            }
                        }

                        // Closes the dialog on any request error; the false return goes back to
                        // ZXSubscriberNew, whose handling of it lives there.
                        override fun consumeError(e: Throwable): Boolean {
                            rechargeDialog?.closeDialog()
                            return false
                        }
                    })
            }

        }

    /**
     * Defaults to true for the first load from onCreate; the payment success path passes false.
     */
    private fun loadBalance(showDialog: Boolean = true) {
        balanceApi.balance.compose(bindToLifecycle())
            .compose(RxSchedulers.ioToMain())
            .subscribe(object : Subscriber<UserInfo>() {
                // onCompleted runs after onNext, so the dialog gets the freshly loaded count.
                override fun onCompleted() {
                    if (showDialog) {
                        showRechargeDialog()
                    }
                }

                override fun onError(e: Throwable) {
                    //如果获取最新的质子失败则直接弹出充值dialog
                    if (showDialog) {
                        showRechargeDialog()
                    }
                }

                override fun onNext(userInfo: UserInfo?) {
                    if (userInfo != null) {
                        // Only code 1 is applied: the event 10014 carries the whole UserInfo, and
                        // then the local count is updated.
                        if (userInfo.code == 1) {
                            EventBus.getDefault()
                                .post(Event(10014, userInfo))
                            //刷新余额
                            protonCount = userInfo.proton
                            Logger.log("---->质子数：" + userInfo.proton)

                        }
                    }
                }
            })
    }
}
