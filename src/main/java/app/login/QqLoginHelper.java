/*
 * Runs a QQ sign-in through the Tencent SDK and hands the user's unionId and raw user info JSON to
 * one callback. login shows a spinner and opens the SDK login. On completion the token is set on
 * the SDK instance and two requests start, one for the unionId and one for the user info. Each
 * response stores its value in a field and fires the callback only when both fields are non-empty,
 * so whichever arrives second delivers the result. The hosting activity must forward its results
 * to onActivityResult for the SDK to reach the login listener.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.widget.dialog.ZXProgressDialog;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.util.Logger2;

import org.json.JSONObject;

/**
 * QQ 登录工具
 */

public class QqLoginHelper {

    private final String TAG = "ThirdParty_Login";

    private final String APP_ID = "YOUR_QQ_APP_ID";

    Context context;

    Tencent tencent;
    private BaseActivity activity;

    private ZXProgressDialog progressDialog;

    /**
     * Reset to "" by login so that values from an earlier attempt cannot satisfy the both-present
     * check.
     */
    private String unionId;

    private String userInfo;

    /**
     * Set by login and read by the nested request callbacks when deciding whether to deliver.
     */
    private LoginCallback callback;

    public interface LoginCallback {

        /**
         * 回调方法
         * @param unionId qq 生成的用户惟一标识
         * @param userInfo qq 登录之后用户的信息，json 字符串
         */
        void onLoginComplete(String unionId, String userInfo);
    }

    public QqLoginHelper(BaseActivity baseActivity) {
        this.activity = baseActivity;
        context = activity.getApplicationContext();
        tencent = Tencent.createInstance(APP_ID, context);
        progressDialog = new ZXProgressDialog(baseActivity);
        progressDialog.setCancelable(true);
    }

    public void login(LoginCallback callback) {
        // Both results are cleared before the spinner shows and the SDK login starts with the
        // get_user_info scope.
        unionId = "";
        userInfo = "";
        progressDialog.show();
        tencent.login(activity, "get_user_info", loginListener);
        this.callback = callback;
    }

    /**
     * Listener for the SDK login itself; onActivityResult also passes it to
     * Tencent.onActivityResultData so that results delivered through the activity reach it.
     */
    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object object) {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // isDestroyed exists only from API 17, so older devices rely only on the isFinishing
            // check above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed()) {
                    return;
                }
            }

            Logger2.log(TAG, "qq login complete");
            //登录成功后，通过调取用户信息接口，获取unoinID
            try {
                // The login response must hold openid, access_token and expires_in. Setting them
                // on the SDK instance builds the QQToken that both follow-up requests use, and any
                // missing key jumps to the catch, which dismisses the spinner.
                JSONObject json = (JSONObject) object;
                String openId = json.getString("openid");
                String token = json.getString("access_token");
                String expires = json.getString("expires_in");

                tencent.setOpenId(openId);
                tencent.setAccessToken(token, expires);

                QQToken qqToken = tencent.getQQToken();

                //获取 unionId
                UnionInfo info = new UnionInfo(context, qqToken);
                info.getUnionId(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Logger2.log(TAG, "qq unionInfo = " + o.toString());
                        try {
                            JSONObject jsonObject = ((JSONObject) o);
                            // If unionid is missing, the field stays empty, the spinner is
                            // dismissed and the check below does not fire the callback.
                            unionId = jsonObject.getString("unionid");
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                       if (!TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(userInfo)
                        && callback != null) {
                           callback.onLoginComplete(unionId, userInfo);
                       }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Logger2.log(TAG, "qq unionInfo error = " + uiError.toString());
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        Logger2.log(TAG, "qq unionInfo cancel");
                        progressDialog.dismiss();
                    }
                });

                //获取 用户基本信息
                UserInfo userInfo = new UserInfo(context, qqToken);
                userInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Logger2.log(TAG, "qq userinfo = " + o.toString());
                        // On success only the user info branch dismisses the spinner, so it stays
                        // up while this request is pending.
                        progressDialog.dismiss();
                        // The response's string form is stored as is; LoginManager later parses it
                        // as JSON to read the nickname.
                        QqLoginHelper.this.userInfo = o.toString();

                        if (!TextUtils.isEmpty(unionId) && !TextUtils.isEmpty(QqLoginHelper.this.userInfo)
                                && callback != null) {
                            callback.onLoginComplete(unionId, QqLoginHelper.this.userInfo);
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Logger2.log(TAG, "qq userinfo error = " + uiError.toString());
                          progressDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        Logger2.log(TAG, "qq userinfo cancel");
                        progressDialog.dismiss();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Logger2.log(TAG, "qq login error : " + uiError.toString());
            progressDialog.dismiss();
            // Shows a dialog with the SDK error code, message and detail after dismissing the
            // spinner.
            new MaterialDialog.Builder(activity)
                    .title("QQ是登录出错")
                    .content(String.format("错误码：%s\nmsg: %s\ndetail: %s", uiError.errorCode,
                            uiError.errorMessage,
                            uiError.errorDetail))
                    .positiveText("确定")
                    .show();
        }

        @Override
        public void onCancel() {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            progressDialog.dismiss();
            Logger2.log(TAG, "qq login cancel");
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the SDK together with loginListener, so a completed or cancelled
        // QQ login arrives through that listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }


}
