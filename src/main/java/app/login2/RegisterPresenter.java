/*
 * Registers an account, signs in with the same mobile and password, then loads the user profile.
 * Each of these three requests starts only from the previous one's onNext. Every request is bound
 * to the view's lifecycle and delivers results on the main thread. The view enters a submitting
 * state at the start and leaves it on each failure path. On full success it receives the loaded
 * profile through showBoundAccount instead. Registration codes are mapped in one switch to fixed
 * texts or string resources.
 */
package app.login2;

import android.content.Context;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.user.QuickLoginResponse;
import com.melrato.app.bean.user.UserInfo;

import app.account.contract.BindPhoneContract;
import app.api.LoginApi;
import app.api.LoginApi2;
import app.api.UserApi;
import app.config.PrefKeys;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.util.SpUtil;

public class RegisterPresenter implements BindPhoneContract.BindPhonePresenter {

    /**
     * Final view reference, read inside the nested subscribers through getView.
     */
    public final BindPhoneContract.BindPhoneView view;

    /**
     * Used for preference writes and for the outer subscribers' constructors; nested subscribers
     * read it through getContext.
     */
    public Context context;

    public RegisterPresenter(Context context, BindPhoneContract.BindPhoneView view) {
        this.context = context;
        this.view = view;
        // Passes this presenter to the view during construction.
        this.view.showData(this);
    }

    @Override
    public void bindPhone(String mobile, String code, String password, String nickName, String role) {
        // Submitting stays true across all three requests. No path here sets it false on success;
        // only failures clear it.
        view.setSubmitting(true);
        // Registration goes through the default client, while the follow-up login below uses the
        // passport base URL.
        ApiClient.getRetrofit().create(LoginApi2.class)
                .register(mobile, code, password, nickName, role)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>(context) {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        // A null response is reported and ends the flow before the switch runs.
                        if (apiResponse == null){
                            getView(RegisterPresenter.this).setSubmitting(false);
                            getView(RegisterPresenter.this).showMessage("返回结果空");
                            return;
                        }
                        switch (apiResponse.getCode()){
                            case 1:
                                // The mobile is cached as soon as registration succeeds, before
                                // login, and is written again once login succeeds.
                                SpUtil.putString(getContext(RegisterPresenter.this), "user_mobile", mobile);
                                ApiClient.createRetrofit(ServerConfig.getPassportUrl()).create(LoginApi.class)
                                        .accessLogin(mobile, password)
                                        .compose(getView(RegisterPresenter.this).bindLifecycle())
                                        .compose(RxSchedulers.ioToMain())
                                        .subscribe(new ZXSubscriber<QuickLoginResponse>() {
                                            @Override
                                            public void onNext(QuickLoginResponse quickLoginResponse) {
                                                super.onNext(quickLoginResponse);
                                                // On code 1, the login flag and both token parts are
                                                // written before the profile request starts. Unlike
                                                // LoginPresenterImpl, no remember-login flag is set
                                                // here.
                                                if (quickLoginResponse.getCode() == 1) {
                                                    SpUtil.putBoolean(getContext(RegisterPresenter.this), PrefKeys.KEY_IS_LOGIN, true);
                                                    SpUtil.putString(getContext(RegisterPresenter.this), "user_mobile", mobile);
                                                    SpUtil.putString(getContext(RegisterPresenter.this), "tokenKey", quickLoginResponse.data.tokenKey);
                                                    SpUtil.putString(getContext(RegisterPresenter.this), "tokenValue", quickLoginResponse.data.tokenValue);
                                                    ApiClient.getRetrofit().create(UserApi.class)
                                                            .getUserInfo()
                                                            .compose(getView(RegisterPresenter.this).bindLifecycle())
                                                            .compose(RxSchedulers.ioToMain())
                                                            .subscribe(new ZXSubscriber<UserInfo>(getContext(RegisterPresenter.this)) {
                                                                @Override
                                                                public void onNext(UserInfo userInfo) {
                                                                    super.onNext(userInfo);
                                                                    // Only code 1 stores user_id and shows the bound
                                                                    // account; any other code sets submitting false with a
                                                                    // message.
                                                                    if (userInfo.getCode() == 1) {
                                                                        SpUtil.putString(getContext(RegisterPresenter.this), "user_id", userInfo.getUser_id());
                                                                        getView(RegisterPresenter.this).showBoundAccount(userInfo);
                                                                    } else {
                                                                        getView(RegisterPresenter.this).setSubmitting(false);
                                                                        getView(RegisterPresenter.this).showMessage("获取用户信息失败");
                                                                    }
                                                                }

                                                                @Override
                                                                public void onError(Throwable throwable) {
                                                                    super.onError(throwable);
                                                                    getView(RegisterPresenter.this).setSubmitting(false);
                                                                }
                                                            });
                                                }
                                                else if (quickLoginResponse.getCode() == 20010) {
                                                    getView(RegisterPresenter.this).setSubmitting(false);
                                                    getView(RegisterPresenter.this).showMessage("账号不存在");
                                                } else if (quickLoginResponse.getCode() == 20011) {
                                                    getView(RegisterPresenter.this).setSubmitting(false);
                                                    getView(RegisterPresenter.this).showMessage("密码错误");
                                                }else {
                                                    getView(RegisterPresenter.this).setSubmitting(false);
                                                    getView(RegisterPresenter.this).showMessage("登录失败");
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                // super handles the error first and submitting is
                                                // cleared afterwards. The outer registration
                                                // subscriber and the profile subscriber use the same
                                                // order.
                                                super.onError(throwable);
                                                getView(RegisterPresenter.this).setSubmitting(false);
                                            }
                                        });
                                break;
                            // Each remaining case clears submitting and then shows its own fixed
                            // text or string resource.
                            case 20000:
                                getView(RegisterPresenter.this).setSubmitting(false);
                                getView(RegisterPresenter.this).showMessage("该手机号已经注册");
                                break;
                            case 20006:
                                getView(RegisterPresenter.this).setSubmitting(false);
                                getView(RegisterPresenter.this).showMessage("非法参数");
                                break;
                            case 20007:
                                getView(RegisterPresenter.this).setSubmitting(false);
                                getView(RegisterPresenter.this).showMessage("注册失败");
                                break;
                            case 20001:
                                getView(RegisterPresenter.this).setSubmitting(false);
                                getView(RegisterPresenter.this).showMessage(App.getInstance().getString(R.string.identify_tip_3));
                                break;
                            // For example, code 20012 has no statements of its own and falls
                            // through to 20002, so both show identify_tip_4.
                            case 20012:
                            case 20002:
                                getView(RegisterPresenter.this).setSubmitting(false);
                                getView(RegisterPresenter.this).showMessage(App.getInstance().getString(R.string.identify_tip_4));
                                break;
                            case 20003:
                                getView(RegisterPresenter.this).setSubmitting(false);
                                getView(RegisterPresenter.this).showMessage(App.getInstance().getString(R.string.identify_tip_2));
                                break;
                            // Unlisted codes get the same text as 20007.
                            default:
                                getView(RegisterPresenter.this).setSubmitting(false);
                                getView(RegisterPresenter.this).showMessage("注册失败");
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        getView(RegisterPresenter.this).setSubmitting(false);
                    }
                });
    }

    @Override
    public void start() {

    }

    /**
     * Give the nested anonymous subscribers an explicit route to this presenter's view and
     * context.
     */
    public static BindPhoneContract.BindPhoneView getView(RegisterPresenter p){
        return p.view;
    }

    public static Context getContext(RegisterPresenter p){
        return p.context;
    }


}
