/*
 * Shows the lessons of a live course as a RecyclerView list, with an optional group-link header
 * and one ad banner at the end. setData fills the mixed items list, getItemViewType picks a view
 * type from each entry's runtime type, and onCreateViewHolder and onBindViewHolder build and fill
 * the matching holder. Header and lesson holders send every tap to the shared itemListener, which
 * rereads the entry at the tapped position. For a lesson, that listener plays, shows an expiry
 * dialog, toasts or starts an order, based on purchase, price, goods type and state. The ad
 * holder's click is set up in onBindViewHolder instead.
 */
package com.melrato.app.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.live.live_play.LivePlayActivity;
import com.melrato.app.activity.live.live_play.OfflinePlayActivity;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.live.ui.ExpiredDialogs;
import app.navigator.OnTitleClickListener;
import app.shared.core.ui.order.OrderLauncher;
import app.util.DeviceUtils;
import app.util.ThemeColorUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 课程明细适配器
 */
public class MyLiveCourseSubAdapter extends RecyclerView.Adapter {

    /**
     * Used by itemListener to start activities, dialogs and the order flow, so it must be able to
     * start activities.
     */
    public Context context;
    /**
     * Only element 0 is read, both for the header text and for the clipboard copy; it is null
     * until setData gets a non-null array.
     */
    public String[] copyLinks;
    /**
     * A value of 2 labels the header as a head teacher; any other value labels it as the course
     * group.
     */
    public int groupType;

    /**
     * View type for a String entry equal to "qq_group"; it shows copyLinks[0].
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * View type for an AdItem entry; setData adds at most one, after all lessons.
     */
    public static final int TYPE_AD = 2;

    /**
     * The static PATTERN_MONTH_DAY_TIME constant is set before instance fields, so it is usable
     * here although declared below. Formats use the device's default locale and time zone.
     */
    public SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat(PATTERN_MONTH_DAY_TIME);
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    /**
     * For example, 5 March at 09:00 prints as 3月5日 09:00.
     */
    public static final String PATTERN_MONTH_DAY_TIME = "M月d日 HH:mm";

    /**
     * Holds LiveSubClassLight lessons, an optional AdItem and possibly header strings; bind and
     * click code cast each entry by the type getItemViewType returns.
     */
    public List<Object> items = new ArrayList();
    /**
     * One listener is shared by every header and lesson holder, so the position passed in, not the
     * holder, decides which entry is acted on.
     */
    public OnTitleClickListener itemListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_ITEM) {
                final LiveSubClassLight light = (LiveSubClassLight) items.get(position);

                // A free lesson (price 0) can be played even if not bought; otherwise it must be
                // bought.
                if (light.isBuy() || light.getPrice() == 0) {
                    // 已购买或免费才能播放
                    if (light.getGoods_type() == 5) {
                        // 线下课，已结束才可进入
                        if (light.getState() == 2) {
                            // An offline lesson opens its replay only in state 2; in every other
                            // state the tap does nothing.
                            OfflinePlayActivity.start(context, light.getClass_id(), light.getSubclass_id(), light.getDeadline_at(), false);
                        }
                    } else {
                        switch (light.getState()) {
                            case 3:
                                // 已过期
                                if (light.overTimeInterval != null) {
                                    // The dialog gets the first two elements of overTimeInterval;
                                    // a null array skips the dialog.
                                    ExpiredDialogs.showExpiredDialog(context, light.overTimeInterval[0],light.overTimeInterval[1]);
                                }
                                break;
                            case 2:
                                // 已结束
                                if(DeviceUtils.isPadDevice(context)){
                                    // Tablets get the pad player and phones the normal one; the
                                    // last flag is false here and true in the live case below.
                                    LivePlayPadActivity.startLiveActivity(context, light.getClass_id(), light.getSubclass_id(), light.getDeadline_at(),false);
                                }else {
                                    LivePlayActivity.start(context, light.getClass_id(), light.getSubclass_id(), light.getDeadline_at(), false);
                                }
                                break;
                            case 1:
                                // 已开始（直播中）
                                if(DeviceUtils.isPadDevice(context)){
                                    LivePlayPadActivity.startLiveActivity(context, light.getClass_id(), light.getSubclass_id(), light.getDeadline_at(),true);
                                }else {
                                    LivePlayActivity.start(context, light.getClass_id(), light.getSubclass_id(), light.getDeadline_at(), true);
                                }
                                break;
                            case 0:
                                // 未开始
                                App.getInstance().showToastRes(R.string.toast_text_9);
                                break;
                        }
                    }
                } else {
                    // An unpaid online lesson opens the order flow with its price, the lesson, its
                    // subject and class id; an unpaid offline lesson does nothing.
                    if (light.getGoods_type() != 5) {
                        OrderLauncher.launchOrder(context, light.getPrice(), light, light.getSubject(), light.getClass_id(), 167);
                    }
                }
            } else if (viewType == TYPE_HEADER) {
                // Copies copyLinks[0] as plain text to the system clipboard and shows a success
                // toast; with no links the tap is ignored.
                if (copyLinks != null) {
                    ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("copylink", copyLinks[0]);
                    clipboard.setPrimaryClip(clip);
                    App.getInstance().showToast("复制成功");
                }
            }
        }
    };

    public MyLiveCourseSubAdapter(Context context) {
        super();
        this.context = context;
        // The resolved color is not stored, so this call does not change anything the adapter
        // draws.
        ThemeColorUtil.resolveColor(context, R.attr.primaryButtonDisableText, R.color.disabledColor);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a String equal to "qq_group" is a header; any entry that is neither that nor an
        // AdItem counts as a lesson and is later cast to LiveSubClassLight.
        if (items.get(position) instanceof String && "qq_group".equals((String) items.get(position))) {
            return TYPE_HEADER;
        } else if (items.get(position) instanceof AdItem) {
            return TYPE_AD;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);

        if (itemType == TYPE_HEADER) {
            // qq群单
            QqGroupViewHolder qqGroupViewHolder = (QqGroupViewHolder) holder;
            if (copyLinks != null) {
                qqGroupViewHolder.qqQrView.setText(copyLinks[0]);
                qqGroupViewHolder.numberTypeView.setText(groupType == 2 ? "专属班主任" : "课程专属QQ群");
            }
        } else if (itemType == TYPE_ITEM) {
            SubClassViewHolder subClassViewHolder = (SubClassViewHolder) holder;
            LiveSubClassLight light = (LiveSubClassLight) items.get(position);

            subClassViewHolder.titleView.setText(light.getSubject());
            // sub_index is zero-based and padded to at least two digits: 0 gives "01", 9 gives
            // "10", 120 gives "121".
            subClassViewHolder.indexView.setText(new DecimalFormat("00").format(light.getSub_index() + 1));

            if (light.isBuy()) {
                // 已购买才显示观看有效期
                if (light.getDeadline_at() == 0L) {
                    subClassViewHolder.overtimeTipView.setVisibility(View.GONE);
                } else {
                    subClassViewHolder.overtimeTipView.setText("观看有效期至" + fullDateTimeFormat.format(new Date(light.getDeadline_at() * 1000L)));
                    subClassViewHolder.overtimeTipView.setVisibility(View.VISIBLE);
                }
            } else {
                // Hiding the tip here matters because recycled holders may still show a previous
                // row's deadline.
                subClassViewHolder.overtimeTipView.setVisibility(View.GONE);
            }

            // Begin and end are seconds since the epoch; only the end's time of day is shown, e.g.
            // "3月5日 09:00-10:30".
            Date begin = new Date(light.getBegin_at() * 1000L);
            Date end = new Date(light.getEnd_at() * 1000L);
            subClassViewHolder.infoView.setText(monthDayTimeFormat.format(begin) + "-" + timeFormat.format(end));

            // Offline lessons show teachers instead of a state label, and their button depends
            // only on state 2 and payment.
            if (light.getGoods_type() == 5) {
                subClassViewHolder.infoView.append("  ·  " + light.getTeachers());

                if (light.getState() != 2) {
                    // 未开课
                    subClassViewHolder.actionButton.setText("线下面授");
                    // The label is disabled whatever the payment, matching the click path, which
                    // plays offline lessons only in state 2.
                    subClassViewHolder.actionButton.setEnabled(false);
                    subClassViewHolder.actionButton.setVisibility(View.VISIBLE);
                    subClassViewHolder.actionButton2.setVisibility(View.GONE);
                } else {
                    // 已开课
                    if (light.isBuy() || light.getPrice() == 0) {
                        // 已购买,或者免费的状态
                        subClassViewHolder.actionButton.setText("看回放");
                        subClassViewHolder.actionButton.setEnabled(true);
                        subClassViewHolder.actionButton.setVisibility(View.VISIBLE);
                        subClassViewHolder.actionButton2.setVisibility(View.GONE);
                    } else {
                        // Unpaid ended offline lessons show the second button, relabelled and
                        // disabled.
                        subClassViewHolder.actionButton.setVisibility(View.GONE);
                        subClassViewHolder.actionButton2.setVisibility(View.VISIBLE);
                        subClassViewHolder.actionButton2.setText("线下面授");
                        subClassViewHolder.actionButton2.setEnabled(false);
                    }
                }
            } else {
                switch (light.getState()) {
                    case 3:
                        // Expired lessons get a disabled button; a tap on the row still reaches
                        // itemListener, which shows the expiry dialog.
                        subClassViewHolder.infoView.append("  ·  已过期");
                        subClassViewHolder.actionButton.setText("已过期");
                        subClassViewHolder.actionButton.setEnabled(false);
                        subClassViewHolder.actionButton.setVisibility(View.VISIBLE);
                        subClassViewHolder.actionButton2.setVisibility(View.GONE);
                        break;
                    case 2:
                        subClassViewHolder.infoView.append("  ·  已结束");
                        if (light.isBuy() || light.getPrice() == 0) {
                            // 已购买,或者免费的状态
                            subClassViewHolder.actionButton.setText("看回放");
                            subClassViewHolder.actionButton.setEnabled(true);
                            subClassViewHolder.actionButton.setVisibility(View.VISIBLE);
                            subClassViewHolder.actionButton2.setVisibility(View.GONE);
                        } else {
                            // Unpaid rows hide the main button and show the second one; a tap
                            // sends them to the order flow.
                            subClassViewHolder.actionButton.setVisibility(View.GONE);
                            subClassViewHolder.actionButton2.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        subClassViewHolder.infoView.append("  ·  直播中");
                        if (light.isBuy() || light.getPrice() == 0) {
                            subClassViewHolder.actionButton.setText("进入直播");
                            subClassViewHolder.actionButton.setEnabled(true);
                            subClassViewHolder.actionButton.setVisibility(View.VISIBLE);
                            subClassViewHolder.actionButton2.setVisibility(View.GONE);
                        } else {
                            subClassViewHolder.actionButton.setVisibility(View.GONE);
                            subClassViewHolder.actionButton2.setVisibility(View.VISIBLE);
                        }
                        break;

                    case 0:
                        subClassViewHolder.infoView.append("  ·  未开始");
                        if (light.isBuy() || light.getPrice() == 0) {
                            // 已购买，或者免费的状态 还是要显示
                            subClassViewHolder.actionButton.setText("进入直播");
                            // The enter button shows but is disabled before start; a row tap still
                            // reaches itemListener, which shows a toast.
                            subClassViewHolder.actionButton.setEnabled(false);
                            subClassViewHolder.actionButton.setVisibility(View.VISIBLE);
                            subClassViewHolder.actionButton2.setVisibility(View.GONE);
                        } else {
                            subClassViewHolder.actionButton.setVisibility(View.GONE);
                            subClassViewHolder.actionButton2.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        } else if (itemType == TYPE_AD) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            final AdItem item = (AdItem) items.get(position);
            // The ad image path is appended to a fixed base address and loaded center-cropped with
            // Glide, tied to the image view's context.
            com.bumptech.glide.Glide.with(adViewHolder.coverImage.getContext()).load("https://images.cdn.example/" + item.imagePath).centerCrop().into(adViewHolder.coverImage);

            // A new listener is set on every bind so it holds the AdItem bound at this position.
            adViewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // An empty or "0" classId means no course to open, so the ad falls back to its
                    // web url, and does nothing if that is empty too.
                    if (TextUtils.isEmpty(item.classId) || "0".equals(item.classId)) {
                        // 如果没有classid,检查url
                        if (!TextUtils.isEmpty(item.url)) {
                            BrowerActivity.launch(v.getContext(), item.url);
                        }
                    } else {
                        // Otherwise the course detail page opens for the ad's classId, with an
                        // empty string as the third argument.
                        LiveClassDetailAty.openLiveCourseDetail(v.getContext(), item.classId, "");
                    }
                    // Reports the click to the Sensors analytics SDK after the navigation is
                    // started.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header and lesson holders get the shared itemListener here, once per holder, not on
        // every bind.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_mycourse_sub_header, parent, false);
            QqGroupViewHolder qqGroupViewHolder = new QqGroupViewHolder(view);
            qqGroupViewHolder.setItemListener(itemListener);
            return qqGroupViewHolder;
        } else if (viewType == TYPE_ITEM) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_mycourse_sub, parent, false);
            SubClassViewHolder subClassViewHolder = new SubClassViewHolder(view);
            subClassViewHolder.setItemListener(itemListener);
            return subClassViewHolder;
        } else if (viewType == TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_mycourse_sub_ad, parent, false);
            return new AdViewHolder(view);
        }

        // Reached only for a view type the adapter does not define.
        return null;
    }

    /**
     * Replaces the list with the lessons in order, then the ad if given. copy and groupType are
     * only stored when copy is non-null, so earlier values stay otherwise. A null data list makes
     * ArrayList.addAll throw.
     */
    public void setData(List<LiveSubClassLight> data, @Nullable AdItem ad, @Nullable String[] copy, int groupType) {
        items.clear();
        if (copy != null) {
            copyLinks = copy;
            this.groupType = groupType;
        }

        items.addAll(data);
        if (ad != null) {
            items.add(ad);
        }
        // A full refresh, because the whole list is replaced rather than changed item by item.
        notifyDataSetChanged();
    }

    /**
     * Holds the group-link header; only taps on the view with id text are forwarded, not taps
     * elsewhere on the row.
     */
    public static class QqGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView qqQrView;
        public TextView numberTypeView;
        public View textView;
        public OnTitleClickListener itemListener;

        public QqGroupViewHolder(View view) {
            super(view);
            numberTypeView = (TextView) view.findViewById(R.id.tv_number_type);
            qqQrView = (TextView) view.findViewById(R.id.tv_qq_qr);
            textView = view.findViewById(R.id.text);
            textView.setOnClickListener(this);
        }

        public void setItemListener(OnTitleClickListener itemListener) {
            this.itemListener = itemListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // getAdapterPosition is NO_POSITION while the holder is being removed or the adapter
            // is pending an update, so such taps are dropped.
            if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * The row and both action buttons forward to the same listener, so a tap on any of them starts
     * the same action for the lesson.
     */
    public static class SubClassViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView, indexView, infoView, overtimeTipView;
        public StateButton actionButton, actionButton2;
        public OnTitleClickListener itemListener;

        public SubClassViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
            infoView = (TextView) itemView.findViewById(R.id.tv_info2);
            actionButton = (StateButton) itemView.findViewById(R.id.btn_action);
            actionButton2 = (StateButton) itemView.findViewById(R.id.btn_action2);
            overtimeTipView = (TextView) itemView.findViewById(R.id.tv_overtime_tip);
            itemView.setOnClickListener(this);
            actionButton.setOnClickListener(this);
            actionButton2.setOnClickListener(this);
        }

        public void setItemListener(OnTitleClickListener itemListener) {
            this.itemListener = itemListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (itemListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;

        public AdViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * Ad data read in onBindViewHolder: classId picks a course page, imagePath the banner image
     * and url the web fallback.
     */
    public static class AdItem {
        public String classId;
        public String imagePath;
        public String url;
    }
}
