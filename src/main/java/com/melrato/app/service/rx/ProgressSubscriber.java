package com.melrato.app.service.rx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.melrato.app.api.rxjava.ZXSubscriber;

/**
 * ZXSubscriber that shows a progress dialog over the given activity while the request runs. Without
 * an activity context no dialog is shown; results and errors go through ErrorHandler as in
 * ZXSubscriber.
 */
public class ProgressSubscriber<T> extends ZXSubscriber<T> {

    private ProgressDialog progressDialog;
    private Context context;

    public ProgressSubscriber() {
    }

    public ProgressSubscriber(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    @Override
    public void onCompleted() {
        dismissProgress();
        super.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgress();
        super.onError(e);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
