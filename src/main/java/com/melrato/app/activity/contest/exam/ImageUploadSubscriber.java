package com.melrato.app.activity.contest.exam;

import android.app.Activity;

import com.melrato.app.activity.App;

import app.upload.UploadAnswerUtil;

import java.util.List;

import rx.Subscriber;

/**
 * Per-file state for one picked image. The URL list and the uploaded list are shared by every
 * subscriber in the batch. page is the pager position and pictureIndex the answer item's position
 * on it when the batch started; index is this file's slot in the URL list, and totalCount is the
 * batch size.
 */
class ImageUploadSubscriber extends Subscriber<String> {
  final ExamActivity examActivity;
  final UploadAnswerUtil.UploadParams params;
  final Activity activity;
  final String path;
  final int page;
  final int pictureIndex;
  final int subIndex;
  final List pictureUrls;
  final List uploadedUrls;
  final int index;
  final int totalCount;

  public ImageUploadSubscriber(ExamActivity examActivity,
                               UploadAnswerUtil.UploadParams params, Activity activity,
                               String path, int page, int pictureIndex, int subIndex, List pictureUrls, int index, List uploadedUrls, int totalCount) {
    this.examActivity = examActivity;
    this.params = params;
    this.activity = activity;
    this.path = path;
    this.page = page;
    this.pictureIndex = pictureIndex;
    this.subIndex = subIndex;
    this.pictureUrls = pictureUrls;
    this.index = index;
    this.uploadedUrls = uploadedUrls;
    this.totalCount = totalCount;
  }

  @Override
  public void onCompleted() {

  }

  @Override
  public void onError(Throwable e) {
    // Also receives the unsupported-type error from compressImage.
    App.getInstance().showHintToast(e.getMessage());
    // A failed compression still ends this file's part of the batch.
    new ImageUploadCallback(this).onImageFailed();
  }

  @Override
  public void onNext(String compressedPath) {
    UploadAnswerUtil uploader = new UploadAnswerUtil(ExamActivity.getUploadContext(examActivity), params);
    uploader.upload(activity, compressedPath, new ImageUploadCallback(this));
  }
}
