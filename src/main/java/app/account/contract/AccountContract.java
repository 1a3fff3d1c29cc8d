/*
 * Pairs a presenter and view for an account screen: submit carries a mobile number, scene and
 * check or session values, while the view toggles sending, shows a countdown or error, and
 * dismisses a dialog.
 */
package app.account.contract;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import app.base.BasePresenter;
import app.base.BaseView;

public interface AccountContract {
    interface AccountPresenter extends BasePresenter {
        void submit(Context context, String mobile, String scene,
                    String needCheck, String token, String sessionId, String sig, String afsScene);
    }

    interface AccountView extends BaseView<AccountPresenter> {
        void setSendEnabled(boolean enabled);

        void showCountdown(long count);

        void showError(String error);


        FragmentManager provideFragmentManager();

        void dismissDialog();
    }
}
