/*
 * Shows one question from the user's mistakes list, together with the user's saved note, and lets
 * the user buy the question's analysis. The question id and note are read from the fragment
 * arguments. The fragment's own view model loads the question, and each time the observed detail
 * changes, the fragment rebinds a one-question list. Tapping the analysis button goes through an
 * optional price prompt and then a payment request. A successful payment reloads the question
 * through the same model, so the observer rebinds and the button is hidden once the analysis is
 * present.
 */
package com.melrato.app.activity.user.mistakes;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.adapter.question.QuestionPagerAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.bean.exercise.QuestionsResponse;

import app.api.QuestionApi;
import app.config.PrefKeys;
import app.skilltree.cache.CacheEntry;
import app.skilltree.cache.CacheManager;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.util.SpUtil;

import java.util.Collections;

/**
 * 错题详情的一页：题目（含已获得的解析）、我的笔记；解析未获得时花费质子查看
 */
public class MistakeDetailNewFrag extends BaseFragment {

    public String questionId;
    public String note;
    public MistakesModel model;
    public QuestionPagerAdapter pagerAdapter;
    public TextView noteView;
    public View analysisButton;
    public QuestionResponse question;

    /**
     * Arguments travel in the fragment's Bundle, so onCreateView can read them again if the system
     * recreates the fragment. Either value may be null.
     */
    public static MistakeDetailNewFrag newInstance(String questionId, String note) {
        MistakeDetailNewFrag fragment = new MistakeDetailNewFrag();
        Bundle args = new Bundle();
        args.putString("questionId", questionId);
        args.putString("note", note);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mistake_detail_new, container, false);
        // Precondition: the fragment was created through newInstance. Otherwise getArguments()
        // returns null here.
        questionId = getArguments().getString("questionId");
        note = getArguments().getString("note");
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        pagerAdapter = new QuestionPagerAdapter();
        recyclerView.setAdapter(pagerAdapter);
        noteView = view.findViewById(R.id.tv_note);
        // A null or empty note leaves the note view as the layout defines it. Only a non-empty
        // note is prefixed and made visible.
        if (!TextUtils.isEmpty(note)) {
            noteView.setText("我的笔记：" + note);
            noteView.setVisibility(View.VISIBLE);
        }
        analysisButton = view.findViewById(R.id.analysis);
        // Until the first detail arrives, question is null and unlockAnalysis ignores the tap.
        analysisButton.setOnClickListener(v -> unlockAnalysis());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 每页一个自己的 model，题目详情互不覆盖
        model = ViewModelProviders.of(this).get(MistakesModel.class);
        model.getQuestionDetail().observe(getViewLifecycleOwner(), new Observer<QuestionResponse>() {
            @Override
            public void onChanged(QuestionResponse response) {
                bindQuestion(response);
            }
        });
        // This load is also repeated after a successful payment, so the same observer refreshes
        // the page.
        model.loadQuestion(questionId);
    }

    private void bindQuestion(QuestionResponse response) {
        // Kept so that the unlock and payment paths can read the price from it.
        question = response;
        // 题目卡片按题号读作答缓存，和做题页一样先登记本题（各页共用一份缓存，只追加）
        if (CacheManager.getInstance().getEntryByName(response.getQuestion_id()) == null) {
            // Each id is the list size at insertion time. With three entries already present, the
            // new one gets id 3. Ids stay unique only while entries are never removed.
            CacheEntry entry = new CacheEntry();
            entry.id = CacheManager.getInstance().entries.size();
            entry.name = response.getQuestion_id();
            CacheManager.getInstance().entries.add(entry);
        }
        // The adapter takes a question list and a response list in parallel. A one-element list of
        // each, with the question holding only its id, is enough for this single page.
        QuestionsResponse.Question item = new QuestionsResponse().new Question();
        item.setQuestion_id(response.getQuestion_id());
        pagerAdapter.setQuestionList(Collections.singletonList(item));
        pagerAdapter.setResponses(Collections.singletonList(response));
        // 有解析但还没获得（未付费）时才显示查看解析
        boolean locked = response.isHasAnalysis() && response.getHtml_analysis() == null && response.getPaid_result() != 1;
        // Example: hasAnalysis true, html_analysis null and paid_result 0 show the button. Once a
        // reload returns the analysis text, or paid_result is 1, the button is hidden.
        analysisButton.setVisibility(locked ? View.VISIBLE : View.GONE);
    }

    /**
     * 花费质子获取解析，和做题页一样先提示价格（可设置不再提醒）
     */
    private void unlockAnalysis() {
        if (question == null) {
            return;
        }
        // A missing preference defaults to 1, so the price prompt keeps showing until the user
        // confirms with the box ticked.
        int unlockSwitch = SpUtil.getInt(getContext(), PrefKeys.KEY_QUESTION_UNLOCK, 1);
        if (unlockSwitch == 1) {
            new MaterialDialog.Builder(getContext())
                    .content("看解析需花费" + question.getPrice() + "个质子")
                    .positiveText("确定")
                    .negativeText("取消")
                    .checkBoxPrompt("不再提醒", false, null)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The setting is saved only on confirm. Ticking the box and then
                            // cancelling keeps the prompt for next time.
                            SpUtil.putInt(getContext(), PrefKeys.KEY_QUESTION_UNLOCK, dialog.isPromptCheckBoxChecked() ? 0 : 1);
                            dialog.dismiss();
                            payForAnalysis();
                        }
                    })
                    .show();
        } else {
            payForAnalysis();
        }
    }

    private void payForAnalysis() {
        // The price is read before the request, so the toast and dialog show the price the user
        // agreed to even if a reload replaces question.
        final int price = question.getPrice();
        ApiClient.getRetrofit().create(QuestionApi.class)
                .payForResult(questionId)
                .compose(bindLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>(getContext()) {
                    @Override
                    public void onNext(ApiResponse response) {
                        super.onNext(response);
                        // Any result other than -1 counts as success. Reloading the question lets
                        // bindQuestion hide the button once the analysis is present.
                        if (response.getResult() != -1) {
                            App.getInstance().showToastIcon("已获得解析，质子-" + price, Toast.LENGTH_SHORT);
                            model.loadQuestion(questionId);
                        } else if ("已经查看过此题解析".equals(response.getMsg()) || "此题没有解析".equals(response.getMsg())) {
                            // These two messages are shown as they come. Every other -1 result is
                            // reported as not enough 质子.
                            App.getInstance().showToastIcon(response.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            new MaterialDialog.Builder(getContext())
                                    .title("您的质子数不足")
                                    .content("看解析需要花费" + price + "个质子")
                                    .positiveText("好的")
                                    .show();
                        }
                    }
                });
    }
}
