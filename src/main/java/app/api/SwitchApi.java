/*
 * Declares Retrofit calls for remote configuration: a named feature switch, and a UTM config read
 * as a String from an absolute URL that bypasses the base URL.
 */
package app.api;

import com.melrato.app.bean.main.SwitchBean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit omits null query values, so a null timestamp leaves that query out.
 */
public interface SwitchApi {
    /**
     * get function switch
     * @param func switch name
     */
    @GET("v3/systemswitch/funcSwitch")
    @Nullable
    Observable<SwitchBean> getFuncSwitch(@Query("func") @NotNull String func);


    /**
     * get utm config
     */
    @GET("https://static.courses.example/json/appconfig/utm.json")
    @Nullable
    Observable<String> getUtmConfig(@Query("timestamp") @Nullable String timestamp);
}
