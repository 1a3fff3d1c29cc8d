package app.api;

import com.melrato.app.bean.questions.QuestionsCountResponse;
import com.melrato.app.bean.skilltree.SkillTreeResponse;

import rx.Observable;

public interface SkillTreeApi {
    @u.r.f_2("v1/SkillTree/get")
    Observable<SkillTreeResponse> getSkillTree();

    @u.r.f_2("v1/SkillTree/get")
    u.b_2<SkillTreeResponse> get();

    @u.r.f_2("v1/SkillTree/getQuestionsCount")
    Observable<QuestionsCountResponse> getQuestionsCount(@u.r.t_2("parent") int subjectId);
}
