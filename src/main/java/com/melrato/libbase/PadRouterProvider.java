/*
 * An ARouter provider contract to set, clear and query the current user info and login state.
 * setUserInfo accepts null.
 */
package com.melrato.libbase;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.melrato.app.bean.user.UserInfo3;

import org.jetbrains.annotations.Nullable;

public interface PadRouterProvider extends IProvider {
    void setUserInfo(@Nullable UserInfo3 value);
    void clearUserInfo();
    boolean isLoggedIn();
}
