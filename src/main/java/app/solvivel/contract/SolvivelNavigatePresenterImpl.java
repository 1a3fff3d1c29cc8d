/*
 * Fetches navigation data as raw JSON, pairs it with the stored grade, shows it on the view and
 * caches the JSON in shared preferences. A volatile released flag, set by release and cleared by
 * start, makes late responses return early instead of touching the view.
 */
package app.solvivel.contract;

import android.content.Context;

import androidx.annotation.NonNull;

import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.ldl.SolvivelNavigateResponse;

import app.api.OfflineApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.util.SpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class SolvivelNavigatePresenterImpl implements SolvivelNavigateContract.NavigatePresenter {

    public final SolvivelNavigateContract.SolvivelNavigateView view;

    public Context context;

    private volatile boolean released;

    public SolvivelNavigatePresenterImpl(Context context, @NonNull SolvivelNavigateContract.SolvivelNavigateView view
    ) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadNavigate() {
        // Each request passes the current time in milliseconds as a hex string, so successive
        // calls send different values.
        ApiClient.getRetrofit().create(OfflineApi.class).getNavigateData(Long.toHexString(System.currentTimeMillis()))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<String>() {

                    @Override
                    public void onNext(String json) {
                        super.onNext(json);
                        // Checked before any parsing, so a response arriving after release neither
                        // updates the view nor overwrites the cache.
                        if (released) {
                            return;
                        }
                        // The grade defaults to "初一" when nothing is stored under SOLVIVEL_GRADE.
                        String targetGrade = SpUtil.getString(context, "SOLVIVEL_GRADE", "初一");
                        // Malformed JSON throws here, before the view is shown or the cache
                        // written.
                        JsonElement data = new JsonParser().parse(json);
                        SolvivelNavigateResponse results = new Gson().fromJson(data, SolvivelNavigateResponse.class);
                        view.showNavigate(targetGrade, results);
                        // The raw JSON is cached only after the view has shown it, under
                        // KEY_SOLVIVEL_NAVIGATE.
                        SpUtil.putString(context, "KEY_SOLVIVEL_NAVIGATE", json);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    @Override
    public void start() {
        released = false;
    }

    /**
     * release stops pending responses from reaching the view, and start allows them again. The view reference is final and held for
     * the presenter's whole lifetime.
     */
    @Override
    public void release() {
        released = true;
    }

}
