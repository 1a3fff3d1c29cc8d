/*
 * Pairs a presenter and view for phone binding: bindPhone sends mobile, code, password, nickname
 * and role; the view shows messages, a submitting state and the bound UserInfo.
 */
package app.account.contract;

import com.melrato.app.bean.user.UserInfo;

import app.base.BasePresenter;
import app.base.BaseView;

public interface BindPhoneContract {
    interface BindPhonePresenter extends BasePresenter {
        void bindPhone(String mobile, String code, String password, String nickName, String role);
    }

    interface BindPhoneView extends BaseView<BindPhonePresenter> {
        void showMessage(String msg);

        void setSubmitting(boolean submitting);

        void showBoundAccount(UserInfo data);
    }
}
