/*
 * Retrofit GET endpoints for the topic articles and for the article page's sales channel
 * parameters, each returned as an RxJava 1 Observable.
 */
package api;

import com.melrato.app.bean.class_center.ArticleResponse;
import com.melrato.app.bean.class_center.SalesUtmResponse;

import retrofit2.http.GET;

import rx.Observable;

public interface ArticleApi {
    /**
     * 专题文章
     */
    @GET("v1/Article/getTopics")
    Observable<ArticleResponse> getArticles();

    /**
     * 文章页的销售渠道参数
     */
    @GET("v1/Article/getSalesUtm")
    Observable<SalesUtmResponse> getSalesUtm();
}
