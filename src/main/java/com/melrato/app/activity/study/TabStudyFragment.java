/*
 * Study home screen: a title bar switch toggles between a knowledge-point page and a practice
 * page, hosted as child fragments in study_content. Nothing is shown until loadSkillTree fetches
 * the skill tree and stores it through SkillTreeStore; only then does it create both child
 * fragments and add the first. On failure an error view appears, and tapping it retries. The title
 * bar's side icons open a help dialog and a difficulty picker, whose choice is sent to the server
 * and cached in SpUtil. currentIndex and the fragments list are shared by the loader, the switch
 * listener and switchToTab.
 */
package com.melrato.app.activity.study;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import app.api.SkillTreeApi;
import app.api.UserApi;
import com.melrato.app.service.rx.ProgressSubscriber;
import app.net.error.RxSchedulers;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import app.skilltree.SkillTreeStore;
import app.network.ApiClient;
import com.melrato.app.network.bean.BaseResponse;
import app.util.SpUtil;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.dialog.LearnPathHelpDialog;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * StudyHome
 */
public class TabStudyFragment extends BaseFragment {

    /**
     * Argument keys for newInstance: ARG_FIRST carries the uid and ARG_SECOND a fixed string.
     */
    private static final String ARG_FIRST = "param1";
    private static final String ARG_SECOND = "param2";
    /**
     * Index 0 is the knowledge tab and index 1 the practice tab, matching the order in which
     * loadSkillTree fills the fragments list.
     */
    private static final String[] tabTitles = new String[]{"知识点", "刷题"};

    private TitleBar titleBar;
    private ProgressBar progressBar;
    private List<Fragment> fragments;
    /**
     * Index into fragments of the child shown now. It starts at 0, which is the fragment
     * loadSkillTree adds and shows.
     */
    private int currentIndex;
    private View errorView;
    private String firstArg;
    private String secondArg;

    /**
     * 提供给外边Fragment的一种处理Uri的方式
     * 可通过此方式做一些Uri分发操作
     */
    private UriHandler uriHandler;

    public interface UriHandler {
        /**
         * Uri 回调
         * @param uri Uri
         */
        void onUri(Uri uri);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TabStudyFragment.
     */
    public static TabStudyFragment newInstance(String uid) {
        TabStudyFragment fragment = new TabStudyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FIRST, uid);
        args.putString(ARG_SECOND, "bbb");
        fragment.setArguments(args);
        return fragment;
    }

    public TabStudyFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor, and both
        // fields then stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString(ARG_FIRST);
            secondArg = getArguments().getString(ARG_SECOND);
        }
    }

    public void selectPracticeTab() {
        // titleBar is set in onCreateView, so this must not be called before the view exists.
        titleBar.selectSwitch(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_study, container, false);

        titleBar = (TitleBar) root.findViewById(R.id.titleBar);

        titleBar.setMode(TitleBar.TitleMode.SWITCH);
        titleBar.setLeftIcon(R.drawable.btn_help);
        titleBar.setRightIcon(R.drawable.btn_difficulty);

        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View leftIcon) {
                ZhugeSDK.getInstance().track(getContext(),"学习_知识路径说明_点击");

                new LearnPathHelpDialog(getContext()).show();
            }

            @Override
            public void onRightClick(View rightIcon) {
                ZhugeSDK.getInstance().track(getContext(),"学习_难度选择_点击");

                showDifficultyDialog();
            }
        });

        titleBar.setSwitchTexts(tabTitles[0], tabTitles[1], 0);

        titleBar.setSwitchListener(new TitleBar.SwitchListener() {
            @Override
            public void onSwitch(int index) {
                // Until the skill tree has loaded, the list is empty, and taps on the switch
                // neither change pages nor record analytics.
                if (fragments.size() != 0) {
                    switchToTab(index);

                    if(index == 0) {
                        ZhugeSDK.getInstance().track(getContext(),"学习_知识点_点击");
                    }else if(index == 1) {
                        ZhugeSDK.getInstance().track(getContext(),"学习_刷题_点击");
                    }
                }
            }
        });

        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        errorView = root.findViewById(R.id.tv_error_reload);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry reloads from scratch; loadSkillTree shows the progress bar and hides this
                // view again.
                loadSkillTree();
            }
        });

        // Created empty here and filled only by a successful load, which is what the switch
        // listener's size check relies on.
        fragments = new ArrayList<>();
        loadSkillTree();

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ZhugeSDK.getInstance().track(getContext(),"学习_页面加载");
    }

    private void switchToTab(int index) {
        // Example: going from 0 to 1 hides the knowledge fragment, adds the practice fragment on
        // first use, then shows it. Going back to 0 only hides and shows, since both are already
        // added. Passing the current index does nothing.
        if (currentIndex != index) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.hide(fragments.get(currentIndex));
            currentIndex = index;
            if (!fragments.get(currentIndex).isAdded()) {
                ft.add(R.id.study_content, fragments.get(currentIndex));
            }
            // commitAllowingStateLoss lets the commit go through even after the state has been
            // saved, at the cost that the change may not be restored.
            ft.show(fragments.get(currentIndex)).commitAllowingStateLoss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 将Uri交给回调消费者处理
     * @param uri 需要处理的Uri
     */
    public void handleUri(Uri uri) {
        // Without a registered handler the Uri is dropped silently.
        if ( uriHandler != null)
            uriHandler.onUri(uri);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showDifficultyDialog() {
        // The stored level is 1 for the first item and 3 for the second, with 1 as the default.
        // Any stored value other than 1 preselects the second item.
        int diffcult = SpUtil.getInt(getContext(), "diffcult", 1);
        int initialChecked = (diffcult == 1 ? 0 : 1);
        new AlertDialog.Builder(getContext())
                .setTitle("选择难度")
                .setSingleChoiceItems(new String[]{"竞赛", "自招"}, initialChecked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the already checked item only closes the dialog, with no server
                        // call.
                        if (which == initialChecked)
                            return;

                        // Item 0 maps to level 1 and item 1 to level 3, the same values read back
                        // at the top of showDifficultyDialog.
                        if (which == 0) {
                            setDiffcult(1);
                        } else {
                            setDiffcult(3);
                        }
                    }
                }).show();
    }

    private void setDiffcult(int value) {
        ApiClient.getInstance().create(UserApi.class).setDifficulty(value).compose(bindLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new Subscriber<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                // The choice is cached locally only after the server call delivers a response. A
                // failed call leaves the previous level in place, and the dialog shows it next
                // time.
                SpUtil.putInt(getContext(), "diffcult", value);
                App.getInstance().showToast(value == 1 ? "已选择竞赛难度" : "已选择自招难度");
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                App.getInstance().showToast("难度设置失败，请重试");
            }
        });
    }

    private void loadSkillTree() {
        // Shown before each request and hidden again in both onNext and onError.
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        ApiClient.getInstance().create(SkillTreeApi.class).getSkillTree().compose(bindLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ProgressSubscriber(getContext()) {
            @Override
            public void onNext(Object o) {
                SkillTreeResponse response = (SkillTreeResponse) o;
                super.onNext(response);

                progressBar.setVisibility(View.GONE);
                // Cleared before the result is checked, so after a failed response the list is
                // empty and the switch stays inactive.
                fragments.clear();
                // A null response or a result of -1 counts as a failure and shows the retry view.
                if (response == null || response.getResult() == -1) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                    SkillTreeStore.save(TabStudyFragment.this.getContext(), response.getSkillTree());

                    fragments.add(KnowledgePointFragment.newInstance());
                    fragments.add(QuestionsFragment.newInstance());

                    // Only the first fragment is attached now, matching a currentIndex of 0;
                    // switchToTab adds the second on first use.
                    getChildFragmentManager().beginTransaction().add(R.id.study_content, fragments.get(0)).show(fragments.get(0)).commitAllowingStateLoss();

                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                progressBar.setVisibility(View.GONE);
                // Any error from the request also shows the retry view, so the user can try again.
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }
}
