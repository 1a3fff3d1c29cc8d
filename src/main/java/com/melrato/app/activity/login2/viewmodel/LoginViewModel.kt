/*
 * Builds the login screen's tappable agreement text and wraps the login network calls, each
 * returned as an Observable composed with RxSchedulers.ioMain(). getPrivacySpan and isMobileNum
 * run on the UI side without any network use. The other methods only build Observables, so no
 * request starts until a caller subscribes. The class keeps no state between calls.
 */
package com.melrato.app.activity.login2.viewmodel

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModel

import com.melrato.app.R
import com.melrato.app.activity.App
import com.melrato.app.activity.BrowerActivity
import app.net.error.RxSchedulers
import com.melrato.app.bean.user.QuickLoginResponse
import com.melrato.app.bean.user.UserInfo
import app.network.ApiClient
import com.melrato.app.network.ApiConfig
import com.melrato.app.network.bean.BaseResponse

import rx.Observable

import app.api.LoginApi
import app.api.SubjectApi

class LoginViewModel : ViewModel() {

    /**
     * Indices count characters of protocolText. 《 at 6 through 》 at 13 marks the user agreement,
     * with end 14 exclusive. 《 at 15 through 》 at 20 marks the privacy policy, and end 21 equals
     * the text length. Changing the text means recounting all three ranges.
     */
    fun getPrivacySpan(context: Context): SpannableString {
        val protocolText = "已阅读并同意《示例用户协议》和《隐私政策》"
        val privacySpan = SpannableString(protocolText)
        privacySpan.setSpan(UnderlineSpan(), 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Each click span captures the passed context and opens its page through
        // BrowerActivity.launch.
        privacySpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                BrowerActivity.launch(context, "https://app.example/terms/agreement/201806/")
            }

            // Turns off the underline that ClickableSpan draws by default; on Android Q and above
            // the underline colour is also made transparent.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ds.underlineColor = Color.TRANSPARENT
                }
                ds.isUnderlineText = false
            }
        }, 6, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        privacySpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                BrowerActivity.launch(context, "https://app.example/terms/privacy/201806/")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ds.underlineColor = Color.TRANSPARENT
                }
                ds.isUnderlineText = false
            }
        }, 15, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return privacySpan
    }


    /**
     * 获取个人用户信息
     */
    fun getUserInfo(): Observable<UserInfo> {
        // Unlike the other calls, this uses ApiClient.getRetrofit() rather than
        // ApiClient.createCustom with ApiConfig.getBaseUrl().
        return ApiClient.getRetrofit().create(SubjectApi::class.java).getUserInfo()
                .compose<UserInfo>(RxSchedulers.ioMain())
    }


    /**
     * With toasts on, null or empty input shows login_mobile and returns false. Any length other
     * than 11 shows login_mobile_wrong, so "12345" returns false and "12345678901" returns true.
     */
    fun isMobileNum(mobileNum: String?, isShowToast: Boolean = true): Boolean {
        if (TextUtils.isEmpty(mobileNum) && isShowToast) {
            App.getInstance().showToast(R.string.login_mobile, Toast.LENGTH_SHORT)
            return false
        } else if (mobileNum?.length != 11 && isShowToast) {
            App.getInstance().showToast(R.string.login_mobile_wrong, Toast.LENGTH_SHORT)
            return false
        } else {
            return true
        }
    }

    /**
     * Passes null as the middle argument of LoginApi.loginByCode and the code as the last.
     */
    fun loginByCode(phone: String, code: String): Observable<QuickLoginResponse> {
        return ApiClient.createCustom(ApiConfig.getBaseUrl())
            .create(LoginApi::class.java)
            .loginByCode(phone, null, code)
            .compose(RxSchedulers.ioMain())
    }

    fun loginByPwd(phone: String, pwd: String): Observable<QuickLoginResponse> {
        return ApiClient.createCustom(ApiConfig.getBaseUrl())
            .create(LoginApi::class.java)
            .loginByPwd(phone, pwd)
            .compose(RxSchedulers.ioMain())
    }


    /**
     * Forwards all seven arguments unchanged to SubjectApi.sendCode. ticket defaults to null,
     * while captcha, sign, nonce and token default to empty strings.
     */
    fun sendCode(phone: String, type: String?, ticket: String? = null, captcha:String?="",sign:String?="",nonce:String?="",token:String?=""): Observable<BaseResponse> {
        return ApiClient.createCustom(ApiConfig.getBaseUrl()).create(SubjectApi::class.java)
            .sendCode(phone, type, ticket,captcha,sign,nonce,token).compose(RxSchedulers.ioMain())
    }

}
