/*
 * Retrofit endpoints for article categories. One reads either the user's chosen categories or all
 * of them, one saves the user's choice as a JSON body, and one pages through the articles of a
 * single category.
 */
package api;

import com.melrato.app.bean.class_center.ArticleTypeRequest;
import com.melrato.app.bean.class_center.ArticleTypeResponse;
import com.melrato.app.bean.class_center.InfoResponse;
import com.melrato.app.network.bean.BaseResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Every method returns a cold RxJava 1 Observable, so nothing is sent until a caller subscribes.
 */
public interface ArticleTypeApi {
    /**
     * 文章分类
     * @param type 0-用户选中的分类（标签页），1-全部分类（选择框）
     */
    @GET("v1/Article/getTypes")
    Observable<ArticleTypeResponse> getArticleTypes(@Query("type") int type);

    /**
     * 保存用户选中的分类，json 请求体
     */
    @POST("v1/Article/saveTypes")
    Observable<BaseResponse> saveArticleTypes(@Body ArticleTypeRequest request);

    /**
     * 分类下的文章，分页
     */
    @GET("v1/Article/getList")
    Observable<InfoResponse> getArticles(@Query("current_page") int page, @Query("page_size") int pageSize, @Query("type_id") int typeId);
}
