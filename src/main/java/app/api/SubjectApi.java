package app.api;

import com.melrato.app.bean.subject.SubjectListResponse;

import rx.Observable;

public interface SubjectApi {
    @u.r.f_2("v1/Subject/getList")
    Observable<SubjectListResponse> getSubjectList();
}
