package app.api;

import com.melrato.app.bean.AwardResponse;
import com.melrato.app.bean.class_label.LiveClassLabelResponse;
import com.melrato.app.bean.ldl.liveroom.LiveReplyResponse;
import com.melrato.app.bean.live.AllLiveClassesResponse;
import com.melrato.app.bean.live.ChatStudentResponse;
import com.melrato.app.bean.live.CourseWareResponse;
import com.melrato.app.bean.live.EnterLiveClassResponse;
import com.melrato.app.bean.live.FeedbackResponse;
import com.melrato.app.bean.live.GetUnionResponse;
import com.melrato.app.bean.live.HotWordsResponse;
import com.melrato.app.bean.live.IssuesResponse;
import com.melrato.app.bean.live.KeepAliveResponse;
import com.melrato.app.bean.live.LiveGroupInfoResponse;
import com.melrato.app.bean.live.LiveGroupShareInfoResponse;
import com.melrato.app.bean.live.PushLiveInfoByIdResponse;
import com.melrato.app.bean.live.PushLiveInfoResponse;
import com.melrato.app.bean.live.SubclassListResponse;
import com.melrato.app.bean.live.new_api.LiveBannerResponse;
import com.melrato.app.bean.live.new_api.LiveClassListResponse;
import com.melrato.app.bean.live.new_api.LiveClassSearchResponse;
import com.melrato.app.bean.live.new_api.LiveSubClassListResponse;
import com.melrato.app.bean.live.new_api.LiveSubClassSearchResponse;
import com.melrato.app.bean.live.new_api.UserLiveClassListResponse;

import app.network.response.ApiResponse;

import rx.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths are sent exactly as written, so v1/SubClass/search and v1/Subclass/search must keep their
 * own casing. Most search variants hit v1/Live/search and differ only in extra query parameters.
 * Retrofit leaves a null String query out, but an int query is always sent, including 0.
 * getSubclassReplayInfo and getReplayInfo parse different LiveReplyResponse classes with the same
 * simple name.
 */
public interface LiveApi {

    /**
     * Live broadcast tab keywords
     */
    @GET("v1/Live/getKeywords")
    Observable<HotWordsResponse> getKeywords();

    /**
     * Live Slider
     */
    @GET("v1/Live/getLiveSlide")
    Observable<LiveBannerResponse> getLiveSlides();

    /**
     * The user's subclasses
     */
    @GET("v1/Subclass/getUserSubclass")
    Observable<LiveSubClassListResponse> getUserSubclasses();

    /**
     * live class search by subclass
     *
     * @param page   page index
     * @param num    page size
     * @param labels hot words
     * @param asc    sort order
     */
    @GET("v1/SubClass/search")
    Observable<LiveSubClassListResponse> searchSubClasses(@Query("labels") String labels, @Query("page") int page, @Query("num") int num, @Query("asc") int asc);

    /**
     * class search by subclass, Involving hot words and pagination
     *
     * @param page   page index
     * @param num    page size
     * @param labels hot words
     * @param asc    sort order
     */
    @GET("v1/Subclass/search")
    Observable<LiveSubClassSearchResponse> searchSubclass(@Query("page") int page, @Query("num") int num, @Query("labels") String labels, @Query("asc") int asc);

    /**
     * live class search by class
     *
     * @param page   page index
     * @param num    page size
     * @param labels hot words
     */
    @GET("v1/Live/search")
    Observable<LiveClassListResponse> searchLiveClasses(@Query("labels") String labels, @Query("page") int page, @Query("num") int num);

    /**
     * Search list  interface
     *
     * @param page pagenum
     * @param num  pagesize
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLive(@Query("page") int page, @Query("num") int num, @Query("type") String type, @Query("labels") String labels, @Query("keyword") String keyword);

    /**
     * Same as searchLive, plus an is_search flag that is always sent because it is an int.
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLiveWithFlag(@Query("page") int page, @Query("num") int num, @Query("type") String type, @Query("labels") String labels, @Query("keyword") String keyword, @Query("is_search") int is_search);

    /**
     * Search list by level  interface
     *
     * @param page pagenum
     * @param num  pagesize
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLiveByCourse(@Query("page") int page, @Query("num") int num, @Query("type") String type, @Query("labels") String labels, @Query("keyword") String keyword, @Query("course_belong") String course_belong, @Query("subject_type") String subject);

    /**
     * Search list by filter  interface
     *
     * @param page pagenum
     * @param num  pagesize
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLiveByFilter(@Query("page") int page, @Query("num") int num, @Query("type") String type, @Query("labels") String labels, @Query("keyword") String keyword, @Query("course_belong") String course_belong, @Query("subject_type") String subject, @Query("difficult") String difficult, @Query("grade") String grade);

    /**
     * Search list by state  interface
     *
     * @param page pagenum
     * @param num  pagesize
     */
    @GET("v1/Live/search")
    Observable<LiveClassSearchResponse> searchLiveByEndState(@Query("page") int page, @Query("num") int num, @Query("type") String type, @Query("labels") String labels, @Query("keyword") String keyword, @Query("course_belong") String course_belong, @Query("subject_type") String subject, @Query("difficult") String difficult, @Query("grade") String grade, @Query("is_end") int is_end);

    /**
     * The replay info
     */
    @GET("v1/video/getReplayInfo")
    Observable<LiveReplyResponse> getReplayInfo(@Query("subclass_id") String subclassId, @Query("goods_type") int type);

    /**
     * The replay info of a subclass
     */
    @GET("v1/Subclass/getReplayInfo")
    Observable<com.melrato.app.bean.live.LiveReplyResponse> getSubclassReplayInfo(@Query("subclass_id") String subclassId);

    /**
     * Push live info
     */
    @GET("v1/PushLive/getInfo")
    Observable<PushLiveInfoResponse> getPushLiveInfo(@Query("class_id") String classId, @Query("subclass_id") String subClassId, @Query("is_replay") int is_replay);

    /**
     * Unlike getPushLiveInfo, this is a form POST with the id in the body.
     */
    @FormUrlEncoded
    @POST("v1/PushLive/getById")
    Observable<PushLiveInfoByIdResponse> getPushLiveById(@Field("id") int id);

    /**
     * Query live class info
     *
     */
    @GET("v1/Live/getClassInfo")
    Observable<String> getClassInfo(@Query("class_id") String classId);

    /**
     * Live classroom keep alive request interface
     *
     */
    @GET("v1/Live/keepAlive")
    Observable<KeepAliveResponse> keepLiveAlive(@Query("class_id") String classId, @Query("subclass_id") String subClassId);

    /**
     * Returns the same response type as getCourseware on a separate endpoint.
     */
    @GET("v1/Subclass/getCoursewareSts")
    Observable<CourseWareResponse> getCoursewareSts(@Query("subclass_id") String subclassId);

    /**
     * The parameter is named classId but is sent as subclass_id.
     */
    @GET("v1/Subclass/getCourseware")
    Observable<CourseWareResponse> getCourseware(@Query("subclass_id") String classId);

    /**
     * Reads the feedback stored for one subclass.
     */
    @GET("v1/Live/getFeedback")
    Observable<FeedbackResponse> getFeedback(@Query("subclass_id") String subclassId);

    /**
     * createFeedback and updateFeedback send identical fields. The int ratings are always sent,
     * and a null content is left out.
     */
    @FormUrlEncoded
    @POST("v1/Live/createFeedback")
    Observable<ApiResponse> createFeedback(@Field("subclass_id") String subClassId, @Field("score") int score, @Field("difficult") int difficult, @Field("smooth") int smooth, @Field("rhythm") int rhythm, @Field("content") String content);

    /**
     * Same fields as createFeedback; only the path differs.
     */
    @FormUrlEncoded
    @POST("v1/Live/updateFeedback")
    Observable<ApiResponse> updateFeedback(@Field("subclass_id") String subClassId, @Field("score") int score, @Field("difficult") int difficult, @Field("smooth") int smooth, @Field("rhythm") int rhythm, @Field("content") String content);

    /**
     *  Get the user's live classes
     */
    @GET("v1/Live/getUserLiveClass")
    Observable<UserLiveClassListResponse> getUserLiveClass();

    /**
     * history is always sent, while a null order_no is left out of the query.
     */
    @GET("v1/Live/getUnion")
    Observable<GetUnionResponse> getUnion(@Query("goods_id") String productId, @Query("history") int history, @Query("order_no") String orderNo);

    /**
     * A read carried out as a form POST. It shares IssuesResponse with submitIssue.
     */
    @FormUrlEncoded
    @POST("v1/Issue/getIssues")
    Observable<IssuesResponse> getIssues(@Field("subclass_id") String subclass_id);

    /**
     * The reply is parsed as the same IssuesResponse used for listing.
     */
    @FormUrlEncoded
    @POST("v1/Issue/submit")
    Observable<IssuesResponse> submitIssue(@Field("subclass_id") String subclass_id, @Field("issue") String issue);

    /**
     * Takes no parameters and reuses the search response type.
     */
    @GET("v1/Live/hotLives")
    Observable<LiveClassSearchResponse> getHotLives();

    /**
     * Get the sub-session list by live_class_id
     */
    @GET("v1/Subclass/getSubclassesByClassID")
    Observable<SubclassListResponse> getSubclassesByClassId(@Query("class_id") String liveClassId);

    /**
     * Group info of a live class
     */
    @GET("v1/Live/getGroupsInfo")
    Observable<LiveGroupInfoResponse> getGroupsInfo(@Query("class_id") String liveClassId);

    /**
     * Book a live class with a code
     */
    @GET("v1/Live/booking")
    Observable<ApiResponse> bookLive(@Query("product_id") String productId, @Query("code") String code, @Query("mobile") String mobile);

    /**
     * Book a live class without a code
     */
    @GET("v1/Live/booking")
    Observable<ApiResponse> bookLiveNoCode(@Query("product_id") String productId, @Query("mobile") String mobile, @Query("nocode") int nocode);

    /**
     * Several ids must already be combined into this one string field.
     */
    @FormUrlEncoded
    @POST("v1/Chat/queryUsersInfo")
    Observable<ChatStudentResponse> queryChatUsersInfo(@Field("user_ids") String userIds);

    /**
     * Get all live classes info. Deprecated interface
     */
    @Deprecated
    @GET("v1/Live/getAllClassesInfo")
    Observable<AllLiveClassesResponse> getAllClassesInfo();

    /**
     * Get the group sharing information interface
     */
    @FormUrlEncoded
    @POST("v1/Live/getGroupInfoByGroupId")
    Observable<LiveGroupShareInfoResponse> getGroupShareInfo(@Field("group_id") String groupId);

    /**
     * live class labels
     */
    @GET("v2/Labels/getLiveLabel")
    Observable<LiveClassLabelResponse> getLiveLabels();


    /**
     * Both ids go in the form body.
     */
    @FormUrlEncoded
    @POST("v1/Live/enterClass")
    Observable<EnterLiveClassResponse> enterLiveClass(@Field("class_id") String classId, @Field("subclass_id") String subclassId);

    /**
     * The subclass id becomes a path segment, which Retrofit URL-encodes. A null value makes
     * Retrofit throw instead of sending.
     */
    @GET("v1/Task/shareLive/{subclass_id}")
    Observable<AwardResponse> shareLiveTask(@Path("subclass_id") String subclassId);

    /**
     * Live search hot words
     */
    @GET("v1/Live/getKeywords")
    Observable<HotWordsResponse> getHotWords();

    /**
     * Keep the live page alive
     */
    @GET("v1/Live/keepAlive")
    Observable<KeepAliveResponse> keepAlive(@Query("class_id") String classId, @Query("subclass_id") String subClassId);

    /**
     * The replay info of a subclass
     */
    @GET("v1/Subclass/getReplayInfo")
    Observable<com.melrato.app.bean.live.LiveReplyResponse> getLiveReply(@Query("subclass_id") String subclassId);

    /**
     * Live search recommendations
     */
    @GET("v1/Live/getRecommend")
    Observable<LiveClassSearchResponse> getSearchRecommend();
}
