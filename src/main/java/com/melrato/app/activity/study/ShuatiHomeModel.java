/*
 * Holds the practice home screen's state in four LiveData streams: the notice board, the weekly
 * ranking response, a flattened list of rank rows and the value returned by the worship call.
 * loadBoard and loadWorship each post one result. loadWeekRank clears the shared row list and
 * appends one row per ranked user. For a remembered login, it also starts loadUserRank, which puts
 * the current user's row at the front. Each row is a six-element String array holding rank, name,
 * count, rate, top, and a tag of either "rank" or "myself". A response with a non-1 code shows the
 * server message as a toast and posts nothing.
 */
package com.melrato.app.activity.study;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.questions.QuestionBoardResponse;
import com.melrato.app.bean.questions.QuestionWeekRankResponse;
import com.melrato.app.bean.questions.QuestionWeekUserRankResponse;
import com.melrato.app.bean.questions.QuestionWorshipResponse;

import app.api.QuestionApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class ShuatiHomeModel extends AndroidViewModel {
    public MutableLiveData<String[]> boardLiveData = new MutableLiveData<String[]>();
    public MutableLiveData<QuestionWeekRankResponse> weekRankLiveData = new MutableLiveData<>();
    public MutableLiveData<List<String[]>> rankListLiveData = new MutableLiveData<>();
    public MutableLiveData<Integer> topLiveData = new MutableLiveData<>();
    // Incremented on each loadWeekRank call; rank responses from an older call are ignored.
    private int rankGeneration;

    public ShuatiHomeModel(@NonNull Application application) {
        super(application);
        // The list is seeded here so loadWeekRank can clear it and append to it without a null
        // check. The same list instance is then mutated and posted again on each update.
        rankListLiveData.setValue(new ArrayList<String[]>());

    }

    public MutableLiveData<String[]> getBoardLiveData() {
        return boardLiveData;
    }

    public MutableLiveData<QuestionWeekRankResponse> getWeekRankLiveData(){
        return weekRankLiveData;
    }

    public MutableLiveData<List<String[]>> getRankListLiveData(){
        return rankListLiveData;
    }

    public MutableLiveData<Integer> getTopLiveData(){
        return topLiveData;
    }
    public void loadBoard(){
        ApiClient.getRetrofit().create(QuestionApi.class).getBoard().compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionBoardResponse>() {
            @Override
            public void onNext(QuestionBoardResponse questionBoardResponse) {
                super.onNext(questionBoardResponse);
                // The board field can arrive as null, as a Boolean, or as a Gson map. Null and
                // Boolean both post null; a map posts a two-element array of its title and
                // content.
                if (questionBoardResponse.getCode() == 1 ) {
                    if (questionBoardResponse.board == null){
                        boardLiveData.setValue(null);
                    }else if (questionBoardResponse.board instanceof  Boolean){
                        boardLiveData.setValue(null);
                    } else{
                        LinkedTreeMap boardJson = (LinkedTreeMap)questionBoardResponse.board;
                        String [] boards = new String[2];
                        boards[0] = (String)boardJson.get("title");
                        boards[1] = (String)boardJson.get("content");
                        boardLiveData.setValue(boards);
                    }
                } else {
                    App.getInstance().showToast(questionBoardResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    public void loadWeekRank(){
        // The list is cleared in place before the request, without a post, so observers see the
        // emptied list only with the next setValue.
        rankListLiveData.getValue().clear();
        final int generation = ++rankGeneration;
        ApiClient.getRetrofit().create(QuestionApi.class).getWeekRanking().compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionWeekRankResponse>() {
            @Override
            public void onNext(QuestionWeekRankResponse questionWeekRankResponse) {
                super.onNext(questionWeekRankResponse);
                if (generation != rankGeneration) {
                    return;
                }
                if (questionWeekRankResponse.getCode() == 1 ) {
                    weekRankLiveData.setValue(questionWeekRankResponse);

                    // An empty ranked-user list posts nothing, leaving the cleared list unposted.
                    if (questionWeekRankResponse.getRankUserList().size() > 0){
                        List<String[]> rankList = rankListLiveData.getValue();
                        for(QuestionWeekRankResponse.RankUser user: questionWeekRankResponse.getRankUserList()){
                            String name = user.user_name;
                            // An empty name is replaced with one of two fixed placeholder names,
                            // chosen by whether is_check equals 1.
                            if (user.is_check == 1){
                                name =  TextUtils.isEmpty(name)? "无名氏大佬": name;
                            }else{
                                name = TextUtils.isEmpty(name)? "我是大坏蛋":name;
                            }
                            // For example, ranking 3 with brush_num 120 produces {"3", name,
                            // "120", rate, top, "rank"}.
                            String[] info = {user.ranking+"", name, user.brush_num + "",user.rate , user.top+"", "rank"};
                            rankList.add(info);
                        }

                        rankListLiveData.setValue(rankList);
                    }


                } else {
                    App.getInstance().showToast(questionWeekRankResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
        // The user-rank request starts right after the week-rank request, so either may answer
        // first. The user's row is inserted at index 0, so it ends up first in either order.
        if (App.getInstance().isRememberLogin()){
            loadUserRank();
        }

    }

    private void loadUserRank(){
        // The generation is read without being incremented, so this request shares the token of
        // the loadWeekRank call that started it and is discarded together with that call's
        // response.
        final int generation = rankGeneration;
        ApiClient.getRetrofit().create(QuestionApi.class).getWeekUserRanking().compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionWeekUserRankResponse>(){
            @Override
            public void onNext(QuestionWeekUserRankResponse questionUserWeekRankResponse) {
                super.onNext(questionUserWeekRankResponse);
                if (generation != rankGeneration) {
                    return;
                }
                if (questionUserWeekRankResponse.getCode() == 1 ) {
                    if(questionUserWeekRankResponse.getUserRankInfo() != null ){
                        List<String[]> rankList = rankListLiveData.getValue();
                        String[] infoArray = {"", App.getInstance().getUserInfo().getNickname() , questionUserWeekRankResponse.getUserRankInfo().brushNum + "",questionUserWeekRankResponse.getUserRankInfo().correctRate,"0","myself"};
                        // A ranking of 0 is shown as a fixed label instead of a number. The top
                        // field of the user's own row is always "0".
                        if (questionUserWeekRankResponse.getUserRankInfo().ranking == 0){
                            infoArray[0] = ">100π";
                        }else{
                            infoArray[0] = questionUserWeekRankResponse.getUserRankInfo().ranking + "";
                        }

                        rankList.add(0, infoArray);
                        rankListLiveData.setValue(rankList);
                    }

                } else {
                    App.getInstance().showToast(questionUserWeekRankResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        } );
    }

    public void loadWorship(String rankInfoId){
        ApiClient.getRetrofit().create(QuestionApi.class).worship(rankInfoId).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionWorshipResponse>() {
            @Override
            public void onNext(QuestionWorshipResponse questionWorshipResponse) {
                super.onNext(questionWorshipResponse);
                if (questionWorshipResponse.getCode() == 1 ) {
                    // The posted value reaches the fragment's observer, which passes it to the
                    // ranking card through setTopRank.
                    topLiveData.setValue(questionWorshipResponse.top);
                } else {
                    App.getInstance().showToast(questionWorshipResponse.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }
}
