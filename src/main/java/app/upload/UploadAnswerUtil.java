/*
 * Uploads a local answer image in two steps: upload asks the exam API for temporary storage
 * credentials for the exam, question and sub-index in params, and on status 200 uploadToOss puts
 * the file to the bucket and object key those credentials name. Progress, the uploaded object key
 * or errors reach an optional UploadCallback, with success and failure posted to the Activity's UI
 * thread. stsSubscription and ossTask hold the latest request so cancel can stop whichever step is
 * still running.
 */
package app.upload;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melrato.app.activity.App;
import com.melrato.app.bean.contest.OssResponse;
import com.melrato.app.bean.oss.StsResponse;

import app.api.ExamApi;
import app.network.ApiClient;
import app.util.Logger2;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadAnswerUtil {
    public static final String TAG = "UploadAnswerUtil";
    public Context context;
    public UploadParams params;
    /**
     * Only the latest request is held; calling upload again replaces it, so cancel then stops just
     * the newest one.
     */
    private Subscription stsSubscription;
    private OSSAsyncTask<PutObjectResult> ossTask;

    public UploadAnswerUtil(Context context, UploadParams params) {
        this.context = context;
        this.params = params;
    }

    public void upload(final Activity activity, final String path, final UploadCallback callback) {
        // The credential request runs on an io thread and is observed on the main thread, so
        // onNext and onError run there.
        stsSubscription = ApiClient.getRetrofit().create(ExamApi.class)
                .getAnswerOssSts(params.getExamId(), params.getQuestionId(), params.getSubIndex())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OssResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onNext(OssResponse response) {
                        // A status other than 200 ends the flow with an error carrying that
                        // status, for example "http code = 403", and no upload starts.
                        if (response.getData().status == 200) {
                            uploadToOss(activity, path, callback, response.getData(), params);
                        } else {
                            if (callback != null) {
                                callback.onError(new Throwable("http code = " + response.getData().status));
                            }
                        }
                    }
                });
    }

    private void uploadToOss(final Activity activity, String path, final UploadCallback callback,
                             StsResponse response, UploadParams params) {
        // A new client is built for each upload on the application context, using this response's
        // temporary key, secret and token.
        String endpoint = response.Endpoint;
        //使用STS方式鉴权
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                response.AccessKeyId, response.AccessKeySecret, response.SecurityToken);
        //初始化 OSS 客户端
        OSSClient oss = new OSSClient(App.getInstance().getApplicationContext(), endpoint, credentialProvider);
        // The file at path goes to the bucket and object key chosen by the credential response,
        // not by this class.
        PutObjectRequest put = new PutObjectRequest(response.Bucket, response.ObjectKey, path);
        //调用进度回调方法
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // For example 512 of 2048 bytes gives 25.0; with totalSize 0 the double division
                // yields NaN or infinity instead of throwing. Progress is not posted to the UI
                // thread.
                double percent = 1.0 * currentSize / totalSize * 100;
                if (callback != null) {
                    callback.onProgress(percent);
                }
            }
        });
        // 异步上传
        ossTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Logger2.info(TAG, "oss 上传图片成功");
                // The key comes from the request, which carries the object key from the credential
                // response, and is handed to onSuccess on the UI thread.
                final String objectKey = request.getObjectKey();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(objectKey);
                        }
                    }
                });
                // Logs whether this completion callback itself runs on the main thread.
                Logger2.info(TAG, "is UI thread ? " + (Looper.myLooper() == Looper.getMainLooper()));
            }


            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Logger2.info(TAG, "oss 上传图片失败");
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(clientException);
                            }
                        }
                    });
                }
                if (serviceException != null) {
                    // 服务异常
                    Logger2.error("ErrorCode", serviceException.getErrorCode());
                    Logger2.error("RequestId", serviceException.getRequestId());
                    Logger2.error("HostId", serviceException.getHostId());
                    Logger2.error("RawMessage", serviceException.getRawMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(serviceException);
                            }
                        }
                    });
                }
                // This generic error is posted after any specific one, so a single failure can
                // reach onError two or three times; callers should tolerate repeat calls.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(new Throwable("oss async task failure!"));
                        }
                    }
                });
            }
        });
    }

    /**
     * 页面关闭时取消：停止尚未完成的凭证请求和上传
     */
    public void cancel() {
        // Either step may be null if upload never reached it; the null checks let cancel run at
        // any time, even before upload.
        if (stsSubscription != null) {
            stsSubscription.unsubscribe();
        }
        if (ossTask != null) {
            ossTask.cancel();
        }
    }

    /**
     * Every use checks for a null callback, so passing null uploads without reporting.
     */
    public interface UploadCallback {
        void onError(Throwable e);

        void onSuccess(String response);

        void onProgress(Double progress);
    }

    /**
     * Mutable holder read by upload at request time, so setters called before upload change which
     * exam, question and sub-index the credentials are for.
     */
    public static class UploadParams {
        public int examId;
        public String questionId;
        public int subIndex;

        public UploadParams(int examId, String questionId, int subIndex) {
            this.examId = examId;
            this.questionId = questionId;
            this.subIndex = subIndex;
        }

        public int getExamId() {
            return examId;
        }

        public String getQuestionId() {
            return questionId;
        }

        public int getSubIndex() {
            return subIndex;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

        public void setSubIndex(int subIndex) {
            this.subIndex = subIndex;
        }

        public void setQuestionId(String questionId) {
            this.questionId = questionId;
        }
    }
}
