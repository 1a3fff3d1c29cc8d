/*
 * Shows a phone-number form that requests a quick-login SMS code. newInstance stores a source type
 * and a prefilled number as arguments, and onCreate reads them back. The next button checks the
 * host's agreement flag and the number's format, then calls requestCode. requestCode shows a
 * loading popup and disables the button until the reply arrives. Code 1 opens VerifyCodeActivity,
 * codes 30000 and 31000 open a risk-control dialog whose results feed back into requestCode, and
 * other outcomes show a toast.
 */
package com.melrato.app.activity.login2

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.melrato.app.activity.App
import com.melrato.app.activity.BaseFragment
import com.melrato.app.activity.login.NewRegisterActivity
import com.melrato.app.activity.login2.viewmodel.LoginViewModel
import com.melrato.app.databinding.FragmentLoginCodeBinding
import com.melrato.app.network.bean.BaseResponse
import app.util.AnalyticsTracker
import app.util.KeyboardUtil
import com.melrato.app.widget.dialog.RiskControlDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView

class LoginCodeFragment : BaseFragment() {

    private lateinit var binding: FragmentLoginCodeBinding

    private lateinit var viewModel: LoginViewModel

    /**
     * Set only when the attaching context implements LoginHost. While it is null, the next button
     * never sends a code, because the agreement check compares against true.
     */
    private var host: LoginHost? = null
    /**
     * Built in onViewCreated, so requestCode and onSendCodeError rely on the view having been
     * created first.
     */
    private lateinit var loadingView: LoadingPopupView

    /**
     * Empty when no arguments are given. Only "only_login" hides the register entry, and the value
     * is passed unchanged to VerifyCodeActivity.
     */
    private var fromType: String = ""
    private var cachePhone: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginHost) host = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the keys that newInstance writes, and a missing value becomes an empty string.
        arguments?.let {
            fromType = it.getString("from") ?: ""
            cachePhone = it.getString(ARG_CACHE_PHONE) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        host = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        //初始化发送验证码的弹窗
        loadingView = XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .asLoading()

        //获取viewModel
        viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)

        binding.tvRegister.visibility =
            if (fromType == from_only_login) View.GONE else View.VISIBLE
        //去注册逻辑
        binding.tvRegister.setOnClickListener {
            goToRegister()
        }
        //未注册账号请点击去注册逻辑
        binding.tvRegisterTip.setOnClickListener {
            goToRegister()
        }

        //设置上次登录的手机号
        binding.etPhone.setText(cachePhone)

        //设置输入框输入监听
        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Shows the clear icon only while the field is focused and non-empty. Typing a digit
            // shows it, and deleting the last digit hides it.
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                //判断是否显示清除手机号按钮
                binding.ivClearMobile.visibility =
                    if (binding.etPhone.hasFocus() && !TextUtils.isEmpty(s)) View.VISIBLE else View.INVISIBLE
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        //设置监听输入框是否有焦点
        binding.etPhone.setOnFocusChangeListener { _, hasFocus ->
            //判断是否显示清除手机号按钮
            val phoneStr = binding.etPhone.text?.toString() ?: ""
            // Covers focus moving while the text stays the same, which the text watcher does not
            // see.
            binding.ivClearMobile.visibility =
                if (hasFocus && phoneStr.isNotEmpty()) View.VISIBLE else View.INVISIBLE
        }

        //清除手机号
        binding.ivClearMobile.setOnClickListener {
            // Setting empty text runs the watcher, which hides the icon. requestFocus then leaves
            // the cursor in the emptied field.
            binding.etPhone.setText("")
            binding.etPhone.requestFocus()
        }

        //点击下一步跳转验证码页面
        binding.tvLogin.setOnClickListener {
            //收起键盘
            KeyboardUtil.hideKeyboard(requireActivity())

            // Returns silently, with no message, when the host is missing or the agreement is
            // unchecked. The keyboard has already been hidden by this point.
            if (host?.isAgreementChecked != true) {
                return@setOnClickListener
            }
            val phone = binding.etPhone.text?.toString()?.trim() ?: ""
            // A number that fails isMobileNum is dropped without any feedback.
            if (viewModel.isMobileNum(phone)) {
                requestCode(phone, "quick-login", null)
            } else {
                return@setOnClickListener
            }
        }
    }

    //发送验证码
    private fun requestCode(
        mobile: String,
        type: String,
        ticket: String? = null,
        captcha: String? = "",
        sign: String? = "",
        nonce: String? = "",
        token: String? = ""
    ) {

        loadingView.show()
        // The button stays disabled while a request is pending, so repeated taps cannot send
        // duplicates. Both the success path and the error path enable it again.
        setSendEnabled(false)

        viewModel.sendCode(
            mobile, type, ticket,
            captcha, sign, nonce, token
        )
            .compose(bindToLifecycle<BaseResponse>())
            .subscribe({ response: BaseResponse ->
                loadingView.dismiss()
                setSendEnabled(true)
                when (response.code) {
                    // Code 1 is the only case that records the analytics event before moving on to
                    // code entry.
                    1 -> {
                        //手机验证码点击
                        trackGetCodeClick()
                        VerifyCodeActivity.start(requireContext(), mobile, fromType)
                    }
                    -1 -> {
                        response.msg?.let {
                            // A failure whose message contains this text still opens the code
                            // page, with the extra flag set to true. return@subscribe skips the
                            // toast below.
                            if (it.contains("请等待")) {
                                VerifyCodeActivity.start(requireContext(), mobile, fromType, true)
                                return@subscribe
                            }
                        }
                        showToast(response.msg ?: "发送失败")
                    }
                    // Both codes open the same dialog. The button is already enabled again, so the
                    // user can also tap next instead of verifying.
                    30000, 31000 -> showRiskControl(mobile)
                    else -> showToast(response.msg ?: "发送失败")
                }
            }, { throwable: Throwable ->
                onSendCodeError(
                    throwable
                )
            })
    }

    private fun trackGetCodeClick() {
        val map: MutableMap<String, Any> = HashMap()
        map["Position"] = "登录页面"
        AnalyticsTracker.trackEvent("App_HuoQuYanZhengMa_Dianji", map)
    }

    private fun showRiskControl(phone: String) {
        val riskControlDialog = RiskControlDialog()
        riskControlDialog.showDialog(childFragmentManager)
        // A fresh dialog is created on every call. Its callback sends a new request with the same
        // phone.
        riskControlDialog.setVerifyCallback { captcha, sign, nonce -> onRiskVerified(phone, captcha, sign, nonce) }
    }

    private fun onRiskVerified(phone: String, captcha: String?, sign: String?, nonce: String?) {
        // A retry keeps the "quick-login" type and a null ticket. It passes the three dialog results
        // and "message" as the fourth value.
        requestCode(phone, "quick-login", null, captcha, sign, nonce, "message")
    }

    private fun onSendCodeError(throwable: Throwable) {
        // Mirrors the success path's cleanup: dismiss the popup, show a generic failure toast and
        // enable the button again.
        loadingView.dismiss()
        throwable.printStackTrace()
        showToast("发送失败")
        setSendEnabled(true)
    }

    private fun setSendEnabled(enabled: Boolean) {
        binding.tvLogin.isEnabled = enabled
    }

    private fun showToast(msg: String) {
        App.getInstance().showToast(msg, Toast.LENGTH_SHORT)
    }

    /**
     * Both register links call this, so each tap logs the event before opening registration.
     */
    private fun goToRegister() {
        AnalyticsTracker.onEvent(requireContext(), "登录_注册按钮_点击")
        NewRegisterActivity.start(requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        private const val ARG_CACHE_PHONE = "ARG_CACHE_PHONE"

        private const val from_only_login = "only_login"

        /**
         *
         * @param type : 来源类型，为 only_login 时不显示注册入口
         * @param cachePhone : 保存的手机号
         *
         */
        @JvmStatic
        fun newInstance(type: String, cachePhone: String): LoginCodeFragment {
            // Values travel in the arguments bundle rather than constructor parameters, so
            // onCreate can read them again if the system recreates the fragment.
            val fragment = LoginCodeFragment()
            val bundle = Bundle()
            bundle.putString("from", type)
            bundle.putString(ARG_CACHE_PHONE, cachePhone)
            fragment.arguments = bundle
            return fragment
        }
    }
}
