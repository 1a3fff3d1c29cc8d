/*
 * Fetches list pages and download links from DownloadApi and publishes them through two LiveData
 * fields that the list activity observes. Each request is composed with RxSchedulers and handled
 * by a ProgressSubscriber. A list page reaches its LiveData only with code 1. Every non-null link
 * response becomes a Bundle carrying the item's id, name, cost and url.
 */
package com.melrato.app.activity.more.data_download;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.melrato.app.activity.App;
import com.melrato.app.service.DownloadApi;
import com.melrato.app.service.rx.ProgressSubscriber;
import app.net.error.RxSchedulers;
import com.melrato.app.bean.data_download.DataDownloadUrlResponse;
import com.melrato.app.bean.data_download.DataListResponse;
import app.network.ApiClient;

public class DataDownloadModel extends AndroidViewModel {

    /**
     * Holds the latest list page whose code is 1; other codes only show the server message.
     */
    private MutableLiveData<DataListResponse> listLiveData = new MutableLiveData<>();
    /**
     * Carries one Bundle per link response, keyed id, fileName, needProton and url.
     */
    private MutableLiveData<Bundle> downloadLiveData = new MutableLiveData<>();

    public DataDownloadModel(@NonNull Application application) {
        super(application);
    }

    public void loadList(int page) {
        ApiClient.getInstance().createService(DownloadApi.class)
                .getDataList(page)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ProgressSubscriber() {
                    @Override
                    public void onNext(Object listResponse) {
                        onListResponse((DataListResponse) listResponse);
                    }

                    public void onListResponse(DataListResponse listResponse) {

                        // ProgressSubscriber's own onNext runs before the response is checked.
                        super.onNext(listResponse);
                        if (listResponse != null) {
                            if (listResponse.getCode() == 1) {
                                // LiveData allows setValue only on the main thread.
                                listLiveData.setValue(listResponse);
                            } else {
                                App.getInstance().showToast(listResponse.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void requestDownload(int id, int proton, String resName) {

        // Built before the request and final, so the callback can add url to the same bundle the
        // caller's fields went into.
        final Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putString("fileName", resName);
        bundle.putInt("needProton", proton);

        ApiClient.getInstance().createService(DownloadApi.class)
                .getDownloadUrl(resName)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ProgressSubscriber() {
                    @Override
                    public void onNext(Object dataUrl) {
                        onUrlResponse((DataDownloadUrlResponse) dataUrl);
                    }

                    public void onUrlResponse(DataDownloadUrlResponse dataResponse) {

                        super.onNext(dataResponse);
                        if (dataResponse != null) {
                            // Code 1 puts the server link in url. Any other code puts in the
                            // sentinel that the activity turns into the shortfall dialog, using
                            // needProton.
                            if (dataResponse.getCode() == 1) {

                                String downloadUrl = dataResponse.download_url;
                                bundle.putString("url", downloadUrl);
                                downloadLiveData.setValue(bundle);
                            } else {

                                bundle.putString("url", "proton not enough");
                                downloadLiveData.setValue(bundle);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Exposes the mutable LiveData itself; the activity only observes it.
     */
    public MutableLiveData<DataListResponse> getListData() {
        return listLiveData;
    }

    public MutableLiveData<Bundle> getDownloadData() {
        return downloadLiveData;
    }

}
