/*
 * Handles the reply to the add-to-list request. After the base subscriber's handling, a result of
 * 1 posts a DownloadStatus with status 2 on the default EventBus and then closes the course list
 * activity, reached through the click listener chain. Any other result leaves the screen as it is.
 */
package com.melrato.app.activity.study;

import android.content.Context;

import com.melrato.app.api.rxjava.ZXSubscriber;

import app.network.response.ApiResponse;

import org.greenrobot.eventbus.EventBus;

import app.model.DownloadStatus;

/**
 * “添加到我的学习清单”订阅回调
 * */
public class AddToTargetSubscriber extends ZXSubscriber<ApiResponse> {
    public final AddToTargetClickListener clickListener;

    public AddToTargetSubscriber(AddToTargetClickListener clickListener, Context context) {
        super(context);

        this.clickListener = clickListener;
    }

    @Override
    public void onNext(ApiResponse apiResponse) {
        super.onNext(apiResponse);
        if (apiResponse.getResult() == 1) {
            DownloadStatus downloadStatus = new DownloadStatus();
            downloadStatus.status = 2;

            EventBus.getDefault().post(downloadStatus);
            clickListener.itemClickListener.activity.finish();
        }
    }

    @Override
    public void onError(Throwable t) {
        // Errors get only the base subscriber's handling, and the activity stays open.
        super.onError(t);
    }
}
