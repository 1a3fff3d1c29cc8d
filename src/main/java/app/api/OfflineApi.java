package app.api;

import com.melrato.app.bean.ldl.OfflineListResponse;

import rx.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Navigation data uses an absolute URL, which Retrofit sends as written instead of resolving it
 * against the base URL. Both list calls share one endpoint, and Retrofit leaves out any null
 * filter.
 */
public interface OfflineApi {

    /**
     * 获取导航数据
     *
     */
    @GET("https://static.courses.example/json/appconfig/app_navigate_data.json")
    Observable<String> getNavigateData(@Query("timestamp") String timestamp);

    /**
     * 获取课程数据
     *
     * @param page     分页数据
     */
    @GET("v1/offline/getList")
    Observable<OfflineListResponse> getOfflineList(@Query("current_page") int page);

    /**
     * 通过筛选条件获取课程列表
     *
     * @param page        分页数据
     * @param subjectType 科目分类
     * @param grade       年级
     * @param difficult   难度
     */
    @GET("v1/offline/getList")
    Observable<OfflineListResponse> getOfflineListByFilter(@Query("current_page") int page, @Query("subject_type") String subjectType, @Query("grade") String grade, @Query("difficult") String difficult);
}
