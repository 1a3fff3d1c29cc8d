/*
 * Lists the lessons of a course, mixing online (SubClassHolder) and offline
 * (OfflineSubClassHolder) items in one list, and binds both kinds to the same row layout.
 * addLiveClasses and addOfflineClasses append items and mark free ones as bought; the price totals
 * and the unpaid count are derived from those bought flags. The mode field decides whether an
 * unbought row shows its price or its button, and whether a click on an online row can act. The
 * adapter's own click listener is given to every holder. It checks login, then opens live or
 * replay playback on the pad or phone activity, or shows a toast or an expiry dialog, depending on
 * the lesson state.
 */
package com.melrato.app.activity.live.signup.subclass_list;

import android.app.Activity;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.live.live_play.LivePlayActivity;
import com.melrato.app.activity.live.live_play.pad.LivePlayPadActivity;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.bean.live.new_api.LiveClassInfo;
import com.melrato.app.bean.live.new_api.LiveSubClassLight;
import com.melrato.app.bean.offline.OfflineClassInfo;

import app.live.ui.ExpiredDialogs;
import app.live.subclass.ui.OfflineSubClassHolder;
import app.live.subclass.ui.SubClassHolder;
import app.navigator.OnTitleClickListener;
import app.subject.SubjectRepository;
import app.util.TimeUtils;
import app.util.PriceFormatter;
import app.util.DensityUtils;
import app.util.DeviceUtils;
import app.util.AnalyticsTracker;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LiveClassDetailAdapter extends RecyclerView.Adapter<LiveSignupDetailSubsVH> {

    /**
     * In mode 0 a row acts only when bought, and unbought rows show their price. In mode 1 every
     * row shows the button, and clicks act when the appointment value is non-zero.
     */
    public int mode;  //显示模式：0 或 1

    //List<Object>  包含         SubClassHolder或者 OfflineSubClassHolder
    public List<Object> items = new ArrayList<>();

    /**
     * Each add method puts false at indices 0 to n-1, where n is the number of items that call
     * just added.
     */
    public SparseArray<Boolean> checkedStates = new SparseArray<>();
    /**
     * Shared by every holder. Positions index into items, and only SubClassHolder rows react;
     * clicks on offline rows fall through and do nothing.
     */
    public OnTitleClickListener itemClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int positon) {
            Object object = items.get(positon);
            if (object instanceof SubClassHolder) {
                LiveSubClassLight light = ((SubClassHolder) object).subClass;

                //这个班级是否可以操作  点击跳转到直播界面
                boolean canHandle = (mode == 0 && light.isBuy())
                        || (mode == 1 && light.getAppointment() != 0);

                if (canHandle) {
                    //未登录先去登录，已登录再跳转直播或展示过期提示
                    if (!App.getInstance().isRememberLogin()) {
                        NewLoginActivity.launch(activity);
                        return;
                    }
                    //直播开始直接进入，
                    switch (light.getState()) {
                        // The button is disabled for state 0 on bind, but a click on the row
                        // itself still reaches here and only shows a toast.
                        case 0:
                            App.getInstance().showToastRes(R.string.toast_text_9);
                            break;
                        case 1:  //直播
                            // Live and replay both pick the tablet activity when DeviceUtils
                            // reports a pad. The last argument is true for live here and false for
                            // replay.
                            if (DeviceUtils.isPad(activity)) {
                                LivePlayPadActivity.startLiveActivity(activity, light.getClass_id(), light.getSubclass_id(), light.getDeadline_at(), true);
                            } else {
                                LivePlayActivity.startLiveActivity(activity, light.getClass_id(), light.getSubclass_id(), light.getDeadline_at(), true);
                            }
                            // Analytics event carrying subject, course title, lesson title and
                            // watch status; the replay branch sends the same keys with the replay
                            // status.
                            HashMap<String, Object> trackMap = new HashMap<>();
                            trackMap.put("学科", SubjectRepository.getCurrentSubject().getName());
                            trackMap.put("大课标题", light.getClass_subject());
                            trackMap.put("小课标题", light.getSubject());
                            trackMap.put("观看状态", "直播");
                            AnalyticsTracker.instance.trackEvent(activity, "课程详情_小课观看按钮_点击", trackMap);
                            break;
                        case 2: //回放
                            if (DeviceUtils.isPad(activity)) {
                                LivePlayPadActivity.startLiveActivity(activity, light.getClass_id(), light.getSubclass_id(), light.getDeadline_at(), false);
                            } else {
                                LivePlayActivity.startLiveActivity(activity, light.getClass_id(), light.getSubclass_id(), light.getDeadline_at(), false);
                            }
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("学科", SubjectRepository.getCurrentSubject().getName());
                            map.put("大课标题", light.getClass_subject());
                            map.put("小课标题", light.getSubject());
                            map.put("观看状态", "回放");
                            AnalyticsTracker.instance.trackEvent(activity, "课程详情_小课观看按钮_点击", map);
                            break;
                        case 3:
                            // The expiry dialog appears only when the overTimeInterval array
                            // exists; its first and second entries are passed to the dialog in
                            // that order.
                            if (light.overTimeInterval != null) {
                                long[] op = light.overTimeInterval;
                                ExpiredDialogs.showExpiredDialog(activity, op[0], op[1]);
                            }
                            break;
                    }
                }
            }
        }
    };
    public Activity activity;

    public LiveClassDetailAdapter(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends one SubClassHolder per lesson in order, so earlier rows, including offline ones,
     * stay in place.
     */
    public void addLiveClasses(LiveClassInfo classInfo) {
        int index = 0;
        for (LiveSubClassLight subClass : classInfo.getSubclass()) {
            SubClassHolder holder = new SubClassHolder();
            // A lesson counts as bought if it is already bought or if its price is 0. E.g. an
            // unbought lesson priced 0 becomes bought, while one priced 1990 stays unbought.
            subClass.setBuy(subClass.isBuy() ? subClass.isBuy() : subClass.getPrice() == 0);
            holder.subClass = subClass;
            items.add(holder);
            // Indices restart at 0 on each call and count only this batch.
            checkedStates.put(index, false);
            index++;
        }
        notifyDataSetChanged();
    }

    /**
     * 获取还没有购买的小课价格
     */
    public int getUnpaidTotalPrice() {
        // Sums the prices of unbought rows of both kinds, e.g. unbought 1000 and 500 plus a bought
        // 800 gives 1500. Free rows were marked bought when added, so they add nothing.
        int price = 0;
        for (Object dataBean : items) {
            if (dataBean instanceof SubClassHolder) {
                SubClassHolder holder = (SubClassHolder) dataBean;
                if (!holder.subClass.isBuy()) {
                    price += holder.subClass.getPrice();
                }
            } else if (dataBean instanceof OfflineSubClassHolder) {
                OfflineSubClassHolder holder = (OfflineSubClassHolder) dataBean;
                if (!holder.subsInfo.isBuy()) {
                    price += holder.subsInfo.getPrice();
                }
            }
        }
        return price;
    }

    /**
     * 获取还没有购买的小课总数量
     */
    public int countUnpaid() {
        // Counts exactly the rows that getUnpaidTotalPrice sums, so the count and the total
        // describe the same set.
        int count = 0;
        for (Object item : items) {
            if (item instanceof SubClassHolder) {
                SubClassHolder holder = (SubClassHolder) item;
                if (!holder.subClass.isBuy()) {
                    count++;
                }
            } else if (item instanceof OfflineSubClassHolder) {
                OfflineSubClassHolder holder = (OfflineSubClassHolder) item;
                if (!holder.subsInfo.isBuy()) {
                    count++;
                }
            }
        }
        return count;
    }


    @Override
    public LiveSignupDetailSubsVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_signup_detail_subs2, parent, false);
        LiveSignupDetailSubsVH holder = new LiveSignupDetailSubsVH(itemView);
        // Every holder gets the same adapter-owned click listener; no checked-change listener is
        // set here.
        holder.setClickListener(itemClickListener);

        return holder;
    }

    /**
     * Offline counterpart of addLiveClasses, with the same rule that free means bought and the
     * same per-call index restart.
     */
    public void addOfflineClasses(OfflineClassInfo data) {
        int index = 0;
        for (OfflineClassInfo.SubsInfoBean subClass : data.getSubsInfo()) {
            OfflineSubClassHolder holder = new OfflineSubClassHolder();
            subClass.setBuy(subClass.isBuy() ? subClass.isBuy() : subClass.getPrice() == 0);
            holder.subsInfo = subClass;
            items.add(holder);
            checkedStates.put(index, false);
            index++;
        }
        notifyDataSetChanged();
    }

    /**
     * 获取拼团价
     */
    public int getGroupPriceTotal() {
        // Adds group_price only for unbought online rows whose group price is positive, and
        // offline rows add nothing. E.g. unbought rows with group prices 0 and 900 give 900.
        int groupPrice = 0;
        for (Object dataBean : items) {
            if (dataBean instanceof SubClassHolder) {
                SubClassHolder holder = (SubClassHolder) dataBean;
                if (!holder.subClass.isBuy() && holder.subClass.getGroup_price() > 0) {
                    groupPrice += holder.subClass.getGroup_price();
                }
            } else if (dataBean instanceof OfflineSubClassHolder) {

            }
        }
        return groupPrice;
    }


    @Override
    public void onBindViewHolder(LiveSignupDetailSubsVH holder, int position) {
        if (items.get(position) instanceof SubClassHolder) {
            LiveSubClassLight subClass = ((SubClassHolder) items.get(position)).subClass;
            bindTitle(holder, position, subClass.getSubject(), subClass.getTeachers());
            bindTime(holder, subClass.getBegin_at(), subClass.getEnd_at());
            // Used only for the viewing-deadline line below.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            if (subClass.isBuy()) {
                // The deadline is in seconds, and 0 hides the tip. Otherwise it is multiplied by
                // 1000 for Date, e.g. 3600 becomes 3,600,000 ms.
                if (subClass.getDeadline_at() == 0) {
                    holder.overtimeTipView.setVisibility(View.GONE);
                } else {
                    holder.overtimeTipView.setVisibility(View.VISIBLE);
                    holder.overtimeTipView.setText("观看有效期至" + format.format(new Date(subClass.getDeadline_at() * 1000)));
                }
            } else {
                holder.overtimeTipView.setVisibility(View.GONE);
            }
            // Sets the button label and enabled state per lesson state. A state outside 0 to 3
            // leaves whatever the recycled row showed last.
            switch (subClass.getState()) {
                case 0:
                    holder.actionButton.setText("看直播");
                    holder.actionButton.setEnabled(false);
                    break;
                case 1:  //直播
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setText("看直播");
                    break;
                case 2: //回放
                    holder.actionButton.setEnabled(true);
                    holder.actionButton.setText("看回放");
                    break;
                case 3:
                    holder.actionButton.setText("已过期");
                    holder.actionButton.setEnabled(false);
                    break;
            }
            //如果是是正常的显示模式且已购买不需要显示价格
            if ((mode == 0 && subClass.isBuy()) || mode == 1) {
                holder.priceView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
                return;
            }
            // Only mode 0 with an unbought lesson gets here; the button is swapped for the price,
            // formatted from getPrice cast to long.
            holder.actionButton.setVisibility(View.GONE);
            holder.priceView.setVisibility(View.VISIBLE);
            holder.priceView.setText(PriceFormatter.currencySymbol + PriceFormatter.format((long) subClass.getPrice()));
        } else {
            OfflineClassInfo.SubsInfoBean subClass = ((OfflineSubClassHolder) items.get(position)).subsInfo;
            // Offline rows have no title of their own, so one is built from the lesson index.
            bindTitle(holder, position, "第" + subClass.getSubIndex() + "节课", subClass.getTeacherName());
            bindTime(holder, subClass.getBeginAt(), subClass.getEndAt());
            holder.overtimeTipView.setVisibility(View.GONE);
            // Offline rows always show a disabled face-to-face label, and the click listener
            // ignores them.
            holder.actionButton.setEnabled(false);
            holder.actionButton.setText("线下面授");
            // Offline rows show the price view only when unbought in mode 0, and then the button is
            // hidden.
            holder.priceView.setVisibility(View.GONE);
            if ((mode == 0 && subClass.isBuy()) || mode == 1) {
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
                holder.priceView.setVisibility(View.VISIBLE);
                holder.priceView.setText(PriceFormatter.currencySymbol + PriceFormatter.format((long) subClass.getPrice()));
            }
        }
    }

    /**
     * The row number is the position plus one, padded to two digits: position 0 shows 01 and
     * position 11 shows 12. The title is parsed as HTML.
     */
    public void bindTitle(LiveSignupDetailSubsVH holder, int position, String title, String teachersName) {
        DecimalFormat format = new DecimalFormat("00");
        holder.indexView.setText(format.format(position + 1));
        holder.titleView.setText(Html.fromHtml(title));
        holder.titleView.setCompoundDrawablePadding(DensityUtils.dp2px(holder.itemView.getContext(), 4.0F));
        holder.teacherView.setText(teachersName);
    }

    /**
     * Times are in seconds. The start shows month, day and time, the end shows only the time, and
     * the weekday of the start follows, so the text reads as if both ends fall on one day.
     */
    public void bindTime(LiveSignupDetailSubsVH holder, long beginAt, long endAt) {
        SimpleDateFormat format1 = new SimpleDateFormat("M月d日 H:mm");
        SimpleDateFormat format2 = new SimpleDateFormat("H:mm");
        String begin = format1.format(new Date(beginAt * 1000));
        String end = format2.format(new Date(endAt * 1000));
        String week = TimeUtils.getWeekText(beginAt * 1000);
        holder.timeView.setText(begin + "-" + end + "  " + week);
    }
}
