/*
 * Fetches express.json, relative to the Retrofit base URL, as an Expression Observable.
 */
package app.api;

import com.melrato.app.bean.live.Expression;

import retrofit2.http.GET;

import rx.Observable;

public interface ExpressionApi {
    @org.jetbrains.annotations.Nullable
    @GET("express.json")
    Observable<Expression> getExpressions();
}
