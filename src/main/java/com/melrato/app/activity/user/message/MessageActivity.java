/*
 * Shows the user's message list with pull-to-refresh and paged loading, and sends a tapped message
 * to a link, a PDF viewer, a web page or back to another screen. initViews builds the list and
 * schedules an automatic refresh. Each refresh runs loadMessages, which replaces the adapter
 * contents and resets loadedCount, while the load-more listener appends the next range and
 * advances loadedCount. Both paths set the adapter state from the response's tail flag. Opening
 * the screen clears the stored unread count, and a relaunch through createIntent reuses the
 * instance and refreshes again.
 */
package com.melrato.app.activity.user.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.push.popup.PopupNotifyClick;
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener;
import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.ZxPdfViewerAty;
import com.melrato.app.adapter.MessageAdapter;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.user.message.Message;
import com.melrato.app.bean.user.message.MessageResponse;
import com.melrato.app.bean.user.message.UnreadMessageCount;
import com.melrato.app.widget.BaseViewHolder;
import com.melrato.app.widget.LoadMoreAdapter;
import com.melrato.app.widget.TitleBar;

import app.api.MessageApi;
import app.net.error.RxSchedulers;
import app.model.ExerciseEvent;
import app.model.ExerciseRefreshEvent;
import app.model.FeatureFlag;
import app.network.ApiClient;
import app.util.Logger2;
import app.util.SpUtil;
import app.view.chat.EmptyView;
import app.view.refresh.RefreshHelper;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func2;

public class MessageActivity extends BaseActivity {

    public static final String OSS_STATIC_HOST = "oss-bucket.example";
    public static final String STATIC_HOST = "cdn.example";

    /**
     * Number of messages per request: the first page asks for items 1 to 9, and later pages
     * continue from loadedCount.
     */
    public static final int PAGE_SIZE = 9;

    public MessageAdapter adapter;

    public EmptyView stateView;

    /**
     * Retrofit service proxy, built once per activity instance when the field is initialised.
     */
    public MessageApi api = ApiClient.getRetrofit().create(MessageApi.class);

    public RecyclerView recyclerView;

    public PtrFrameLayout refreshLayout;

    public boolean loading;

    /**
     * Count of messages the adapter currently holds. loadMessages sets it from the first page and
     * each load-more adds the size of the appended batch, so the next request range starts right
     * after it.
     */
    public int loadedCount;

    public LoadMoreAdapter.OnLoadMoreListener loadMoreListener = new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
        	loading = false;
            // Requests the range just past what is loaded: with loadedCount at 9 this asks for 10
            // to 18. The first argument is 0 here, while loadMessages passes 1.
            api.getMessages(0, loadedCount + 1, loadedCount + PAGE_SIZE)
                    .compose(bindToLifecycle())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ZXSubscriber<MessageResponse>(MessageActivity.this) {
                        @Override
                        public void onNext(MessageResponse messageResponse) {
                            super.onNext(messageResponse);
                            // Only a result of 1 touches the list; any other result, or a failure
                            // passed to onError, leaves the items and loadedCount unchanged.
                            if (messageResponse.getResult() == 1) {
                                if (messageResponse.data != null) {
                                    adapter.appendMessages(messageResponse.data);
                                    loadedCount += messageResponse.data.size();
                                }
                                // A tail of 1 puts the adapter in state 2 and any other value puts
                                // it in state 0, the same mapping used after a refresh.
                                if (messageResponse.tail == 1) {
                                    adapter.setState(2);
                                } else {
                                    adapter.setState(0);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                        }
                    });
        }
    };

    public BaseViewHolder.ViewHolderClickListener itemClickListener = new BaseViewHolder.ViewHolderClickListener() {
        @Override
        public void onItemClick(int position, View view) {
            try {
                // A null message, extras or redirect throws here and is caught below, so the tap
                // then only prints a stack trace.
                String redirect = adapter.getMessage(position).extras.redirect;

                // Prefixes are tested in order, so a link starting with "app" goes to the system
                // as a view intent before the "http" check runs. A redirect that matches no prefix
                // does nothing.
                if (redirect.startsWith("app")) {
                    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect));
                    startActivity(web);
                } else if (redirect.startsWith("http")) {
                	if (redirect.endsWith(".pdf")) {
						if (OSS_STATIC_HOST.equals(Uri.parse(redirect).getHost())) {
							redirect = redirect.replace(OSS_STATIC_HOST, STATIC_HOST);
						}
						if (STATIC_HOST.equals(Uri.parse(redirect).getHost()) && redirect.startsWith("http:")) {
							redirect = redirect.replace("http:", "https:");
						}
						Logger2.debug("路径-------->" + redirect);
						ZxPdfViewerAty.start(MessageActivity.this, "", redirect);
					} else {
                		BrowerActivity.launch(MessageActivity.this, redirect);
					}
                } else if (redirect.startsWith("courses")) {
					// Each of these three routes posts a sticky event, which stays on the bus for
					// a subscriber that registers later, and then closes this screen.
					EventBus.getDefault().postSticky(new FeatureFlag());
					finish();
				}  else if (redirect.startsWith("quiz")) {
					EventBus.getDefault().postSticky(new ExerciseRefreshEvent());
					finish();
				} else if (redirect.startsWith("exam")) {
					EventBus.getDefault().postSticky(new ExerciseEvent());
					finish();
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initViews();

        SpUtil.put(this, "unread_msg_count", 0);

        // Lets the push SDK handle the intent when a notification popup opened the screen; the
        // callback here only logs the title, summary and extras.
        PopupNotifyClick popupNotifyClick = new PopupNotifyClick(new PopupNotifyClickListener() {
            @Override
            public void onSysNoticeOpened(String message, String summary, Map<String, String> extraMap) {
                Logger2.info("xxx", "Receive notification, title: " + message + ", content: " + summary + ", extraMap: " + extraMap);
            }
        });
        popupNotifyClick.onCreate(this, getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs when createIntent's flags bring an existing instance to the front. The list
        // refreshes again after the same 150 ms delay used in initViews.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setMode(TitleBar.TitleMode.TITLE);
        titleBar.setTitle("消息通知");
        titleBar.setRightIcon(0);
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });

        stateView = new EmptyView(findViewById(R.id.stateview));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(this, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setLoading(true);
        adapter.setLoadMoreListener(loadMoreListener);
        adapter.setViewHolderListener(itemClickListener);

        refreshLayout = findViewById(R.id.refreshLayout);
        RefreshHelper.setup(refreshLayout);

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list cannot scroll further up, so dragging down
                // inside a scrolled list scrolls it instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadMessages();
            }
        });

        // Starts the first load automatically after 150 ms, going through onRefreshBegin to
        // loadMessages.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 150);
    }

    private void loadMessages() {
        loading = true;
        // zip waits for both the unread count and the first page (items 1 to 9). The combiner
        // drops the count and passes the page on, and an error from either request goes to
        // onError.
        Observable.zip(api.getUnreadMessageCount(), api.getMessages(1, 1, PAGE_SIZE),
                new Func2<UnreadMessageCount, MessageResponse, MessageResponse>() {
                    @Override
                    public MessageResponse call(UnreadMessageCount unreadMessageCount, MessageResponse messageResponse) {
                        return messageResponse;
                    }
                })
                .compose(bindToLifecycle())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ZXSubscriber<MessageResponse>(MessageActivity.this) {
                    @Override
                    public void onNext(MessageResponse messageResponse) {
                        super.onNext(messageResponse);
                        // The refresh indicator stops on success whatever the result code, and
                        // also in onError.
                        refreshLayout.refreshComplete();
                        if (messageResponse.getResult() == 1) {
                            // A null or empty page shows the empty state, clears the adapter and
                            // resets loadedCount to 0, so the next load-more would start from item
                            // 1.
                            if (messageResponse.data == null || (messageResponse.data != null && messageResponse.data.size() == 0)) {
                                loadedCount = 0;
                                findViewById(R.id.stateview).setVisibility(View.VISIBLE);
                                stateView.showEmpty(R.drawable.icon_message_empty, "暂无未读消息");
                                adapter.setState(0);
                                adapter.setMessages(Collections.<Message>emptyList());
                            } else {
                                // A non-empty page replaces the list and hides the empty view.
                                // loadedCount restarts at the number of items received, not at
                                // PAGE_SIZE.
                                loadedCount = messageResponse.data.size();
                                findViewById(R.id.stateview).setVisibility(View.GONE);
                                adapter.setMessages(messageResponse.data);
                                if (messageResponse.tail == 1) {
                                    adapter.setState(2);
                                } else {
                                    adapter.setState(0);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        refreshLayout.refreshComplete();
                    }
                });
    }

    public static void start(Context context) {
        Intent intent = createIntent(context);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MessageActivity.class);
        // CLEAR_TOP with SINGLE_TOP removes activities above an existing instance and delivers the
        // intent to it through onNewIntent instead of creating a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

}
