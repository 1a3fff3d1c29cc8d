/*
 * Runs one course's video page: it plays the video, shows and updates its reactions, collect state
 * and paged comments, and handles offline download. Loading starts from a refresh posted in
 * initViews. That refresh fetches comment page 1 with the course data, fills every reaction
 * widget, the comment list and the player's URL list, then syncs the skill tree. Pressing play
 * starts two interval streams: one seeks once to the locally saved percentage, the other samples
 * progress every 2 s and, from 90% on, reports it and shows any awards through CourseHandler.
 * onStop writes the local percentage back, and the download path goes definition dialog, optional
 * storage prompt, database row, download service.
 */
package com.melrato.app.activity.study.course;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseFragment;
import com.melrato.app.activity.user.offline.NewOfflineVideosAty;
import com.melrato.app.activity.user.setting.SettingActivity;
import com.melrato.app.activity.user.setting.VideoCacheSettingAty;
import com.melrato.app.adapter.CommentAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.Award;
import com.melrato.app.bean.course.CourseTransPackage;
import com.melrato.app.bean.course.CourseVideoResponse;
import com.melrato.app.bean.course.InterestingResponse;
import com.melrato.app.bean.course.SaveVideoProgressRes;
import com.melrato.app.bean.course.StepResponse;
import com.melrato.app.bean.course.TopResponse;
import com.melrato.app.bean.db.OfflieVideoBean;
import com.melrato.app.bean.db.VideoProgress;
import com.melrato.app.bean.eventbus.Event;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.bean.user.UserInfo;
import com.melrato.app.database.DownloadVideoDao;
import com.melrato.app.function.download.ZXDownloadService;
import com.melrato.app.function.skilltree.SkillTreeManager;
import com.melrato.app.videoplayer.aliyunplayer.AliyunStudyVideoView;
import com.melrato.app.videoplayer.baseplayer.VideoUrl;
import com.melrato.app.widget.BaseViewHolder;
import com.melrato.app.widget.LoadMoreAdapter;
import com.melrato.app.widget.dialog.ExerciseAchieveDialog;
import com.melrato.app.widget.dialog.KnowledgeFinishTipDialog;
import com.melrato.app.widget.dialog.ZhixinHopeDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.trello.rxlifecycle.android.FragmentEvent;
import app.api.ApiErrorHandler;
import app.api.CourseApi;
import app.api.SkillTreeApi;
import app.net.error.RxSchedulers;
import app.config.PrefKeys;
import app.achievement.data.AchievementFactory;
import app.achievement.data.AchievementItem;
import app.offline.task.OfflineVideoTask;
import app.download.FileUtil;
import app.download.TaskManager;
import app.video.progress.VideoProgressRecorder;
import app.share.ShareExecutor;
import app.share.ShareHelper;
import app.share.ShareParams;
import app.network.ApiClient;
import app.network.CallbackAdapter;
import app.network.LoginAwareCallback;
import app.network.response.ApiResponse;
import app.util.AnalyticsTracker;
import app.util.ClickUtils;
import app.util.Logger2;
import app.util.NetworkUtils;
import app.util.ScreenUtil2;
import app.util.SpUtil;
import app.view.chat.ChatInputBar;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The host context must implement OnOrientationChangeListener; onAttach casts to it and rethrows a
 * ClassCastException otherwise. Views are bound in initViews, and most click actions are ignored
 * until videoResponse has been filled by a successful refresh.
 */
public class CourseVideoFrag extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "CourseVideoFrag";

    /**
     * Download states are stored as the Integer tag of ibDownload. updateDownloadIcon writes them
     * from the offline-video table, and onDownloadClicked reads them to choose between starting a
     * download and opening the offline list.
     */
    public static final int STATE_NOT_DOWNLOADED = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOAD_FINISHED = 2;

    /**
     * Message codes handled by CourseHandler. The share flow uses the literal code 2000 rather
     * than a constant.
     */
    public static final int MSG_SHOW_AWARD = 1212;
    public static final int MSG_SHOW_HOPE_DIALOG = 1214;

    private TextView tvSupport;
    private TextView tvTrample;
    private TextView tvFunny;
    private ImageButton ibCollect;
    private ImageButton ibDownload;
    private ImageButton ibPlay;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommentAdapter commentAdapter;
    private View maskView;
    private View emptyView;
    private AliyunStudyVideoView videoView;
    private ChatInputBar commentInput;

    /**
     * Captured once in initViews from ScreenUtil2. onConfigurationChanged reuses these values,
     * swapping width and height for the landscape gesture area.
     */
    private int screenWidth, screenHeight;
    private int portraitVideoHeight;
    private Timer timer = new Timer();
    /**
     * Created in onCreate only when a course package is present, so it stays null when there is
     * none. onStop and the 2-second progress stream both use it.
     */
    private VideoProgressRecorder progressReporter;

    private CourseApi courseService = ApiClient.getRetrofit().create(CourseApi.class);
    private SkillTreeApi skillTreeService = ApiClient.getRetrofit().create(SkillTreeApi.class); //技能树的同步

    /**
     * 0 means the next posted comment is top-level. Tapping another user's comment sets it to that
     * reply's id, and the write button resets it to 0 before opening the input.
     */
    private int replyId = 0; //回复id
    private boolean isLoading = false;
    /**
     * Comment page number. Refresh resets it to 1, load-more increments it before the request,
     * sets it from the server on success and steps it back on error.
     */
    private int currentPage = 1;
    private int courseId;
    private int userId;
    /**
     * Set only after a comment posts successfully. The write button and comment taps both require
     * more than 5000 ms since this time; at its initial value of 0 the first attempt always
     * passes.
     */
    private long lastCommentTime;
    private boolean isHidden;
    /**
     * Stays null until a refresh returns code 1. The tags read by onClick's toggle cases are set
     * in that same branch, so they exist whenever this is non-null.
     */
    private CourseVideoResponse videoResponse;
    private CourseTransPackage transPackage;
    /**
     * Percentage from 0 to 100, read in onCreate from the local VideoProgress row keyed by course
     * id and type "study". The first progress stream seeks to it once playback is running.
     */
    private float savedProgress = 0;
    /**
     * Percentage sampled from the player every 2 s. onStop persists it only when it lies strictly
     * between 0 and 99.
     */
    private float playProgress = 0;
    /**
     * Maps a definition name to its URL, in the order the URLs came in the response, which is the
     * order the definition dialog lists them. A repeated name keeps its first position but takes
     * the later URL.
     */
    private LinkedHashMap<String, VideoUrl> definitionUrls = new LinkedHashMap<>();
    private String selectedDefinition = null;
    private DownloadVideoDao downloadDao;

    private CourseHandler messageHandler;

    private OnOrientationChangeListener listener;
    private boolean hasPendingRefresh;

    /**
     * Shared by pull-to-refresh, the initial load posted in initViews and a successful comment
     * post. It always restarts from page 1 and replaces the comment list instead of appending to
     * it.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            currentPage = 1;
            Log.d(TAG, "onRefreshListener");
            // 重新请求数据
            courseService.getCourse(courseId, null, currentPage)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<CourseVideoResponse>(getContext()) {
                        @Override
                        public void onNext(CourseVideoResponse response) {
                            super.onNext(response);
                            // After any response the spinner stops and pull-to-refresh is switched
                            // off. Only onError switches it back on, so a failed load can be
                            // retried by pulling.
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setEnabled(false);
                            if (response.getCode() == 1) {
                                videoResponse = response;
                                setSupportState(response.getSelfTop() == 1, response.getTop());    //点赞
                                setTrampleState(response.getSelfStep() == 1, response.getStep());  //踩一踩
                                setFunnyState(response.getSelfInteresting() == 1, response.getInteresting()); //有意思
                                setCollectState(response.getSelfCollect() == 1);   //收藏
                                videoView.setTitle(response.getTitle());
                                // Shows the load-more footer only while pages remain. For example,
                                // current 1 of total 3 keeps loading on, while current 3 of total
                                // 3 turns it off.
                                if (response.getCurrent() >= response.getTotal_pages()) {
                                    commentAdapter.setLoading(false);
                                } else {
                                    commentAdapter.setLoading(true);
                                }
                                // With no replies only the empty view is shown, and replaceReplies
                                // is not called.
                                if (response.getReplies() != null && response.getReplies().size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    commentAdapter.replaceReplies(response.getReplies());
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                if (videoResponse.getVideoUrlList().size() > 0) {
                                    videoView.setVideoUrlList(videoResponse.getVideoUrlList());
                                }

                            } else if (response.getCode() == -1) {
                                if ("CannotLearnTheVideo".equals(response.getMsg())) {
                                    App.getInstance().showToast("不能学习这个课程");
                                }
                            }

                            // Runs after every response, whatever its code, so the local skill
                            // tree is resynced on each refresh.
                            requestSkillTree();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setEnabled(true);
                        }
                    });
        }
    };

    /**
     * Tapping a comment prepares a reply to it. Own comments are ignored, and the 5-second rate
     * limit applies as it does for the write button.
     */
    private BaseViewHolder.ViewHolderClickListener commentClickListener = new BaseViewHolder.ViewHolderClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            // A negative position such as RecyclerView.NO_POSITION (-1) is dropped before indexing
            // the list.
            if (position < 0) {
                return;
            }

            CommentAdapter.CommentItem item = commentAdapter.getComments().get(position);
            if (item == null) {
                return;
            }

            // The user id is read lazily from the app's user info. Integer.valueOf throws
            // NumberFormatException if that id string is not numeric.
            if (userId == 0) {
                //如果用户id为0,重新获取一下
                UserInfo info = App.getInstance().getUserInfo();
                if (info != null) {
                    userId = Integer.valueOf(info.getUser_id());
                }
            }

            // Still 0 here means no user info is available, so no reply is started.
            if (userId == 0) {
                return;
            }

            //只能回复其他人,不能回复自己
            if (item.reply.getUserId() == userId) {
                return;
            }

            if (System.currentTimeMillis() - lastCommentTime > 5*1000) {
                replyId = item.reply.getId();

                commentInput.showChat();
                commentInput.setHint("回复 " + commentAdapter.getComments().get(position).reply.getName());
            } else {
                App.getInstance().showZhixinToastIcon("您手速过快，请间隔5s后评论", Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnOrientationChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Every click returns early until the first successful course response, which keeps the tag
     * casts and URL-list reads below from running on empty state.
     */
    @Override
    public void onClick(View v) {
        if (videoResponse == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ib_play2:
                // An empty URL list means there is nothing to play, so only a toast is shown.
                if (videoResponse.getVideoUrlList().size() == 0) {
                    App.getInstance().showToast("暂无知识点视频");
                    return;
                }
                if (ClickUtils.isFastClick()) {
                    return;
                }
                // With no network the click is dropped silently. On mobile data the user must
                // confirm unless the "watch_video_by_phone_net" preference is on; "设置" opens
                // settings without playing.
                if (!NetworkUtils.isNetworkConnected(getContext())) return;
                if (NetworkUtils.isMobileConnected(getContext())) {
                    if (!SpUtil.get(getContext(), "watch_video_by_phone_net", false)) {
                        new AlertDialog.Builder(getContext())
                                .setTitle("提醒")
                                .setMessage(R.string.setting_hint_4)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        playVideo();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setNeutralButton("设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SettingActivity.start(getContext());
                                    }
                                })
                                .show();
                        return;
                    }
                }
                playVideo();
                break;
            case R.id.ib_share:
                AnalyticsTracker.instance.trackEvent(this.getContext(), "知识点_知识点播放页面_分享_点击");
                // The parent-id lookup runs on a worker thread. Its result is sent to
                // messageHandler as message 2000, and that message builds the share parameters on
                // the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SkillTreeManager manager =new SkillTreeManager(getContext());
                        int[] ids = manager.getParentIds(courseId);

                        Message msg = messageHandler.obtainMessage(2000, ids);
                        msg.sendToTarget();
                    }
                }).start();
                break;
            case R.id.ib_collect:
                // Toggles against the current state kept in the tag: a collected course sends
                // uncollect, and the reverse.
                collectCourse(!(boolean)ibCollect.getTag());
                break;
            case R.id.download_container:
            // The container and the button share one handler, so either area starts the same
            // download flow.
            case R.id.ib_download:
                AnalyticsTracker.instance.trackEvent(this.getContext(), "知识点_知识点播放页面_下载_点击");
                onDownloadClicked();
                break;
            case R.id.ll_support:
                submitSupport(!(boolean)tvSupport.getTag());
                break;
            case R.id.ll_trample:
                submitTrample(!(boolean)tvTrample.getTag());
                break;
            case R.id.ll_funny:
                submitFunny(!(boolean)tvFunny.getTag());
                break;
            case R.id.ib_write:
                // A new top-level comment, so replyId is cleared before the input opens.
                if (System.currentTimeMillis() - lastCommentTime > 5*1000) {
                    replyId = 0;
                    commentInput.showChat();
                } else {
                    App.getInstance().showZhixinToastIcon("您手速过快，请间隔5s后评论", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * Sends 1 to collect and -1 to uncollect. The icon and tag change only when the server returns
     * result 1, so a failed request leaves the previous state showing.
     */
    private void collectCourse(final boolean selected) {
        courseService.collectVideo(courseId, selected ? 1 : -1)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>(getContext()) {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                        if (apiResponse.getResult() == 1) {
                            if (selected) {
                                App.getInstance().showZhixinToastResIcon(R.string.course_collect_success, R.drawable.icon_popup_collect);
                            } else {
                                App.getInstance().showZhixinToastResIcon(R.string.course_collect_cancel, 0);
                            }
                            setCollectState(selected);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * The Boolean tag is the source of truth that onClick reads to decide the next toggle.
     */
    private void setCollectState(boolean selected) {
        ibCollect.setImageResource(selected ? R.drawable.icon_collection_pre : R.drawable.icon_collection);
        ibCollect.setTag(selected);
    }

    //有意思
    private void submitFunny(final boolean selected) {
        courseService.markInteresting(courseId, selected ? 1 : -1)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<InterestingResponse>(getContext()) {
                    @Override
                    public void onNext(InterestingResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            setFunnyState(selected, response.interesting);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    //点赞
    private void submitSupport(final boolean selected) {
        courseService.topVideo(courseId, selected ? 1 : -1)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<TopResponse>(getContext()) {
                    @Override
                    public void onNext(TopResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            setSupportState(selected, response.top);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    //踩一踩
    private void submitTrample(final boolean selected) {
        courseService.getCourseStep(courseId, selected ? 1 : -1)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<StepResponse>(getContext()) {
                    @Override
                    public void onNext(StepResponse response) {
                        super.onNext(response);
                        if (response.getResult() == 1) {
                            setTrampleState(selected, response.step);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * Portrait restores the 16:9 height computed in initViews. Landscape sets the height to the
     * shorter screen side and passes width and height swapped as the gesture area. For example, a
     * 1080×1920 capture gives a 1080×607 gesture area in portrait and 1920×1080 in landscape.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoView == null) return;
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.height = portraitVideoHeight;
            videoView.setLayoutParams(params);
            videoView.updateGestureWH(screenWidth, portraitVideoHeight);
            videoView.portHandle();
        } else {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.height = Math.min(screenWidth, screenHeight);
            videoView.setLayoutParams(params);
            videoView.updateGestureWH(screenHeight, screenWidth);
            videoView.landHandle();
        }
        // Tells the host activity the new orientation so it can adjust its own UI.
        if (listener != null) {
            listener.onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Saved state under "data" takes priority over the "course_trans_package" argument. If neither
     * exists, courseId stays 0, no progress recorder is created and updateDownloadIcon returns
     * early.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getParcelable("data") != null) {
            transPackage = savedInstanceState.getParcelable("data");
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                transPackage = bundle.getParcelable("course_trans_package");
            }
        }

        if (transPackage != null) {
            courseId = transPackage.getId();
            progressReporter = new VideoProgressRecorder(getContext(), courseId);

            // Uses the same "c_id = ? and type = ?" key that onStop writes with, so a previously
            // stopped position is picked up here.
            VideoProgress progress = DataSupport.where("c_id = ? and type = ?", "" + transPackage.getId(), "study")
                    .findFirst(VideoProgress.class);

            if (progress != null) {
                savedProgress = progress.getProgress();
            }
        }

        messageHandler = new CourseHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        downloadDao = new DownloadVideoDao(getContext());
        View view = inflater.inflate(R.layout.fragment_course_video, container, false);
        initViews(view);
        return view;
    }

    /**
     * Removing all callbacks and messages cancels delayed award toasts and the hope dialog that
     * showAwards queued, so they cannot fire after destruction. The player is then released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info(TAG, "onDestroy");
        timer.cancel();
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Only pauses when the fragment is hidden. Showing it again does not resume playback.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.isHidden = hidden;
        if (isHidden) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info(TAG, "onPause");
    }

    /**
     * The download icon is recomputed on each resume, since a download can progress or finish
     * while the user is on another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger2.info(TAG, "onResume");

        updateDownloadIcon();

        if (videoView != null) videoView.onResume();
    }

    /**
     * Stores the package under "data", the key onCreate checks first when restoring.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", transPackage);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.info(TAG, "onStart");
    }

    /**
     * The throttled server save runs first. The local row is written only for progress strictly
     * inside (0, 99): 45.3 is saved, while 0 or 99.5 leave any existing row unchanged.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger2.info(TAG, "onStop");

        if (progressReporter != null) {
            progressReporter.saveThrottled();
        }

        if (videoView != null) {
            if (transPackage != null && playProgress > 0 && playProgress < 99) {
                VideoProgress progress = new VideoProgress();
                progress.setC_id(transPackage.getId() + "");
                progress.setType("study");
                progress.setProgress(playProgress);

                VideoProgress existing = DataSupport.where("c_id = ? and type = ?", "" + transPackage.getId(), "study")
                        .findFirst(VideoProgress.class);

                // Inserts the first row for this course, or overwrites every matching row's
                // progress otherwise.
                if (existing == null) {
                    progress.save();
                } else {
                    progress.updateAll("c_id = ? and type = ?", "" + transPackage.getId(), "study");
                }
            }

            videoView.onStop();
        }
    }

    /**
     * The finish-tip dialog is shown on each view creation while the
     * "show_knowledge_finish_tip_dialog" preference is true or unset.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 显示学完知识点的提示弹窗
        if (SpUtil.get(getContext(), "show_knowledge_finish_tip_dialog", true)) {
            new KnowledgeFinishTipDialog(getContext()).show();
        }
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.iv_comment_empty);
        ibPlay = (ImageButton) view.findViewById(R.id.ib_play2);
        ibPlay.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.themeColor));

        // Posted so it runs after the layout is attached. The listener is called directly because
        // setRefreshing(true) only shows the spinner and does not invoke onRefresh.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        });
        refreshLayout.setOnRefreshListener(onRefreshListener);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        commentAdapter = new CommentAdapter(recyclerView);
        commentAdapter.setListener(commentClickListener);
        // Starts in the loading state so the footer shows until the first response decides whether
        // more pages exist.
        commentAdapter.setLoading(true);
        commentAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
               loadMoreComments();
            }
        });
        recyclerView.setAdapter(commentAdapter);
        ibCollect = (ImageButton) view.findViewById(R.id.ib_collect);
        ibDownload = (ImageButton) view.findViewById(R.id.ib_download);
        // A starting tag is needed because onDownloadClicked casts it to int; onResume then
        // replaces it from the database.
        ibDownload.setTag(STATE_NOT_DOWNLOADED);
        ibDownload.setOnClickListener(this);
        view.findViewById(R.id.download_container).setOnClickListener(this);

        ibCollect.setOnClickListener(this);
        view.findViewById(R.id.ib_write).setOnClickListener(this);
        view.findViewById(R.id.ib_share).setOnClickListener(this);

        commentInput = new ChatInputBar(view.findViewById(R.id.layout_input), getContext());
        commentInput.setSendListener(new ChatInputBar.OnSendListener() {
            @Override
            public void send(String content) {
                // Empty input is ignored and fewer than 5 characters is rejected. More than 1024
                // is cut to the first 1024, so a 1500-character text posts 1024. Length counts
                // UTF-16 units, as String.length does.
                if (!TextUtils.isEmpty(content)) {
                    int length = content.length();
                    if (length < 5){
                        App.getInstance().showZhixinToastIcon("评论最少5个字", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (length > 1024){
                        App.getInstance().showZhixinToastIcon("评论最多1024个字，超出部分已截断", Toast.LENGTH_SHORT);
                        content = content.substring(0, 1024);
                    }
                    postComment(courseId, content, replyId);
                }
            }
        });

        view.findViewById(R.id.ll_support).setOnClickListener(this);
        view.findViewById(R.id.ll_trample).setOnClickListener(this);
        view.findViewById(R.id.ll_funny).setOnClickListener(this);
        tvSupport = (TextView) view.findViewById(R.id.tv_support);
        tvTrample = (TextView) view.findViewById(R.id.tv_trample);
        tvFunny = (TextView) view.findViewById(R.id.tv_funny);
        maskView = view.findViewById(R.id.mask_container);

        Point size = ScreenUtil2.getScreenSize(getContext());
        screenWidth = size.x;
        screenHeight = size.y;

        videoView = (AliyunStudyVideoView) view.findViewById(R.id.video_view);
        // 竖屏时按屏幕短边以16:9计算视频高度
        portraitVideoHeight = (int) (Math.min(screenWidth, screenHeight) / 1.7777778f);
        videoView.getLayoutParams().height = portraitVideoHeight;
        // The gesture area matches the current orientation, with width and height swapped in
        // landscape.
        if (videoView.isPortrait()) {
            videoView.updateGestureWH(screenWidth, portraitVideoHeight);
        } else {
            videoView.updateGestureWH(screenHeight, screenWidth);
        }
    }

    /**
     * Enqueues asynchronously; clone() gives a fresh, unexecuted Call. On any result other than -1
     * the tree is rebuilt on a new thread. Failures go to ApiErrorHandler.
     */
    private void requestSkillTree() {
        retrofit2.Call<SkillTreeResponse> call = skillTreeService.get();
        call = call.clone();
        call.enqueue(new LoginAwareCallback<>(new CallbackAdapter<SkillTreeResponse>() {
            @Override
            public void onSuccess(retrofit2.Call<SkillTreeResponse> call, final SkillTreeResponse response) {
                if (response.getResult() != -1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SkillTreeManager manager =new SkillTreeManager(getContext());
                            manager.updateTree(response, true);
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<SkillTreeResponse> call, Throwable error) {
                new ApiErrorHandler().handleError(getContext(), error);
            }
        }));
    }

    //发布评论
    private void postComment(final int course_id, final String content, final int reply_id) {
        courseService.postVideoReply(course_id, content, reply_id)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<ApiResponse>(getContext()) {
                    @Override
                    public void onNext(ApiResponse apiResponse) {
                        super.onNext(apiResponse);
                        if (apiResponse.getResult() == 1) {
                            lastCommentTime = System.currentTimeMillis();
                            commentInput.hide();
                            App.getInstance().showZhixinToastResIcon(reply_id == 0 ? R.string.course_comment_success : R.string.course_reply_success, R.drawable.icon_popup_success);
                            recyclerView.scrollToPosition(0);

                            onRefreshListener.onRefresh();
                        } else {
                            if ("您需要休息一会!".equals(apiResponse.getMsg())) {
                                App.getInstance().showZhixinToastIcon("您手速过快，请间隔5s后评论", Toast.LENGTH_SHORT);
                            } else {
                                App.getInstance().showZhixinToastResIcon(reply_id == 0 ? R.string.course_comment_faliure : R.string.course_reply_faliure, R.drawable.icon_popup_fail);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                    }
                });
    }

    /**
     * The page is incremented before the request. Success sets it from the server, and onError
     * steps it back: a failed request for page 2 returns it to 1 so the next scroll retries the
     * same page.
     */
    private void loadMoreComments() {
        Log.d(TAG, "loadMore");
        currentPage++;
        courseService.getCourse(courseId, null, currentPage)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<CourseVideoResponse>(getContext()) {
                    @Override
                    public void onNext(CourseVideoResponse response) {
                        super.onNext(response);
                        if (response != null) {
                            if (response.getCode() == 1) {
                                currentPage = response.getCurrent();
                                commentAdapter.addReplies(response.getReplies());
                                // Adapter state 2 is used on the last page and 0 otherwise. The
                                // check here is equality, while the refresh compares with >=.
                                if (response.getCurrent() == response.getTotal_pages()) {
                                    commentAdapter.setState(2);
                                } else {
                                    commentAdapter.setState(0);
                                }
                            } else if (!TextUtils.isEmpty(response.getMsg())) {
                                App.getInstance().showToast(response.getMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        currentPage--;
                        commentAdapter.setState(0);
                    }
                });
    }

    /**
     * Each set*State method updates the icon, the count text and the Boolean tag together, so a
     * later tap toggles from what is displayed.
     */
    private void setSupportState(boolean selected, int count) {
        Drawable support = getResources().getDrawable(selected ? R.drawable.icon_support_pre : R.drawable.icon_support);
        tvSupport.setCompoundDrawablesWithIntrinsicBounds(support, null, null, null);
        tvSupport.setText("" + count);
        tvSupport.setTag(selected);
    }

    private void setTrampleState(boolean selected, int count) {
        Drawable trample = getResources().getDrawable(selected ? R.drawable.icon_trample_pre : R.drawable.icon_trample);
        tvTrample.setCompoundDrawablesWithIntrinsicBounds(trample, null, null, null);
        tvTrample.setText("" + count);
        tvTrample.setTag(selected);
    }

    private void setFunnyState(boolean selected, int count) {
        Drawable funny = getResources().getDrawable(selected ? R.drawable.icon_funny_pre : R.drawable.icon_funny);
        tvFunny.setCompoundDrawablesWithIntrinsicBounds(funny, null, null, null);
        tvFunny.setText("" + count);
        tvFunny.setTag(selected);
    }

    /**
     * courseId 0 means no package was loaded, so the lookup is skipped. Only the first cached row
     * is inspected.
     */
    private void updateDownloadIcon() {
        if (courseId == 0) {
            return;
        }
        //查询缓存视频数据
        List<OfflieVideoBean> list = DataSupport.where("c_id=?", transPackage.getId() + "").find(OfflieVideoBean.class);
        if (list != null && list.size() > 0) {
            OfflieVideoBean bean = list.get(0);
            //判断下载百分比 改变按钮状态
            if (bean.getTotal_size() > 0 && bean.getTotal_size() == bean.getDownloaded_size()) { //下载完成
                ibDownload.setTag(STATE_DOWNLOAD_FINISHED);
                ibDownload.setImageResource(R.drawable.icon_downloadfinish);
            } else {
                ibDownload.setTag(STATE_DOWNLOADING);
                ibDownload.setImageResource(R.drawable.icon_download_loading);
            }
        } else {
            ibDownload.setTag(STATE_NOT_DOWNLOADED);
            ibDownload.setImageResource(R.drawable.icon_download);
        }
    }

    /**
     * Only the not-downloaded state starts a download; downloading or finished opens the offline
     * videos screen. Mobile data needs confirmation unless "download_video_by_phone_net" is on,
     * and "设置" opens settings without downloading.
     */
    private void onDownloadClicked() {
        if (videoResponse == null) return;

        if ((int) ibDownload.getTag() == STATE_NOT_DOWNLOADED) {

            if (!NetworkUtils.isNetworkConnected(getContext())) return;
            if (NetworkUtils.isMobileConnected(getContext())) {
                if (!SpUtil.get(getContext(), "download_video_by_phone_net", false)) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("提醒")
                            .setMessage(R.string.setting_hint_3)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    chooseDefinitionAndDownload();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNeutralButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SettingActivity.start(getContext());
                                }
                            })
                            .show();
                    return;
                }
            }
            chooseDefinitionAndDownload();
        } else {
            NewOfflineVideosAty.launch(getContext());
        }
    }

    //选择清晰度下载
    private void chooseDefinitionAndDownload() {
        definitionUrls.clear();
        for (VideoUrl url : videoResponse.getVideoUrlList()) {
            if (url.getDefinition() > 0) {
                definitionUrls.put(url.getName(), url);
            }
        }
        final String[] names = new String[definitionUrls.size()];
        {
            int i = 0;
            for (Map.Entry<String, VideoUrl> entry : definitionUrls.entrySet()) {
                names[i++] = entry.getKey();
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle("选择清晰度")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        selectedDefinition = names[which];
                        VideoUrl videoUrl = definitionUrls.get(selectedDefinition);
                        String filename = videoResponse.getTitle() + "[" + transPackage.getId() + "].mp4";
                        String filePath = FileUtil.getVideoDir(getContext()) + "/" + filename;
                        // Every '*' is stripped from the whole path, directory included, not only
                        // from the title.
                        filePath = filePath.replace("*", "");
                        final OfflieVideoBean videoBean = new OfflieVideoBean(transPackage.getId(), transPackage.getParent_id(), transPackage.getCourse_name(), transPackage.getParent_name(), videoUrl.getUrl(), filePath, "study");
                        videoBean.setStorage(SpUtil.get(getContext(), PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0));
                        videoBean.setTask_id(TaskManager.getInstance().generateId(videoBean.getUrl(), videoBean.getFile_path()));

                        // When the storage prompt is shown, the download starts from that dialog's
                        // positive button instead of here.
                        if (promptStorageChoice(videoBean, videoUrl.getDefinition())) {
                            return;
                        }


                        saveAndStartDownload(videoBean);

                    }
                })
                .show();
    }

    //开始下载
    private void saveAndStartDownload(OfflieVideoBean videoBean) {
        if (DataSupport.where("c_id = ?", transPackage.getId() + "").find(OfflieVideoBean.class).isEmpty()) videoBean.save();
        ZXDownloadService.startDownload(getContext(), new OfflineVideoTask(videoBean));
        App.getInstance().showToast("视频正在缓存中...");

        updateDownloadIcon();
    }

    // 提醒选择下载存储
    private boolean promptStorageChoice(final OfflieVideoBean videoBean, int definition) {
        int dialogFlag = SpUtil.get(getContext(), PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_DIALOG, 1);
        if (dialogFlag != 1) {
            return false;
        }
        int storageChoice = SpUtil.get(getContext(), PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_TYPE, 0);
        new MaterialDialog.Builder(getContext())
                .content(String.format("视频将缓存到默认存储位置，您当前选择是“%s”，可进入设置页面修改。", storageChoice == 0 ? "手机存储" : "外置SD卡"))
                .checkBoxPrompt("不再提示", false, null)
                .positiveText("好的").neutralText("去设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        boolean checked = dialog.isPromptCheckBoxChecked();
                        SpUtil.put(getContext(), PrefKeys.KEY_DOWNLOAD_VIDEO_STORAGE_DIALOG, checked ? 0 : 1);
                        saveAndStartDownload(videoBean);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull com.afollestad.materialdialogs.DialogAction which) {
                        VideoCacheSettingAty.start(getContext());
                    }
                })
                .show();
        return true;
    }

    /**
     * Both streams are bound until DESTROY and observed on the main thread, so they touch the
     * player safely. They stop on destroy or when they unsubscribe themselves.
     */
    private void startProgressTimers() {

        Observable.interval(1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (videoView != null && videoView.isPlaying()) {
                            // Seeks once, on the first tick after playback has started, and only
                            // for a saved value inside (0, 100). For example, 40% of a 300000 ms
                            // video seeks to 120000 ms. Unsubscribing stops further seeks from
                            // this stream.
                            if (savedProgress > 0 && savedProgress < 100) {
                                int position = (int) (savedProgress * 1.0f / 100 * videoView.getDuration());
                                videoView.seekTo(position);
                            }

                            unsubscribe();
                        }
                    }
                });

        Observable.interval(2, TimeUnit.SECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        unsubscribe();
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (videoView == null) {
                            return;
                        }
                        // Position over duration as a percentage: 270000 / 300000 gives 90, which
                        // reaches the threshold. From then on every 2-second tick asks the
                        // recorder to save and show any awards it returns.
                        float play = videoView.getCurrentPosition() * 1.0f / videoView.getDuration();
                        playProgress = play * 100;
                        progressReporter.setProgress((int) playProgress);
                        if (playProgress >= 90) {
                            progressReporter.saveProgressWithCallback(new VideoProgressRecorder.ProgressCallback() {
                                @Override
                                public void onSaved(SaveVideoProgressRes res) {
                                    showAwards(res.getAwards(), res.getAchievements());
                                }
                            });
                        }
                    }
                });
    }

    //展示奖励
    private void showAwards(List<Award> awards, List<SaveVideoProgressRes.Achieve> achieve) {
        boolean hopeDialogShown = false;
        boolean isShowHopeDialog = false;

        if (awards != null && awards.size() > 0) {
            int i = 0;
            for (Award award : awards) {
                if (award.id == 10) {
                    isShowHopeDialog = true;
                }

                // Only the first award is sent immediately. Each later award follows the one
                // before it by 3000 ms. For example, three awards show at 0, 3000 and 6000 ms.
                Message msg = messageHandler.obtainMessage(MSG_SHOW_AWARD, award.getDes());
                if (i > 0) {
                    messageHandler.sendMessageDelayed(msg, 3000L * i);
                } else {
                    messageHandler.sendMessage(msg);
                }
                i++;
            }

            // The hope dialog is due at 2000 ms, between the first award toast at 0 ms and the
            // second at 3000 ms.
            if (isShowHopeDialog && ZhixinHopeDialog.canShow()) {
                hopeDialogShown = true;
                Message msg = messageHandler.obtainMessage(MSG_SHOW_HOPE_DIALOG);
                messageHandler.sendMessageDelayed(msg, 2000);
            }
        }

        if (!hopeDialogShown && achieve != null && achieve.size() > 0) {
            final SaveVideoProgressRes.Achieve achievement = achieve.get(0);
            // The icon is the first AchievementItem whose name equals the achievement title. It
            // stays 0 when none matches.
            int imgID = 0;
            for (AchievementItem item : AchievementFactory.getAchievements()) {
                if (item.name.equals(achievement.current.title)) {
                    imgID = item.imageRes;
                    break;
                }
            }
            final ExerciseAchieveDialog achieveDialog = new ExerciseAchieveDialog(getContext());
            achieveDialog.show();
            achieveDialog.setIcon(imgID);
            achieveDialog.setTitle("恭喜你,获得成就 “" + achievement.current.title + "”");
            achieveDialog.setContent1(achievement.current.explain + "\n" + achievement.current.description);
            achieveDialog.setContent2("下一成就 “" + achievement.next.title + "”\n" + achievement.next.explain);
            achieveDialog.setShareClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    ShareParams params = new ShareParams();
                    params.title = "我在「星辰课堂」获得了成就“" + achievement.current.title + "”";
                    params.description = "";
                    UserInfo userInfo = App.getInstance().getUserInfo();
                    // Without user info no share link can be built, so sharing is skipped, though
                    // the click is still reported to the analytics helper.
                    if (userInfo == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // The link joins the web base URL, the user id and the achievement id.
                    params.url = App.getInstance().getWebBaseUrl() + "User/shareAchieve/" + userInfo.getUser_id() + "/" + achievement.current.achievement_id;

                    ShareHelper.share(getActivity(), new ShareExecutor(params));
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }

    /**
     * Posts event 10009 on the EventBus, hides the mask over the player and starts playback. The
     * progress streams then begin, a fresh pair on every call.
     */
    private void playVideo() {
        EventBus.getDefault().post(new Event<>(10009, ""));
        maskView.setVisibility(View.GONE);
        videoView.play();
        startProgressTimers();
    }

    /**
     * The bundle is expected to carry the CourseTransPackage under "course_trans_package", which
     * onCreate reads.
     */
    public static CourseVideoFrag newInstance(Bundle b) {
        CourseVideoFrag frag = new CourseVideoFrag();
        frag.setArguments(b);
        return frag;
    }

    /**
     * The video view gets the back press first. The activity finishes only when the view does not
     * consume it, or when there is no view.
     */
    public void handleBackPressed() {
        if (videoView == null) {
            getActivity().finish();
            return;
        }

        boolean handled = videoView.backpress();
        if (!handled) {
            getActivity().finish();
        }
    }

    public void hideCommentInput() {
        if (commentInput != null) {
            commentInput.hide();
        }
    }

    /**
     * The host receives true for portrait and false for any other orientation.
     */
    public interface OnOrientationChangeListener {
        void onOrientationChanged(boolean isPortraint);
    }

    /**
     * A static handler holding only a weak reference, so queued delayed messages do not keep the
     * fragment alive. A message is dropped once the fragment is collected or has no activity.
     */
    public static class CourseHandler extends Handler {
        private WeakReference<CourseVideoFrag> fragRef;

        public CourseHandler(CourseVideoFrag frag) {
            fragRef = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragRef == null || fragRef.get() == null  || fragRef.get().getActivity() == null ) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_AWARD: {
                    String award = (String) msg.obj;
                    App.getInstance().showZhixinToastIcon(award, Toast.LENGTH_SHORT);
                }
                break;

                case MSG_SHOW_HOPE_DIALOG: {
                    ZhixinHopeDialog.showDialog(fragRef.get().getActivity());
                }
                break;

                // Builds share parameters from the first two parent ids, which the array must
                // contain, and the course id used twice, together with the title, the description
                // and a bundled thumbnail. The parameters are posted on the EventBus for a
                // subscriber to carry out the share.
                case 2000:
                    int[] parentIds= (int[])msg.obj;
                    if(parentIds != null){
                        int kid=fragRef.get().courseId;
                        String title=fragRef.get().videoResponse.getTitle();
                        String description=fragRef.get().videoResponse.getDesp();
                        //进入分享
                        ShareParams params = new ShareParams();
                        params.url = App.getInstance().getWebBaseUrl()+"#courses/"+parentIds[0]+"/"+parentIds[1]+"/"+kid+"/"+kid;
                        params.title=String.format("名师精讲「%s」",title);
                        params.description=description;
                        params.thumbnail = BitmapFactory.decodeResource(
                                fragRef.get().getResources(), R.drawable.icon_share_video);
                        EventBus.getDefault().post(params);
                    }
                    break;
            }

        }
    }

}
