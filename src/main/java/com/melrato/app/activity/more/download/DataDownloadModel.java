/*
 * ViewModel that fetches a list of downloadable data and a per-file download link through
 * Retrofit, then hands the results to an observing screen through two LiveData holders.
 * loadDataList publishes the response only when its code is 1 and otherwise shows the server
 * message as a toast. requestDownloadUrl prepares a Bundle with the id, the passed url as
 * "fileName" and needProton, then publishes it once the response arrives, with a "url" entry
 * added. Null responses publish nothing, and errors are left to ZXSubscriber.
 */
package com.melrato.app.activity.more.download;

import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.data_download.DataDownloadUrlResponse;
import com.melrato.app.bean.data_download.DataListResponse;

import app.api.DataDownloadApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;

public class DataDownloadModel extends AndroidViewModel {

    /**
     * Holds the latest list response whose code was 1; a failed request leaves the previous value
     * in place.
     */
    public MutableLiveData<DataListResponse> listLiveData = new MutableLiveData<>();

    /**
     * Receives one Bundle per requestDownloadUrl response that is not null, holding the keys id,
     * fileName, needProton and url.
     */
    public MutableLiveData<Bundle> bundleLiveData = new MutableLiveData<>();

    public DataDownloadModel(@NonNull Application app) {
        super(app);
    }

    /**
     * 请求资料列表
     */
    public void loadDataList(int id) {
        // A null response is ignored, and a response with any code other than 1 only shows its
        // message, so observers hear about successes alone.
        ApiClient.getRetrofit().create(DataDownloadApi.class).getDataList(id).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<DataListResponse>() {

            @Override
            public void onNext(DataListResponse data) {
                super.onNext(data);
                if (data != null) {
                    if (data.getCode() == 1) {
                        listLiveData.setValue(data);
                    } else {
                        App.getInstance().showToast(data.getMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }

    public MutableLiveData<Bundle> getBundleLiveData() {
        return bundleLiveData;
    }

    /**
     * The url argument is both sent to getDownloadUrl and stored as "fileName". Each call builds
     * its own Bundle, which the callback captures, so overlapping requests do not share one.
     */
    public void requestDownloadUrl(int id, int needProton, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("fileName", url);
        bundle.putInt("needProton", needProton);
        ApiClient.getRetrofit().create(DataDownloadApi.class).getDownloadUrl(url).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<DataDownloadUrlResponse>() {

            @Override
            public void onNext(DataDownloadUrlResponse data) {
                super.onNext(data);
                if (data != null) {
                    if (data.getCode() == 1) {
                        bundle.putString("url", data.download_url);
                        bundleLiveData.setValue(bundle);
                    } else {
                        // For any code other than 1, the "url" entry carries this fixed text
                        // instead of a link, so an observer can tell failure only by comparing
                        // against it.
                        bundle.putString("url", "proton not enough");
                        bundleLiveData.setValue(bundle);
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }

    public MutableLiveData<DataListResponse> getListLiveData() {
        return listLiveData;
    }
}
