/*
 * Turns any Throwable from a request into user feedback by showing a toast through the App
 * singleton. The branches are tested in order, and the first exception type that matches picks the
 * message. A login timeout also starts the logout flow, and socket or host failures are split by
 * whether the device has a network connection.
 */
package app.api;

import android.content.Context;
import android.net.ParseException;

import com.melrato.app.activity.App;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.network.LoginTimeoutException;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.util.NetworkUtils;

import retrofit2.adapter.rxjava.HttpException;

/**
 * API错误处理
 */
public class ApiErrorHandler {

    public ApiErrorHandler() {

    }

    /**
     * Checks e against HTTP errors, timeouts, JSON parse errors, connection failures, login
     * timeout and socket or host errors in that order, falling back to e's own message; returns
     * this so calls can be chained.
     */
    public ApiErrorHandler handleError(Context context, Throwable e) {
        if (e instanceof HttpException) {
            App.getInstance().showToast("");
        } else if (e instanceof SocketTimeoutException) {
            App.getInstance().showToast("");
        } else if (e instanceof JsonIOException ||
                e instanceof JsonParseException ||
                e instanceof ParseException) {
            App.getInstance().showToast("");
        } else if (e instanceof ConnectException) {
            App.getInstance().showToast("");
        } else if (e instanceof LoginTimeoutException) {
            // Only this branch leaves the current screen, and it needs a non-null context to do
            // so; with a null context only the toast is shown.
            App.getInstance().showToast("");
            //去登录
            if (context != null) {
                MainActivity.launchLogout(context);
            }
        } else if (e instanceof UnknownHostException || e instanceof SocketException) {
            // With no connection a fixed message is shown; with a connection the exception's own
            // message is shown.
            if (!NetworkUtils.isNetworkConnected(App.getInstance())) {
                App.getInstance().showToast("");
            } else {
                App.getInstance().showToast(e.getMessage());
            }
        } else {
            // Unrecognised errors with no message show nothing at all.
            if (e.getMessage() != null) {
                App.getInstance().showToast(e.getMessage());
            }
        }
        return this;
    }


}
