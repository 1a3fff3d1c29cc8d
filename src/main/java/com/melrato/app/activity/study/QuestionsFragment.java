/*
 * Shows the question-practice home screen: a banner ad, a notice board, a weekly ranking card and
 * a skill-tree chapter list whose chapters expand on demand. initViews wires the views, the view
 * model and pull-to-refresh, then schedules an automatic refresh, so the first load goes through
 * the same onRefreshBegin path as a manual pull. Each refresh runs loadData. loadData asks the
 * view model for the board and the ranking, which come back through LiveData observers. It also
 * fetches the ad and the skill tree directly and applies them in its own subscribers. When the
 * adapter asks for a chapter to be expanded, onChapterExpandRequested first fetches per-node
 * counts and only then expands the chapter.
 */
package com.melrato.app.activity.study;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.adapter.QuestionListAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.class_center.AdResponse;
import com.melrato.app.bean.questions.QuestionWeekRankResponse;
import com.melrato.app.bean.questions.QuestionsCountResponse;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.ranking.view.RichTextHolder;
import app.ranking.view.LuckyRankHolder;
import app.api.SkillTreeApi;
import app.api.AdApi;
import app.network.ApiClient;
import app.util.DeviceUtils;
import app.util.AnalyticsTracker;
import app.view.refresh.RefreshHelper;
import app.net.error.RxSchedulers;
import app.subject.SubjectRepository;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as the chapter listener for its own adapter; initViews passes this fragment to the
 * QuestionListAdapter constructor.
 */
public class QuestionsFragment extends BaseFragment implements QuestionListAdapter.OnChapterListener{

    public RecyclerView recyclerView;
    public QuestionListAdapter adapter;
    public TextView emptyView;
    public NestedScrollView scrollView;
    public PtrFrameLayout refreshLayout;
    public RichTextHolder noticeView;
    public LuckyRankHolder shuatibangView;
    public ImageView adImage;

    /**
     * Scoped to the fragment through ViewModelProviders.of(this), so the model and its LiveData
     * outlive a recreated view while the observers are registered again for each new view.
     */
    public ShuatiHomeModel viewModel;
    /**
     * Created at field initialisation and shared by the skill-tree load in loadData and the
     * per-chapter count requests.
     */
    public SkillTreeApi questionApi = ApiClient.getRetrofit().create(SkillTreeApi.class);

    public static QuestionsFragment newInstance() {
        return new QuestionsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater mFrameInflater = LayoutInflater.from(getContext());
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = mFrameInflater.inflate(R.layout.fragment_exercise, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        adImage = (ImageView)view.findViewById(R.id.iv_ad);
        // The banner height is the screen width divided by 3.518 and truncated to int; for a 1080
        // px wide screen that gives 306 px, set on the layout params before the first layout pass.
        int width = DeviceUtils.getScreenSize(getActivity()).x  ;
        int height = (int)(width/3.518f);
        adImage.getLayoutParams().height = height;
        viewModel = ViewModelProviders.of(this).get(ShuatiHomeModel.class);
        noticeView = new RichTextHolder(view.findViewById(R.id.notice_layout));
        shuatibangView = new LuckyRankHolder(view.findViewById(R.id.shuatibang_layout), getActivity());
        // Only a remembered login may send a worship request. A logged-out tap opens the login
        // screen instead, and a tap without a rank info id does nothing. The request's result
        // comes back through topLiveData and the observer registered below.
        shuatibangView.setActionListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                if (!App.getInstance().isRememberLogin()){
                    NewLoginActivity.launch(getActivity());
                } else {
                    if (!TextUtils.isEmpty(shuatibangView.getRankInfoId())){
                        viewModel.loadWorship(shuatibangView.getRankInfoId());
                    }
                }

                // The click is reported to the tracking helper on every path, including the login
                // redirect and the no-op case.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        emptyView = (TextView)view.findViewById(R.id.empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new NoAlphaItemAnimator());
        adapter = new QuestionListAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is off so the list does not scroll on its own; it scrolls as part of
        // the enclosing NestedScrollView, which is the view the pull check below inspects.
        recyclerView.setNestedScrollingEnabled(false);
        scrollView = (NestedScrollView) view.findViewById(R.id.scroll_view);
        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when the outer scroll view, not the recycler, is at its
                // top, because the scroll view is the container that actually scrolls.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull, manual or automatic, reloads all four data sources.
                loadData();
            }
        });
        // Posting to the view queues the call until the view is attached. autoRefresh then shows
        // the header and fires onRefreshBegin, which makes this the screen's first load.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        },150);
        // Observers are bound to the view's lifecycle and push each model update straight into
        // the holders. A null board clears the notice.
        viewModel.getBoardLiveData().observe(getViewLifecycleOwner(), new Observer<String[]>() {
            @Override
            public void onChanged(@Nullable String[] bean) {
                noticeView.bind(bean);
            }
        });
        viewModel.getWeekRankLiveData().observe(getViewLifecycleOwner(), new Observer<QuestionWeekRankResponse>() {
            @Override
            public void onChanged(@Nullable QuestionWeekRankResponse bean) {
                shuatibangView.bind(bean);
            }
        });
        viewModel.getRankListLiveData().observe(getViewLifecycleOwner(), new Observer<List<String[]>>() {
            @Override
            public void onChanged(@Nullable List<String[]> bean) {
                shuatibangView.setRankList(bean);
            }
        });
        viewModel.getTopLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer bean) {
                shuatibangView.setTopRank(bean);
            }
        });
    }

    @Override
    public void onChapterExpandRequested(int chapterId, QuestionListAdapter.ChapterItem chapterItem) {
        // bindToLifecycle drops the result once the fragment's lifecycle ends, so a late response
        // cannot touch the adapter afterwards.
        questionApi.getQuestionsCount(chapterId).compose(this.bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<QuestionsCountResponse>(getContext()) {
            @Override
            public void onNext(QuestionsCountResponse response) {
                super.onNext(response);
                // The chapter expands only when the code is 1 and at least one count row came
                // back; otherwise it stays collapsed and childrenLoaded is left unchanged.
                if (response.getCode() == 1 && response.getQusetionsCount().size() > 0){
                    chapterItem.childrenLoaded = true;
                    // Each child node is matched to count rows by skill-tree id; a row is laid out
                    // as id, total, done, new. For example, the row {12, 40, 15, 3} gives the node
                    // with id 12 a total of 40, a done count of 15 and a new count of 3. Nodes
                    // with no matching row keep their previous counts.
                    for(QuestionListAdapter.QuestionNode questionNode: chapterItem.children){
                        for(int[] infoArray: response.getQusetionsCount()){
                            if (questionNode.skillTree.getId() == infoArray[0]){
                                questionNode.totalCount = infoArray[1];
                                questionNode.doneCount = infoArray[2];
                                questionNode.newCount = infoArray[3];
                            }
                        }
                    }
                    // Expansion happens after the counts are filled in, so the child rows are
                    // drawn with their numbers already set.
                    adapter.expandChapter(chapterItem);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * The four requests are independent and may finish in any order. Only the skill-tree request,
     * on success or error, ends the refresh indicator. The board and ranking requests run inside
     * the view model without the fragment's lifecycle binding.
     */
    private void loadData(){
        viewModel.loadBoard();
        viewModel.loadWeekRank();
        ApiClient.getRetrofit().create(AdApi.class).getAd( 2).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<AdResponse>(){
                                                                                                                         @Override
                                                                                                                         public void onNext(final AdResponse adResponse) {
                                                                                                                             super.onNext(adResponse);
                                                                                                                             // The banner is touched only when the response and
                                                                                                                             // its ad exist and the code is 1. Otherwise the
                                                                                                                             // banner keeps whatever visibility and listener it
                                                                                                                             // had before.
                                                                                                                             if(adResponse  != null && adResponse.getAd() != null && adResponse.getCode() == 1){
                                                                                                                                 if(!TextUtils.isEmpty(adResponse.getAd().getImg_src())){
                                                                                                                                     adImage.setVisibility(View.VISIBLE);
                                                                                                                                     Glide.with(getActivity()).load(adResponse.getAd().getImg_src()).centerCrop().into(adImage);
                                                                                                                                     // The listener captures this particular response, so
                                                                                                                                     // it is replaced on every refresh that returns an
                                                                                                                                     // image. A non-zero class id opens the live class
                                                                                                                                     // detail page, with the id passed as a string and an
                                                                                                                                     // empty second argument. Otherwise a non-empty link
                                                                                                                                     // opens in the in-app browser. With neither, no
                                                                                                                                     // screen opens, but the analytics event is still
                                                                                                                                     // sent.
                                                                                                                                     adImage.setOnClickListener(new View.OnClickListener() {
                                                                                                                                         @Override
                                                                                                                                         @SensorsDataInstrumented
                                                                                                                                         public void onClick(View view) {
                                                                                                                                             if(adResponse .getAd().getClass_id() !=0){
                                                                                                                                                 LiveClassDetailAty.openLiveCourseDetail(getActivity(), adResponse.getAd().getClass_id()+"","");
                                                                                                                                             }else{
                                                                                                                                                 if(!TextUtils.isEmpty(adResponse .getAd().getImg_href())){
                                                                                                                                                     BrowerActivity.launch(getActivity(), adResponse .getAd().getImg_href());
                                                                                                                                                 }
                                                                                                                                             }


                                                                                                                                             // The event carries the current subject name, the
                                                                                                                                             // class id (0 when the ad links to a page) and the
                                                                                                                                             // product name.
                                                                                                                                             HashMap<String,Object> argMap = new HashMap<>();
                                                                                                                                             argMap.put("学科", SubjectRepository.getCurrentSubject().getName());
                                                                                                                                             argMap.put("大课ID", adResponse.getAd().getClass_id());
                                                                                                                                             argMap.put("产品名称", adResponse.getAd().getProduct_name());
                                                                                                                                             AnalyticsTracker.instance.trackEvent(getContext(), "刷题_banner图片_点击",argMap);

                                                                                                                                             SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                                                                                                                         }
                                                                                                                                     });
                                                                                                                                 }else{
                                                                                                                                     adImage.setVisibility(View.GONE);
                                                                                                                                 }
                                                                                                                             }

                                                                                                                         }

                                                                                                                         // Ad errors are swallowed, leaving the banner as it
                                                                                                                         // was.
                                                                                                                         @Override
                                                                                                                         public void onError(Throwable e) {

                                                                                                                         }
                                                                                                                     }
        );
        questionApi.getSkillTree().compose(this.bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<SkillTreeResponse>(getContext()){
            @Override
            public void onNext(SkillTreeResponse skillTreeResponse) {
                super.onNext(skillTreeResponse);
                // The refresh indicator is closed before the result is inspected, so it stops even
                // when the response is rejected.
                refreshLayout.refreshComplete();
                // The adapter is updated only when the result is 1 and a tree is present; any
                // other result leaves the previous chapter list on screen.
                if (skillTreeResponse.getResult() == 1 && skillTreeResponse.getSkillTree() != null) {
                    adapter.setSkillTree(skillTreeResponse);
                }
                // The empty tip depends only on the tree, not on the result code. A missing tree
                // or a tree with zero nodes shows the tip with the current subject name formatted
                // in; any nodes hide it, even when the result was not 1.
                if(skillTreeResponse.getSkillTree() == null || skillTreeResponse.getSkillTree().getNodes().size() == 0){
                    emptyView.setText(String.format(getResources().getString(R.string.no_exercise_tip), SubjectRepository.getCurrentSubject().getName()));
                    emptyView.setVisibility(View.VISIBLE);
                } else{
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Without this call a failed load would leave the pull-to-refresh header spinning.
                refreshLayout.refreshComplete();
            }
        });

    }
}
