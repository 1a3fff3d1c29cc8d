/*
 * Shows the user's learning maps in a pull-to-refresh list, with a login prompt and a "select a
 * target" prompt. A pull does not fetch here: it asks LearnMapHelper for the map, and the answer
 * comes back as an EventBus Event with code 10003 in onBusEvent. That Event fills the adapter or
 * shows the prompt, and ends the refresh. Resuming while logged out, a login event, or a
 * successful unlock all lead to an automatic refresh. Tapping a locked item fetches its price,
 * shows an unlock dialog, and on confirm calls the unlock API. The bus is registered in
 * onViewCreated and unregistered in onDestroyView.
 */
package com.melrato.app.activity.study;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrato.app.R;
import com.melrato.app.adapter.LearningNewAdapter;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.login.NewLoginActivity;
import app.api.LearnMapApi;
import com.melrato.app.service.rx.ProgressSubscriber;
import app.net.error.RxSchedulers;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.learnmap.LearnMap;
import com.melrato.app.bean.learnmap.LearnMapResponse;
import com.melrato.app.bean.learnmap.LearnPriceResponse;
import com.melrato.app.bean.learnmap.UnlockResonse;
import com.melrato.app.event.ActionEvent;
import com.melrato.app.event.LoginStateEvent;
import com.melrato.app.helper.LearnMapHelper;
import app.network.ApiClient;
import app.view.refresh.RefreshHelper;
import com.melrato.app.widget.dialog.UnLockDialog;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles the choose button itself, and the adapter calls back into onLockedItemClick when a
 * locked map is tapped.
 */
public class TargetKnowledgeFrag extends BaseFragment implements View.OnClickListener, LearningNewAdapter.LearnMapClickListener {

    public static TargetKnowledgeFrag newInstance() {
        return new TargetKnowledgeFrag();
    }

    /**
     * One API proxy per fragment instance, created at construction and shared by the price and
     * unlock requests.
     */
    private LearnMapApi learnMapApi = ApiClient.getInstance().create(LearnMapApi.class);

    private View loginTipView;
    private View selectTargetView;
    private RecyclerView recyclerView;
    private LearningNewAdapter adapter;
    private PtrFrameLayout refreshLayout;
    // Set while logged out, so the list is refreshed once the user logs in
    private boolean pendingRefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_target_knowledge, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Must run before any bus event arrives, because onBusEvent uses these views; registration
     * happens later, in onViewCreated.
     */
    private void initViews(View view) {
        // 选择分类学习
        view.findViewById(R.id.btn_choose).setOnClickListener(this);
        // 知识点列表
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LearningNewAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        // 选择目标学习提示
        selectTargetView = view.findViewById(R.id.select_target_view);
        // Stays hidden until a load fails with the message "code=-1".
        selectTargetView.setVisibility(View.GONE);

        // 登录提示页面
        loginTipView = view.findViewById(R.id.login_tip);
        // 登录按钮
        view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewLoginActivity.launch(getActivity());
            }
        });

        refreshLayout = (PtrFrameLayout) view.findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Nothing is returned here; the result reaches onBusEvent as code 10003, and that
                // handler ends the refresh.
                LearnMapHelper.getInstance().requestLearnMap(getContext(), true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // While the prompt is shown, a pull is always allowed so the user can retry.
                // Otherwise the PtrDefaultHandler check on recyclerView allows it only when the
                // list is scrolled to its top.
                if (selectTargetView.getVisibility() == View.VISIBLE) {
                    return true;
                }
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state is checked again each time the fragment comes back to the foreground.
        updateLoginTip();
    }

    /**
     * The null check covers calls made before onCreateView has built the views. Example: a resume
     * while logged out sets pendingRefresh and shows the tip. The next resume while logged in
     * hides the tip, clears the flag and schedules exactly one refresh. Later resumes while logged
     * in do not refresh again.
     */
    public void updateLoginTip() {
        if (loginTipView != null) {
            if (App.getInstance().isLogin()) {
                loginTipView.setVisibility(View.GONE);
                if (pendingRefresh) {
                    pendingRefresh = false;
                    scheduleAutoRefresh();
                }
            } else {
                pendingRefresh = true;
                loginTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already registered.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 延迟自动刷新知识体系
     */
    public void scheduleAutoRefresh() {
        // Posting runs autoRefresh later on the main thread, not inside the caller's callback.
        // autoRefresh then drives onRefreshBegin.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 50);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first means no later Event touches refreshLayout or the adapter after they
        // are released.
        EventBus.getDefault().unregister(this);
        releaseResources();
        super.onDestroyView();
    }

    /**
     * 释放视图：结束刷新，列表不再持有 adapter
     */
    private void releaseResources() {
        // Stops any refresh still showing, since its result can no longer be delivered here once
        // the fragment is unregistered.
        refreshLayout.refreshComplete();
        // Detaching the adapter drops the RecyclerView's reference to it along with the destroyed
        // view.
        recyclerView.setAdapter(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginStateEvent loginEvent) {
        // Any LoginStateEvent, whatever its contents, schedules a delayed refresh.
        scheduleAutoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(Event event) {
        // Code 10003 carries the outcome of the request started in onRefreshBegin: either the
        // response or the error.
        if (event.getCode() == 10003) {
            if (event.getData() instanceof LearnMapResponse) {
                LearnMapResponse learnMapResponse = (LearnMapResponse) event.getData();
                selectTargetView.setVisibility(View.GONE);
                // The adapter's list is replaced with the new response's list.
                adapter.setLearnMaps(learnMapResponse.getLearngMapList());
                refreshLayout.refreshComplete();
            } else if (event.getData() instanceof Throwable) {
                Throwable throwable = (Throwable) event.getData();
                // Only the exact message "code=-1" shows the select-target prompt. Other errors
                // just end the refresh and leave the current list in place.
                if (throwable.getMessage() != null && "code=-1".equals(throwable.getMessage())) {
                    selectTargetView.setVisibility(View.VISIBLE);
                }
                refreshLayout.refreshComplete();
            }
        } else if (event.getCode() == 10005) {
            // Code 10005 refreshes at once, without the 50 ms delay used by scheduleAutoRefresh.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_choose:
                // The tap is passed on as an ActionEvent with action 1; this fragment does nothing
                // else with it.
                ActionEvent actionEvent = new ActionEvent();
                actionEvent.action = 1;
                EventBus.getDefault().post(actionEvent);
                break;
        }
    }

    private void loadLearnMap() {
        learnMapApi.getLearnMap().compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ProgressSubscriber(getContext()) {
                    @Override
                    public void onNext(Object o) {
                        handleLearnMapResponse((LearnMapResponse) o);
                    }

                    public void handleLearnMapResponse(LearnMapResponse mapResponse) {
                        super.onNext(mapResponse);

                        if (mapResponse.getResult() == 1 && mapResponse.getLearngMapList() != null && mapResponse.getLearngMapList().size() > 0) {
                            selectTargetView.setVisibility(View.GONE);
                            adapter.setLearnMaps(mapResponse.getLearngMapList());
                        } else {
                            selectTargetView.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshLayout.refreshComplete();
                        super.onError(e);
                    }
                });
    }

    @Override
    public void onLockedItemClick(final int position, final LearnMap learnMap) {
        learnMapApi.getLearnPrice(learnMap.getId()).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ProgressSubscriber(getContext()) {
                    @Override
                    public void onNext(Object o) {
                        // The subscriber receives Object, so the cast relies on getLearnPrice
                        // emitting a LearnPriceResponse.
                        handlePriceResponse((LearnPriceResponse) o);
                    }

                    public void handlePriceResponse(LearnPriceResponse priceResponse) {
                        super.onNext(priceResponse);
                        // The dialog appears only when result is 1; any other result shows nothing
                        // from here.
                        if (priceResponse.getResult() == 1) {
                            UnLockDialog unlockDialog = new UnLockDialog(TargetKnowledgeFrag.this.getContext());
                            // The required proton count is formatted into the unlock_proton
                            // string. The dialog's confirm listener then starts the unlock for
                            // this same map id.
                            unlockDialog.setType(UnLockDialog.TYPE_UNLOCK)
                                    .setSubtitle(String.format(TargetKnowledgeFrag.this.getString(R.string.unlock_proton), priceResponse.getNeedProton()))
                                    .setListener(new UnLockDialog.OnUnlockConfirmListener() {
                                        @Override
                                        public void onClick(View v) {
                                            unlockKnowledge(position, learnMap.getId());
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void unlockKnowledge(final int position, int learnMapId) {
        learnMapApi.unlockLearnMap(learnMapId).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers())
                .subscribe(new ProgressSubscriber(getContext()) {
                    @Override
                    public void onNext(Object o) {
                        // The cast relies on unlockLearnMap emitting an UnlockResonse.
                        handleUnlockResponse((UnlockResonse) o);
                    }

                    public void handleUnlockResponse(UnlockResonse resonse) {
                        super.onNext(resonse);
                        if (resonse.getResult() == 1) {
                            // On success the whole list is reloaded through a delayed refresh,
                            // instead of updating the single unlocked row.
                            TargetKnowledgeFrag.this.scheduleAutoRefresh();
                        } else {
                            App.getInstance().showToast("解锁失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }
}
