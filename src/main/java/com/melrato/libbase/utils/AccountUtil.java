package com.melrato.libbase.utils;

import com.melrato.app.activity.App;

import app.vip.VipPlusUtil;

/**
 * The account as the exercise screens see it: signed in, and VIP-plus for the current subject
 * (checked against the clock on every call).
 */
public class AccountUtil {

    private static final AccountUtil instance = new AccountUtil();

    public static AccountUtil getInstance() {
        return instance;
    }

    private AccountUtil() {
    }

    public boolean isLoggedIn() {
        return App.getInstance().isLogin();
    }

    public boolean isVip() {
        return isLoggedIn() && VipPlusUtil.isVipPlusForCurrentSubject();
    }

    /**
     * Privileged accounts are the VIP-plus ones.
     */
    public boolean isPrivileged() {
        return isVip();
    }
}
