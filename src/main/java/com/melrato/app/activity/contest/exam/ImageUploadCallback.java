package com.melrato.app.activity.contest.exam;

import android.text.TextUtils;
import android.util.Log;

import com.melrato.app.activity.App;
import com.melrato.app.adapter.contest.ContestPagerAdapter;

import app.upload.UploadAnswerUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds upload progress and results back into the batch's shared URL list through the activity
 * handler.
 */
class ImageUploadCallback implements UploadAnswerUtil.UploadCallback{
    private final ImageUploadSubscriber subscriber;

    public ImageUploadCallback(ImageUploadSubscriber subscriber) {
        this.subscriber = subscriber;
    }

    private boolean failed;

    @Override
    public void onError(Throwable e) {
        // One failed upload can report more than once; it ends its part of the batch only once.
        if (failed) return;
        failed = true;
        // index is the slot in the whole list, so the number shown counts pictures that were
        // already there.
        App.getInstance().showHintToast("图「"+(subscriber.index+1)+"」上传失败，请稍后再试");
        onImageFailed();
    }

    // A failed image (upload or compression) still ends its part of the batch, so when it is the
    // last one the images that did upload are saved and submitted.
    void onImageFailed() {
        subscriber.uploadedUrls.add("");
        submitIfBatchEnded();
    }

    // Once every image of the batch has ended, the ones that uploaded are drawn and submitted
    // together; a batch in which none uploaded submits nothing.
    private void submitIfBatchEnded() {
        if (subscriber.uploadedUrls.size() == subscriber.totalCount && !TextUtils.join("", subscriber.uploadedUrls).isEmpty()) { // 本批图片全部上传完成后统一提交一次答案
            List<String> urls = uploaded(subscriber.pictureUrls);
            ContestPagerAdapter.PictureAnswerData data = new ContestPagerAdapter.PictureAnswerData(subscriber.page, subscriber.pictureIndex, urls, subscriber.subIndex, subscriber.index);
            subscriber.examActivity.getHandler().obtainMessage(ExamActivity.MSG_UPLOAD_DONE, data).sendToTarget();
            // 调用提交答案接口上报答案
            subscriber.examActivity.submitImageAnswer(subscriber.params.getQuestionId(), subscriber.params.getSubIndex(), new Gson().toJson(urls));
        }
    }

    // The batch's list less the placeholders of images that failed.
    private static List<String> uploaded(List<String> pictureUrls) {
        List<String> urls = new ArrayList<>();
        for (String url : pictureUrls) {
            if (!url.startsWith("progress-")) urls.add(url);
        }
        return urls;
    }

    @Override
    public void onSuccess(String url) {
        Log.d(ExamActivity.TAG, "changePictureAnswer  position " + subscriber.pictureIndex + " subIndex " + subscriber.subIndex);
        if (!TextUtils.isEmpty(url)){
            if (subscriber.pictureUrls.size() > subscriber.index) {
                subscriber.pictureUrls.set(subscriber.index, url); // 用实际地址替换对应位置的进度占位
                subscriber.uploadedUrls.add(url);
                // A file that fails adds an empty entry to uploadedUrls (onImageFailed) and keeps
                // its placeholder, left out of the answer here.
                submitIfBatchEnded();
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
