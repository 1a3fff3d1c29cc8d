/*
 * Shows the screen where the user types the SMS code sent to a phone number, signs in with it, and
 * then leaves for a screen chosen by the caller's source tag. The start method packs the phone,
 * the source tag and a resend flag into the Intent, and onCreate reads them back before building
 * the views. A completed code or a tap on confirm runs loginByCode. On success it saves the token,
 * fetches the user info and hands off to handleLoginSuccess. Resending is held back by a 60 second
 * CountDownTimer and may detour through a risk-control dialog. The loading popup and the confirm
 * button are shared state switched on and off across these asynchronous steps.
 */
package com.melrato.app.activity.login2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import com.melrato.app.R
import com.melrato.app.activity.App
import com.melrato.app.activity.BaseActivity
import com.melrato.app.activity.login.NewChooseRoleAty
import com.melrato.app.activity.login2.viewmodel.LoginViewModel
import com.melrato.app.bean.eventbus.Event
import com.melrato.app.bean.user.UserInfo
import com.melrato.app.database.UserInfoDao
import com.melrato.app.databinding.ActivityVerifyCodeBinding
import com.melrato.app.network.ApiConfig
import app.util.AnalyticsTracker
import app.util.KeyboardUtil
import com.melrato.app.util.PhoneUtil
import app.util.SpUtil
import com.melrato.app.widget.dialog.RiskControlDialog
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.idlefish.flutterboost.FlutterBoost
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import okhttp3.CookieJar
import okhttp3.HttpUrl
import org.greenrobot.eventbus.EventBus
import retrofit2.adapter.rxjava.HttpException

class VerifyCodeActivity : BaseActivity() {

    companion object {
        // Intent 参数键名
        const val EXTRA_PHONE = "ARG_KEY_PHONE"
        /**
         * When true, the screen opens with resend available at once instead of starting the
         * countdown.
         */
        const val EXTRA_CAN_RESEND = "ARG_KEY_CAN_RESEND"

        // 重发倒计时（毫秒）
        private const val RESEND_INTERVAL_MS = 60 * 1000L

        @JvmStatic
        fun start(context: Context, phone: String, type: String, canResend: Boolean? = false) {
            context.startActivity(Intent(context, VerifyCodeActivity::class.java).apply {
                putExtra(EXTRA_PHONE, phone)
                putExtra("from", type)
                putExtra(EXTRA_CAN_RESEND, canResend)
            })
        }
    }

    private lateinit var binding: ActivityVerifyCodeBinding
    private var countDownTimer: CountDownTimer? = null
    private var canResend: Boolean = false

    private lateinit var viewModel: LoginViewModel
    private lateinit var loadingView: LoadingPopupView

    // 来源标识
    private var source: String = ""

    // 手机号
    private var phone: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_verify_code)

        // 设置窗口软输入模式
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // 初始化LoadingView
        loadingView = XPopup.Builder(this)
            .hasShadowBg(false)
            .asLoading()

        // 初始化ViewModel
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        // 按系统栏 insets 设置内边距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads the root by the system bar sizes and returns the insets unconsumed, so child
            // views still receive them.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        source = intent.getStringExtra("from") ?: ""
        phone = intent.getStringExtra(EXTRA_PHONE) ?: ""
        canResend = intent.getBooleanExtra(EXTRA_CAN_RESEND, false)

        // Must run after phone and canResend are read from the Intent: the subtitle uses phone,
        // and the countdown choice uses canResend.
        setupViews()
        addKeyboardListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from writing to the binding after the screen is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    override fun applyDefaultStatusBar() {
        ImmersionBar.with(this, false).apply {
            keyboardEnable(true)
            statusBarColor(R.color.transparent1)
            statusBarAlpha(0f)
            statusBarDarkFont(true, 0f)
            init()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        // 设置副标题文本
        binding.btnConfirm.isSelected = false
        binding.tvSubtitle.text = "验证码已发送至${PhoneUtil.formatPhone(phone)}"

        // 设置返回按钮
        binding.ivBack.setOnClickListener {
            finish()
        }



        // 设置确认按钮
        binding.btnConfirm.setOnClickListener {
            loginByCode()
        }


        // 设置重新获取
        binding.tvResend.setOnClickListener {
            resendCode()
        }

        // The second argument is the completion flag. The confirm button's selected state mirrors
        // it, and completion logs in right away, so typing and tapping share the same validation
        // in loginByCode.
        binding.codeView.setOnInputCompletedListener { _, isCompleted ->
            binding.btnConfirm.isSelected = isCompleted


            // 输入完成时直接登录
            if (isCompleted) {
                loginByCode()
            }
            
        }

        // 不可立即重发时开始倒计时
        if (!canResend) {
            // The countdown disables the resend label until it finishes.
            startCountDown()
        } else {
            // 如果可以重发，应用特殊样式
            binding.tvResend.text = "重新获取"
            // The label is set to exactly the text that resendCode compares against, so a tap
            // sends at once.
            binding.tvResend.setTextColor(Color.parseColor("#00C7BF"))
        }
    }

    /**
     * 监听键盘显示隐藏，键盘隐藏时恢复光标
     */
    private fun addKeyboardListener() {
        val rootView = findViewById<android.view.View>(android.R.id.content)
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView.height
            val keypadHeight = screenHeight - r.bottom
            // Treats the keyboard as open when the hidden strip exceeds a quarter of the root
            // height. For example, with height 2000 and a visible bottom of 1200, the strip is
            // 800, which is more than 500, so the keyboard counts as shown. With a bottom of 1950
            // the strip is 50, so it counts as hidden.
            if (keypadHeight > screenHeight / 4) {
                // 键盘已显示
                Log.d(className, "键盘已显示")
            } else {
                // 键盘已隐藏
                Log.d(className, "键盘已隐藏")
                // Runs on every layout pass while the keyboard is hidden, so the code view keeps
                // taking the focus back.
                binding.codeView.requestFocus()
            }
        }
    }

    /**
     * 开始倒计时（60秒后可重新获取）
     */
    @SuppressLint("SetTextI18n")
    private fun startCountDown() {
        // While ticking, resend is blocked twice over: the label is disabled, and its text no
        // longer equals the string resendCode checks.
        binding.tvResend.setTextColor(Color.parseColor("#86909C"))
        binding.tvResend.isEnabled = false
        // Cancels any earlier timer so two timers never write the label at the same time.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(RESEND_INTERVAL_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates. For example, 45700 ms left shows "（45s）".
                val seconds = millisUntilFinished / 1000
                binding.tvResend.text = "重新获取（${seconds}s）"
            }

            override fun onFinish() {
                binding.tvResend.text = "重新获取"
                binding.tvResend.setTextColor(Color.parseColor("#00C7BF"))
                binding.tvResend.isEnabled = true
            }
        }.start()
    }

    private fun loginByCode() {
        KeyboardUtil.hideKeyboard(this)

        val map1: MutableMap<String, Any> = java.util.HashMap()
        map1.put("LoginMethod", "验证码登录")
        // The click is tracked on every call, even when the validation below then rejects the
        // input.
        AnalyticsTracker.track("LoginWindowClick", map1)
        val identify = binding.codeView.inputText

        if (TextUtils.isEmpty(phone)) {
            App.getInstance().showToastRes(R.string.login_mobile, Toast.LENGTH_SHORT)
            return
        }
        if (TextUtils.isEmpty(identify)) {
            App.getInstance().showToastRes(R.string.login_identify_hint, Toast.LENGTH_SHORT)
            return
        }

        // For example, with boxCount 6 and input "1234", the length 4 is less than 6, so a toast
        // asks for 6 digits and no request is sent.
        if (identify.length < binding.codeView.boxCount) {
            App.getInstance().showToast("请输入${binding.codeView.boxCount}位数验证码", Toast.LENGTH_SHORT)
            return
        }

        // The disabled button blocks a second submit while the request is in flight. Both
        // callbacks re-enable it.
        setLoginButtonEnabled(false)
        loadingView.show()

        // 验证码登录
        val observable = viewModel.loginByCode(phone,identify)
            .compose(this.bindToLifecycle())

        // On code 1 the loading popup stays visible; onTokenReceived dismisses it once the user
        // info call returns.
        observable.subscribe({ response ->
            setLoginButtonEnabled(true)
            if (response == null) {
                loadingView.dismiss()
                showLoginFailure("登录失败")
                return@subscribe
            }
            if (response.code != 1) {
                loadingView.dismiss()
            }
            when (response.code) {
                1 -> {
                    SpUtil.putString(context, "user_mobile", phone)
                    onTokenReceived(response.data.tokenKey, response.data.tokenValue)
                }

                // Codes 20002 and 20012 share one string resource message. The other codes map to
                // fixed texts or to the server's msg.
                20002, 20012 -> {
                    val string = App.getInstance().getString(R.string.identify_tip_4)
                    showLoginFailure(string)
                }

                20010 -> {
                    showLoginFailure("账号不存在")
                }

                20011 -> {
                    showLoginFailure("密码错误")
                }



                else -> {
                    showLoginFailure(response.msg)
                }
            }
        }, { e ->
            loadingView.dismiss()
            setLoginButtonEnabled(true)
            e.printStackTrace()
            // An HTTP 404 reports a login failure. Any other HTTP status, and any non-HTTP error,
            // is reported as a network error.
            if (e is HttpException) {
                if (e.code() == 404) {
                    showLoginFailure("登录失败")
                } else {
                    showLoginFailure("网络错误")
                }
            } else {
                showLoginFailure("网络错误")
            }
        })
    }

    /**
     * The toast is skipped for an empty message, but the failure event is always tracked.
     */
    private fun showLoginFailure(message: String) {
        if (!TextUtils.isEmpty(message)) {
            App.getInstance().showToast(message, Toast.LENGTH_SHORT)
        }
        val map: MutableMap<String, Any> = java.util.HashMap()
        map.put("登录结果", "失败")
        AnalyticsTracker.trackEvent(this, "登录_登录_点击", map)
    }

    /**
     * Marks the app as logged in and stores the token pair and login state before getUserInfo is
     * requested.
     */
    private fun onTokenReceived(tokenKey: String, tokenValue: String) {


        App.getInstance().setLogin(true)
        SpUtil.putString(this, "tokenKey", tokenKey)
        SpUtil.putString(this, "tokenValue", tokenValue)
        SpUtil.setLoginState(this, true)
        // 查询用户信息
        setLoginButtonEnabled(false)


        val observable = viewModel.getUserInfo().compose(this.bindToLifecycle())

        observable.subscribe({ info ->
            loadingView.dismiss()
            // On a non-1 code only the button is re-enabled. The stored token and login state from
            // above remain in place.
            if (info.code == 1) {
                handleLoginSuccess(info)
            } else {
                setLoginButtonEnabled(true)
                showLoginFailure( "获取用户信息失败")
            }
        }, { e ->
            loadingView.dismiss()
            e.printStackTrace()
            setLoginButtonEnabled(true)
            showLoginFailure("获取用户信息失败")
        })
    }

    /**
     * Runs only after both the code login and the user info call return code 1. It disables the
     * button so nothing can re-submit while the screen closes.
     */
    private fun handleLoginSuccess(info: UserInfo) {
        setLoginButtonEnabled(false)
        SpUtil.saveString(context, "user_mobile", info.mobile)
        SpUtil.putString(context, "user_mobile", info.mobile)
        SpUtil.putString(context, "user_id", info.user_id)

        // 登录成功上报
        val map: MutableMap<String, Any> = java.util.HashMap()
        map.put(
            "id",
            info.user_id
        )
        map.put("角色", info.roleStr)
        // Empty profile fields are reported as the literal "<null>" rather than as blanks.
        map.put("性别", if ("" == info.genderStr) "<null>" else info.genderStr)
        map.put("省份", if ("" == info.province) "<null>" else info.province)
        map.put("学校", if ("" == info.school) "<null>" else info.school)
        map.put(
            "毕业时间",
            if (info.role == 2) "<null>" else info.graduation_year
        )
        AnalyticsTracker.setUserProfile(this, info.user_id, map)
        AnalyticsTracker.login(info.user_id)
        val map1: MutableMap<String, Any> = java.util.HashMap()
        map1.put("登录结果", "成功")
        AnalyticsTracker.trackEvent(
            this,
            "登录_登录_点击",
            map1
        )
        KeyboardUtil.hideKeyboard(this)
        // Saves the profile locally, records the completion flag, and broadcasts event 10021 on
        // the default EventBus.
        UserInfoDao(context).insertOrUpdate(info)
        App.getInstance().setInfoComplete(info.is_complete())
        EventBus.getDefault().post(Event<Any>(10021))

        // Builds a fresh cookie jar backed by the app's shared preferences, so it reads cookies
        // already persisted there. loadForRequest returns those matching the base URL.
        val cookieJar: CookieJar = PersistentCookieJar(
            SetCookieCache(),
            SharedPrefsCookiePersistor(App.getInstance())
        )

        val base = HttpUrl.parse(ApiConfig.getBaseUrl())
        // If the base URL fails to parse, cookies is null and Gson serialises it as "null".
        val cookies = base?.let { cookieJar.loadForRequest(it) }

        // From "course_detail", this returns result 10022 with the cookies JSON and isLogin, and
        // stores the JSON.
        if ("course_detail" == source) {
            val intent = Intent()
            intent.putExtra("cookies", Gson().toJson(cookies))
            intent.putExtra("isLogin", true)

            SpUtil.saveString(context, "cookies", Gson().toJson(cookies))
            // The result is set before finish so the calling screen receives it.
            setResult(10022, intent)
            finish()


            // If a login source tag is set, it is sent to Flutter with request code 10022 and then
            // cleared, so each tag is delivered once.
            if (App.getInstance().loginSourceTag().isNotEmpty()) {
                val data: MutableMap<String, Any> = java.util.LinkedHashMap()
                data["_requestCode__"] = 10022
                data["isLogin"] = true

                data["sourceTag"] = App.getInstance().loginSourceTag()
                App.getInstance().setLoginSourceTag("")
                FlutterBoost.instance().sendEventToFlutter("_flutter_result_", data)
            }
            // Returning here skips the shared cookie save below, which this branch has already
            // done.
            return
        }

        SpUtil.saveString(context, "cookies", Gson().toJson(cookies))

        // "only_login" just closes; "daily_question" returns result 10002 with success 1; other
        // sources close.
        if ("only_login" == source) {
            finish()
        } else if ("daily_question" == source) {
            val intent = Intent()
            intent.putExtra("success", 1)
            setResult(10002, intent)
            finish()
        } else {
            // Role 0 first opens the role-choice screen, passing the user info and 1.
            if (info.role == 0) {
                NewChooseRoleAty.startChooseRole(this, info, 1)
                finish()
            } else {
                finish()
            }
        }
    }

    /**
     * 发送验证码
     *
     * @param phone       手机号
     * @param type        验证码类型
     * @param ticket      验证码ticket
     * @param randstr     验证码随机字符串
     * @param sign        验证码签名
     * @param captcha_app_id 验证码应用ID
     */
    private fun sendVerifyCode(
        phone: String,
        type: String,
        ticket: String? = null,
        randstr: String = "",
        sign: String = "",
        captcha_app_id: String = "",
        channel: String = ""
    ) {

        // Shows loading and disables resend for the duration of the request; both callbacks
        // restore them.
        loadingView.show()
        // 禁用重发
        setResendEnabled(false)


        val observable = viewModel.sendCode(
            phone,
            type,
            ticket,
            randstr,
            sign,
            captcha_app_id,
            channel
        )
            .compose(this.bindToLifecycle())

        observable.subscribe({ response ->

            loadingView.dismiss()
            // 恢复重发功能
            setResendEnabled(true)



            when (response.code) {
                1 -> {
                    // 成功
                    trackSendCodeClick()
                    startCountDown()
                }

                // Codes 30000 and 31000 open the risk-control dialog. Its callback calls this
                // method again with the dialog's randstr, sign and app id, so a repeated 30000 or
                // 31000 opens the dialog again.
                30000, 31000 -> {
                    // 需要风控验证
                    showRiskControlDialog(phone)
                }

                else -> {
                    // 其他错误
                    showToast(response.msg ?: "发送失败")
                }
            }
        }, { e ->

            loadingView.dismiss()
            e.printStackTrace()

            showToast("发送失败")
            // 恢复重发功能
            setResendEnabled(true)
        })
    }

    /**
     * 显示Toast提示
     */
    private fun showToast(message: String) {
        App.getInstance().showToast(message, Toast.LENGTH_SHORT)
    }

    /**
     * 上报获取验证码点击
     */
    private fun trackSendCodeClick() {
        // This local map shadows the source field and does not change it.
        val source = HashMap<String, Any>()
        source["Position"] = "登录页面"
        AnalyticsTracker.track("App_HuoQuYanZhengMa_Dianji", source)
    }

    /**
     * 设置重发按钮状态
     */
    private fun setResendEnabled(enabled: Boolean) {
        binding.tvResend.isEnabled = enabled
    }

    /**
     * 设置登录按钮状态
     */
    private fun setLoginButtonEnabled(enabled: Boolean) {
        binding.btnConfirm.isEnabled = enabled
    }

    /**
     * 显示风控验证弹窗
     * @param tel 手机号
     */
    private fun showRiskControlDialog(tel: String) {
        // The dialog is shown first and its verify callback attached afterwards, on the same
        // instance.
        RiskControlDialog().apply {
            show(supportFragmentManager)
            setVerifyCallback { randstr, sign, captcha_app_id ->
                sendVerifyCode(
                    phone = tel,
                    type = "quick-login",
                    ticket = null,
                    randstr = randstr,
                    sign = sign,
                    captcha_app_id = captcha_app_id,
                    channel = "message"
                )
            }
        }
    }

    /**
     * 重新获取验证码
     */
    private fun resendCode() {
        // Only the exact finished label passes. For example, while it reads "重新获取（42s）", the tap
        // is ignored.
        if (binding.tvResend.text.toString() == "重新获取") {
            sendVerifyCode(phone, "quick-login", null, "", "", "", "message")
        }
    }

    /**
     * 按下时若焦点在验证码输入框上，重新聚焦输入
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On each press, if the code view already holds the focus, focusInput is called again.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val currentFocus = currentFocus
            if (currentFocus != null) {
                if (currentFocus == binding.codeView) {
                    binding.codeView.focusInput()
                }
            }
        }
        // The event is always passed on, so touches still reach the views.
        return super.dispatchTouchEvent(ev)
    }


    override fun onResume() {
        super.onResume()
        // 延迟 200ms 后聚焦输入框
        binding.codeView.postDelayed({
            binding.codeView.focusInput()
        }, 200)
    }
}
