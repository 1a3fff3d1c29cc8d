/*
 * Hosts a login screen that shows a code-login page and a password-login page in a pager that
 * cannot be swiped. A privacy checkbox must be ticked before WeChat or QQ login, and the same
 * check is offered to other code through isAgreementChecked. Third-party login runs through the
 * ThirdPartyLogin helper, which also receives activity results and resume calls. onCreate reads
 * the caller's "from" value into fromPage, loads the cached phone and then builds the views.
 * fromPage decides whether the close button shows, whether back does anything, and whether a
 * result goes back to the course page. The screen closes on a permission-guarded "finish_me"
 * broadcast or a sticky EventBus event with code 10021, and both registrations are undone in
 * onDestroy.
 */
package com.melrato.app.activity.login2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.afollestad.materialdialogs.MaterialDialog
import com.melrato.app.R
import com.melrato.app.activity.App
import com.melrato.app.activity.BaseActivity
import com.melrato.app.activity.Disclaimer
import app.login.LoginManager as ThirdPartyLogin
import com.melrato.app.activity.login2.viewmodel.LoginViewModel
import com.melrato.app.adapter.common.CommonPagerAdapter
import com.melrato.app.bean.eventbus.Event
import com.melrato.app.databinding.ActivityLogin2Binding
import com.melrato.app.network.ApiConfig
import com.melrato.app.util.AppInstallUtils
import com.melrato.app.util.HostUtils
import app.util.KeyboardUtil
import app.util.SpUtil
import com.melrato.app.widget.dialog.SwitchUrlDialog
import com.gyf.immersionbar.ImmersionBar

import app.config.PrefKeys

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity2 : BaseActivity(), LoginHost {
    private lateinit var binding: ActivityLogin2Binding
    private lateinit var viewModel: LoginViewModel

    /**
     * Starts at 0 to match the pager's first page, so switchTab(0) does nothing until the password
     * tab has been picked.
     */
    private var currentTab = 0
    private lateinit var thirdPartyLogin: ThirdPartyLogin

    private val fragments = mutableListOf<Fragment>()
    /**
     * Stays empty when no extra is passed, and empty matches none of the compared values: the
     * close button shows and back finishes the screen.
     */
    private var fromPage: String = ""
    /**
     * Must be filled by loadSavedMobile before setupViews, because both fragments get it once,
     * when they are created.
     */
    private var cachedPhone = ""

    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The filter only admits "finish_me", and this check repeats that, so any other action
            // is ignored.
            intent.action.takeIf { it == "finish_me" }?.let { finish() }
        }
    }

    companion object {
        const val EXTRA_FROM = "from"
        const val EXTRA_CACHE_PHONE = "ARG_CACHE_PHONE"
        const val EXTRA_RE_LOGIN = "re_login"
        const val EXTRA_ONLY_LOGIN = "only_login"

        /**
         * @param context 跳转的上下文
         * @param from 哪个页面跳转过来的
         * @param requestCode 是否需要接收结果
         */
        @JvmStatic
        fun start(
            context: Context,
            from: String? = null,
            requestCode: Int? = null,
            animate: Boolean = true
        ) {
            Intent(context, LoginActivity2::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP removes activities stacked above an existing login
                // screen and reuses it instead of opening a second one.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra(EXTRA_FROM, from)
            }.also {
                // A non-null requestCode requires context to be an Activity, because it is cast
                // before startActivityForResult.
                if (requestCode != null) (context as Activity).startActivityForResult(
                    it,
                    requestCode
                ) else context.startActivity(it)
            }
            // The slide-in transition is applied only when an Activity started the screen and
            // animate is true.
            if (context is Activity && animate) {
                context.overridePendingTransition(R.anim.login_bottom_in, R.anim.login_bottom_slient)
            }
        }
    }

    private fun switchTab(position: Int) {
        // Returning early on the current tab skips needless restyling and hiding the keyboard.
        if (currentTab == position) return
        currentTab = position
        // false jumps to the page without the scroll animation.
        binding.viewPager.setCurrentItem(position, false)
        KeyboardUtil.hideKeyboard(this)
        // Position 0 is the code fragment and 1 the password fragment, following the order they
        // are added in setupViews; the selected tab gets bold text and the full color.
        if (position == 0) {
            binding.tvPwdType.typeface = Typeface.DEFAULT
            // The same color with a 0x99 alpha prefix, which dims the unselected label.
            binding.tvPwdType.setTextColor(Color.parseColor("#99263C64"))
            binding.tvCodeType.typeface = Typeface.DEFAULT_BOLD
            binding.tvCodeType.setTextColor(Color.parseColor("#263C64"))
            binding.ivSelectCode.visibility = View.VISIBLE
            binding.ivSelectPwd.visibility = View.GONE
            binding.ivTab.setImageResource(R.drawable.icon_login_select_code)
        } else if (position == 1) {
            binding.tvPwdType.typeface = Typeface.DEFAULT_BOLD
            binding.tvPwdType.setTextColor(Color.parseColor("#263C64"))
            binding.tvCodeType.typeface = Typeface.DEFAULT
            binding.tvCodeType.setTextColor(Color.parseColor("#99263C64"))
            binding.ivSelectCode.visibility = View.GONE
            binding.ivSelectPwd.visibility = View.VISIBLE
            binding.ivTab.setImageResource(R.drawable.icon_login_select_pwd)
        }
    }

    private fun updateLoginTypeViews() {
        val hasWechat = AppInstallUtils.isWechatInstalled(this)
        val hasQq = AppInstallUtils.isQqInstalled(this)
        // Example: only WeChat installed shows the container, hides the spacer and QQ, and shows
        // WeChat. With neither app installed the whole section is hidden and the buttons are left
        // alone.
        if (!hasWechat && !hasQq) {
            // 都没有安装
            binding.tvOtherLoginType.visibility = View.GONE
            binding.llLoginType.visibility = View.GONE
            return
        } else {
            // 至少安装了一个
            binding.tvOtherLoginType.visibility = View.VISIBLE
            binding.llLoginType.visibility = View.VISIBLE
        }

        if (hasWechat && hasQq) {
            binding.tvWechat.visibility = View.VISIBLE
            binding.tvQq.visibility = View.VISIBLE
            binding.spaceLoginType.visibility = View.VISIBLE
        } else {
            binding.spaceLoginType.visibility = View.GONE
            if (hasWechat) {
                binding.tvWechat.visibility = View.VISIBLE
                binding.tvQq.visibility = View.GONE
            } else {
                binding.tvWechat.visibility = View.GONE
                binding.tvQq.visibility = View.VISIBLE
            }
        }
    }

    private fun showDisclaimer() {
        val app = App.getInstance()
        // Shown only until the user agrees, because agreement is stored in preferences and skips
        // the dialog on later launches.
        if (!SpUtil.getBoolean(app, PrefKeys.KEY_IS_AGREE_DISCLAIMER, false)) {
            val view = Disclaimer(this)
            val disclaimer = view.rootView
            // Hiding the neutral button leaves two choices: agree, or basic functions, which
            // closes the screen.
            view.rootView.findViewById<View>(R.id.neutralText).visibility = View.GONE
            val dialog = MaterialDialog.Builder(this)
                .backgroundColorRes(R.color.transparent)
                .dismissListener { dialog ->
                    if (SpUtil.getBoolean(this, PrefKeys.BASIC_MODE, false)) {
                        finish()
                    }
                }
                .customView(disclaimer, true)
                .canceledOnTouchOutside(false)
                .show()
            view.rootView.findViewById<View>(R.id.positiveText).setOnClickListener(View.OnClickListener {
                dialog.dismiss()
                SpUtil.putBoolean(this, PrefKeys.KEY_IS_AGREE_DISCLAIMER, true)
                SpUtil.putBoolean(this, PrefKeys.BASIC_MODE, false)
                // After saving consent, App is told so it can react to the privacy agreement.
                App.getInstance().onPrivacyAgreed()
            })
            view.rootView.findViewById<View>(R.id.basicFuncBtn).setOnClickListener(View.OnClickListener {
                dialog.dismiss()
                finish()
            })
        }
    }

    override val isAgreementChecked: Boolean
        get() {
            // Reading this property has a side effect: each read while unchecked shows the
            // agreement toast.
            val checked = binding.cbPrivacy.isChecked
            if (!checked) {
                showAgreementToast()
            }
            return checked
        }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded so the third-party login flow started from this screen can finish.
        thirdPartyLogin.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ActivityLogin2Binding>(
            this,
            R.layout.activity_login2
        )
        // The window is neither resized nor panned when the soft keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        intent.getStringExtra(EXTRA_FROM)?.let {
            fromPage = it
        }

        // The ViewModel is scoped to this activity and survives configuration changes.
        viewModel = ViewModelProviders.of(this)[LoginViewModel::class.java]
        thirdPartyLogin = ThirdPartyLogin(this, fromPage)
        // Because the subscriber is sticky, a code 10021 event posted earlier is delivered on
        // registration and can finish the screen during onCreate.
        EventBus.getDefault().register(this)
        // Runs before setupViews so the fragments receive the phone number.
        loadSavedMobile()
        setupViews()
        setupServerSwitch()
        updateLoginTypeViews()
        showDisclaimer()

        // Only senders holding the named permission can deliver the broadcast; the lint
        // suppression covers registering without export flags.
        registerReceiver(
            finishReceiver,
            IntentFilter("finish_me"),
            getString(R.string.permission_login_name),
            null
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(finishReceiver)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed. Example: fromPage "re_login" makes back do nothing, so the
            // user must log in, while "" finishes through finishWithResult.
            if (EXTRA_RE_LOGIN != fromPage && EXTRA_ONLY_LOGIN != fromPage) {
                finishWithResult()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        thirdPartyLogin.onResume()
    }

    private fun finishWithResult() {
        //从课程页面跳转过来需要向课程页面传回当前结果
        if ("course_detail" == fromPage) {
            val intent = Intent()
            intent.putExtra("cookies", "")
            intent.putExtra("isLogin", false)
            setResult(10022, intent)
        }
        finish()
    }

    private fun setupServerSwitch() {
        // Hidden by default and shown only in non-release builds.
        binding.btnSwitch.visibility = View.GONE
        if (!App.getInstance().isRelease()) {
            val serverHost = HostUtils.getHost(this)
            binding.btnSwitch.visibility = View.VISIBLE
            // Shows the host, a label and the current base URL. The host is read once, but the
            // base URL is read again each time the switch dialog closes.
            binding.btnSwitch.text = "$serverHost\n切换服务器地址\n${ApiConfig.getBaseUrl()}"
            binding.btnSwitch.setOnClickListener {
                SwitchUrlDialog(this)
                    .apply {
                        setOnDismissListener {
                            val label = "$serverHost\n切换服务器地址\n${ApiConfig.getBaseUrl()}"
                            binding.btnSwitch.text = label
                        }
                    }
                    .show()
            }
        } else {
            binding.btnSwitch.visibility = View.GONE
        }
    }

    private fun setupViews() {
        // Hidden for re_login and only_login, matching the back key, which does nothing for these
        // callers.
        binding.ivClose.visibility =
            if (fromPage == EXTRA_RE_LOGIN || fromPage == EXTRA_ONLY_LOGIN) View.GONE else View.VISIBLE
        fragments.add(LoginCodeFragment.newInstance(fromPage, cachedPhone))
        fragments.add(LoginPwdFragment.newInstance(fromPage, cachedPhone))

        binding.cbPrivacy.text = viewModel.getPrivacySpan(this)
        binding.cbPrivacy.movementMethod = LinkMovementMethod.getInstance()
        binding.cbPrivacy.setOnCheckedChangeListener { buttonView, isChecked ->
            binding.tvWechat.isSelected = isChecked
            binding.tvQq.isSelected = isChecked
            if (isChecked && binding.tvTip.visibility == View.VISIBLE) {
                // INVISIBLE keeps the tip's layout space, so the views around it do not shift when
                // it disappears.
                binding.tvTip.visibility = View.INVISIBLE
            }
        }
        binding.ivClose.setOnClickListener { finishWithResult() }

        // Keeps both pages created, so input on the hidden tab is not lost when switching.
        binding.viewPager.offscreenPageLimit = fragments.size
        binding.viewPager.isUserInputEnabled = false // 禁止手动滑动
        binding.viewPager.adapter = CommonPagerAdapter(supportFragmentManager, lifecycle, fragments)

        binding.tvPwdType.setOnClickListener { switchTab(1) }
        binding.tvCodeType.setOnClickListener { switchTab(0) }
        binding.tvWechat.setOnClickListener {
            // Both third-party buttons check the box directly and show the same toast as
            // isAgreementChecked when it is unticked.
            if (!binding.cbPrivacy.isChecked) {
                showAgreementToast()
                return@setOnClickListener
            }
            loginWithWechat()
        }
        binding.tvQq.setOnClickListener {
            if (!binding.cbPrivacy.isChecked) {
                showAgreementToast()
                return@setOnClickListener
            }
            loginWithQq()
        }
    }

    private fun loginWithQq() {
        thirdPartyLogin.startQqLogin()
    }

    private fun loginWithWechat() {
        thirdPartyLogin.startWechatLogin()
    }

    private fun loadSavedMobile() {
        // Each time the login screen is created, any stored token key and value are cleared.
        SpUtil.putString(this, "tokenKey", "") // 清空 token
        SpUtil.putString(this, "tokenValue", "") // 清空 token
        val handedPhone = App.getInstance().getCachePhone()
        val savedPhone = SpUtil.getString(this, "user_mobile", "")
        // A phone number handed over through App wins and is cleared right away so it is used
        // once; otherwise the saved mobile is used, defaulting to empty.
        if (handedPhone != null) {
            cachedPhone = handedPhone
            App.getInstance().setCachePhone(null)
        } else {
            cachedPhone = savedPhone
        }
    }

    private fun showAgreementToast() {
        App.getInstance().showToast("请先阅读并勾选同意后进行登录")
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMessage(event: Event<Any?>) {
        // Only code 10021 closes the screen; every other event code is ignored.
        if (event.code == 10021) {
            finish()
        }
    }

    override fun finish() {
        super.finish()
        // Every exit path, including the broadcast, EventBus event and disclaimer, goes through
        // here and gets the slide-down transition.
        overridePendingTransition(R.anim.login_bottom_slient, R.anim.login_bottom_out)
    }

    override fun applyDefaultStatusBar() {
        // Makes the status bar fully transparent with dark icons, and keyboardEnable lets the bar
        // library adjust the layout for the keyboard.
        val statusBar = ImmersionBar.with(this, false)
        statusBar.keyboardEnable(true)
        statusBar.statusBarColor(R.color.transparent1)
        statusBar.statusBarAlpha(0f)
        statusBar.statusBarDarkFont(true, 0.0f)
        statusBar.init()
    }
}
