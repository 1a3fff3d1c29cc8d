/*
 * Requests an SMS verification code and handles a risk-control retry when the server asks for one.
 * After a successful send it runs a per-second countdown. submit disables the send control and
 * calls the code endpoint on the passport base URL. On a risk code it shows a RiskControlDialog
 * whose verify callback calls submit again with the dialog's token, session id and sig. On success
 * the dialog is dismissed, and runCountdown feeds the view descending values until 0 or until the
 * activity is destroyed. isValidMobile is a separate check that toasts the reason when it rejects
 * a number.
 */
package app.login2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.widget.dialog.RiskControlDialog;
import com.trello.rxlifecycle.android.ActivityEvent;

import app.account.contract.AccountContract;
import app.api.LoginApi2;
import app.api.UserApi;
import app.config.PrefKeys;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class SmsPresenter implements AccountContract.AccountPresenter {

    public final AccountContract.AccountView view;
    public LoginApi2 api;

    public SmsPresenter(@NonNull AccountContract.AccountView view) {
        this.view = view;
        view.showData(this);
        api = ApiClient.getRetrofit().create(LoginApi2.class);
    }

    /**
     * An empty token marks the first attempt. A retry after the risk dialog passes its token,
     * session id and sig, with afsScene fixed to "message".
     */
    @Override
    public void submit(Context context, String mobile, String scene, String needCheck, String token, String sessionId, String sig, String afsScene) {
        // Send stays disabled while the request runs. Rejected codes and errors turn it back on,
        // while success leaves it off for the countdown.
        view.setSendEnabled(false);
        ApiClient.createRetrofit(ServerConfig.getPassportUrl())
                .create(UserApi.class)
                .getSmsCode(mobile, scene, needCheck, token, sessionId, sig, afsScene)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new ZXSubscriber<ApiResponse>(context) {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                        // Both branches handle the codes the same way. Only the retry path, which
                        // has a token, shows the "sent" toast on success.
                        if (TextUtils.isEmpty(token)){
                            if (apiResponse.getCode() == 1) {
                                view.setSendEnabled(false);
                                view.dismissDialog();
                                // Nothing in this class re-enables send when the countdown reaches
                                // 0.
                                runCountdown(view, 60);
                            }else if (apiResponse.getCode() == 30000 || apiResponse.getCode() == 31000){
                                // 需要风控验证，验证通过后重新请求
                                view.setSendEnabled(true);
                                // A new dialog is created for each risk response, and its callback
                                // is attached after showDialog. The retry disables send again and
                                // can open another dialog if the server again returns 30000 or
                                // 31000.
                                RiskControlDialog riskControlDialog = new RiskControlDialog();
                                riskControlDialog.showDialog(view.provideFragmentManager());
                                riskControlDialog.setVerifyCallback(new RiskControlDialog.VerifyCallback() {
                                    @Override
                                    public void onVerifyResult(String token, String sessionId, String sig) {
                                        // The callback's parameters shadow the outer token,
                                        // session id and sig, so the retry carries the dialog's
                                        // values. A non-empty token routes the response to the
                                        // second branch.
                                        submit(context, mobile, scene, needCheck,token,sessionId,sig,"message");
                                    }
                                });
                            }else {
                                view.setSendEnabled(true);
                                view.showError(apiResponse.getMsg());
                            }
                        }else {
                            if (apiResponse.getCode() == 1) {
                                App.getInstance().showZhixinToastIcon("已发送短信验证码",0);
                                view.setSendEnabled(false);
                                view.dismissDialog();
                                runCountdown(view, 60);
                            }else if (apiResponse.getCode() == 30000 || apiResponse.getCode() == 31000){
                                view.setSendEnabled(true);
                                RiskControlDialog riskControlDialog = new RiskControlDialog();
                                riskControlDialog.showDialog(view.provideFragmentManager());
                                riskControlDialog.setVerifyCallback(new RiskControlDialog.VerifyCallback() {
                                    @Override
                                    public void onVerifyResult(String token, String sessionId, String sig) {
                                        submit(context, mobile, scene, needCheck,token,sessionId,sig,"message");
                                    }
                                });
                            }else {
                                view.setSendEnabled(true);
                                view.showError(apiResponse.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // super reports the error first; the send button is then enabled as for a
                        // rejected code.
                        super.onError(throwable);
                        view.setSendEnabled(true);
                    }
                });
    }

    /**
     * 倒数计时
     */
    private void runCountdown(AccountContract.AccountView show, int counter) {
        // interval emits immediately (delay 0) and then once a second. bindUntilEvent stops it
        // when the activity reaches DESTROY.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .compose(show.bindUntilEvent(ActivityEvent.DESTROY))
                .take(counter + 1)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return counter - aLong;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        show.showCountdown(aLong);
                    }
                });
    }

    @Override
    public void start() {

    }

    /**
     * 手机号码判断
     */
    public boolean isValidMobile(String mobile) {
        // Null or empty input is rejected with the empty-number toast before any regex work.
        if (TextUtils.isEmpty(mobile)) {
            App.getInstance().showZhixinToastResIcon(R.string.login_mobile, 0);
            return false;
        }
        boolean valid;
        // The pattern is compiled on every call. matches() requires the whole string to fit
        // PHONE_REGEX, not just a substring of it.
        Pattern pattern = Pattern.compile(PrefKeys.PHONE_REGEX);
        Matcher matcher = pattern.matcher(mobile);
        valid = matcher.matches();
        // matches() runs a second time here on the same input, so passing this check means valid
        // is already true at the return.
        if (!matcher.matches()) {
            App.getInstance().showZhixinToastResIcon(R.string.login_mobile_wrong, 0);
            return false;
        }
        return valid;
    }
}
