/*
 * Backs the wrong-question screens with LiveData fields that each request method fills once its
 * response arrives. Every load or delete method builds a QuestionApi or SkillTreeApi call through
 * ApiClient, switches threads with RxSchedulers.applySchedulers(), and writes to its own LiveData
 * only when the response reports success (code 1, or for loadQuestion a result other than -1);
 * otherwise most show the server message. The treeItems list is shared state between calls of
 * loadTreeWithCounts and acts as a cache of the tree nodes. syncMistakes uploads the mistakes
 * stored in the local MistakesDao table and reports its progress through loadState.
 */
package com.melrato.app.activity.user.mistakes;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melrato.app.activity.App;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.collect_mistakes.Mistakes;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.bean.questions.WrongQuestionListResponse;
import com.melrato.app.bean.questions.WrongQuestionTreeResponse;
import com.melrato.app.bean.questions.WrongQuotaResponse;
import com.melrato.app.bean.questions.WrongTreeItem;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.database.MistakesDao;

import app.api.QuestionApi;
import app.api.SkillTreeApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.FuncN;

public class MistakesModel extends AndroidViewModel {

    /**
     * The tree items with their wrong counts filled in, paired with how many items had an entry in
     * the counts response.
     */
    public MutableLiveData<Pair<List<WrongTreeItem>, Integer>> treeResult = new MutableLiveData<>();
    public MutableLiveData<List<WrongQuestionListResponse.Item>> questionList = new MutableLiveData<>();
    public MutableLiveData<List<String[]>> noteList = new MutableLiveData<>();
    public MutableLiveData<String[]> selectedIds = new MutableLiveData<>();
    public MutableLiveData<QuestionResponse> questionDetail = new MutableLiveData<>();
    /**
     * Holds {finished, total} in that order, taken from the quota response's num and total_num.
     */
    public MutableLiveData<int[]> quotaCounts = new MutableLiveData<>();
    /**
     * Cache of tree items for loadTreeWithCounts; replaced on every call and left empty when the
     * skill tree request fails, so the next call fetches the tree again.
     */
    public List<WrongTreeItem> treeItems;
    /**
     * Progress of syncMistakes: 0 nothing to upload, 1 uploads running, 2 every upload responded
     * and local rows were cleared, -1 an upload failed.
     */
    public MutableLiveData<Integer> loadState = new MutableLiveData<>();

    public MistakesModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Pair<List<WrongTreeItem>, Integer>> getTreeResult() {
        return treeResult;
    }

    public MutableLiveData<List<WrongQuestionListResponse.Item>> getQuestionList() {
        return questionList;
    }

    public MutableLiveData<String[]> getSelectedIds() {
        return selectedIds;
    }

    public MutableLiveData<List<String[]>> getNoteList() {
        return noteList;
    }

    public MutableLiveData<QuestionResponse> getQuestionDetail() {
        return questionDetail;
    }

    public MutableLiveData<int[]> getQuotaCounts() {
        return quotaCounts;
    }

    public MutableLiveData<Integer> getLoadState() {
        return loadState;
    }

    public void syncMistakes() {//同步本地保存的错题
        MistakesDao dao = new MistakesDao(getApplication());
        List<Mistakes> mistakesList = dao.queryAllByAddTime();
        int index = 0;
        // A null or empty list makes no request and reports 0 straight away; setValue requires the
        // caller to be on the main thread.
        if (mistakesList != null && mistakesList.size() > 0) {
            loadState.setValue(1);
            // One addMistake request per stored mistake, in the order the query returns them, with
            // the question id sent as a string.
            Observable[] os = new Observable[mistakesList.size()];
            for (Mistakes mistake : mistakesList) {
                os[index] = ApiClient.getInstance().create(QuestionApi.class).addMistake(mistake.getQuestion_id() + "");
                index++;
            }
            // zip emits only after every request has emitted once, so onNext fires a single time
            // when all uploads responded; the combined value is null and the subscriber ignores
            // it.
            Observable.zip(os, new FuncN<ApiResponse>() {

                @Override
                public ApiResponse call(Object... args) {
                    return null;
                }
            }).compose(RxSchedulers.applySchedulers()).subscribe(new Subscriber<ApiResponse>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Any failing upload ends the whole zip here, so deleteAll is not reached and
                    // the local rows stay for a later sync.
                    loadState.setValue(-1);
                }

                @Override
                public void onNext(ApiResponse apiResponse) {
                    loadState.setValue(2);
                    dao.deleteAll();
                }
            });
        } else {
            loadState.setValue(0);
        }
    }

    /**
     * Builds the tree from the treeItems cache or from the skill tree request, then asks for the
     * wrong-question counts and merges them in by item id before posting to treeResult.
     */
    public void loadTreeWithCounts() {
        Observable.just(treeItems)
                .flatMap(new Func1<List, Observable<?>>() {
                    @Override
                    public Observable<?> call(List treeItems) {
                        // Any non-empty cache skips the skill tree request. The next step tells the
                        // two cases apart by type.
                        return (treeItems != null && !treeItems.isEmpty()) ? Observable.just(treeItems) : ApiClient.getInstance().create(SkillTreeApi.class).getSkillTree();
                    }
                }).flatMap(new Func1<Object, Observable<WrongQuestionTreeResponse>>() {
            @Override
            public Observable<WrongQuestionTreeResponse> call(Object o) {
                // Stays empty when the skill tree response is null or its code is not 1, which
                // leaves treeItems empty as well.
                List<WrongTreeItem> temp = new ArrayList<>();
                if (o instanceof List) {
                    temp = (List<WrongTreeItem>) o;
                } else {
                    SkillTreeResponse stResponse = ((SkillTreeResponse) o);
                    if (stResponse != null && stResponse.getCode() == 1) {
                        for (SkillTree tree : stResponse.getSkillTree().getNodes()) {
                            WrongTreeItem it = new WrongTreeItem();
                            // Ids are stored as strings because the counts map below is looked up
                            // by this string id.
                            it.setId(tree.getId() + "");
                            it.setName(tree.getText());
                            temp.add(it);
                        }
                    }
                }
                treeItems = temp;
                // Counts are reset to zero before the counts request, so items absent from the
                // response show 0 rather than a number from an earlier call.
                for (WrongTreeItem it : treeItems) {
                    it.setWrongNum(0);
                }
                return ApiClient.getInstance().create(QuestionApi.class).getWrongQuestionTree();
            }
        }).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<WrongQuestionTreeResponse>() {
            @Override
            public void onNext(WrongQuestionTreeResponse pointResponse) {
                super.onNext(pointResponse);
                if (pointResponse != null && pointResponse.getCode() == 1) {
                    // Example: items "3", "5", "8" and a map {"5": 4, "8": 2, "9": 1} give 5 → 4,
                    // 8 → 2, 3 stays 0, and resultCount 2; the "9" entry has no item and is
                    // ignored.
                    int resultCount = 0;
                    for (WrongTreeItem it : treeItems) {
                        if (pointResponse.getItem().containsKey(it.getId())) {
                            it.setWrongNum(pointResponse.getItem().get(it.getId()));
                            resultCount++;
                        }
                    }
                    // Posted only for code 1; otherwise treeItems keeps its zeroed counts and
                    // treeResult is not updated.
                    treeResult.setValue(new Pair<>(treeItems, resultCount));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Reads the finished and total quota numbers; a non-success code only shows the server message
     * and leaves quotaCounts unchanged.
     */
    public void loadQuota() {
        ApiClient.getInstance().create(QuestionApi.class)
                .getWrongQuota()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<WrongQuotaResponse>() {
                    @Override
                    public void onNext(WrongQuotaResponse quotaResponse) {
                        super.onNext(quotaResponse);
                        if (quotaResponse.getCode() == 1) {
                            int finish = quotaResponse.getItem().num;
                            int total = quotaResponse.getItem().total_num;
                            quotaCounts.setValue(new int[]{finish, total});
                        } else {
                            App.getInstance().showMessage(quotaResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void loadQuestionList(String tree_id, int pageNo, int order) {
        ApiClient.getInstance().create(QuestionApi.class)
                .getWrongQuestionList(tree_id, pageNo, order)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<WrongQuestionListResponse>() {
                    @Override
                    public void onNext(WrongQuestionListResponse wrongQuestionListResponse) {
                        super.onNext(wrongQuestionListResponse);
                        if (wrongQuestionListResponse.getCode() == 1) {
                            // On success the server's item list is posted as-is for the given
                            // tree, page and order.
                            questionList.setValue(wrongQuestionListResponse.getItemList());
                        } else {
                            // An empty list is posted on a failed code and on error too, so
                            // observers always get a value for each request.
                            questionList.setValue(Collections.EMPTY_LIST);
                            App.getInstance().showMessage(wrongQuestionListResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        questionList.setValue(Collections.EMPTY_LIST);
                        super.onError(e);
                    }
                });
    }

    public void deleteQuestions(final String[] ids) {
        ApiClient.getInstance().create(QuestionApi.class)
                .deleteWrongQuestions(ids)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        if (response.getCode() == 1) {
                            // Posts the ids the caller passed in, not anything from the response,
                            // so observers can drop exactly those entries.
                            selectedIds.setValue(ids);
                        } else {
                            App.getInstance().showMessage(response.getMsg());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void loadNotes(String ids) {
        ApiClient.getInstance().create(QuestionApi.class)
                .getWrongQuestionNotes(ids, 1)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<WrongQuestionListResponse>() {
                    @Override
                    public void onNext(WrongQuestionListResponse wrongQuestionListResponse) {
                        super.onNext(wrongQuestionListResponse);
                        if (wrongQuestionListResponse.getCode() == 1) {
                            // Each entry is a two-element array: index 0 the question id, index 1
                            // its note.
                            List<String[]> data = new ArrayList<>();
                            for (WrongQuestionListResponse.Item item : wrongQuestionListResponse.getItemList()) {
                                data.add(new String[]{item.getQuestion_id(), item.getNote()});
                            }
                            noteList.setValue(data);
                        } else {
                            App.getInstance().showMessage(wrongQuestionListResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public void loadQuestion(String question_id) {
        ApiClient.getInstance().create(QuestionApi.class)
                .getQuestion(question_id)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<QuestionResponse>() {
                    @Override
                    public void onNext(QuestionResponse response) {
                        super.onNext(response);
                        // Success here is judged by getResult() not being -1, unlike the other
                        // methods that check getCode() == 1.
                        if (response.getResult() != -1) {
                            questionDetail.setValue(response);
                        } else {
                            App.getInstance().showMessage(response.getMsg());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
