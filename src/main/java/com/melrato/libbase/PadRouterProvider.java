package com.melrato.libbase;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.melrato.app.bean.user.UserInfo3;

import q6.e_2;

/**
 * Router provider that stores, clears and reports the user's login info.
 */
public interface PadRouterProvider extends IProvider {
    void setUserInfo(@e_2 UserInfo3 value);
    void clearUserInfo();
    boolean isLoggedIn();
}
