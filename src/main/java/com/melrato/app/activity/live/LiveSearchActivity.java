/*
 * Searches live classes by keyword and shows results in a paged list, with server-supplied hot
 * words and a locally stored search history as starting points. A search can start from the
 * keyboard action, a hot-word tap or a history tap. Each one hides the two panels and requests
 * page 1. Scrolling near the end of the list requests further pages until an empty page arrives.
 * The fields keyword, page, loading and noMore are shared by these entry points, the scroll
 * listener and the asynchronous responses. Clearing the field resets them and shows the panels
 * again. History is one comma-joined preference string holding at most five entries, newest first.
 */
package com.melrato.app.activity.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.live.HotWordsResponse;
import com.melrato.app.bean.live.new_api.LiveClassSearchResponse;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import app.api.LiveApi;
import app.net.error.RxSchedulers;
import app.subject.SubjectRepository;
import app.navigator.OnTitleClickListener;
import app.network.ApiClient;
import app.util.AnalyticsTracker;
import app.util.KeyboardUtil;
import app.util.SpUtil;
import app.util.ThemeColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * 直播课程搜索Activity
 */
public class LiveSearchActivity extends BaseActivity {
    public ImageView iv_back;
    public EditText mEditText;
    public View iv_clear_password;
    public View empty_view;
    public TextView tv_empty_tip;
    public RecyclerView mRecyclerView;
    public RecyclerView rv_hotWords;
    public RecyclerView rv_history;
    public LinearLayoutManager mLinearLayoutManager;
    public LiveClassAdapter mAdapter;
    public TextView recyclerView_h;
    public FrameLayout fl_hot;
    public GridLayoutManager hotWordsLayoutManager;
    public HotWordsAdapter hotWordsAdapter;
    public HistoryAdapter historyAdapter;
    public FrameLayout fl_history;
    public FlexboxLayoutManager historyLayoutManager;
    public TextView tv_empty_history;
    public LinearLayout ll_history_h;

    /**
     * The next page is requested once the last visible position comes within this many items of
     * the item count. For example, with 12 items loaded, 12 <= 10 + 2 holds once position 10 is
     * visible.
     */
    public int preloadThreshold = 2;
    /**
     * Refreshed by the scroll listener on each downward scroll and read only there.
     */
    public int totalItemCount;
    public int lastVisiblePosition;
    /**
     * Set before a paging request and cleared when searchClasses gets a response or an error, so a
     * fast scroll cannot start a second page while one is pending.
     */
    public boolean loading = false;
    /**
     * One-based. It is reset to 1 when a keyboard search starts or the field is cleared, and only
     * the scroll listener increments it.
     */
    public int page = 1;
    /**
     * Set to "" when the field is emptied. Pending responses compare against it to decide whether
     * they are still wanted.
     */
    public String keyword;//搜索关键字
    /**
     * Set when a later page comes back empty, which stops further scroll paging. It is reset with
     * page.
     */
    public boolean noMore = false;//表示没有更多数据了

    //历史记录
    public List<String> historyList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_search);
        // initViews must run first, because loadHotWords and loadHistory write into the adapters
        // that it creates.
        initViews();
        loadHotWords();
        loadHistory();
        // Records that the page was opened, tagged with the current subject name.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("学科", SubjectRepository.getCurrentSubject().getName());
        AnalyticsTracker.instance.trackEvent(activity, "直播搜索_搜索页面_加载", hashMap);
    }

    /**
     * 搜索推荐
     */
    private void loadRecommendations() {
        // Fetches the recommended classes that are shown under the empty-result tip. The request
        // is bound to this activity's lifecycle and runs on the schedulers from RxSchedulers.
        ApiClient.getInstance().create(LiveApi.class)
                .getSearchRecommend()
                .compose(this.<LiveClassSearchResponse>bindLifecycle())
                .compose(RxSchedulers.<LiveClassSearchResponse>applySchedulers())
                .subscribe(new ZXSubscriber<LiveClassSearchResponse>(this) {
                    @Override
                    public void onNext(LiveClassSearchResponse response) {
                        super.onNext(response);
                        // Code 1 marks success. Any other code shows the server message as a toast
                        // and leaves the list untouched.
                        if (response.getCode() == 1) {
                            // If the field was cleared while this request was pending, the
                            // recommendations are not drawn over the hot-word and history panels.
                            if (TextUtils.isEmpty(keyword)) return;
                            // This reads the current page field. On page 1 the list is replaced
                            // and the adapter switches to the recommendation type. Later pages are
                            // appended, and an empty one sets noMore.
                            if (page == 1) {
                                mAdapter.setListType(LiveClassAdapter.ListType.SEARCH_RECOMMEND);
                                mAdapter.setItems(response.getItems());
                            } else {
                                mAdapter.addItems(response.getItems());
                                if (response.getItems().size() == 0) {
                                    noMore = true;
                                }
                            }
                        } else {
                            App.getInstance().showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 加载搜索历史
     */
    private void loadHistory() {
        // Appends the stored entries to historyList without clearing it first, so callers empty
        // the list beforehand. The clear button and saveSearchHistory do this. For example,
        // "java,python" adds two entries.
        String history = SpUtil.getString(activity, "search_history", "");
        if (!TextUtils.isEmpty(history)) {
            String[] split = history.split(",");
            for (String s : split) {
                historyList.add(s);
            }
        }

        // The adapter keeps this same list object, so any later change to historyList is also a
        // change to the adapter's data.
        historyAdapter.setItems(historyList);
        // Shows the history header when there are entries, and the empty-history label otherwise.
        if (historyList.size() > 0) {
            ll_history_h.setVisibility(View.VISIBLE);
            tv_empty_history.setVisibility(View.GONE);
        } else {
            ll_history_h.setVisibility(View.GONE);
            tv_empty_history.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 搜索课程
     */
    private void searchClasses(final String keyword) {
        // Hides the hot-word and history panels as soon as a search starts, before the response
        // arrives.
        fl_hot.setVisibility(View.GONE);
        fl_history.setVisibility(View.GONE);
        // The page is captured at call time so that the response is handled as a replacement or an
        // append for the page actually requested, even if the field changes in the meantime.
        final int requestPage = page;
        // Asks for 12 items per page for the given keyword.
        ApiClient.getInstance().create(LiveApi.class)
                .searchLiveWithFlag(requestPage, 12, null, null, keyword, 1)
                .compose(this.<LiveClassSearchResponse>bindLifecycle())
                .compose(RxSchedulers.<LiveClassSearchResponse>applySchedulers())
                .subscribe(new ZXSubscriber<LiveClassSearchResponse>(this) {
                    @Override
                    public void onNext(LiveClassSearchResponse response) {
                        super.onNext(response);
                        // Cleared on every response, successful or not, so that the scroll
                        // listener can page again.
                        loading = false;
                        if (response.getCode() == 1) {

                            // Drops the response when the field was cleared while the request was
                            // pending. The text watcher sets keyword to "" then, and results must
                            // not reappear over the hot words and history. A response for an
                            // older keyword is dropped as well.
                            if (TextUtils.isEmpty(LiveSearchActivity.this.keyword)
                                    || !TextUtils.equals(keyword, LiveSearchActivity.this.keyword)) return;
                            // Page 1 replaces the list. Later pages append, and an empty later
                            // page sets noMore to end paging.
                            if (requestPage == 1) {
                                mAdapter.setItems(response.getItems());
                            } else {
                                mAdapter.addItems(response.getItems());
                                if (response.getItems().size() == 0) {
                                    noMore = true;
                                }
                            }

                            String subjectName = SubjectRepository.getCurrentSubject().getName();
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("学科", subjectName);
                            // Logs the keyword this request was made with.
                            hashMap.put("关键字", keyword);
                            // The count is read after the update, so for a later page it covers
                            // all items loaded so far.
                            hashMap.put("搜索结果", mAdapter.getItemCount() == 0 ? "无课程" : "有课程");
                            AnalyticsTracker.instance.trackEvent(App.getInstance().getApplicationContext(),
                                    "直播_搜索课程",
                                    hashMap
                            );
                            // The list header is shown for both outcomes, and only its text
                            // differs.
                            recyclerView_h.setVisibility(View.VISIBLE);
                            // When there are no results at all, recommendations are requested, the
                            // header text changes and the tip quotes the current keyword.
                            if (mAdapter.getItemCount() == 0) {
                                loadRecommendations();
                                recyclerView_h.setText("大佬们都在买");
                                empty_view.setVisibility(View.VISIBLE);
                                tv_empty_tip.setText(String.format("没有与“%s”相关的课程，\n搜索其他课程试试哦", LiveSearchActivity.this.keyword));
                            } else {
                                // The list type is switched back to SEARCH here, because an
                                // earlier empty search may have left the adapter in the
                                // recommendation type.
                                mAdapter.setListType(LiveClassAdapter.ListType.SEARCH);
                                recyclerView_h.setText("相关课程");
                                empty_view.setVisibility(View.GONE);
                            }
                        } else {
                            App.getInstance().showToast(response.getMsg(), Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Without this reset a failed page request would leave loading true and
                        // block all further paging.
                        loading = false;
                    }
                });
    }

    /**
     * Binds the views, attaches the adapters and layout managers, and installs every listener. It
     * must run before anything touches mAdapter, hotWordsAdapter or historyAdapter.
     */
    private void initViews() {
        iv_back = findViewById(R.id.iv_back);
        mEditText = findViewById(R.id.edittext);
        iv_clear_password = findViewById(R.id.iv_clear_password);
        empty_view = findViewById(R.id.empty_view);
        tv_empty_tip = findViewById(R.id.tv_empty_tip);
        mRecyclerView = findViewById(R.id.recyclerView);
        rv_hotWords = findViewById(R.id.rv_hotwords);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new LiveClassAdapter(LiveClassAdapter.ListType.SEARCH, this);
        mRecyclerView.setAdapter(mAdapter);
        recyclerView_h = findViewById(R.id.recyclerView_h);

        /**------------热门搜索-----------*/
        fl_hot = findViewById(R.id.fl_hot);
        // Hot words are laid out in two columns.
        hotWordsLayoutManager = new GridLayoutManager(activity, 2);
        hotWordsAdapter = new HotWordsAdapter();
        hotWordsAdapter.setOnItemClickListener(hotWordsClickListener);
        rv_hotWords.setAdapter(hotWordsAdapter);
        rv_hotWords.setLayoutManager(hotWordsLayoutManager);

        /**------------历史记录-----------*/
        fl_history = findViewById(R.id.fl_history);
        // The history header is looked up inside fl_history.
        ll_history_h = fl_history.findViewById(R.id.ll_history_h);
        historyAdapter = new HistoryAdapter();
        historyAdapter.setOnItemClickListener(historyClickListener);
        rv_history = findViewById(R.id.rv_history);
        rv_history.setAdapter(historyAdapter);
        historyLayoutManager = new FlexboxLayoutManager(activity);
        // Wrapping lets history entries flow onto new lines when a line is full.
        historyLayoutManager.setFlexWrap(FlexWrap.WRAP);
        rv_history.setLayoutManager(historyLayoutManager);

        // Both panels start visible, and nothing is searched until the user acts.
        fl_hot.setVisibility(View.VISIBLE);
        fl_history.setVisibility(View.VISIBLE);
        tv_empty_history = findViewById(R.id.tv_empty_history);

        // Empties the in-memory list and the stored string. loadHistory then re-renders and shows
        // the empty-history label.
        findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyList.clear();
                SpUtil.putString(activity, "search_history", "");
                loadHistory();
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Closes the screen in the same way as the back icon.
        findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging is skipped while the empty-result tip is visible.
                if (tv_empty_tip.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Only downward scrolls (dy > 0) can trigger a page request.
                if (dy <= 0) {
                    return;
                }

                totalItemCount = mLinearLayoutManager.getItemCount();
                lastVisiblePosition = mLinearLayoutManager.findLastVisibleItemPosition();
                // The positions are refreshed before this check, but no request starts while one
                // is pending or after the last page has been reached.
                if (loading || noMore) {
                    return;
                }

                if (totalItemCount <= lastVisiblePosition + preloadThreshold) {
                    // loading and page are updated before the call so that searchClasses captures
                    // the incremented page number.
                    loading = true;
                    page++;
                    searchClasses(keyword);
                }
            }
        });

        //搜索功能
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the search IME action or an Enter key event. event is null for plain IME
                // actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // The text is trimmed. Blank input starts no search, yet the action is still
                    // consumed.
                    keyword = mEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        // A new keyword restarts paging from page 1 with noMore cleared.
                        page = 1;
                        noMore = false;
                        KeyboardUtil.hideKeyboard(mEditText, activity);
                        searchClasses(keyword);

                        // saveSearchHistory empties historyList and rewrites the stored string,
                        // and loadHistory then rebuilds the list from it. Reversing the order
                        // would show stale entries.
                        saveSearchHistory(keyword);
                        loadHistory();
                    }
                    return true;
                }
                return false;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field undoes the search: paging is reset, results are cleared, the
                // panels come back, and keyword becomes "" so that pending responses are dropped.
                if (TextUtils.isEmpty(s.toString())) {
                    iv_clear_password.setVisibility(View.GONE);
                    page = 1;
                    noMore = false;
                    mAdapter.setItems(null);
                    keyword = "";
                    fl_hot.setVisibility(View.VISIBLE);
                    fl_history.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                    recyclerView_h.setVisibility(View.GONE);
                } else {
                    // Any non-empty text only shows the clear icon. Programmatic setText calls
                    // from the tap handlers reach this branch too.
                    iv_clear_password.setVisibility(View.VISIBLE);
                }
            }
        });
        iv_clear_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher's reset branch above.
                mEditText.setText("");
            }
        });
    }

    /**
     * 加载热门搜索
     */
    private void loadHotWords() {
        // Loads the hot-word list once. There is no code check here, and a null item list clears
        // the adapter through setItems.
        ApiClient.getInstance().create(LiveApi.class)
                .getHotWords()
                .compose(this.<HotWordsResponse>bindLifecycle())
                .compose(RxSchedulers.<HotWordsResponse>applySchedulers())
                .subscribe(new ZXSubscriber<HotWordsResponse>(this) {
                    @Override
                    public void onNext(HotWordsResponse hotWordsResponse) {
                        super.onNext(hotWordsResponse);
                        hotWordsAdapter.setItems(hotWordsResponse.getItems());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    public OnTitleClickListener hotWordsClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // The tapped row's keyword is read from the adapter by position, and an empty keyword
            // is ignored.
            String title = hotWordsAdapter.items.get(position).getKeywords();
            if (TextUtils.isEmpty(title)) return;
            // keyword is set before setText. The text is non-empty, so the watcher only toggles
            // the clear icon and does not reset state.
            LiveSearchActivity.this.keyword = title;
            mEditText.setText(title);
            // Searches, moves the word to the front of the stored history and re-renders the
            // history panel, in the same order as the keyboard path.
            searchClasses(LiveSearchActivity.this.keyword);
            saveSearchHistory(LiveSearchActivity.this.keyword);
            loadHistory();


            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("学科", SubjectRepository.getCurrentSubject().getName());
            hashMap.put("关键词", title);
            AnalyticsTracker.instance.trackEvent(activity, "直播搜索_热门搜索_点击", hashMap);
        }
    };

    /**
     * Runs the same sequence as a hot-word tap, with the keyword taken from the tapped history
     * entry.
     */
    public OnTitleClickListener historyClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            String title = historyAdapter.items.get(position);
            if (TextUtils.isEmpty(title)) return;
            LiveSearchActivity.this.keyword = title;
            mEditText.setText(title);
            searchClasses(LiveSearchActivity.this.keyword);
            saveSearchHistory(LiveSearchActivity.this.keyword);
            loadHistory();


            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("学科", SubjectRepository.getCurrentSubject().getName());
            hashMap.put("关键词", title);
            AnalyticsTracker.instance.trackEvent(activity, "直播搜索_搜索历史_点击", hashMap);
        }
    };

    public class HotWordsAdapter extends RecyclerView.Adapter<HotWordsViewHolder> {

        public List<HotWordsResponse.Items> items = new ArrayList<>();
        /**
         * The color shared by ranks 2 and 3.
         */
        public int highlightColor = ThemeColorUtil.resolveColor(activity, R.attr.brandColorOrange, R.color.brandColorOrange);
        /**
         * Rank colors by position. Index 0 colors the first hot word, indexes 1 and 2 use the
         * highlight color, and index 3 colors every later word.
         */
        public int[] rankColors = new int[]{
                ThemeColorUtil.resolveColor(activity, R.attr.brandDanger, R.color.brandDanger),
                highlightColor,
                highlightColor,
                ThemeColorUtil.resolveColor(activity, R.attr.textColorLight, R.color.textColorLight)
        };

        @Override
        public int getItemCount() {
            return items.size();
        }

        public OnTitleClickListener listener;

        public void setOnItemClickListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        @Override
        public HotWordsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_live_search_hot, null);
            HotWordsViewHolder holder = new HotWordsViewHolder(view);
            holder.setListener(listener);
            return holder;
        }

        /**
         * Null clears the current list. Otherwise the caller's list object is adopted as the
         * adapter's items.
         */
        public void setItems(List<HotWordsResponse.Items> items) {
            if (items == null) {
                this.items.clear();
            } else {
                this.items = items;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(HotWordsViewHolder holder, int position) {
            String title = items.get(position).getKeywords();
            // The index is capped at the last color. Position 0 gives 0, and position 5 gives
            // min(5, 3) = 3.
            Integer colorIndex = Math.min(position, rankColors.length - 1);
            // Shown numbers are one-based, so position 0 shows "1".
            holder.tvIndex.setText("" + (position + 1));
            holder.tvIndex.setTextColor(rankColors[colorIndex]);
            holder.tvTitle.setText(title);
        }
    }

    public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

        public List<String> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        public OnTitleClickListener listener;

        public void setOnItemClickListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_search_history, parent, false);
            HistoryViewHolder holder = new HistoryViewHolder(view);
            holder.setListener(listener);
            return holder;
        }

        /**
         * After loadHistory this list is the same object as historyList, so clearing one empties
         * the other until the next notify.
         */
        public void setItems(List<String> items) {
            if (items == null) {
                this.items.clear();
            } else {
                this.items = items;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            String title = items.get(position);
            // The row root is cast to SuperTextView. An empty title leaves the recycled view's
            // previous text in place.
            if (!TextUtils.isEmpty(title)) {
                SuperTextView superTextView = (SuperTextView) holder.itemView;
                superTextView.setText(title);
            }
        }
    }

    /**
     * The whole row is clickable, and a tap reports the holder's adapter position to the listener
     * set by HotWordsAdapter.
     */
    public class HotWordsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvIndex;
        public TextView tvTitle;

        public OnTitleClickListener listener;

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        public HotWordsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            this.tvIndex = (TextView) itemView.findViewById(R.id.tv_index);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void onClick(View v) {
            // Without a listener the tap is ignored.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Holds no child views, because HistoryAdapter writes the text straight into itemView.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public OnTitleClickListener listener;

        public void setListener(OnTitleClickListener listener) {
            this.listener = listener;
        }

        /**
         * The whole entry is clickable and reports its adapter position to the listener set by
         * HistoryAdapter.
         */
        public HistoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * 保存历史记录
     * 只保留最近五个
     */
    public void saveSearchHistory(String value) {
        // Also updates the shared keyword, using the trimmed value.
        keyword = value.toString().trim();
        if (!TextUtils.isEmpty(value)) {
            List<String> newList = new ArrayList<>();
            newList.add(value);

            for (int i = 0; i < historyList.size(); i++) {
                if (!historyList.get(i).equals(value) && newList.size() < 5) {
                    newList.add(historyList.get(i));
                }
            }
            historyList.clear();
            String history = StringUtil.join(newList, ",");
            SpUtil.putString(activity, "search_history", history);
        }
    }

    /**
     * Opens the search screen with no extras, since all of its state starts empty.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, LiveSearchActivity.class));
    }
}
