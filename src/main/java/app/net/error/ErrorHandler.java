/*
 * Turns API results and request failures into app-wide reactions. handleResult checks a response
 * for a logged-out signal and clears the user session if it finds one. handleError maps each
 * failure type to a toast, or to a logout broadcast for a login timeout. handle only forwards to
 * handleError.
 */
package app.net.error;

import android.content.Context;
import android.content.Intent;
import android.net.ParseException;

import com.melrato.app.activity.App;
import com.melrato.app.network.LoginTimeoutException;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import app.network.response.ApiResponse;
import app.util.NetworkUtils;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.adapter.rxjava.HttpException;

public class ErrorHandler<T> {

    public void handleResult(T t) {
        if (t == null) {
            // A null result throws, so a caller chaining on this fails instead of going on with
            // nothing.
            throw new RuntimeException("");
        }
        if (t instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) t;
            // Either the "NotLogin" message or code 60888 clears the session. The response itself
            // is left as it is.
            if (response.getMsg().equals("NotLogin") || response.getCode() == 60888) {
                App.getInstance().clearUserSession();
            }
        }
    }

    /**
     * The context is not needed here: a login timeout is announced by broadcast.
     */
    public void handle(Context context, Throwable throwable) {
        handleError(throwable);
    }

    public void handleError(Throwable throwable) {
        // The order matters: ConnectException is a kind of SocketException, so it has to be tested
        // before the socket branch to get its own "连接失败" toast.
        if (throwable instanceof HttpException) {
            App.getInstance().showToast("网络错误");
        } else if (throwable instanceof SocketTimeoutException) {
            App.getInstance().showToast("请求超时");
        } else if (throwable instanceof JsonIOException || throwable instanceof JsonParseException || throwable instanceof ParseException) {
            App.getInstance().showToast("解析错误");
        } else if (throwable instanceof ConnectException) {
            App.getInstance().showToast("连接失败");
        } else if (throwable instanceof LoginTimeoutException) {
            App.getInstance().sendBroadcast(new Intent("zhixin_logout"));
        } else if (throwable instanceof UnknownHostException || throwable instanceof SocketException) {
            // The host or socket failure is blamed on the device only when no network is
            // connected. Otherwise the exception's own message is shown.
            if (!NetworkUtils.isNetworkConnected(App.getInstance())) {
                App.getInstance().showToast("无网络连接");
                return;
            }
            App.getInstance().showToast(throwable.getMessage());
        } else {
            // Other errors without a message show no toast at all.
            if (throwable.getMessage() == null) {
                return;
            }
            App.getInstance().showToast(throwable.getMessage());
        }
    }

}
