package app.api;

import com.melrato.app.bean.AwardResponse;

import rx.Observable;

public interface ShareTaskApi {
    @u.r.f_2("v1/Task/shareInfo")
    Observable<AwardResponse> getShareInfo();


    @u.r.f_2("v1/Task/shareVideo/{id}")
    Observable<AwardResponse> getShareVideoAward(@u.r.s_2("id") String courseId);


    @u.r.f_2("v1/Task/shareLive/{subclass_id}")
    Observable<AwardResponse> getShareLiveAward(@u.r.s_2("subclass_id") String subclassId);
}
