/*
 * Uploads a user's avatar image and reports the result through UploadCallback. The older path
 * sends it to the app API as a multipart call. The current path uploads it to object storage with
 * temporary STS credentials. fetchStsAndUpload gets an STS response on an IO thread and observes
 * it on the main thread. On status 200 it hands the response through uploadViaSts to uploadToOss,
 * which builds an OSSClient for the returned endpoint and puts the file at the returned bucket and
 * object key. The client gets its credentials from a provider that calls the STS endpoint again,
 * synchronously. OSS results are posted to the activity's UI thread before the callback runs, and
 * the callback may be null on every path.
 */
package com.melrato.app.function.upload_avatar;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.melrato.app.activity.App;
import com.melrato.app.bean.edit_user.AvatarData;
import com.melrato.app.bean.oss.StsResponse;
import com.melrato.app.bean.user.UserInfo;

import app.api.ApiErrorHandler;
import app.api.OssApi;
import app.api.UserApi;
import app.network.ApiClient;
import app.network.CallbackAdapter;
import app.network.LoginAwareCallback;
import app.util.ImageUtils;
import app.util.Logger2;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

public class UploadAvatarUtil {

    public static final String TAG = "UploadAnswerUtil";

    /**
     * onFailure receives either the underlying exception or a Throwable describing a non-success
     * result code or status.
     */
    public interface UploadCallback {
        public void onSuccess();

        public void onFailure(Throwable throwable);
    }

    /**
     * Passed to ApiErrorHandler when the direct upload in uploadAvatar fails.
     */
    public Context context;

    public UploadAvatarUtil(Context context) {
        this.context = context;
    }

    @Deprecated
    public void uploadAvatar(String path, final UploadCallback callback) {
        File file = new File(path);
        UserApi userApi = ApiClient.getRetrofit().create(UserApi.class);
        AvatarData avatarData = new AvatarData();
        // Index 0 of the returned array is read as the width and index 1 as the height.
        int[] size = ImageUtils.getImageSize(path);
        avatarData.width = size[0];
        avatarData.height = size[1];
        String sizeJson = new Gson().toJson(avatarData);
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), sizeJson);
        Call<UserInfo> call = userApi.uploadAvatar(body, fileBody);
        call.enqueue(new LoginAwareCallback<>(new CallbackAdapter<UserInfo>() {
            @Override
            public void onSuccess(Call<UserInfo> apiCall, UserInfo userInfo) {
                if (userInfo.getResult() == 1) {
                    Logger2.log("头像上传成功");
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    Logger2.log("头像上传失败");
                    if (callback != null) {
                        callback.onFailure(new Throwable("result = " + userInfo.getResult()));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfo> apiCall, Throwable throwable) {
                // On a transport failure the error first goes to ApiErrorHandler with the stored
                // context, then to the caller's callback.
                Logger2.log("头像上传error" + throwable.getMessage());
                new ApiErrorHandler().handleError(getContext(UploadAvatarUtil.this), throwable);
                if (callback != null) {
                    callback.onFailure(throwable);
                }
            }
        }));
    }

    /**
     * The status field in the STS body decides the outcome, not the HTTP layer. For example,
     * status 403 calls onFailure with "http code = 403" and uploads nothing. onCompleted does
     * nothing, so a stream that completes without emitting leaves the callback uncalled.
     */
    public void fetchStsAndUpload(final Activity activity, final String path, final UploadCallback callback) {
        ApiClient.getRetrofit().create(OssApi.class).getSts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onNext(StsResponse stsResponse) {
                        if (stsResponse.status == 200) {
                            // This runs on the main thread because of observeOn, and uploadToOss
                            // only starts an asynchronous put.
                            uploadViaSts(UploadAvatarUtil.this, activity, path, callback, stsResponse);
                        } else {
                            if (callback != null) {
                                callback.onFailure(new Throwable("http code = " + stsResponse.status));
                            }
                        }
                    }
                });
    }

    /**
     * Static bridge that forwards its arguments unchanged to the instance method uploadToOss.
     */
    public static void uploadViaSts(UploadAvatarUtil util, Activity activity, String path, UploadCallback callback, StsResponse response) {
        util.uploadToOss(activity, path, callback, response);
    }

    /**
     * Static accessor that lets the anonymous callbacks reach the stored context.
     */
    public static Context getContext(UploadAvatarUtil util) {
        return util.context;
    }

    private void uploadToOss(Activity activity, String path, final UploadCallback callback, StsResponse response) {
        // The Endpoint field of the STS response is used as the OSS endpoint, and Bucket and
        // ObjectKey from the same response pick the destination. path is the local file to upload.
        String stsServer = response.Endpoint;
        // Each token request fetches a fresh STS response with a blocking execute(). Only an
        // HTTP-successful reply with a body whose status is 200 produces a token. Any other
        // outcome, including an IOException, returns null.
        OSSFederationCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                OssApi service = ApiClient.getRetrofit().create(OssApi.class);

                try {
                    Response<StsResponse> response = service.getStsCall().execute();
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().status == 200) {
                            String accessKeyId = response.body().AccessKeyId;
                            String accessKeySecret = response.body().AccessKeySecret;
                            String securityToken = response.body().SecurityToken;
                            String expiration = response.body().Expiration;
                            return new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger2.log("OSS: STS令牌获取失败 " + e.getMessage());
                }
                return null;
            }
        };
        // Built with the application context obtained from App rather than with the activity
        // argument.
        final OSSClient oss = new OSSClient(App.getInstance().getApplicationContext(), stsServer, credentialProvider);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(response.Bucket, response.ObjectKey, path);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Logger2.debug(TAG, "oss 上传头像成功");
                // The success callback is posted to the activity's UI thread, so callers can touch
                // views whatever thread the SDK reports on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
                Logger2.debug(TAG, "is UI thread ? " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                Logger2.debug(TAG, "oss 上传头像失败");
                // A client exception, meaning a local failure, is checked first. A service
                // exception has its error code, request id, host id and raw message logged before
                // it is reported. If both are null, a generic Throwable is reported.
                if (clientExcepion != null) {
                    clientExcepion.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(clientExcepion);
                            }
                        }
                    });
                } else if (serviceException != null) {
                    // 服务异常
                    Logger2.error("ErrorCode", serviceException.getErrorCode());
                    Logger2.error("RequestId", serviceException.getRequestId());
                    Logger2.error("HostId", serviceException.getHostId());
                    Logger2.error("RawMessage", serviceException.getRawMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(serviceException);
                            }
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(new Throwable("oss async task failure!"));
                            }
                        }
                    });
                }

            }
        });

    }
}
