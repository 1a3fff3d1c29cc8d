/*
 * Sends a chosen difficulty to the server and caches it in preferences under "diffcult" once a
 * response arrives. It then toasts and updates the view. getDifficulty reads that cache back. The
 * request is bound to the view's lifecycle and delivers its result on the main thread.
 */
package app.difficulty;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melrato.app.activity.App;

import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.util.SpUtil;

import rx.Subscriber;

public class DifficultyPresenterImpl implements DifficultyContract.DifficultyPresenter {
    public final DifficultyContract.DifficultyView view;
    public Context context;

    public DifficultyPresenterImpl(Context context, @NonNull DifficultyContract.DifficultyView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void selectDifficulty(int state) {
        // The response code is never inspected, so any emitted ApiResponse counts as success. A
        // failed request only logs, and neither the stored value nor the view changes.
        ApiClient.getRetrofit().create(UserApi.class)
                .setState(state)
                .compose(view.bindLifecycle())
                .compose(RxSchedulers.ioToMain())
                .subscribe(new Subscriber<ApiResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        SpUtil.putInt(context,"diffcult",state);
                        // State 1 picks one toast text; every other value picks the other.
                        App.getInstance().showToast(state == 1 ? "已选择进阶难度" : "已选择初阶难度");
                        view.showDifficulty(state);
                    }
                });
    }

    @Override
    public int getDifficulty() {
        // Falls back to 1 when nothing is saved. The key must be spelled exactly as in
        // selectDifficulty.
        return SpUtil.getInt(context,"diffcult",1);
    }
}
