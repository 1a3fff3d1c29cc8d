/*
 * Declares Retrofit calls for the skill tree and its question count per parent. The tree endpoint
 * is exposed both as an Observable and as a plain Call for code that runs it directly.
 */
package app.api;

import com.melrato.app.bean.questions.QuestionsCountResponse;
import com.melrato.app.bean.skilltree.SkillTreeResponse;

import rx.Observable;

public interface SkillTreeApi {
    @retrofit2.http.GET("v1/SkillTree/get")
    Observable<SkillTreeResponse> getSkillTree();

    @retrofit2.http.GET("v1/SkillTree/get")
    retrofit2.Call<SkillTreeResponse> get();

    @retrofit2.http.GET("v1/SkillTree/getQuestionsCount")
    Observable<QuestionsCountResponse> getQuestionsCount(@retrofit2.http.Query("parent") int subjectId);
}
