/*
 * Pairs a presenter and view for profile editing: the presenter saves name and avatar or uploads
 * an avatar by URL and object key; the view shows UserInfo and messages and toggles saving.
 */
package app.account.contract;

import android.content.Context;

import com.melrato.app.bean.user.UserInfo;

import app.base.BasePresenter;
import app.base.BaseView;

public interface ProfileContract {
    interface ProfilePresenter extends BasePresenter {
        void saveProfile(Context context, String name, String avatar);

        void uploadAvatar(Context context, String url, String objectKey);
    }

    interface ProfileView extends BaseView<ProfilePresenter> {
        void showUserInfo(UserInfo data);

        void showMessage(String msg);

        void setSaveEnabled(boolean enabled);
    }
}
