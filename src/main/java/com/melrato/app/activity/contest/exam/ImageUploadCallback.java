package com.melrato.app.activity.contest.exam;

import android.text.TextUtils;
import android.util.Log;

import com.melrato.app.activity.App;
import com.melrato.app.adapter.contest.ContestPagerAdapter;

import app.upload.UploadAnswerUtil;

import com.google.gson.Gson;

/**
 * Feeds upload progress and results back into the batch's shared URL list through the activity
 * handler.
 */
class ImageUploadCallback implements UploadAnswerUtil.UploadCallback{
    private final ImageUploadSubscriber subscriber;

    public ImageUploadCallback(ImageUploadSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onError(Throwable e) {
        // index is the slot in the whole list, so the number shown counts pictures that were
        // already there.
        App.getInstance().showHintToast("图「"+(subscriber.index+1)+"」上传失败，请稍后再试");
    }

    @Override
    public void onSuccess(String url) {
        Log.d(ExamActivity.TAG, "changePictureAnswer  position " + subscriber.pictureIndex + " subIndex " + subscriber.subIndex);
        if (!TextUtils.isEmpty(url)){
            if (subscriber.pictureUrls.size() > subscriber.index) {
                subscriber.pictureUrls.set(subscriber.index, url); // 用实际地址替换对应位置的进度占位
                subscriber.uploadedUrls.add(url);
                // A file that fails never adds to uploadedUrls. In that case the batch never
                // reaches totalCount and no answer is submitted.
                if (subscriber.uploadedUrls.size() == subscriber.totalCount) { // 本批图片全部上传完成后统一提交一次答案
                    ContestPagerAdapter.PictureAnswerData data = new ContestPagerAdapter.PictureAnswerData(subscriber.page, subscriber.pictureIndex, subscriber.pictureUrls, subscriber.subIndex, subscriber.index);
                    subscriber.examActivity.getHandler().obtainMessage(ExamActivity.MSG_UPLOAD_DONE, data).sendToTarget();
                    // 调用提交答案接口上报答案
                    subscriber.examActivity.submitImageAnswer(subscriber.params.getQuestionId(), subscriber.params.getSubIndex(), new Gson().toJson(subscriber.pictureUrls));
                }
                App.getInstance().showHintToast("图片上传成功");
            }
        }
    }

    @Override
    public void onProgress(Double per) {
        if (subscriber.pictureUrls.size() > subscriber.index) {
            // Keeps the local path after "&" and rewrites the progress. Example:
            // "progress-0.0&/storage/x.jpg" at 0.5 becomes "progress-0.5&/storage/x.jpg".
            String url = ((String) subscriber.pictureUrls.get(subscriber.index)).split("&")[1];
            if (!TextUtils.isEmpty(url)) {
                url = "progress-" + per + "&" + url;
                subscriber.pictureUrls.set(subscriber.index, url);
                ContestPagerAdapter.PictureAnswerData data = new ContestPagerAdapter.PictureAnswerData(subscriber.page, subscriber.pictureIndex, subscriber.pictureUrls, subscriber.subIndex, subscriber.index);
                subscriber.examActivity.getHandler().obtainMessage(ExamActivity.MSG_UPLOAD_PROGRESS, data).sendToTarget();
            }
        }
    }
}
