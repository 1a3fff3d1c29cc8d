/*
 * Shows a phone-and-password login form, checks the input and signs the user in through a
 * `LoginViewModel` shared with the host activity, then loads the user's profile. A tap on the
 * login button (only when the host reports `isAgreementChecked`) or the keyboard DONE action calls
 * `loginByPassword`. A success code stores the token and hands off to `saveTokenAndFetchUser`,
 * whose success calls `onUserInfoLoaded`. `onUserInfoLoaded` saves the user and the cookies, then
 * picks an activity result by `fromSource` and posts event 10021. `loadingView` and the login
 * button's enabled state are shared by these callbacks, and every failure ends in
 * `showLoginFailure`.
 */
package com.melrato.app.activity.login2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.text.method.SingleLineTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.melrato.app.R
import com.melrato.app.activity.App
import com.melrato.app.activity.BaseFragment
import com.melrato.app.activity.login.NewChooseRoleAty
import com.melrato.app.activity.login.NewRegisterActivity
import com.melrato.app.activity.login.ResetPwdActivity
import com.melrato.app.activity.login2.viewmodel.LoginViewModel
import com.melrato.app.bean.eventbus.Event
import com.melrato.app.bean.user.UserInfo
import com.melrato.app.database.UserInfoDao
import com.melrato.app.databinding.FragmentLoginPwdBinding
import com.melrato.app.network.ApiConfig
import app.util.AnalyticsTracker
import app.util.KeyboardUtil
import app.util.SpUtil
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import java.util.HashMap
import okhttp3.CookieJar
import okhttp3.HttpUrl
import org.greenrobot.eventbus.EventBus
import retrofit2.adapter.rxjava.HttpException
import ui.PasswordInputFilter

class LoginPwdFragment : BaseFragment() {
    /**
     * Set in `onAttach` only when the host activity implements `LoginHost`, and cleared in
     * `onDetach`; while it is null the login button does nothing.
     */
    private var callback: LoginHost? = null
    private lateinit var binding: FragmentLoginPwdBinding
    private lateinit var viewModel: LoginViewModel
    /**
     * Value of the "from" argument: "only_login" hides the register and forgot-password links, and
     * `onUserInfoLoaded` uses this value to choose what happens after a successful login.
     */
    private var fromSource: String = ""
    private lateinit var loadingView: LoadingPopupView
    private var cachePhone: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginHost) {
            callback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        callback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in `onCreate` so both values are ready before `onViewCreated` uses them; a missing
        // argument becomes "".
        arguments?.let { args ->
            fromSource = args.getString("from").orEmpty()
            cachePhone = args.getString("ARG_CACHE_PHONE").orEmpty()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginPwdBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `loadingView` is lateinit and is first assigned here, so no login method may run before
        // the view is created.
        loadingView = XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .asLoading()

        // Scoped to the activity rather than to this fragment, so other fragments of the same
        // activity get the same `LoginViewModel` instance.
        viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)

        binding.etPhone.setText(cachePhone)

        // Assigning `filters` replaces any input filters the layout set on `etPwd` with this
        // single filter.
        binding.etPwd.filters = arrayOf(PasswordInputFilter())

        // 默认不显示密码
        binding.etPwd.transformationMethod = PasswordTransformationMethod()
        binding.tvRegister.visibility = if (fromSource == "only_login") View.GONE else View.VISIBLE
        binding.tvForgetPwd.visibility = if (fromSource == "only_login") View.GONE else View.VISIBLE

        binding.tvRegister.setOnClickListener { onRegisterClick(it) }
        binding.tvRegisterTip.setOnClickListener { onRegisterLinkClick(it) }
        binding.tvForgetPwd.setOnClickListener { onForgetPasswordClick(it) }
        binding.ivClearPwd.setOnClickListener { onClearPwdClick(it) }
        binding.ivClearMobile.setOnClickListener { onClearPhoneClick(it) }

        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear icon shows only while the field has focus and holds text; `INVISIBLE`
                // keeps its layout space. `onPhoneFocusChanged` covers focus changes that come
                // without a text change.
                binding.ivClearMobile.visibility = if (binding.etPhone.hasFocus() && !TextUtils.isEmpty(s)) View.VISIBLE else View.INVISIBLE
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        binding.etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.ivClearPwd.visibility = if (binding.etPwd.hasFocus() && !TextUtils.isEmpty(s)) View.VISIBLE else View.INVISIBLE
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        binding.etPhone.setOnFocusChangeListener { _, hasFocus -> onPhoneFocusChanged(hasFocus) }
        binding.etPwd.setOnFocusChangeListener { _, hasFocus -> onPwdFocusChanged(hasFocus) }
        binding.cbPwdEyes.setOnCheckedChangeListener { buttonView, isChecked ->
            onPasswordVisibleChanged(isChecked)
        }

        binding.tvLogin.setOnClickListener { onLoginClick(it) }

        // 密码输入事件监听
        binding.etPwd.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginByPassword() // 如果点击“完成”，触发登录方法
            }
            // Returning false leaves the action unconsumed, so the editor's default DONE handling
            // still runs after the login call.
            false
        }
    }

    private fun openRegister() {
        AnalyticsTracker.trackEvent(requireContext(), "登录_注册按钮_点击")
        NewRegisterActivity.start(requireContext())
    }

    /**
     * 设置登录按钮状态，禁用后无法再次点击发送请求，避免多次发送
     */
    private fun setLoginButtonEnabled(enabled: Boolean) {
        binding.tvLogin.isEnabled = enabled
    }

    private fun onForgetPasswordClick(view: View) {
        navigateToResetPwd()
    }

    private fun navigateToResetPwd() {
        AnalyticsTracker.trackEvent(requireContext(), "登录_忘记密码_点击")
        ResetPwdActivity.launch(requireContext(), binding.etPhone.text.toString().trim())
    }

    private fun postLoginEvent() {
        EventBus.getDefault().post(Event<Any>(10021))
    }

    /**
     * Checks run in a fixed order: a number rejected by `isMobileNum` ends the call with no toast
     * from here. A blank password, or one longer than 40 characters after trimming, shows a format
     * toast. For example, 41 characters is rejected and 40 passes. The analytics event is sent
     * only after both checks pass.
     */
    private fun loginByPassword() {
        val username = binding.etPhone.text?.trim()?.toString() ?: ""
        val password = binding.etPwd.text?.trim()?.toString() ?: ""
        if (!viewModel.isMobileNum(username)) {
            return
        }
        if (password.isBlank() || password.length > 40) {
            App.getInstance().toast("请输入正确的密码格式")
            return
        }
        val map = HashMap<String, Any>()
        map["LoginMethod"] = "密码登录"
        AnalyticsTracker.trackSensorsEvent("LoginWindowClick", map)
        if (TextUtils.isEmpty(username)) {
            App.getInstance().showToastRes(R.string.login_mobile, Toast.LENGTH_SHORT)
            return
        }
        if (TextUtils.isEmpty(password)) {
            App.getInstance().showToastRes(R.string.login_password, Toast.LENGTH_SHORT)
            return
        }
        // The popup is shown and the button disabled before the request, so a second tap cannot
        // send a duplicate login while this one is pending.
        loadingView.show()
        setLoginButtonEnabled(false)
        viewModel.loginByPwd(username, password).compose(bindToLifecycle())
            .subscribe({ quickLoginResponse ->
                setLoginButtonEnabled(true)
                // On code 1 the popup stays up because the user-info request follows; its
                // callbacks dismiss it.
                if (quickLoginResponse.code != 1) {
                    loadingView.dismiss()
                }
                when (quickLoginResponse.code) {
                    1 -> {
                        // Saves the typed number here; `onUserInfoLoaded` later overwrites the
                        // same key with the mobile returned by the server.
                        SpUtil.putString(context, "user_mobile", username)
                        val tokenKey = quickLoginResponse.data.tokenKey
                        val tokenValue = quickLoginResponse.data.tokenValue
                        saveTokenAndFetchUser(tokenKey, tokenValue)
                    }
                    20010 -> {
                        showLoginFailure("账号不存在")
                    }
                    20011 -> {
                        showLoginFailure("密码错误")
                    }
                    // Both codes show the same string resource; any other non-1 code shows the
                    // server's `msg`, and an empty `msg` leads to no toast.
                    20012, 20002 -> {
                        val tipStr = App.getInstance().getString(R.string.identify_tip_4)
                        showLoginFailure(tipStr)
                    }
                    else -> {
                        showLoginFailure(quickLoginResponse.msg)
                    }
                }
            }, { e ->
                onLoginError(e)
            })
    }

    /**
     * Writes the login flag, both token parts and the login state before asking for user info. A
     * failed user-info response only toasts, and the values written here stay as stored.
     */
    private fun saveTokenAndFetchUser(tokenKey: String, tokenValue: String) {
        App.getInstance().setLogin(true)
        SpUtil.putString(requireContext(), "tokenKey", tokenKey)
        SpUtil.putString(requireContext(), "tokenValue", tokenValue)
        SpUtil.putLoginState(requireContext(), true)
        setLoginButtonEnabled(false)
        viewModel.getUserInfo().compose(bindToLifecycle())
            .subscribe({ userInfo ->
                loadingView.dismiss()
                setLoginButtonEnabled(true)
                if (userInfo.code == 1) {
                    onUserInfoLoaded(userInfo)
                } else {
                    showLoginFailure("获取用户信息失败")
                }
            }, { e ->
                onUserInfoError(e)
            })
    }

    /**
     * Only an `HttpException` with status 404 is shown as wrong account or password; every other
     * throwable, including one that is not HTTP, is shown as a network error.
     */
    private fun onLoginError(e: Throwable) {
        loadingView.dismiss()
        setLoginButtonEnabled(true)
        e.printStackTrace()
        if (e is HttpException && e.code() == 404) {
            showLoginFailure("账号或密码错误")
        } else {
            showLoginFailure("网络错误")
        }
    }

    /**
     * Runs the same cleanup as a failed login (popup dismissed, button re-enabled) but always
     * shows the user-info failure text.
     */
    private fun onUserInfoError(e: Throwable) {
        loadingView.dismiss()
        e.printStackTrace()
        setLoginButtonEnabled(true)
        showLoginFailure("获取用户信息失败")
    }

    /**
     * 密码登录成功后跳转
     */
    private fun onUserInfoLoaded(userInfo: UserInfo) {
        // `user_mobile` is written through both `putSharedString` and `putString` with the
        // server's value.
        SpUtil.putSharedString(context, "user_mobile", userInfo.mobile)
        SpUtil.putString(context, "user_mobile", userInfo.mobile)
        SpUtil.putString(context, "user_id", userInfo.user_id)
        val hashMap = HashMap<String, Any>()
        hashMap["id"] = userInfo.user_id
        hashMap["角色"] = userInfo.roleStr
        // Empty strings are sent to analytics as the literal "<null>". The graduation year is
        // always sent as "<null>" when `role` is 2, whatever its value.
        hashMap["性别"] = if ("" == userInfo.genderStr) "<null>" else userInfo.genderStr
        hashMap["省份"] = if ("" == userInfo.province) "<null>" else userInfo.province
        hashMap["学校"] = if ("" == userInfo.school) "<null>" else userInfo.school
        hashMap["毕业时间"] = if (userInfo.role == 2) "<null>" else userInfo.graduation_year
        AnalyticsTracker.setUserProfile(requireContext(), userInfo.user_id, hashMap)
        AnalyticsTracker.bindUser(userInfo.user_id)
        val map = HashMap<String, Any>()
        map["登录结果"] = "成功"
        AnalyticsTracker.trackEventWithProps(requireContext(), "登录_登录_点击", map)
        KeyboardUtil.hideSoftInput(requireActivity())
        val dao = UserInfoDao(context)
        dao.insertOrUpdate(userInfo)
        App.getInstance().setInfoComplete(userInfo.is_complete())
        // Reads the cookies stored for the base URL from the shared-preferences cookie store. If
        // the URL fails to parse, `list` is null and Gson writes it as "null".
        val cookieJar: CookieJar = PersistentCookieJar(
            SetCookieCache(), SharedPrefsCookiePersistor(
                App.getInstance()
            )
        )
        val httpUrl = HttpUrl.parse(ApiConfig.getBaseUrl())
        val list = httpUrl?.let { cookieJar.loadForRequest(it) }
        // The branches are checked in order, and each of them posts event 10021 exactly once.
        // "course_detail" returns result 10022 carrying the cookies and `isLogin`, and also saves
        // the cookies. "only_login" posts only. "daily_question" returns result 10002 with
        // `success` = 1. A user with `role` 0 opens role selection. Nothing here finishes the
        // activity.
        if ("course_detail" == (fromSource)) {
            val intent = Intent()
            intent.putExtra("cookies", Gson().toJson(list))
            intent.putExtra("isLogin", true)
            SpUtil.putSharedString(context, "cookies", Gson().toJson(list))
            requireActivity().setResult(10022, intent)
            postLoginEvent()
            return
        }
        // Each path except "course_detail" saves the cookies here, before the `fromSource` checks
        // below; "course_detail" saves its own copy above.
        SpUtil.putSharedString(context, "cookies", Gson().toJson(list))
        if ("only_login" == fromSource) {
            postLoginEvent()
            return
        }
        if ("daily_question" == fromSource) {
            val intent = Intent()
            intent.putExtra("success", 1)
            requireActivity().setResult(10002, intent)
            postLoginEvent()
            return
        }
        if (userInfo.role == 0) {
            NewChooseRoleAty.startChooseRole(requireActivity(), userInfo, 1)
            postLoginEvent()
            return
        }
        postLoginEvent()
    }

    // 登录失败弹框
    private fun showLoginFailure(tip: String) {
        // An empty tip skips the toast, but the failure analytics event below is still recorded.
        if (!TextUtils.isEmpty(tip)) {
            App.getInstance().showToast(tip, Toast.LENGTH_SHORT)
        }
        val map = HashMap<String, Any>()
        map["登录结果"] = "失败"
        AnalyticsTracker.trackEventWithProps(requireContext(), "登录_登录_点击", map)
    }

    // 点击了去登录按钮后，将账号和密码传到API
    private fun onLoginClick(view: View) {
        KeyboardUtil.hideSoftInput(requireActivity())
        // The button starts a login only when a host is attached and isAgreementChecked is true. The
        // IME DONE action skips this check.
        callback?.apply {
            if (isAgreementChecked) {
                loginByPassword()
                return
            }
        }
    }

    /**
     * 密码是否可见
     */
    private fun onPasswordVisibleChanged(isChecked: Boolean) {
        if (isChecked) {
            // Shows the password as plain text while keeping the field single-line; the else
            // branch masks it again.
            binding.etPwd.transformationMethod = SingleLineTransformationMethod()
        } else {
            binding.etPwd.transformationMethod = PasswordTransformationMethod()
        }
        val passwordLength = binding.etPwd.text?.toString()?.length ?: 0
        // When there is text, the cursor is placed after the last character again after the swap;
        // an empty field skips this.
        if (passwordLength > 0) {
            binding.etPwd.setSelection(binding.etPwd.text?.length ?: 0)
        }
    }

    private fun onPhoneFocusChanged(hasFocus: Boolean) {
        val text = binding.etPhone.text?.toString() ?: ""
        binding.ivClearMobile.visibility = if (hasFocus && text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
    }

    private fun onPwdFocusChanged(hasFocus: Boolean) {
        val text = binding.etPwd.text?.toString() ?: ""
        binding.ivClearPwd.visibility = if (hasFocus && text.isNotEmpty()) View.VISIBLE else View.INVISIBLE
    }

    private fun onClearPhoneClick(view: View) {
        binding.etPhone.setText("")
        // Focus is requested after clearing, and since the text is now empty the watcher hides the
        // clear icon.
        binding.etPhone.requestFocus()
    }

    private fun onClearPwdClick(view: View) {
        binding.etPwd.setText("")
        binding.etPwd.requestFocus()
    }

    private fun onRegisterLinkClick(view: View) {
        openRegister()
    }

    private fun onRegisterClick(view: View) {
        openRegister()
    }

    companion object {
        @JvmStatic
        fun newInstance(type: String, cachePhone: String): LoginPwdFragment {
            val fragment = LoginPwdFragment()
            val bundle = Bundle()
            bundle.putString("from", type)
            bundle.putString("ARG_CACHE_PHONE", cachePhone)
            fragment.arguments = bundle
            return fragment
        }
    }
}
