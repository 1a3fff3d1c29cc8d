package com.melrato.app.activity.login2

/**
 * 登录页由宿主页面统一勾选用户协议；子页面登录前向宿主确认是否已勾选
 */
interface LoginHost {
    /**
     * 读取时若未勾选，宿主会提示先勾选协议
     */
    val isAgreementChecked: Boolean
}
