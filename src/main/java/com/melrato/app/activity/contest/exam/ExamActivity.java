/*
 * Runs one exam as a horizontally paged list of questions, either in EXAM mode (countdown,
 * answering and a submit button) or in review mode (score dialog and right/wrong marks). onCreate
 * reads the launch extras, bindViews builds the pager, and loadExamData fetches the question list;
 * showQuestion then loads each question's details lazily as pages come into view. Answers go two
 * ways: into local ExamUserAnswers rows keyed by host, exam id and question id, and to the server
 * through ExamApi. CacheManager entries, one per question and filled from those rows and from
 * server answers, are what updateSubmitCount and the question card count as answered. Picked
 * images are compressed and uploaded by ImageUploadSubscriber and ImageUploadCallback, which
 * report progress back to the pager through ExamHandler.
 */
package com.melrato.app.activity.contest.exam;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.adapter.contest.ContestPagerAdapter;
import com.melrato.app.adapter.contest.ContestQuesDetailAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.api.rxjava.ZXSubscriberNew;
import com.melrato.app.bean.AwardResponse;
import com.melrato.app.bean.contest.ExamExplainResponse;
import com.melrato.app.bean.contest.ExamQuestionsResponse;
import com.melrato.app.bean.contest.SetDiffcultResponse;
import com.melrato.app.bean.course.InterestingResponse;
import com.melrato.app.bean.course.TopResponse;
import com.melrato.app.bean.db.ExamUserAnswers;
import com.melrato.app.bean.exercise.MultiQuestionsResponse;
import com.melrato.app.bean.exercise.QuestionResponse;
import com.melrato.app.function.imageviewer.ImageViewerAty;
import com.melrato.app.function.imageviewer.imageitem.BaseImageItem;
import com.melrato.app.function.imageviewer.imageitem.UrlFileImageItem;
import com.melrato.app.widget.NoAlphaItemAnimator;
import com.melrato.app.widget.better_recyclerview.BetterRecyclerView;
import com.melrato.app.widget.button.StateButton;
import com.melrato.app.widget.dialog.QuestionsCardContestDialog;

import app.api.ExamApi;
import app.api.QuestionApi;
import app.net.error.RxSchedulers;
import app.model.ContestRefreshEvent;
import app.navigator.OnTitleClickListener;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.network.response.ApiResponse;
import app.permission.PermissionRequest;
import app.permission.context.PermissionDeniedContext;
import app.permission.context.PermissionGrantedContext;
import app.permission.listener.PermissionDeniedAction;
import app.permission.listener.PermissionDeniedListener;
import app.permission.listener.PermissionGrantedListener;
import app.skilltree.cache.CacheEntry;
import app.skilltree.cache.CacheManager;
import app.camera.CameraHelper;
import app.ui.address.PermissionRationaleDialog;
import app.upload.UploadAnswerUtil;
import app.download.FileUtil;
import app.util.Logger2;

import id.zelory.compressor.Compressor;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

import rx.Observable;
import rx.Subscriber;

public class ExamActivity extends BaseActivity implements View.OnClickListener, ContestPagerAdapter.PagerEventListener {
  public static final String TAG = "ExamActivity";
  /**
   * Message codes that ExamHandler switches on. ImageUploadCallback sends MSG_UPLOAD_DONE once a
   * batch has ended and MSG_UPLOAD_PROGRESS for each progress report, each with a
   * PictureAnswerData in msg.obj.
   */
  public static final int MSG_UPLOAD_DONE = 0x1;
  public static final int MSG_UPLOAD_PROGRESS = 0x2;
  private BetterRecyclerView recyclerView;
  private ContestPagerAdapter pagerAdapter;
  private LinearLayoutManager layoutManager;
  private TextView questionsCardView, countDownView, scoreView;
  private StateButton confirmButton;
  private int examId;
  private String examTitle;
  private ExamApi examApi;
  /**
   * Pager index of the question on screen, set only by showQuestion. Several callbacks read it
   * instead of the position they are given, so they act on whichever page was current when they
   * ran.
   */
  private int currentPosition;
  /**
   * Loaded question details by question id; a missing key is what makes showQuestion fetch the
   * details from the server.
   */
  private Map<String, QuestionResponse> questionDetails = new HashMap<>();
  private Map<String, Integer> answeredFlags = new HashMap<>();
  private Map<String, Integer> questionSubCounts = new HashMap<>(); // 每道题需要作答的小题数
  // 试卷信息
  private int totalQuestions; // 试卷中总题目数
  private int answeredCount; // 答题数量
  /**
   * Order of this list is the pager order: index i here is page i, and loadExamQuestions gives
   * CacheEntry i the same question.
   */
  private List<ExamQuestionsResponse.QuestionMark> questionMarks = new ArrayList<>();
  private int examScore, examTotalScore;
  /**
   * Set by onAddPictureRequested just before the gallery opens and read by uploadPictures when the
   * pick returns; both stay -1 until a picture has been requested.
   */
  private int pictureSubIndex = -1, pictureIndex = -1;

  // 当前图片集合，包含上传进度和路径，如：progress-0.0&本地路径
  private List<String> pictureUrls = new ArrayList<>();

  private boolean needPicture; // 是否需要上传图片作答
  private long releaseAt; // 答案公布时间
  /**
   * Holds EXAM until onCreate overwrites it from the intent, so any code run before that sees
   * EXAM.
   */
  private ExamMode examMode = ExamMode.EXAM; // 显示该界面的模式，考试/查看
  private long offlineAt; // 考试下线时间
  private long startAt; // 考试开始时间
  private ProgressBar progressBar;
  private View rootView;
  /**
   * Seconds left when the screen opens; loadExamQuestions turns it into the countdown length.
   */
  private int leftTime; // 剩余考试时间（秒）
  private CountDownTimer countDownTimer;
  private String slogan; // 成绩弹框中显示的说明文字
  /**
   * Formats a remaining duration as a clock; onTick shifts the value by the zone offset so the
   * pattern shows elapsed hours rather than a time of day.
   */
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  /**
   * Created in bindViews and reached by the upload callbacks through getHandler, so uploads must
   * not start before bindViews has run.
   */
  private ExamHandler handler;

  private String hostId; // 服务器地址，用于区分本地缓存的答案

  /**
   * 请求存储权限
   */
  private void requestStoragePermission() {
    // Asks for storage read access, then opens the gallery only when every requested permission is
    // granted; a partial grant does nothing more. Both dialogs get a cancel button that just
    // dismisses them; the rationale's positive text is "好的" and the denial one's is "设置".
    PermissionRequest.with(this)
      .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
      .rationale(new PermissionDeniedListener() {
        @Override
        public void showRationale(PermissionGrantedContext context, List<String> permissions){
          PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", permissions);
          dialog.show();
          dialog.setNegativeText("取消").setPositiveText("好的").setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
          // The storage explanation replaces the dialog content only when the library passes a
          // non-empty permission list.
          if(permissions.size()!=0){
            dialog.setContent(ExamActivity.this.getString(R.string.permission_storage_exam));
          }
          context.execute(dialog);
        }
      })
      .onDenied(new PermissionDeniedAction() {
        @Override
        public void onAction(PermissionDeniedContext context, List<String> permissions){
          PermissionRationaleDialog dialog = new PermissionRationaleDialog(activity, "权限申请", permissions);
          dialog.show();
          dialog.setNegativeText("取消").setPositiveText("设置").setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
          if(permissions.size()!=0){
            dialog.setContent(ExamActivity.this.getString(R.string.permission_storage_exam));
          }
          context.execute(dialog);
        }
      })
      .callback(new PermissionGrantedListener() {
        @Override
        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList){
          if(allGranted) {
            CameraHelper.openGallery(ExamActivity.this, true);
          }
        }
      })
      ;
  }

  /**
   * 统计已完成作答的题目数，更新交卷按钮
   */
  private void updateSubmitCount(){
    // Recounts from zero on every call, so repeated calls from answer callbacks never add up
    // twice.
    answeredCount = 0;
    for (ExamQuestionsResponse.QuestionMark questionMark : questionMarks) {
      String questionId =  questionMark.question_id;
      CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
      // A question counts as answered once its required sub-answer count is known and its cache
      // entry holds at least that many answers. For example, a required count of 3 with extras
      // keys 0, 1 and 2 counts; keys 0 and 2 alone do not. The cache entry for every id in
      // questionMarks must exist, which loadExamQuestions ensures before its first showQuestion.
      if (questionSubCounts.get(questionId) != null && questionSubCounts.get(questionId) <= entry.extras.size()){
        answeredCount++;
      }
    }
    // With 5 questions and 3 answered the button reads "交卷（3/5）".
    confirmButton.setText("交卷（" +answeredCount+"/"+totalQuestions+"）");
  }

  private void loadExamData() {
  // A zero start time from the intent is treated as a first entry: exam info is fetched and any
  // locally saved answers for this host and exam are dropped before anything reads them.
  if(startAt==0){ // 第一次进入
      loadExamExplain(examId);
      DataSupport.deleteAll(ExamUserAnswers.class,"host = ? and exam_id = ?",hostId,examId+"");
  }
    // In EXAM mode the saved rows are read into userAnswers here, before loadExamQuestions, whose
    // response merges them into the cache. After a first entry the delete above has already
    // emptied them.
    if (examMode == ExamMode.EXAM) {
      countDownView.setVisibility(View.VISIBLE);
      confirmButton.setVisibility(View.VISIBLE);
      scoreView.setVisibility(View.GONE);
      userAnswers =  DataSupport.where("host = ? and exam_id = ?", hostId,examId+"").find(ExamUserAnswers.class);
   }else {
      scoreView.setVisibility(View.VISIBLE);
      countDownView.setVisibility(View.GONE);
      confirmButton.setVisibility(View.GONE);
      loadExamExplain(examId);
      DataSupport.deleteAll(ExamUserAnswers.class,"host = ? and exam_id = ?",hostId,examId+"");
    }
    // Runs in both modes; the pager stays empty until this response arrives.
    loadExamQuestions(examId);
  }

  private void bindViews() {
    rootView = findViewById(R.id.root);
    countDownView = findViewById(R.id.tv_count_down);
    questionsCardView = findViewById(R.id.questions_card);
    scoreView = findViewById(R.id.tv_score);
    confirmButton = findViewById(R.id.btn_confirm);
    recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setItemAnimator(new NoAlphaItemAnimator());
    progressBar = findViewById(R.id.progressBar);
    layoutManager = new LinearLayoutManager(ExamActivity.this, LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);

    // Snaps the horizontal list so each fling settles on exactly one question page.
    final PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
    pagerSnapHelper.attachToRecyclerView(recyclerView);

    // The adapter receives mode, picture need and the two times as they stand now, so onCreate
    // must read the intent extras before calling bindViews; later changes to startAt are not
    // passed on.
    pagerAdapter = new ContestPagerAdapter(examMode, needPicture, offlineAt, startAt);
    pagerAdapter.setListener(this);
    recyclerView.setAdapter(pagerAdapter);
    // Only when scrolling has come to rest is the first visible page taken as current, so a swipe
    // loads one question instead of each page it passes.
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          int pos = layoutManager.findFirstVisibleItemPosition();
          // findFirstVisibleItemPosition returns -1 when nothing is laid out yet.
          if (pos < 0) return;
          if (currentPosition != pos) {
            showQuestion(pos);
          }
        }
      }
    });
    questionsCardView.setOnClickListener(this);
    scoreView.setOnClickListener(this);
    confirmButton.setOnClickListener(this);

    findViewById(R.id.iv_back).setOnClickListener(this);
    handler = new ExamHandler(this);
  }

  /**
   * Static handler with a weak activity reference, so queued upload messages do not keep a
   * finished activity reachable; each message is dropped once the activity has been collected.
   */
  public static class ExamHandler extends Handler {
    public WeakReference<ExamActivity> activityRef;

    public ExamHandler(ExamActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
      switch (msg.what) {
        case MSG_UPLOAD_DONE:
          // msg.obj always carries the PictureAnswerData built by ImageUploadCallback; the final
          // true argument marks the upload as finished for the adapter.
          ContestPagerAdapter.PictureAnswerData uploadDoneData = (ContestPagerAdapter.PictureAnswerData) msg.obj;
          if (activityRef.get() != null) {
            if (activityRef.get() != null) {
              activityRef.get().pagerAdapter.changePictureAnswer(uploadDoneData.index, uploadDoneData.type, uploadDoneData.imageUrls,uploadDoneData.difficulty,true);
            }
          }
          break;
        case MSG_UPLOAD_PROGRESS:
          ContestPagerAdapter.PictureAnswerData uploadProData = (ContestPagerAdapter.PictureAnswerData) msg.obj;
          if (activityRef.get() != null) {
            // Progress messages pass the batch's URL list, in which files still uploading keep
            // their "progress-<fraction>&<path>" placeholders.
            activityRef.get().pagerAdapter.refreshPictureAnswer(uploadProData.index, uploadProData.type, uploadProData.imageUrls,uploadProData.difficulty, uploadProData.answerState);
          }
          break;
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled or failed picks end here, and the upload state recorded in onAddPictureRequested
    // stays as it was.
    if (resultCode != RESULT_OK) {
      return;
    }

    // Only request code 33 is handled; any other code that returns OK is ignored.
    if (requestCode == 33) {
      List<String> picLists = new ArrayList<>();
      ClipData clipData = data.getClipData();
      // A single pick arrives as getData with no clip data, several picks as ClipData; paths that
      // cannot be resolved are skipped, so a pick whose paths all fail starts no upload.
      if (data.getData() != null && clipData == null) {
        try {
          String picturePath = CameraHelper.getPathFromUri(activity, data.getData());
          if (!TextUtils.isEmpty(picturePath)) {
            picLists.add(picturePath);
          }
        } catch (Exception e) {
          // 无法解析路径时忽略该图片
        }
      } else if (clipData != null) {
        for (int i = 0; i < clipData.getItemCount(); i++) {
          ClipData.Item item = clipData.getItemAt(i);
          String picturePath = CameraHelper.getPathFromUri(activity, item.getUri());
          if (!TextUtils.isEmpty(picturePath)) {
            picLists.add(picturePath);
          }
        }
      }
      // An empty list means nothing resolvable was picked, and no upload is started.
      if (picLists.size() > 0) {
        uploadPictures(picLists);
      }
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The refresh event is posted only when leaving by the system back action in EXAM mode; the
    // back icon in onClick calls finish() without posting it.
    if (examMode == ExamMode.EXAM) {
      // 考试模式下，退出时通知刷新
      EventBus.getDefault().post(new ContestRefreshEvent());
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_confirm:
        // 交卷
        rootView.requestFocus();
        // Both branches end in forceSubmitExam(false); only the warning differs. With 5 questions
        // and 3 answered, the first dialog says that 2 questions are unfinished.
        if (answeredCount < totalQuestions) { // 没答完所有问题交卷
          new MaterialDialog.Builder(this)
            .content(String.format("有%d道题目未完成作答，确认交卷吗？",totalQuestions - answeredCount))
            .negativeText("取消")
            .positiveText("确定")
            .onPositive(new MaterialDialog.SingleButtonCallback() {

              @Override
              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                forceSubmitExam(false);
              }
            })
            .show();
        } else { // 答完全部问题交卷
          new MaterialDialog.Builder(this)
            .content("交卷后无法修改答案，确认交卷吗？")
            .positiveText("确定")
            .negativeText("取消")
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                forceSubmitExam(false);
              }
            })
            .show();
        }

        break;
      case R.id.questions_card:

        // Before the question list has loaded there is nothing to show, so the card does nothing.
        if (questionMarks.size() == 0) {
          break;
        }
        // In EXAM mode each card item is 0 (pending) or 1 (done) by the same rule as
        // updateSubmitCount, and the done total goes to the dialog header.
        if (examMode == ExamMode.EXAM) {
          List<QuestionsCardContestDialog.CardItem> dataList = new ArrayList<>();
          int done = 0;
          for (int i = 0; i < questionMarks.size(); i++) {
            String questionId = questionMarks.get(i).question_id;
            QuestionsCardContestDialog.CardItem cardItem = new QuestionsCardContestDialog.CardItem();
            cardItem.index = i;
            cardItem.questionId = questionId;
            if (i == currentPosition) {
              cardItem.current = true;
            }
            cardItem.state = 0;
            CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
            // A question is shown as done once its sub-answer count reaches the requirement, as
            // in updateSubmitCount.
            if (questionSubCounts.get(questionId) != null && questionSubCounts.get(questionId) <= entry.extras.size()){
              // done is counted here so the header matches the marked items, e.g. 3 done items
              // give a done value of 3.
              cardItem.state = 1;
              done++ ;
            }
            dataList.add(cardItem);
          }

          QuestionsCardContestDialog dialog = new QuestionsCardContestDialog();
          dialog.show(getSupportFragmentManager());
          dialog.setup(dataList,examTitle,currentPosition,done);
          dialog.setOnItemClickListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
              dialog.dismiss();
              // showQuestion is also called directly because scrollToPosition jumps without a
              // settling scroll, so the idle-state listener may not fire for this jump.
              layoutManager.scrollToPosition(position);
              showQuestion(position);
            }
          });
        }
        else {
          List<QuestionsCardContestDialog.CardItem> dataList = new ArrayList<>();
          for (int i = 0; i < questionMarks.size(); i++) {
            String questionId = questionMarks.get(i).question_id;
            QuestionsCardContestDialog.CardItem cardItem = new QuestionsCardContestDialog.CardItem();
            cardItem.index = i;
            cardItem.questionId = questionId;
            if (i == currentPosition) {
              cardItem.current = true;
            }
            // Review cards take right or wrong from is_right in the question list: 1 gives state 2
            // and any other value gives state 3, and every card counts toward the header total.
            cardItem.state = questionMarks.get(i).is_right == 1 ? 2 : 3;
            dataList.add(cardItem);
          }

          QuestionsCardContestDialog dialog = new QuestionsCardContestDialog();
          dialog.show(getSupportFragmentManager());
          dialog.setup(dataList,examTitle,currentPosition,dataList.size());
          dialog.setOnItemClickListener(new OnTitleClickListener() {
            @Override
            public void onItemClick(View view, int position) {
              dialog.dismiss();
              layoutManager.scrollToPosition(position);
              showQuestion(position);
            }
          });
        }
        break;
      case R.id.tv_score:
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_contest_result, null);
        TextView releaseTv = contentView.findViewById(R.id.tv_release_time);
        TextView scoreTv = contentView.findViewById(R.id.tv_score);
        TextView totalTv = contentView.findViewById(R.id.tv_total);
        TextView sloganTv = contentView.findViewById(R.id.tv_slogan);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        // releaseAt is in seconds, so it is multiplied by 1000 for Date, which takes milliseconds.
        releaseTv.setText("答案公布时间：" + sdf.format(new Date(releaseAt * 1000)));
        // examScore and slogan come from loadExamExplain; until that response arrives the dialog
        // shows 0 and no slogan.
        scoreTv.setText(examScore + "");
        totalTv.setText(examTotalScore + "");
        // An empty or null slogan hides its line instead of leaving a blank row.
        if (!TextUtils.isEmpty(slogan)) {
          sloganTv.setText(slogan);
          sloganTv.setVisibility(View.VISIBLE);
        } else {
          sloganTv.setVisibility(View.GONE);
        }

        new MaterialDialog.Builder(this)
          .customView(contentView, false)
          .show();
        break;

      case R.id.iv_back:
        finish();
        break;
    }

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_exam_2);
    this.hostId = ServerConfig.getApiUrl();
    // A launch without an exam id closes at once. examMode has not been read from the intent yet
    // and still holds its EXAM default, so this branch always posts the refresh event.
    if (getIntent().hasExtra("examId")) {
      examTitle = getIntent().getStringExtra("title");
      // The keys read here must match those written by start(); a missing int or long extra falls
      // back to 0.
      examMode = (ExamMode) getIntent().getSerializableExtra("examMode");
      examId = getIntent().getIntExtra("examId", 0);
      leftTime = getIntent().getIntExtra("leftTime", 0);
      releaseAt = getIntent().getLongExtra("release_at", 0);
      needPicture = getIntent().getBooleanExtra("needPicture", false);
      offlineAt = getIntent().getLongExtra("offlineAt", 0);
      startAt = getIntent().getLongExtra("startAt", 0);
      // examApi is kept for the answer and submit calls; the load methods create their own API
      // instances.
      examApi = ApiClient.getRetrofit().create(ExamApi.class);
      // bindViews must run before loadExamData, which sets view visibility and later fills the
      // adapter created there.
      bindViews();
      loadExamData();
    } else {
      if (examMode == ExamMode.EXAM) {
        EventBus.getDefault().post(new ContestRefreshEvent());
      }
      finish();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the countdown so onTick and the auto-submit in onFinish do not run after the screen is
    // gone.
    if(countDownTimer!=null) countDownTimer.cancel();
  }

  private void loadExamQuestions(int id){
    // The spinner is hidden again on both success and error.
    setProgressVisible(true);
    ApiClient.getRetrofit().create(ExamApi.class).getExamQuestions(id).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).
    subscribe(new ZXSubscriber<ExamQuestionsResponse>(activity) {
      @Override
      public void onNext(final ExamQuestionsResponse examQuestionsResponse) {
        super.onNext(examQuestionsResponse);
        setProgressVisible(false);
        // A null response leaves the screen empty with the spinner hidden.
        if (examQuestionsResponse != null) {
          examTotalScore = examQuestionsResponse.total_mark;
          questionMarks = examQuestionsResponse.getQuestions_mark();
          totalQuestions = questionMarks.size();
          // An exam with no questions shows a toast and closes, so no timer or cache setup
          // happens.
          if (totalQuestions == 0) {
            App.getInstance().showToast("暂无考试内容");
            finish();
            return;
          }
          // 根据已缓存答案，加载到缓存中
          Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();
          List<String> ids = new ArrayList<>();
          List<CacheEntry> cacheEntries = new ArrayList<>();
          for (int i = 0; i < questionMarks.size(); i++) {
            // The adapter's number map gets each question's mark, keyed by question id.
            pagerAdapter.questionNumberMap.put(questionMarks.get(i).question_id, questionMarks.get(i).question_mark);
            ids.add(questionMarks.get(i).question_id);
            CacheEntry entry = new CacheEntry();
            // Each cache entry takes the page index as id, the question id as name and is_right as
            // progress, so the entries line up with the pages.
            entry.id = i;
            entry.name = questionMarks.get(i).question_id;
            entry.progress = questionMarks.get(i).is_right;
            cacheEntries.add(entry);
            // 本地缓存里有答题，则加载到当前的缓存中
            if (userAnswers != null && userAnswers.size() > 0) {
              for (int j = 0; j < userAnswers.size(); j++) {
                if (questionMarks.get(i).question_id.equals(userAnswers.get(j).getQuestion_id() + "")) {
                  ExamUserAnswers examUserAnswers = userAnswers.get(j);
                  // 把数据库中的json字符串加载到全局内存
                  final String answerJson = examUserAnswers.getAnswers();
                  if (!TextUtils.isEmpty(answerJson)) {
                    // Saved answers are a JSON object from sub-question index to answer, e.g.
                    // {"0":"2","1":"abc"}, which fills extras with keys 0 and 1 and counts as two
                    // answered sub-questions.
                    final Map<Integer, String> answerMap = ApiClient.createGson().fromJson(examUserAnswers.getAnswers(), type);
                    for (Integer key : answerMap.keySet()) {
                      entry.extras.put(key,  answerMap.get(key));
                    }
                  }
                  // Only the first saved row that matches this question is used.
                  break;
                }
              }
            }
            // Every question starts with a required count of 1 so updateSubmitCount can judge it
            // before its details arrive; loadQuestionDetail replaces this with the real count.
            questionSubCounts.put(questionMarks.get(i).question_id, 1);
          }
          // Entries must be in the cache before showQuestion, because updateSubmitCount reads an
          // entry for every question.
          CacheManager.getInstance().setEntries(cacheEntries);
          pagerAdapter.loadQuestionIds(ids);
          showQuestion(0);
          // Only EXAM mode runs a timer. Its length is leftTime converted to milliseconds with a
          // tick each second, e.g. 90 seconds gives 90,000 ms and 90 ticks.
          if (examMode == ExamMode.EXAM) {
            // 开启倒数计时
            countDownTimer = new CountDownTimer(leftTime * 1000, 1000) { // leftTime转为ms
              @Override
              public void onTick(long millisUntilFinished) {
                // 减去时区偏移，使 HH:mm:ss 显示的是剩余时长
                String showTime = timeFormat.format(millisUntilFinished - TimeZone.getDefault().getRawOffset());
                // For 3,725,000 ms left the text is 01:02:05; HH only runs to 23, so a duration of
                // 24 hours or more wraps around.
                countDownView.setText(showTime);
              }

              @Override
              public void onFinish() {
                // 考试时间到，延迟后自动交卷
                rootView.requestFocus();
                // The forced submit waits 2000 ms after the focus change; it still runs if the
                // user left the screen in between, unless the lifecycle binding drops the request.
                rootView.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // 强制交卷
                    forceSubmitExam(true);
                  }
                }, 2000);
              }
            };
            countDownTimer.start();
          }

        }
      }
      @Override
      public void onError(Throwable e) {
        super.onError(e);
        setProgressVisible(false);
      }
    });
  }

  /**
   * 加载考试分数、考试开始时间等信息
   * @param id
   */
  private void loadExamExplain(int id){
    ApiClient.getRetrofit().create(ExamApi.class).getExamInfo(id).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).
    subscribe(new ZXSubscriber<ExamExplainResponse>(activity) {
      @Override
      public void onNext(ExamExplainResponse examExplainResponse) {
        super.onNext(examExplainResponse);
        // Only a code of 1 updates the fields; a null or failed response leaves the start time,
        // score and slogan as they were.
        if (examExplainResponse == null){
          return;
        }
        if (examExplainResponse.getCode() == 1) {
          // The start time set here is what onAddPictureRequested compares later; the adapter
          // keeps the value it was built with.
          startAt = examExplainResponse.start_at;
          examScore = examExplainResponse.mark;
          slogan = examExplainResponse.forecast;
        }
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
      }
    });
  }

  private void showQuestion(int position) {
    currentPosition = position;
    // position must be a valid index into questionMarks, which loadExamQuestions guarantees by
    // closing when the list is empty.
    String questionId = questionMarks.get(currentPosition).question_id;
    // The first visit to a page fetches its details; a later visit rebinds the question the
    // adapter already holds for that page.
    if (questionDetails.get(questionId) == null) {
      loadQuestionDetail(questionId);
    } else {
      pagerAdapter.updateQuestion(questionId, pagerAdapter.getQuestion(currentPosition));
    }
    // Recounted on every page change, so the submit label reflects counts that loadQuestionDetail
    // may have just replaced.
    updateSubmitCount();
  }

  private void setProgressVisible(boolean visible) {
    progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  private void loadQuestionDetail(final String questionId){
    setProgressVisible(true);
    // The response can carry more than one question, and each is handled by its own id rather than
    // the id requested.
    ApiClient.getRetrofit().create(QuestionApi.class).getMultiQuestions(questionId, 1, examId).compose(bindToLifecycle())
      .compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<MultiQuestionsResponse>(activity) {
      @Override
      public void onNext(MultiQuestionsResponse multiQuestionResponse) {
        super.onNext(multiQuestionResponse);
        setProgressVisible(false);
        if (multiQuestionResponse != null) {
          // A code other than 1 shows the server message, if any, and leaves the question without
          // details, so the next visit to it retries.
          if (multiQuestionResponse.getCode() == 1) {
            for (QuestionResponse questionResponse: multiQuestionResponse.getQuestions()) {
              String currentId =  questionResponse.getQuestion_id();
              CacheEntry entry = CacheManager.getInstance().getEntryByName(currentId);
              // For a question already submitted on the server, each sub-answer marked answered is
              // copied into the cache under its sub-index, so the count matches what the page
              // shows.
              if (questionResponse.isSubmitted()) { // 判断是否提交过答案，内存答案与UI统一
                for (int i = 0; i < questionResponse.getUser_answer().size(); i++) {
                  if (questionResponse.getUser_answer().get(i).getAnswered() == 1) { // 已作答
                    entry.extras.put(i, questionResponse.getUser_answer().get(i).getAnswer());
                  }
                }
                CacheManager.getInstance().updateEntry(entry);
              }
              // Storing the details here is what stops showQuestion from fetching this question
              // again.
              questionDetails.put(currentId, questionResponse);
              int c = 0;
              // Sub-questions of type 4 (marked as the picture type) count only when pictures are
              // required. Types [1, 4, 2] give a required count of 2 without pictures and 3 with
              // them.
              for (int i = 0; i < questionResponse.getQuestion_type().length; i++) {
                if (questionResponse.getQuestion_type()[i] == 4 && !needPicture) { // 图片类型
                  continue;
                }
                c++;
              }
              questionSubCounts.put(currentId, c); // 记录需要作答的小题数
              pagerAdapter.updateQuestion(currentId, questionResponse);
            }
          } else {
            if (!TextUtils.isEmpty(multiQuestionResponse.getMsg())) {
              App.getInstance().showToast(multiQuestionResponse.getMsg());
            }
          }
        }
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
        setProgressVisible(false);
      }
    });
  }

  @Override
  public void onLikeClicked(View view, int position) {
    // Takes the question from currentPosition; the answer is shown on the page passed in (the one
    // tapped), even if the user has swiped on meanwhile. The local flag flips only after the
    // server returns result 1. If the page is not bound, only the model is changed. Otherwise
    // inner item 0 is cast as the top holder, and the full rebind waits for the count animation to
    // end.
    final QuestionResponse responseQues = pagerAdapter.getQuestions().get(currentPosition);

    final int res;    // 是否不喜欢 -1 不喜欢    1  是喜欢
    // The request asks for the opposite of the current state: liked (1) sends -1, anything else
    // sends 1.
    if(responseQues.getSelf_interesting() == 1){
      res = -1;
    }else {
      res = 1;
    }

    ApiClient.getRetrofit().create(QuestionApi.class).interesting(responseQues.getQuestion_id(),res).compose(bindToLifecycle())
      .compose(RxSchedulers.applySchedulers())
      .subscribe(new ZXSubscriber<InterestingResponse>(activity) {
        @Override
        public void onNext(InterestingResponse interestingResponse) {
          super.onNext(interestingResponse);
          if (interestingResponse == null) return;
          // The flag flips and the count is taken from the server only when the result is 1, so a
          // failed call leaves the model unchanged.
          if (interestingResponse.getResult() == 1) {
            if (responseQues.getSelf_interesting() == 1) {
              responseQues.setSelf_interesting(0);
            } else {
              responseQues.setSelf_interesting(1);
            }
            responseQues.setInteresting(interestingResponse.interesting);
            // 拿到外部ViewPager的holder
            ContestPagerAdapter.ContestPagerItemVH pagerItemVH = (ContestPagerAdapter.ContestPagerItemVH) recyclerView.findViewHolderForAdapterPosition(position);
            // A page that is not bound keeps only the model change; it is drawn when the page is
            // bound next.
            if (pagerItemVH == null)
              return;
            // 拿到VH
            ContestQuesDetailAdapter.QuestionTopVH topVH = (ContestQuesDetailAdapter.QuestionTopVH) pagerItemVH.recyclerView.findViewHolderForAdapterPosition(0);
            // The new count is set at once; the full rebind of the question waits until the count
            // view's animation ends.
            topVH.interestingCountView.setText(interestingResponse.interesting + "");
            topVH.interestingCountView.addAnimatorListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                // The listener removes itself so later animations on the same view do not repeat
                // this rebind.
                animation.removeListener(this);
                pagerAdapter.updateQuestion(responseQues.getQuestion_id(),responseQues);
              }
            });
            // The icon follows the flipped flag immediately, without waiting for the animation.
            topVH.interestingIconView.setImageResource(responseQues.getSelf_interesting() == 1 ? R.drawable.icon_fine_active : R.drawable.icon_fine_nor);
          }else {
            if (!TextUtils.isEmpty(interestingResponse.getMsg())) {
              App.getInstance().showToast(interestingResponse.getMsg());
            }
          }
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
        }
      });
  }



  @Override
  public void onTopClicked(View view, int position) {
    // Same flow as onLikeClicked for the "useful" mark: the question comes from currentPosition,
    // the request asks for the opposite state, and the view found at the given position is
    // updated.
    final QuestionResponse responseQues = pagerAdapter.getQuestions().get(currentPosition);

    final int res;  // 是否有用  -1  无用   1 有用
    // Marked (1) sends -1 to clear the mark, anything else sends 1.
    if(responseQues.getSelf_top() == 1){
      res = -1;
    }else {
      res = 1;
    }


    ApiClient.getRetrofit().create(QuestionApi.class).setTop(responseQues.getQuestion_id(),res).compose(bindToLifecycle())
      .compose(RxSchedulers.applySchedulers())
      .subscribe(new ZXSubscriber<TopResponse>(activity) {
        @Override
        public void onNext(TopResponse topResponse) {
          super.onNext(topResponse);
          if (topResponse == null) return;
          // Only a result of 1 flips the local flag and takes the server's count.
          if (topResponse.getResult() == 1) {
            if (responseQues.getSelf_top() == 1) {
              responseQues.setSelf_top(0);
            } else {
              responseQues.setSelf_top(1);
            }
            responseQues.setTop(topResponse.top);
            // 拿到外部ViewPager的holder
            ContestPagerAdapter.ContestPagerItemVH pagerItemVH = (ContestPagerAdapter.ContestPagerItemVH) recyclerView.findViewHolderForAdapterPosition(position);
            // A missing holder means the page is off screen; the model has already changed.
            if (pagerItemVH == null)
              return;
            // 拿到VH
            ContestQuesDetailAdapter.QuestionTopVH topVH = (ContestQuesDetailAdapter.QuestionTopVH) pagerItemVH.recyclerView.findViewHolderForAdapterPosition(0);
            topVH.topCountView.setText(topResponse.top + "");
            // As with the like count, the question is rebound once the count animation ends and
            // the listener removes itself.
            topVH.topCountView.addAnimatorListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                pagerAdapter.updateQuestion(responseQues.getQuestion_id(),responseQues);
              }
            });
            topVH.topIconView.setImageResource(responseQues.getSelf_top() == 1 ? R.drawable.icon_useful_active : R.drawable.icon_useful_nor);

          }else {
            if (!TextUtils.isEmpty(topResponse.getMsg())) {
              App.getInstance().showToast(topResponse.getMsg());
            }
          }
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
        }
      });
  }

  @Override
  public void onAddPictureRequested(View v, int position, int index, List<String> urls) {
    // A start time at or after the offline time blocks picture upload before any state is
    // recorded.
    if (startAt >= offlineAt) {
      // 考试已经结束的无法再上传
      App.getInstance().showHintToast("考试结束后在进入答题的，不能再上传图片");
      return;
    }
    // These three values must be set before the gallery opens, because uploadPictures reads them
    // when the pick returns.
    pictureSubIndex = index;
    pictureIndex = position;
    // This keeps the caller's list itself, so the placeholders that uploadPictures appends land in
    // that same list.
    pictureUrls = urls;
    requestStoragePermission();
  }



  @Override
  public void onPictureAnswerChanged(List<String> urls, int itemIndex) {
    // 查看作答图片
    List<BaseImageItem> imageItems = new ArrayList<>();
    for (String url : urls) {
      // Paths with a web scheme or a local "/storage" prefix are used as given; any other path is
      // treated as relative and prefixed with the fixed image host. The "https" check never adds a
      // case, as such paths already start with "http".
      if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("/storage")) {
        url = "https://images.example/" + url;
      }
      // Each URL becomes one viewer item, and the viewer opens at itemIndex.
      UrlFileImageItem item = new UrlFileImageItem();
      item.setPath(url);
      imageItems.add(item);
    }
    ImageViewerAty.start(this, imageItems, itemIndex);
  }

  @Override
  public void onTextAnswerChanged(String answer) {
    String path = answer;
    // A relative answer path is joined to the current API base URL before the viewer opens it.
    if(!answer.startsWith("http") && !answer.startsWith("https")){
      path = ServerConfig.getApiUrl() + answer;
    }
    List<BaseImageItem> items = new ArrayList<>();
    UrlFileImageItem item = new UrlFileImageItem();
    item.setPath(path);
    items.add(item);
    ImageViewerAty.start(this,items,0);
  }

  @Override
  public void onDataChanged() {
    // 更新提交状态
    updateSubmitCount();
  }

  private Observable<String> compressImage(Context context, final String path) {
    // The work runs only when the result is subscribed; the scheduler comes from the caller in
    // uploadPictures.
    return Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        File inputFile = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills outWidth and outHeight without loading pixels, so the size
        // check itself is cheap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 尺寸超过 1080x1920 的图片先压缩
        if (options.outWidth > 1080 || options.outHeight > 1920) {
          String compressedImageType = "";
          // The second check matches "jpeg" without a dot, so both ".jpg" and ".jpeg" files count
          // as jpg.
          if (path.endsWith(".jpg") || path.endsWith("jpeg")) {
            compressedImageType = "jpg";
          } else if (path.endsWith(".png")) {
            compressedImageType = "png";
          } else if (path.endsWith(".gif")) {
            compressedImageType = "gif";
          }
          // An unknown extension fails only for oversized images; smaller images of any type skip
          // this check and are passed on as they are.
          if (TextUtils.isEmpty(compressedImageType)) {
            subscriber.onError(new Throwable("图片类型不支持 ： " + path));
            return;
          }
          // Compressed copies go to a "live_chat" folder under the app storage path.
          String destinationDirectoryPath = FileUtil.getStoragePath(context) + "/live_chat";
          // gif is recognised as a type but gets no compress format, so an oversized gif is passed
          // on uncompressed.
          Bitmap.CompressFormat compressFormat = null;
          if (compressedImageType.equals("jpg")) {
            compressFormat = Bitmap.CompressFormat.JPEG;
          } else if (compressedImageType.equals("png")) {
            compressFormat = Bitmap.CompressFormat.PNG;
          }
          if (compressFormat != null) {
            // The output fits inside 1080x1920 at quality 80, and the copy's path is emitted
            // instead of the original's.
            File outputPath = new Compressor.Builder(context)
              .setMaxWidth(1080)
              .setMaxHeight(1920)
              .setQuality(80)
              .setCompressFormat(compressFormat)
              .setDestinationDirectoryPath(destinationDirectoryPath)
              .build()
              .compressToFile(inputFile);
            subscriber.onNext(outputPath.getAbsolutePath());
          } else {
            subscriber.onNext(path);
          }
        } else {
          subscriber.onNext(path);
        }
        // Every path that does not end in onError ends here, after exactly one value has been
        // emitted.
        subscriber.onCompleted();
      }
    });
  }

  public void uploadPictures(List<String> fileList) {
    // The page and indices are copied at call time, so a later picture request cannot redirect
    // this batch's progress or result.
    int tempPage = currentPosition, tempPosition = pictureIndex, tempSubIndex = pictureSubIndex;
     // The question comes from the page shown now, and the sub-index from the last picture
     // request.
     UploadAnswerUtil.UploadParams params = new UploadAnswerUtil.UploadParams(examId,
       questionMarks.get(currentPosition).question_id, pictureSubIndex);
     // Shared by every subscriber in the batch; each finished or failed file adds one entry, and
     // the batch ends when the size reaches count.
     List<String> uploadedUrlList = new ArrayList<>();
     // This is the same list object as pictureUrls, so placeholders and finished URLs are written
     // into the adapter's list.
     List<String> pictureUrlsTemp = pictureUrls;
    // New files take slots after the existing ones: with 2 images already present and 3 picked,
    // the new slots are 2, 3 and 4.
    int count = fileList.size(), oldCount = pictureUrls.size();
    // 判断上传的张数不得超出总张数 5
     if(pictureUrlsTemp.size()+fileList.size()>5){
       // 2 existing plus 4 picked gives 6, over the limit of 5, so the whole pick is refused and
       // nothing is added.
       App.getInstance().showHintToast("最多可上传5张图片");
       return;
     }
    // 判断图片大小不得超过8M
    for (String path : fileList) {
      // The limit is 8 × 1024 × 1024 = 8,388,608 bytes; one oversized file rejects the whole pick
      // before any placeholder is added.
      if(FileUtil.fileSize(new File(path)) > 8 * 1024 * 1024) {
        App.getInstance().showHintToast("上传失败，图片大小不得超过8M");
        return;
      }
    }
    // Each new image first appears as "progress-0.0&<path>"; ImageUploadCallback later splits on
    // "&" to keep the path while changing the progress.
    for (String path : fileList) {
      // 初始先把进度为0的图片数据
      pictureUrlsTemp.add("progress-" + 0.0 + "&" + path);
    }
    // The page shows the placeholders before any compression starts.
    pagerAdapter.refreshPictureAnswer(currentPosition, pictureIndex, pictureUrlsTemp, tempSubIndex,0);
    for (int i = 0; i < count; i++) {
        String path = fileList.get(i);
        final int index = i;
        // Each file is compressed and uploaded through its own subscriber; the files run
        // independently, so they may finish in any order.
        compressImage(activity, path).compose(bindToLifecycle())
          .compose(RxSchedulers.<String>applySchedulers())
          .subscribe(new ImageUploadSubscriber(this, params, this, path, tempPage, tempPosition,tempSubIndex,pictureUrlsTemp,oldCount+index,uploadedUrlList,count));
      }
  }


  @Override
  public void onSubmitted(final String questionId, final int index, int selected) {
    // The count is refreshed before anything is saved, so it is based on the cache as the adapter
    // left it.
    updateSubmitCount();
    rootView.requestFocus();
    // A selection of 0 or less is neither stored locally nor sent.
    if (selected > 0) {
      // 1、先把答案缓存到数据库中
      String hostId = ServerConfig.getApiUrl();
      // One row per host, exam and question holds every sub-answer as a JSON map from sub-index to
      // value.
      final ExamUserAnswers  examUserAnswers = DataSupport.where("host = ? and exam_id = ? and question_id = ?", hostId,examId+"",questionId).findFirst(ExamUserAnswers.class);
      // Existing row {"0":"2"} with index 1 and selection 3 becomes {"0":"2","1":"3"}; the same
      // index replaces its old value.
      Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();
      if (examUserAnswers != null) {
        String answerJson = examUserAnswers.getAnswers();
        Map<Integer, String> answerMap;
        if (!TextUtils.isEmpty(answerJson)) {
          answerMap = ApiClient.createGson().fromJson(answerJson, type);
          answerMap.put(index, selected + "");
        } else {
          answerMap = new HashMap<>();
          answerMap.put(index, selected + "");
        }
        String newAnswer = ApiClient.createGson().toJson(answerMap);
        examUserAnswers.setAnswers(newAnswer);
        // The row is rewritten through the same three-part condition it was found by.
        examUserAnswers.updateAll("host = ? and exam_id = ? and question_id = ?",hostId,examId+"",questionId);
      } else {
        // The question id is parsed as an integer, so it must be numeric.
        ExamUserAnswers newExamUserAnswers = new ExamUserAnswers();
        newExamUserAnswers.setHost(hostId);
        newExamUserAnswers.setExam_id(examId);
        newExamUserAnswers.setQuestion_id(Integer.valueOf(questionId));
        Map<Integer, String> answerMap = new HashMap<>();
        answerMap.put(index, selected + "");
        String newAnswer = ApiClient.createGson().toJson(answerMap,type);
        newExamUserAnswers.setAnswers(newAnswer);
        newExamUserAnswers.save();
      }

      // 2、调用API提交答案
      examApi.saveTextAnswer(examId,Integer.valueOf(questionId),index,String.valueOf(selected)).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<ApiResponse>(activity) {
        @Override
        public void onNext(ApiResponse apiResponse) {
          super.onNext(apiResponse);
          if (apiResponse != null) {
            // The local row is kept whatever the server answers; a failure only logs and shows the
            // server message.
            if (apiResponse.getCode() == 1) {
              Logger2.log("提交答案成功--选择题");
            } else {
              Logger2.log("提交答案失败--选择题");
              if (!TextUtils.isEmpty(apiResponse.getMsg()))
                App.getInstance().showToast(apiResponse.getMsg());
            }
          }
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
        }
      });
    }
  }

  @Override
  public void onFocusChanged(boolean hasFocus, final String s, final String questionId, final int index) {
    // Text is saved only when a field loses focus with non-empty text, so clearing a field never
    // changes the stored answer.
    if (!hasFocus && !TextUtils.isEmpty(s)) {

      final String hostId = ServerConfig.getApiUrl();
      // 记录文本答案
      final ExamUserAnswers  examUserAnswers = DataSupport.where("host = ? and exam_id = ? and question_id = ?", hostId,examId+"",questionId).findFirst(ExamUserAnswers.class);
      // Values are read back as Object here but written as text, so text and choice answers share
      // one map per question.
      Type type = new TypeToken<HashMap<Integer, Object>>() {}.getType();
      if (examUserAnswers != null) {
        String answerJson = examUserAnswers.getAnswers();

        Map<Integer, Object> answerMap;
        if (!TextUtils.isEmpty(answerJson)) {
          answerMap = ApiClient.createGson().fromJson(answerJson, type);
          answerMap.put(index, s);
        } else {
          answerMap = new HashMap<>();
          answerMap.put(index, s);
        }
        String newAnswer = ApiClient.createGson().toJson(answerMap,type);
        examUserAnswers.setAnswers(newAnswer);
        // As in onSubmitted, the map is merged under the sub-index and written back to the single
        // row for this question.
        examUserAnswers.updateAll("host = ? and exam_id = ? and question_id = ?", hostId, examId + "", questionId);
      } else {
        ExamUserAnswers newExamUserAnswers = new ExamUserAnswers();
        newExamUserAnswers.setHost(hostId);
        newExamUserAnswers.setExam_id(examId);
        newExamUserAnswers.setQuestion_id(Integer.valueOf(questionId));
        Map<Integer, String> answerMap = new HashMap<>();
        answerMap.put(index, s);
        String newAnswer = ApiClient.createGson().toJson(answerMap,type);
        newExamUserAnswers.setAnswers(newAnswer);
        newExamUserAnswers.save();
      }

      // 2、调用API提交答案
      examApi.saveTextAnswer(examId,Integer.valueOf(questionId),index,s).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<ApiResponse>(activity) {
        @Override
        public void onNext(ApiResponse apiResponse) {
          super.onNext(apiResponse);
          if (apiResponse != null) {
            // Server failure only logs and shows a message; the locally saved text stays.
            if (apiResponse.getCode() == 1) {
              Logger2.log("提交答案成功--填空");
            } else {
              Logger2.log("提交答案失败--填空");
              if (!TextUtils.isEmpty(apiResponse.getMsg()))
                App.getInstance().showToast(apiResponse.getMsg());
            }
          }
        }

        @Override
        public void onError(Throwable e) {
          super.onError(e);
        }
      });
    }
  }

  @Override
  public void onSubItemChanged(final int position, final int subItemIndex, int diff) {
    // 调用设置难度API
    if (diff == 0) { // 无变化
      // A difference of 0 sends nothing.
      return;
    }
    // The server takes the difficulty as the difference plus 5, e.g. a difference of -2 is sent as
    // 3.
    final int targetDiff = diff + 5;
    // The page and question are fixed now, so the response updates them even if the user swipes
    // meanwhile.
    final int page = currentPosition;
    final String questionId = questionMarks.get(currentPosition).question_id;
    examApi.setDifficulty(questionId,subItemIndex,targetDiff).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<SetDiffcultResponse>(activity) {
      @Override
      public void onNext(SetDiffcultResponse setDiffcultResponse) {
        super.onNext(setDiffcultResponse);
        if (setDiffcultResponse == null) {
          return;
        }
        // Only a code of 1 changes local data; otherwise the server message, if any, is shown.
        if (setDiffcultResponse.getCode() == 1) {
          final QuestionResponse questionResponse = pagerAdapter.getQuestions().get(page);// 同步modal里的数据
          // The model changes only when the question has user answers; the adapter's difficulty
          // array below is updated either way.
          if(questionResponse.getUser_answer().size() > 0){
            questionResponse.getUserAnswer(subItemIndex).setDifficult(targetDiff);
          }
          // 修改缓存里的数据
          int[] diffcultyArr = pagerAdapter.getDifficultyMap().get(questionId);
          // Without a cached difficulty array for the question there is nothing more to update.
          if (diffcultyArr == null) {
            return;
          }
          // subItemIndex must be within the array cached for this question.
          diffcultyArr[subItemIndex] = targetDiff;
          ContestPagerAdapter.ContestPagerItemVH pagerItemVH = (ContestPagerAdapter.ContestPagerItemVH) recyclerView.findViewHolderForAdapterPosition(page);
          // An unbound page stops here with the array already changed.
          if (pagerItemVH == null) {
            return;
          }
          ContestQuesDetailAdapter adapter = (ContestQuesDetailAdapter) (pagerItemVH.recyclerView.getAdapter());
          adapter.setDifficulties(diffcultyArr);
          // position is the row inside the question's own list, not the pager page.
          adapter.notifyItemChanged(position);
        } else {
          if (!TextUtils.isEmpty(setDiffcultResponse.getMsg())) {
            App.getInstance().showToast(setDiffcultResponse.getMsg());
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
   * Writes every extra that onCreate reads under the same keys; the enum mode travels as a
   * Serializable extra.
   */
  public static void start(Context context, String title, ExamMode mode, int id, int lt, long releaseAt, boolean needPicture, long offlineAt, long startAt) {
    Intent intent = new Intent(context, ExamActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("examId", id);
    intent.putExtra("leftTime", lt);
    intent.putExtra("examMode", mode);
    intent.putExtra("release_at", releaseAt);
    intent.putExtra("needPicture", needPicture);
    intent.putExtra("offlineAt", offlineAt);
    intent.putExtra("startAt", startAt);
    context.startActivity(intent);
  }

  private void forceSubmitExam(boolean force){
    // force is true only from the timer's auto-submit and false from the submit dialogs.
    examApi.submitExam(examId)
      .compose(bindToLifecycle())
      .compose(RxSchedulers.applySchedulers())
      .subscribe(new ZXSubscriber<AwardResponse>(activity) {
      @Override
      public void onNext(AwardResponse response) {
        super.onNext(response);
        // The refresh event goes out before the result is checked, so listeners refresh after a
        // failed submit as well.
        EventBus.getDefault().post(new ContestRefreshEvent());
        if (response.getCode() == 1) {
          // Local answers for this host and exam are dropped only after a successful submit.
          DataSupport.deleteAll(ExamUserAnswers.class,"host = ? and exam_id = ?",hostId,examId+"");
          if(response.getAwards().size() > 0){
            // The toast joins the first award's subject with the combined description of all
            // awards.
            final String slogan = response.getAwards().get(0).subject + response.getAllAwardsDes();
            App.getInstance().showIconToast(slogan, Toast.LENGTH_SHORT);
          }
          // After a timed-out submit a dialog that cannot be dismissed otherwise must be
          // confirmed, and confirming closes the screen; a manual submit closes at once.
          if(force){
            // 考试时间到强制提交
            new MaterialDialog.Builder(activity)
                  .content("考试时间到，试卷已提交!")
                  .cancelable(false)
                  .canceledOnTouchOutside(false)
                  .positiveText("确定")
                  .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                      dialog.dismiss();
                      finish();
                    }
                  })
                  .show();
          }else {

          // 用户手动点击交卷
            App.getInstance().showToast("考试交卷成功");
            finish();
          }
        } else {
          // A failed automatic submit still closes the screen after the dialog, while a failed
          // manual submit only shows a toast and stays open for another try.
          if(force){
            new MaterialDialog.Builder(activity)
                  .content("试卷自动提交失败")
                  .positiveText("确定")
                  .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                      dialog.dismiss();
                      finish();
                    }
                  })
                  .show();
          }else {
            App.getInstance().showToast("考试交卷失败");
          }
        }
      }

      @Override
      public void onError(Throwable e) {
        super.onError(e);
      }
    });
  }

  public void submitImageAnswer(final String questionId,int index ,String imgAnswer){
    Log.d(TAG, "提交答案 - img_answer " + imgAnswer);
    final int finalIndex = index;
    // The whole image list goes as one JSON answer for the sub-question.
    examApi.saveAnswer(examId, Integer.valueOf(questionId),index,0,imgAnswer).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriberNew<ApiResponse>(activity) {
      @Override
      public void onSuccess(ApiResponse apiResponse) {
        // The cache changes only on success, so the answered count follows the server's state.
        if(apiResponse.getCode() == 1){
          CacheEntry entry = CacheManager.getInstance().getEntryByName(questionId);
          if (entry != null){
            // An empty answer removes the sub-answer from the count. The "[]" that
            // onCustomInputChanged sends when no images are left is not empty, so that sub-answer
            // stays counted.
            if (TextUtils.isEmpty(imgAnswer)){
              entry.extras.remove(finalIndex);
            }else {
              entry.extras.put(finalIndex, imgAnswer);
            }
          }
        }else {
          App.getInstance().showToast(apiResponse.getMsg());
        }
      }

      @Override
      public boolean consumeError(Throwable t) {
        return false;
      }

    });
  }

  @Override
  public void onCustomInputChanged(View v, int position, final int index, String path, String s) {
    // The question is taken from the current page, not from the position passed in.
    final String questionId = questionMarks.get(currentPosition).question_id;
    String sArr[] = path.split("/");
    // The last path segment is the image name, e.g. "a/b/c.jpg" gives "c.jpg".
    final String imgName = sArr[sArr.length - 1];
    final String imgAnswer;
    // An empty remaining list is sent as "[]".
    if (TextUtils.isEmpty(s)){
      imgAnswer = "[]";
    }else {
      imgAnswer = s;
    }
    Log.d(TAG,"path "+ path + " answer "+imgAnswer);
    // The answer update and the image delete are separate requests, and their responses may arrive
    // in either order.
    submitImageAnswer(questionId,index,imgAnswer);
    // 删除答案图片
    examApi.deleteAnswerImage(examId,questionId,index,  imgName).compose(bindToLifecycle()).compose(RxSchedulers.applySchedulers()).subscribe(new ZXSubscriber<ApiResponse>() {
      @Override
      public void onNext(ApiResponse apiResponse) {
        super.onNext(apiResponse);
        // On success only logs are written; the answer was already updated by submitImageAnswer.
        if (apiResponse.getCode() == 1) {
          Log.d(TAG, "删除答案 - id " + examId +" questionId " + questionId + " subIndex"+index);
          Log.d(TAG, "删除答案 - path " + path);
        }else {
          App.getInstance().showToast(apiResponse.getMsg());
        }
      }
      @Override
      public void onError(Throwable e) {
        super.onError(e);
      }
    });
  }

  @Override
  public void onAnswerChanged(String questionId, int subIndex, String answer) {
      // This callback only saves locally; nothing is sent to the server from here.
      updateSubmitCount();
      rootView.requestFocus();
      // A null answer is stored as an empty string, so the sub-index still gets a key in the map.
      if (answer == null) answer = "";
      String hostId = ServerConfig.getApiUrl();
      // Same row lookup as onSubmitted; the question id must be numeric if a new row has to be
      // made.
      ExamUserAnswers examUserAnswers = DataSupport.where("host = ? and exam_id = ? and question_id = ?", hostId,examId+"",questionId).findFirst(ExamUserAnswers.class);
       // An answer for an existing sub-index replaces its value, e.g. {"0":"x"} with sub-index 0
       // and "y" becomes {"0":"y"}.
       Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();
        if (examUserAnswers != null) {
          Map<Integer, String> answerMap;
          String answerJson = examUserAnswers.getAnswers();
          if (!TextUtils.isEmpty(answerJson)) {
            answerMap = ApiClient.createGson().fromJson(answerJson, type);
            answerMap.put(subIndex, answer);
          } else {
            answerMap = new HashMap<>();
            answerMap.put(subIndex, answer);
          }
          String newAnswer = ApiClient.createGson().toJson(answerMap);
          examUserAnswers.setAnswers(newAnswer);
          examUserAnswers.updateAll("host = ? and exam_id = ? and question_id = ?",hostId,examId+"",questionId);
        } else {
          ExamUserAnswers newExamUserAnswers = new ExamUserAnswers();
          newExamUserAnswers.setHost(hostId);
          newExamUserAnswers.setExam_id(examId);
          newExamUserAnswers.setQuestion_id(Integer.valueOf(questionId));
          Map<Integer, String> answerMap = new HashMap<>();
          answerMap.put(subIndex, answer);
          String newAnswer = ApiClient.createGson().toJson(answerMap,type);
          newExamUserAnswers.setAnswers(newAnswer);
          newExamUserAnswers.save();
        }

  }

  public int getCurrentPosition() {
    return currentPosition;
  }

  /**
   * Filled by loadExamData in EXAM mode and read once when the questions arrive; in review mode it
   * stays null and the merge is skipped.
   */
  public List<ExamUserAnswers> userAnswers;

  /**
   * Page-item index recorded by the last picture request, or -1 before any.
   */
  public int getPictureIndex() {
    return pictureIndex;
  }

  /**
   * Used by ImageUploadCallback to post upload progress and completion to the main thread.
   */
  public ExamHandler getHandler() {
    return handler;
  }

  /**
   * Gives ImageUploadSubscriber the inherited activity field to build its uploader with.
   */
  static Context getUploadContext(ExamActivity examActivity) {
    return examActivity.activity;
  }
}
