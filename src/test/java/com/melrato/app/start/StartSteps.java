package com.melrato.app.start;

import com.melrato.app.activity.App;
import com.melrato.app.bean.user.QuickLoginResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.database.UserInfoDao;

import app.api.LoginApi;
import app.api.UserApi;
import app.config.PrefKeys;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.util.SpUtil;

/** A seeded user signed in as the login screen does (token pair and login flag in SP, profile in the DAO). */
final class StartSteps {

    private StartSteps() {
    }

    static void login(String mobile, String password) {
        App app = App.getInstance();
        QuickLoginResponse login = ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                .accessLogin(mobile, password).toBlocking().first();
        if (login.getCode() != 1) throw new AssertionError("login refused: " + login.getMsg());
        SpUtil.putBoolean(app, PrefKeys.KEY_IS_LOGIN, true);
        SpUtil.putString(app, "tokenKey", login.data.tokenKey);
        SpUtil.putString(app, "tokenValue", login.data.tokenValue);
        UserInfo info = ApiClient.getRetrofit().create(UserApi.class).getUserInfo().toBlocking().first();
        SpUtil.putString(app, "user_id", info.getUser_id());
        new UserInfoDao(app).insertOrUpdate(info);
    }
}
