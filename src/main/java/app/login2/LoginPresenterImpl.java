/*
 * Runs two login requests against the passport base URL: a mobile-and-password login in
 * saveProfile and a quickLogin call in uploadAvatar. Both disable the view's save control first
 * and map known response codes to messages. On code 1 they hand the returned tokens to
 * saveLoginSuccess through storeSession. saveLoginSuccess writes the login flag, the tokens and
 * the remember-login setting, then fetches user info and caches mobile and user id when that
 * returns code 1. Every request is bound to the view's lifecycle and delivers results on the main
 * thread.
 */
package app.login2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.user.QuickLoginResponse;
import com.melrato.app.bean.user.UserInfo;

import app.account.contract.ProfileContract;
import app.api.LoginApi;
import app.api.UserApi;
import app.config.PrefKeys;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.util.SpUtil;

import retrofit2.adapter.rxjava.HttpException;

public class LoginPresenterImpl implements ProfileContract.ProfilePresenter {

    /**
     * Set once by the constructor; the anonymous subscribers reach it through the static getView
     * helper.
     */
    public final ProfileContract.ProfileView view;

    /**
     * 保存登录状态，更新用户信息
     */
    private void saveLoginSuccess(Context context, String tokenKey, String tokenValue) {
        // The login flag and both token parts are written before the user-info request starts, so
        // they persist even if that request fails. The save control, left disabled by the login
        // path, is re-enabled only when this call ends, in onNext or onError.
        SpUtil.putBoolean(context, PrefKeys.KEY_IS_LOGIN, true);
        SpUtil.putString(context, "tokenKey", tokenKey);
        SpUtil.putString(context, "tokenValue", tokenValue);
        SpUtil.putRememberLogin(context, true);
        //拉取个人信息
        ApiClient.getRetrofit().create(UserApi.class)
                .getUserInfo()
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<UserInfo>(context) {
                    @Override
                    public void onNext(UserInfo userInfo) {
                        super.onNext(userInfo);
                        getView(LoginPresenterImpl.this).setSaveEnabled(true);
                        // Only code 1 caches mobile and user id from the profile. Any other code
                        // keeps the stored tokens and only reports the failure.
                        if (userInfo.getCode() == 1) {
                            SpUtil.putString(context, "user_mobile", userInfo.getMobile());
                            SpUtil.putString(context, "user_id", userInfo.getUser_id());
                            getView(LoginPresenterImpl.this).showUserInfo(userInfo);
                        } else {
                            getView(LoginPresenterImpl.this).showMessage("获取用户信息失败");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getView(LoginPresenterImpl.this).setSaveEnabled(true);
                        super.onError(throwable);
                    }
                });
    }

    /**
     * Hands this presenter to the view through showData during construction, before any request
     * can run.
     */
    public LoginPresenterImpl(@NonNull ProfileContract.ProfileView view) {
        this.view = view;
        this.view.showData(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void saveProfile(Context context, String mobile, String password) {
        // The save control stays disabled on success until the user-info call in saveLoginSuccess
        // finishes. Every failure branch below turns it back on.
        view.setSaveEnabled(false);
        ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                .accessLogin(mobile, password)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<QuickLoginResponse>(context) {
                    @Override
                    public void onNext(QuickLoginResponse quickLoginResponse) {
                        super.onNext(quickLoginResponse);
                        if (quickLoginResponse == null) {
                            getView(LoginPresenterImpl.this).setSaveEnabled(true);
                            getView(LoginPresenterImpl.this).showMessage("登录失败");
                        } else {
                            // Code 1 expects a data payload carrying both token parts. Codes 20010
                            // and 20011 get fixed texts, and any other code shows the server's own
                            // message.
                            if (quickLoginResponse.getCode() == 1) {
                                SpUtil.putString(context, "user_mobile", mobile);
                                storeSession(LoginPresenterImpl.this, context,
                                        quickLoginResponse.data.tokenKey,
                                        quickLoginResponse.data.tokenValue);
                            }
                            else if (quickLoginResponse.getCode() == 20010) {
                                getView(LoginPresenterImpl.this).setSaveEnabled(true);
                                getView(LoginPresenterImpl.this).showMessage("账号不存在");
                            } else if (quickLoginResponse.getCode() == 20011) {
                                getView(LoginPresenterImpl.this).setSaveEnabled(true);
                                getView(LoginPresenterImpl.this).showMessage("密码错误");
                            }
                            else {
                                getView(LoginPresenterImpl.this).setSaveEnabled(true);
                                getView(LoginPresenterImpl.this).showMessage(quickLoginResponse.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getView(LoginPresenterImpl.this).setSaveEnabled(true);
                        // A 404 HTTP status is shown as a credential error instead of going to
                        // ZXSubscriber's default handling; every other error goes to super.
                        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 404){
                            getView(LoginPresenterImpl.this).showMessage("账号或密码错误");
                        }
                        else {
                            super.onError(throwable);
                        }
                    }
                });
    }

    @Override
    public void uploadAvatar(Context context, String mobile, String password) {
        view.setSaveEnabled(false);
        // Follows the same flow as saveProfile but calls quickLogin with a null second argument.
        // It also maps codes 20002 and 20012 to one string-resource message.
        ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                .quickLogin(mobile, null, password)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<QuickLoginResponse>(context) {
                    @Override
                    public void onNext(QuickLoginResponse quickLoginResponse) {
                        super.onNext(quickLoginResponse);
                        if (quickLoginResponse == null) {
                            getView(LoginPresenterImpl.this).setSaveEnabled(true);
                            getView(LoginPresenterImpl.this).showMessage("登录失败");
                        } else {
                            if (quickLoginResponse.getCode() == 1) {
                                SpUtil.putString(context, "user_mobile", mobile);
                                storeSession(LoginPresenterImpl.this, context,
                                        quickLoginResponse.data.tokenKey,
                                        quickLoginResponse.data.tokenValue);
                            }
                            else if (quickLoginResponse.getCode() == 20010) {
                                getView(LoginPresenterImpl.this).setSaveEnabled(true);
                                getView(LoginPresenterImpl.this).showMessage("账号不存在");
                            } else if (quickLoginResponse.getCode() == 20011) {
                                getView(LoginPresenterImpl.this).setSaveEnabled(true);
                                getView(LoginPresenterImpl.this).showMessage("密码错误");
                            }else if (quickLoginResponse.getCode() == 20002 ||
                                    quickLoginResponse.getCode() == 20012){
                                getView(LoginPresenterImpl.this).setSaveEnabled(true);
                                getView(LoginPresenterImpl.this).showMessage(App.getInstance().getString(R.string.identify_tip_4));
                            }
                            else {
                                getView(LoginPresenterImpl.this).setSaveEnabled(true);
                                getView(LoginPresenterImpl.this).showMessage(quickLoginResponse.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        getView(LoginPresenterImpl.this).setSaveEnabled(true);
                        // Here a 404 gives the generic login-failure text rather than the
                        // credential text used by saveProfile.
                        if (throwable instanceof HttpException && ((HttpException) throwable).code() == 404){
                            getView(LoginPresenterImpl.this).showMessage("登录失败");
                        }
                        else {
                            super.onError(throwable);
                        }
                    }
                });
    }

    /**
     * Gives the anonymous subscribers an explicit reference to this presenter's view.
     */
    public static ProfileContract.ProfileView getView(LoginPresenterImpl p){
        return p.view;
    }

    /**
     * Wraps the private saveLoginSuccess; both login paths call it on code 1.
     */
    public static void storeSession(LoginPresenterImpl p, Context context, String tokenKey, String tokenValue){
        p.saveLoginSuccess(context, tokenKey, tokenValue);
    }
}
