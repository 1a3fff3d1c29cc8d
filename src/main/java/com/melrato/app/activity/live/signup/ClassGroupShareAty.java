/*
 * Shows the share page for a group-buy order. On creation it reads the group id, order number,
 * return target and product type from the launching intent, then fetches group details from one of
 * two APIs. Both load paths leave their result in the single shareInfo object, then call
 * bindGroupInfo, setDescription and refresh the member grid. shareInfo, memberInfos, groupNum and
 * remainingNum are shared state that the share button, the grid adapter and the countdown timer
 * read after a load succeeds. Back navigation depends on fromType, and the timer is cancelled in
 * onDestroy.
 */
package com.melrato.app.activity.live.signup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.activity.MainActivity;
import com.melrato.app.api.rxjava.ZXSubscriber;
import com.melrato.app.bean.ldl.GroupShareInfoResponse;
import com.melrato.app.bean.live.LiveGroupShareInfoResponse;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.melrato.app.widget.TitleBar;
import com.melrato.app.widget.ZXWebView;
import com.melrato.app.widget.dialog.GroupShareDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.api.CartGroupApi;
import app.api.LiveApi;
import app.net.error.RxSchedulers;
import app.network.ApiClient;
import app.network.ServerConfig;
import app.util.DateRangeFormatter;
import app.util.PriceFormatter;
import app.util.SpanBuilder;
import app.util.ViewUtils;

import java.util.List;

public class ClassGroupShareAty extends BaseActivity {
    private SuperTextView stateTag;
    private TextView titleText, shortDescText, priceText, originalPriceText, groupHintText, countdownText,
        shareButton;
    private TitleBar titleBar;
    /**
     * Both values are set in bindGroupInfo. groupNum is the grid's item count and stays 0 until a
     * load succeeds, so the grid is empty before then. remainingNum is shown in the hint, the
     * countdown and the share text.
     */
    private int groupNum, remainingNum;
    private ZXWebView webView;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * A timer is created and started by each bindGroupInfo call, and onDestroy cancels the one
     * held here.
     */
    private CountDownTimer countDownTimer;
    private String groupId, orderNo;
    /**
     * This stays null until a response passes the checks in a load callback, and the share button
     * depends on that.
     */
    private LiveGroupShareInfoResponse shareInfo;
    private List<LiveGroupShareInfoResponse.MemberInfo> memberInfos;
    public enum ClassKind {
        LIVE,
        OFFLINE
    }
    private int fromType; // 1 回首页， 2 订单列表， 3 订单详情， 其他直接返回
    private int productType; // 5 走拼团商品接口，其他走直播接口
    /**
     * The extra keys written here are the ones onCreate reads, so a key renamed in one place must
     * be renamed in the other.
     */
    public static void start(Context context, String orderNo, String groupId, int fromType, int productType) {
        Intent starter = new Intent(context, ClassGroupShareAty.class);
        starter.putExtra("order_no", orderNo);
        starter.putExtra("group_id", groupId);
        starter.putExtra("from", fromType);
        starter.putExtra("productType", productType);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_group_share);
        // Without a group id there is nothing to fetch, so the screen closes at once. Only the
        // key's presence is checked.
        if (!getIntent().hasExtra("group_id")) {
            finish();
            return;
        }
        // Views must be bound before a load starts, because the load callbacks write straight into
        // them.
        initViews();
        groupId = getIntent().getStringExtra("group_id");
        // A missing "from" extra behaves like 1, and a missing productType is 2, which selects the
        // live API.
        fromType = getIntent().getIntExtra("from", 1);
        orderNo = getIntent().getStringExtra("order_no");
        productType = getIntent().getIntExtra("productType", 2);
        // Only 5 selects the group-buy endpoint. Every other value uses the live endpoint.
        if (productType == 5) {
            loadGroupBuy();
        } else {
            loadLiveGroupShare();
        }
    }

    private void initViews() {
        // 初始化 标题栏
        titleBar = findViewById(R.id.titleBar);
        titleBar.setClickListener(new TitleBar.TitleBarListener() {
            @Override public void onLeftClick(View v) {
                onBackPressed();
            }

            @Override public void onRightClick(View v) {

            }
        });
        stateTag = findViewById(R.id.tv_state);
        stateTag.setVisibility(View.GONE);
        titleText = findViewById(R.id.text1);
        shortDescText = findViewById(R.id.text2);
        priceText = findViewById(R.id.tv_price);
        originalPriceText = findViewById(R.id.tv_original_price);
        groupHintText = findViewById(R.id.text3);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        webView = findViewById(R.id.webView);
        countdownText = findViewById(R.id.tv_left);
        shareButton = findViewById(R.id.tv_right_);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Before a load finishes there is no price, title or group id to share, so the
                // click is only recorded. The tracking call comes before each exit from onClick,
                // so every click is reported exactly once.
                if (shareInfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                GroupShareDialog dialog = new GroupShareDialog();
                String url = "";
                // The production or test host is chosen by the release flag. Group-buy links put
                // the group id in a path, while live links put it after a hash route.
                if (productType == 5) {
                    url = App.getInstance().isRelease() ? "https://mall.learning.example/" : "https://mall.learning-test.example/";
                    url += "groupActivity/" + shareInfo.group_id;
                } else {
                    url = App.getInstance().isRelease() ? "https://www.learning.example/" : "https://www.learning-test.example/";
                    url += "#groupActivity/" + shareInfo.group_id;
                }
                dialog.setUrl(url);
                // The title carries the group price and original price. The description carries
                // the course title and remainingNum, so it reflects the last bind.
                dialog.setTitle(String.format("【拼团优惠价】￥%s，原价￥%s", PriceFormatter.format(shareInfo.price), PriceFormatter.format(shareInfo.original_price)));
                dialog.setDescription(String.format("%s，只差%s人即可成团", shareInfo.title, remainingNum));
                dialog.setImageUrl(shareInfo.cover);
                dialog.showDialog(getSupportFragmentManager());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void loadLiveGroupShare() {
        ApiClient
            .getRetrofit()
            .create(LiveApi.class)
            .getGroupShareInfo(groupId)
            .compose(bindToLifecycle())
            .compose(RxSchedulers.applySchedulers())
            .subscribe(new ZXSubscriber<LiveGroupShareInfoResponse>() {
                @Override
                public void onNext(LiveGroupShareInfoResponse response) {
                    super.onNext(response);
                    // Only code 1 is accepted. Any other response leaves the page in its initial
                    // empty state with the share button inactive.
                    if (response != null && response.getCode() == 1) {
                        shareInfo = response;
                        titleBar.setTitle(shareInfo.title);
                        titleText.setText(shareInfo.title);
                        shortDescText.setText(shareInfo.short_desp);
                        bindGroupInfo(shareInfo);
                        setDescription(shareInfo.desp);
                        // memberInfos is assigned only after bindGroupInfo has set groupNum, and
                        // the adapter reads both values when notified.
                        memberInfos = shareInfo.getMember_info();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Failures get only the base subscriber's handling, so the page stays empty.
                    super.onError(e);
                }
            });
    }

    private void loadGroupBuy() {
        // The group-buy API sits behind a different base URL, so a separate Retrofit instance is
        // built for it.
        ApiClient
            .createRetrofit(ServerConfig.getAlphaLapiUrl())
            .create(CartGroupApi.class)
            .getGroupShareInfo(groupId)
            .compose(bindToLifecycle())
            .compose(RxSchedulers.applySchedulers())
            .subscribe(new ZXSubscriber<GroupShareInfoResponse>() {
                @Override
                public void onNext(GroupShareInfoResponse response) {
                    super.onNext(response);
                    if (response != null && response.getCode() == 1 && response.getData() != null) {
                        // 商品信息和拼团信息下面都要用到
                        if (response.getData().getGoods_info() == null || response.getData().getGroup_info() == null) {
                            return;
                        }
                        GroupShareInfoResponse.GroupInfo groupInfo = response.getData().getGroup_info();
                        // The goods object is reused as shareInfo so that bindGroupInfo, the grid
                        // and the share button handle both paths the same way. The group fields
                        // are copied onto it below.
                        shareInfo = response.getData().getGoods_info();
                        shareInfo.state = groupInfo.state;
                        shareInfo.group_num = groupInfo.group_num;
                        shareInfo.group_id = groupInfo.group_id;
                        // end_at is filled in here, but the countdown in bindGroupInfo uses
                        // create_at and duration instead.
                        shareInfo.end_at = groupInfo.group_set_end_at;
                        shareInfo.duration = groupInfo.duration;
                        shareInfo.can_open = groupInfo.can_open;
                        shareInfo.create_at = groupInfo.create_at;
                        shareInfo.is_drop = groupInfo.is_drop;
                        // The order matters. The goods price is saved as the original price before
                        // it is overwritten with the group price. For example, a goods price of
                        // 199 and a group price of 99 give original_price 199 and price 99.
                        shareInfo.original_price = shareInfo.price;
                        shareInfo.price = groupInfo.price;
                        shareInfo.setMember_info(groupInfo.getMember_info());
                        bindGroupInfo(shareInfo);
                        setDescription(shareInfo.desp);
                        memberInfos = shareInfo.getMember_info();
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override public void onError(Throwable e) {
                    super.onError(e);
                }
            });
    }

    /**
     * The HTML fragment is wrapped in a full document whose viewport and CSS keep images and
     * videos within the screen width. A null description is concatenated as the text "null".
     */
    private void setDescription(String description) {
        String newContent = "<!DOCTYPE html>\n"
            + "<html>\n"
            + "<head>\n"
            + "    <meta charset=\"UTF-8\">\n"
            + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n"
            + "    <style>\n"
            + "        video {\n"
            + "            max-width: 100%;\n"
            + "            height: auto;\n"
            + "        }\n"
            + "        img {\n"
            + "            max-width: 100%;\n"
            + "            height: auto;\n"
            + "        }\n"
            + "    </style>\n"
            + "</head>\n"
            + "<body>" + description + "</body>\n"
            + "</html>";
        // The base URL lets relative links in the description resolve against the static host. The
        // helper call on the next line receives identical arguments.
        webView.loadDataWithBaseURL("https://static.learning.example/", newContent, "text/html", "utf-8", null);
        SensorsDataAutoTrackHelper.loadDataWithBaseURL2(webView, "https://static.learning.example/", newContent, "text/html", "utf-8", null);
    }

    /**
     * The state codes select the tag text and colours. Only state 1 (in progress) shows the bottom
     * bar with the share button and its shadow, and any unknown state hides the tag.
     */
    private void bindGroupInfo(LiveGroupShareInfoResponse shareInfo) {
        titleBar.setTitle(shareInfo.title);
        titleText.setText(shareInfo.title);
        shortDescText.setText(shareInfo.short_desp);
        if (shareInfo.state == 1) {
            stateTag.setText("正在拼团");
            stateTag.setSolid(Color.parseColor("#ED3351"));
            stateTag.setTextColor(Color.parseColor("#ffffff"));
            stateTag.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.shadow).setVisibility(View.VISIBLE);
            // While the bottom bar is visible, the content gets a matching bottom margin so its
            // last part is not covered. Every other branch resets that margin to 0.
            ViewUtils.setMargins(findViewById(R.id.content), 0, 0, 0, getResources().getDimensionPixelSize(R.dimen.qb_px_100));
        } else if (shareInfo.state == 2) {
            stateTag.setText("拼团成功");
            stateTag.setSolid(Color.parseColor("#6ACCBF"));
            stateTag.setTextColor(Color.parseColor("#ffffff"));
            stateTag.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
            findViewById(R.id.shadow).setVisibility(View.GONE);
            ViewUtils.setMargins(findViewById(R.id.content), 0, 0, 0, 0);
        } else if (shareInfo.state == 3) {
            stateTag.setText("拼团失败");
            stateTag.setSolid(Color.parseColor("#DEE0E5"));
            stateTag.setTextColor(Color.parseColor("#7E7E7E"));
            stateTag.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
            findViewById(R.id.shadow).setVisibility(View.GONE);
            ViewUtils.setMargins(findViewById(R.id.content), 0, 0, 0, 0);
        } else {
            stateTag.setVisibility(View.GONE);
            findViewById(R.id.bottom).setVisibility(View.GONE);
            findViewById(R.id.shadow).setVisibility(View.GONE);
            ViewUtils.setMargins(findViewById(R.id.content), 0, 0, 0, 0);
        }
        // Builds the styled price line from the group price, with the currency sign and the amount
        // enlarged to 1.5 times the text size.
        SpanBuilder.Builder builder = SpanBuilder.from("团购价 ", context)
            .setForegroundColor(Color.parseColor("#ed7083"))
            .append(PriceFormatter.CURRENCY + PriceFormatter.format(shareInfo.price))
            .setProportion(1.5f);
        priceText.setText(builder.create());
        originalPriceText.setText("原价 " + PriceFormatter.CURRENCY + PriceFormatter.format(shareInfo.original_price));
        // getMember_info() must be non-null here. For example, with group_num 3 and one member,
        // remainingNum is 3 - 1 = 2, and the hint reads that 3 opened the group, 1 joined and 2
        // more are needed.
        remainingNum = shareInfo.group_num - shareInfo.getMember_info().size();
        groupNum = shareInfo.group_num;
        SpanBuilder.Builder builderHint = SpanBuilder.from(shareInfo.group_num + " 人开团，已参加 " + shareInfo.getMember_info().size() + " 人，还差", context)
            .append(" " + remainingNum + " ").setForegroundColor(Color.parseColor("#EF3A58")).setProportion(1.4f)
            .append("人拼团成功");
        groupHintText.setText(builderHint.create());
        // The countdown is computed in seconds: creation time plus duration hours times 3600,
        // minus the current time. For example, with create_at 1000, duration 24 and now 4600, the
        // result is 1000 + 86400 - 4600 = 82800 seconds, which is 23 hours.
        long countdown = (shareInfo.create_at + 60 * 60 * shareInfo.duration - System.currentTimeMillis() / 1000);
        // 倒计时开始
        countDownTimer = new CountDownTimer(countdown * 1000L, 1000) {
            @Override
            public void onFinish() {
                // When the time runs out, the same text is shown with every field set to zero.
                SpannableStringBuilder builder = SpanBuilder.from("还差", App.getInstance().getApplicationContext())
                    .append(remainingNum + "").setForegroundColor(Color.parseColor("#EF3A58"))
                    .append("人拼团成功\n剩余 ")
                    .append(String.format("%d天 : %02d : %02d : %02d", 0, 0, 0, 0)).create();
                countdownText.setText(builder);
            }

            @Override
            public void onTick(long l) {
                // The remaining milliseconds are converted to seconds, then DateRangeFormatter
                // splits them into the day, hour, minute and second fields.
                int day = DateRangeFormatter.getDays(l / 1000);
                int hour = DateRangeFormatter.getHours(l / 1000);
                int minute = DateRangeFormatter.getMinutes(l / 1000);
                int second = DateRangeFormatter.getSeconds(l / 1000);
                SpannableStringBuilder builder = SpanBuilder.from("还差", App.getInstance().getApplicationContext())
                    .append(remainingNum + "").setForegroundColor(Color.parseColor("#EF3A58"))
                    .append("人拼团成功\n剩余 ")
                    .append(String.format("%d天 : %02d : %02d : %02d", day, hour, minute, second)).create();
                countdownText.setText(builder);
            }
        };
        countDownTimer.start();
    }

    /**
     * The tag starts hidden and is shown only when binding finds a leader or a pending member.
     */
    public static class GroupMemberHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private SuperTextView tagView;

        public GroupMemberHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.imageView);
            tagView = itemView.findViewById(R.id.tv_tag);
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is an inner class so it can read the activity's memberInfos and groupNum.
     */
    public class ItemAdapter extends RecyclerView.Adapter<GroupMemberHolder> {
        @NonNull @Override public GroupMemberHolder
        onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_group_share, parent, false);
            return new GroupMemberHolder(holderView);
        }

        @Override public void onBindViewHolder(@NonNull GroupMemberHolder holder, int position) {
            // Positions beyond the member count are open slots drawn with a placeholder image. For
            // example, groupNum 5 with 2 members gives 2 avatars and 3 placeholders.
            if (position < memberInfos.size()) {
                LiveGroupShareInfoResponse.MemberInfo memberInfo = memberInfos.get(position);
                // The leader tag takes precedence over the pending-payment tag, which is shown for
                // member state 1.
                if (memberInfo.is_leader == 1) {
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setText("团长");
                    holder.tagView.setSolid(Color.parseColor("#59d1cc"));
                } else if (memberInfo.state == 1){
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setText("待支付");
                    holder.tagView.setSolid(Color.parseColor("#CDD3DF"));
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
                // Glide loads the avatar cropped to a circle, using the default avatar while
                // loading and on error.
                Glide.with(holder.avatarView.getContext()).load(memberInfo.avatar)
                    .error(R.drawable.img_avantar_default)
                    .placeholder(R.drawable.img_avantar_default)
                    .transform(new CropCircleTransformation(holder.avatarView.getContext())).into(holder.avatarView);
            } else {
                holder.avatarView.setImageResource(R.drawable.class_group_avatar);
            }
        }

        @Override public int getItemCount() {
            // The count is the number of group slots, not members, so open places still get a
            // cell.
            return groupNum;
        }
    }

    /**
     * fromType 1 opens the main screen, and 2 or 3 close this page. Each of those three sends a
     * local pay-success broadcast, and 2 and 3 attach the order number for receivers of that
     * action. Other values fall back to the default behaviour.
     */
    @Override public void onBackPressed() {
        if (fromType == 1) {
            MainActivity.launchMain(this);
            Intent intent = new Intent("com.melrato.app.live.paysuccess");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (fromType == 2) {
            finish();
            Intent intent = new Intent("com.melrato.app.orderlist.paysuccess");
            intent.putExtra("order_no", orderNo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (fromType == 3) {
            finish();
            Intent intent = new Intent("com.melrato.app.orderdetail.paysuccess");
            intent.putExtra("order_no", orderNo);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Cancelling the timer stops its callbacks from writing to views after the page is gone.
     */
    public @Override void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
