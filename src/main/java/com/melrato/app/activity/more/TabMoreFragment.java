/*
 * Builds the practice tab: a subject switcher plus four entry buttons (knowledge points, question
 * practice, online tests, material downloads) whose titles carry the current subject name as a
 * highlighted tag. The current subject is read from SubjectRepository when the view is built, and
 * again whenever an Event with code 10020 or 10019 arrives over EventBus. Choosing a subject in
 * the dialog calls the switch API, saves the subject and posts 10020. That event comes back to
 * this fragment's own onEvent and redraws the titles. EventBus registration lasts from
 * onCreateView to onDestroyView.
 */
package com.melrato.app.activity.more;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.more.contest.ContestListActivity;
import com.melrato.app.activity.more.download.DataDownloadListAty;
import com.melrato.app.activity.study.KnowledgeActivity;
import com.melrato.app.activity.study.QuestionActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.widget.dialog.SubjectSelectDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.live.ui.CourseStateListener;
import app.api.UserApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import app.subject.SubjectRepository;
import app.util.AnalyticsTracker;
import app.util.ClickSpanFactory;
import app.util.ClickUtils;
import app.util.HighlightSpan;
import app.util.StyledText;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 练习 Tab：学科切换，以及知识点、刷题、在线测试、资料下载入口
 */
public class TabMoreFragment extends BaseFragment implements View.OnClickListener, CourseStateListener {

    /**
     * Bound in initViews; onStateChanged treats a non-null switchSubjectsView as the sign that
     * initViews has run.
     */
    private TextView switchSubjectsView, knowledgeTitleView, practiceTitleView, onlineTestTitleView, dataDownloadTitleView;
    /**
     * Name of the current subject, re-read from SubjectRepository before every title redraw;
     * setTitleWithSubject reads this field for the highlight span, so it must be assigned before
     * the titles are built.
     */
    private String subjectName;
    /**
     * Holds the most recent switch progress dialog so onPause can close it; the request callbacks
     * dismiss their own captured reference separately.
     */
    private ProgressDialog switchProgressDialog;

    public static TabMoreFragment newInstance() {
        return new TabMoreFragment();
    }

    /**
     * Opens the subject picker in jinSai mode, using the switcher view's context; the picker
     * reports the choice through subjectSelectListener.
     */
    private void showSubjectDialog() {
        SubjectSelectDialog dialog = new SubjectSelectDialog(switchSubjectsView.getContext());
        dialog.setType(SubjectSelectDialog.DialogType.jinSai);
        dialog.setItemClick(subjectSelectListener);
        dialog.show();
    }

    /**
     * Handles a picked subject: records an analytics event with the subject name, shows a progress
     * dialog and asks the server to switch. Only a response code of 1 counts as success; then the
     * switcher text is updated, the subject code is saved and event 10020 is posted, so
     * subscribers, this fragment included, refresh.
     */
    private SubjectSelectDialog.OnSubjectSelectedListener subjectSelectListener = new SubjectSelectDialog.OnSubjectSelectedListener() {

        @Override
        public void onSubjectSelected(String subject_code, String subjectName) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("学科", subjectName);
            AnalyticsTracker.INSTANCE.trackEvent(getContext(), "练习_学科选择_弹窗_选择", map);

            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("正在切换学科...");
            progressDialog.show();
            switchProgressDialog = progressDialog;
            // The request is tied to this fragment's lifecycle through bindToLifecycle.
            ApiClient.getRetrofit().create(UserApi.class).switchSubject(subject_code)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<ApiResponse>(getContext()) {
                        @Override
                        public void onNext(ApiResponse r) {
                            super.onNext(r);
                            // The dialog is closed before the code is checked, so it goes away on
                            // success and on a failed code alike.
                            progressDialog.dismiss();
                            if (r.getCode() == 1) {

                                switchSubjectsView.setText(subjectName);
                                SubjectRepository.saveCurrentSubject(subject_code);
                                // 通知学科已切换
                                EventBus.getDefault().post(new Event<>(10020));
                            } else {
                                // A failed code shows the server message as a toast only when the
                                // message is non-empty; otherwise nothing is shown.
                                if (!TextUtils.isEmpty(r.getMsg()))
                                    App.getInstance().showToast(r.getMsg());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // An error only closes the dialog; the switcher keeps showing the
                            // previous subject.
                            progressDialog.dismiss();
                        }
                    });
        }
    };


    /**
     * Re-reads the current subject and redraws the switcher and the four titles; before initViews
     * has bound the views only the field is updated.
     */
    @Override
    public void onStateChanged() {
        subjectName = SubjectRepository.getCurrentSubject().getSubject_name();
        if (switchSubjectsView != null) {
            switchSubjectsView.setText(subjectName);
            setTitleWithSubject(knowledgeTitleView, "知识点", subjectName);
            setTitleWithSubject(practiceTitleView, "刷题", subjectName);
            setTitleWithSubject(onlineTestTitleView, "在线测试", subjectName);
            setTitleWithSubject(dataDownloadTitleView, "资料下载", subjectName);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The switcher opens its dialog on every tap, while the four entry buttons are guarded by
        // ClickUtils.isFastClick so a rapid repeat tap does not open a second screen.
        if (view.getId() == R.id.switch_subjects) {
            showSubjectDialog();
        } else if (view.getId() == R.id.btn_knowledge) {
            if (!ClickUtils.isFastClick()) {
                KnowledgeActivity.launch(getContext());
            }
        } else if (view.getId() == R.id.btn_quiz) {
            if (!ClickUtils.isFastClick()) {
                QuestionActivity.start(getContext());
            }
        } else if (view.getId() == R.id.btn_data_download) {
            if (!ClickUtils.isFastClick()) {
                DataDownloadListAty.launch(getContext());
            }
        } else if (view.getId() == R.id.btn_exam) {
            if (!ClickUtils.isFastClick()) {
                ContestListActivity.start(getContext());
            }
        }
        // Runs after every branch, so each click is reported to the analytics SDK whether or not
        // it opened anything.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_more, container, false);
        // Registered here and unregistered in onDestroyView, so each created view gets one
        // registration; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        initViews(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes a still-showing switch dialog when the fragment leaves the foreground and drops
        // the reference.
        if (switchProgressDialog != null) {
            switchProgressDialog.dismiss();
            switchProgressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void initViews(View root) {

        // Set first because setTitleWithSubject takes the highlight span's text from this field.
        subjectName = SubjectRepository.getCurrentSubject().getSubject_name();
        TextView titleView = root.findViewById(R.id.tv_fake_bold);
        titleView.setText(new StyledText("练习", new ClickSpanFactory()));

        knowledgeTitleView = root.findViewById(R.id.title1);
        practiceTitleView = root.findViewById(R.id.title2);
        onlineTestTitleView = root.findViewById(R.id.title3);
        dataDownloadTitleView = root.findViewById(R.id.title4);

        switchSubjectsView = root.findViewById(R.id.switch_subjects);
        switchSubjectsView.setText(subjectName);
        switchSubjectsView.setOnClickListener(this);
        setTitleWithSubject(knowledgeTitleView, "知识点", subjectName);
        setTitleWithSubject(practiceTitleView, "刷题", subjectName);
        setTitleWithSubject(onlineTestTitleView, "在线测试", subjectName);
        setTitleWithSubject(dataDownloadTitleView, "资料下载", subjectName);

        // Only the switcher and these four buttons use this fragment as their click listener;
        // onClick tells them apart by id.
        root.findViewById(R.id.btn_knowledge).setOnClickListener(this);
        root.findViewById(R.id.btn_quiz).setOnClickListener(this);
        root.findViewById(R.id.btn_data_download).setOnClickListener(this);
        root.findViewById(R.id.btn_exam).setOnClickListener(this);
    }

    /**
     * Builds title + two spaces + subject and highlights the subject part in colour 0xFF00C7BF.
     * The span starts at title.length() + 1, one character past the title, so it covers the second
     * space and the subject: for title 刷题 (length 2) and subject ABC the text has 7 characters and
     * the span covers indices 3 to 7, leaving the first space as a plain gap.
     */
    private void setTitleWithSubject(TextView titleView, String title, String subjectName) {
        StringBuilder builder = new StringBuilder();
        int highlightColor = 0xFF00C7BF;

        // The span text comes from the field this.subjectName, not the parameter; both callers
        // pass the field, so the two match.
        HighlightSpan span = new HighlightSpan(getContext(), highlightColor, highlightColor, this.subjectName, true, 12);
        span.setPadding(10);

        builder.append(title).append("  " + subjectName);
        SpannableString spannableString = new SpannableString(builder.toString());

        spannableString.setSpan(span, title.length() + 1, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        titleView.setText(spannableString);
        TextPaint paint = titleView.getPaint();
        // Fake bold is set on the view's paint, so it applies to the whole title, not only the
        // span.
        paint.setFakeBoldText(true);
    }


    @Subscribe
    public void onEvent(Event event) {

        // Only codes 10020 (posted here after a subject switch) and 10019 redraw the titles; an
        // exception during the redraw is printed instead of escaping the EventBus delivery.
        if (event == null) {
            return;
        }

        if (event.getCode() == 10020) {
            try {
                onStateChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (event.getCode() == 10019) {
            try {
                onStateChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
