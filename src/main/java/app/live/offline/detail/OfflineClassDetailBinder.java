/*
 * Fills the shared class detail screen with one in-person class, reading the class and group data
 * the activity already holds and writing results back into the activity's views, adapters and
 * flags. The binder keeps only a weak reference to the activity, so bind returns early when the
 * activity is gone. Binding resets state, shows the title with a tag, the city, teachers and
 * schedule, and builds the overview and lesson-list pages. It then works out the group-buy and
 * single-discount flags, which decide the bottom action bar. Last it sets the price, adds the
 * question page, loads the cart count and reports an analytics event.
 */
package app.live.offline.detail;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.live.signup.ClassInfoAdapter;
import com.melrato.app.activity.live.signup.ClassInfoDetailHolder;
import com.melrato.app.activity.live.signup.ClassQAAdapter;
import com.melrato.app.activity.live.signup.LiveClassDetailAty;
import com.melrato.app.activity.live.signup.subclass_list.LiveClassDetailAdapter;
import com.melrato.app.bean.ldl.CourseOrderStatus;
import com.melrato.app.bean.offline.GroupInfoResponse;
import com.melrato.app.bean.offline.GroupItem;
import com.melrato.app.bean.offline.OfflineClassInfo;
import com.melrato.app.bean.subject.Subject;

import app.subject.SubjectRepository;
import payment.popup.PaymentFlags;
import app.util.AnalyticsTracker;
import app.util.HighlightSpan;
import app.util.PriceFormatter;
import app.util.SpanBuilder;
import app.util.ThemeColorUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no views of its own; each field set by bind is a snapshot read from the activity on each
 * call, so calling bind again after the activity's data changes redraws the screen.
 */
public class OfflineClassDetailBinder {

    /**
     * Weak so this binder does not keep a finished activity in memory; every use goes through
     * get() again.
     */
    public WeakReference<LiveClassDetailAty> activityRef;
    /**
     * Filled from the activity at the start of bind, not by the constructor, so it is null until
     * bind has run.
     */
    public OfflineClassInfo classInfo;
    /**
     * Stored from the constructor for the caller's use; bind itself does not read it.
     */
    public String pageSource;
    /**
     * Group-buy response copied from the activity on each bind; its data part may be null, which
     * the checks below treat as "no user group and no open groups".
     */
    public GroupInfoResponse groupInfo;

    /**
     * Stores only the activity reference and page source; no view work happens until bind is
     * called.
     */
    public OfflineClassDetailBinder(LiveClassDetailAty activity, String pageSource) {
        activityRef = new WeakReference<>(activity);
        this.pageSource = pageSource;
    }

    /**
     * Must run after the activity has set offlineClassInfo and offlineGroupInfo, since both are
     * read straight away and used without a null check.
     */
    public void bind() {
        if (activityRef.get() == null) {
            return;
        }
        classInfo = activityRef.get().offlineClassInfo;
        groupInfo = activityRef.get().offlineGroupInfo;
        OfflineClassInfo.ActivityInfoBean activityInfoBean = classInfo.getActivityInfo();
        // Clears the page holders, labels, group flags and countdowns first, so holders and flags
        // left by an earlier bind are not duplicated or carried over.
        activityRef.get().pageHolders.clear();
        activityRef.get().classLabels.clear();
        activityRef.get().isGroupEnabled = false;
        activityRef.get().hasUserGroup = false;
        activityRef.get().isJointSignup = false;
        activityRef.get().cancelCountdowns();
        List<Subject> subjectsList = SubjectRepository.findAllSubjects();
        // No break, so when several subjects match the class subject type the last one wins; with
        // no match, subjectName keeps whatever value it had before.
        for (int i = 0; i < subjectsList.size(); i++) {
            if (subjectsList.get(i).getSubject().equals(classInfo.getSubjectType())) {
                activityRef.get().subjectName = subjectsList.get(i).getGrade() + subjectsList.get(i).getSubject_name();
            }
        }
        int disabledColor = ThemeColorUtil.getDisabledColor(activityRef.get());
        int orange_prices = ThemeColorUtil.getBrandDanger(activityRef.get());
        int orange = ThemeColorUtil.getBrandOrange(activityRef.get());
        // Indexed by the order status colorState: 0 picks the brand orange, 1 the danger colour
        // and 2 the disabled colour, so colorState must stay within 0 to 2.
        int init[] = new int[] {orange, orange_prices, disabledColor};
        CourseOrderStatus status = classInfo.getCourseOrderStatus();
        activityRef.get().restView.setText(status.text);//显示不同状态
        activityRef.get().restView.setTextColor(init[status.colorState]);
        //设置面授课需要显示的标签
        int tag_color = -23283;
        HighlightSpan highlightSpan = new HighlightSpan(activityRef.get().nameView.getContext(),
                tag_color, tag_color, "面授课", true);
        highlightSpan.setCornerRadius(10);
        final String titleString = classInfo.getTitle();
        // The leading space is the character the tag span covers (range 0 to 1), so the tag is
        // drawn in front of the title; for a title "ABC" the text is " ABC" and only index 0
        // carries the tag.
        SpannableString spannableString = new SpannableString(" " + titleString);
        spannableString.setSpan(highlightSpan,
                0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        activityRef.get().nameView.setText(spannableString);
        activityRef.get().labelContainer.setVisibility(View.GONE);
        activityRef.get().cityView.setVisibility(View.VISIBLE);
        activityRef.get().cityView.setText(classInfo.getCity());

        activityRef.get().bindTeachers(classInfo.getTeachersInfo());
        // 展示课程信息
        long timeNow = System.currentTimeMillis() / 1000;
        int classCount = 0;
        for (OfflineClassInfo.SubsInfoBean subInfo : classInfo.getSubsInfo()) {
            // Counts lessons whose start time, in seconds, is already past; with five lessons of
            // which two have started, bindScheduleInfo receives 2 and 5.
            if (subInfo.getBeginAt() < timeNow) {
                classCount ++;
            }
        }
        activityRef.get().bindScheduleInfo(classInfo.getBeginAt(), classInfo.getEndAt(), classCount, classInfo.getSubsInfo().size());
        activityRef.get().cityView.setVisibility(View.VISIBLE);
        activityRef.get().descView.setVisibility(View.GONE);
        activityRef.get().bottomView.setVisibility(View.GONE);
        // Overview page holder; it is added to pageHolders near the end, where its position makes
        // it the first tab.
        ClassInfoDetailHolder infoDetailHolder = new ClassInfoDetailHolder(activityRef.get());

        //设置课程概览
        activityRef.get().classInfoAdapter = new ClassInfoAdapter();
        infoDetailHolder.setAdapter(activityRef.get().classInfoAdapter);
        ArrayList<OfflineClassInfo> classInfoArrayList = new ArrayList<>();
        classInfoArrayList.add(classInfo);
        activityRef.get().classInfoAdapter.setItems(classInfoArrayList);
        // 设置课程列表
        ClassInfoDetailHolder infoListDetailHolder = new ClassInfoDetailHolder(activityRef.get());
        activityRef.get().subClassAdapter = new LiveClassDetailAdapter(activityRef.get(), 0);
        infoListDetailHolder.setAdapter(activityRef.get().subClassAdapter);
        activityRef.get().subClassAdapter.addOfflineClasses(classInfo);
        activityRef.get().subClassCount = classInfo.getSubsInfo().size();
        activityRef.get().buySubCount = classInfo.getBuySubCount();

        // Worked out before the purchase check because the pending-payment branch below needs to
        // know whether the user is already in a group.
        activityRef.get().hasUserGroup = groupInfo.getData() != null && groupInfo.getData().getUserGroup() != null;
        //判断是否是已购买的用户
        if (classInfo.isBuy()) {
            activityRef.get().bottomView.setVisibility(View.GONE);
            activityRef.get().stateIcon.setImageResource(R.drawable.icon_ybm);
            activityRef.get().stateIcon.setVisibility(View.VISIBLE);
        } else {
            // Order state 1 without a user group shows a single enabled pay button with rounded
            // left corners, and skips the group and discount checks.
            if (classInfo.getOrderState() == 1 && !activityRef.get().hasUserGroup) {
                activityRef.get().bottomView.setVisibility(View.VISIBLE);
                activityRef.get().normalActionsView.setVisibility(View.VISIBLE);
                activityRef.get().groupActionsView.setVisibility(View.GONE);
                activityRef.get().signupButton.setVisibility(View.VISIBLE);
                activityRef.get().addToCartButton.setVisibility(View.GONE);
                activityRef.get().signupButton.setLeftTopCornerEnable(true);
                activityRef.get().signupButton.setLeftBottomCornerEnable(true);
                activityRef.get().signupButton.setEnabled(true);
                activityRef.get().signupButton.setText("  去支付  ");
            } else {
                // 判断是否为拼团活动
                if (activityInfoBean == null) {
                    activityRef.get().isGroupEnabled = false;
                    activityRef.get().hasUserGroup = false;
                    activityRef.get().isGroupEnded = false;
                    activityRef.get().isJointSignup = false;
                } else if (activityInfoBean.getGroupSet() == 1) {
                    activityRef.get().isGroupEnabled = true;
                    activityRef.get().groupNum = activityInfoBean.getGroupNum();
                    // 判断用户是否参与拼团
                    if (groupInfo.getData() != null && groupInfo.getData().getUserGroup() != null) {
                        activityRef.get().hasUserGroup = true;
                        activityRef.get().groupNum = groupInfo.getData().getUserGroup().groupNum;
                        activityRef.get().restGroupNum = groupInfo.getData().getUserGroup().getRestNum();
                        // 判断用户的订单是否还处于拼团状态
                        if (timeNow < groupInfo.getData().getUserGroup().groupEndAt) {
                            activityRef.get().isGroupEnded = false;
                        } else {
                            activityRef.get().isGroupEnded = true;
                        }
                    } else {
                        activityRef.get().hasUserGroup = false;
                        // An end time of zero never counts as ended, so an activity without an end
                        // time stays open.
                        if ((timeNow >= activityInfoBean.getGroupEndTime()) && activityInfoBean.getGroupEndTime() != 0) {
                            //已结束
                            activityRef.get().isGroupEnded = true;
                        } else {
                            activityRef.get().isGroupEnded = false;
                        }
                    }

                    // Open groups are listed only when data exists, the activity allows opening
                    // groups, the list is not empty and the user is not already in a group;
                    // otherwise the group title area is hidden.
                    if (groupInfo.getData() != null && activityInfoBean.getCanOpen() == 1 && groupInfo.getData().getItems().size() > 0 && !activityRef.get().hasUserGroup) {
                        //团列表不为空、可开团、有团
                        activityRef.get().isGroupEnabled = true;
                        for (GroupItem item : groupInfo.getData().getItems()) {
                            // Turns the duration into seconds and adds it to the creation time;
                            // createAt 1000 with duration 2 gives an end time of 1000 + 7200 =
                            // 8200.
                            item.group_end_time = item.createAt + item.duration * 60L * 60L;
                        }
                        activityRef.get().bindGroupItems(groupInfo.getData().getItems());
                    } else {
                        //团列表为空、不可开团、没团
                        activityRef.get().groupTitleContainer.setVisibility(View.GONE);
                    }
                } else {
                    // Not a group activity, so only the single-person discount can apply; all
                    // group flags are reset.
                    activityRef.get().isGroupEnabled = false;
                    activityRef.get().hasUserGroup = false;
                    activityRef.get().isGroupEnded = false;
                    activityRef.get().isJointSignup = false;
                    // 处理是否为单人优惠活动
                    if (classInfo.getActivityInfo() != null && classInfo.getActivityType() == 2) {
                        if (timeNow > activityInfoBean.begin_at && timeNow < classInfo.getActivityInfo().end_at) {
                            activityRef.get().isJointSignup = true;
                        }
                    } else {
                        activityRef.get().isJointSignup = false;
                    }
                }
                activityRef.get().bottomView.setVisibility(View.VISIBLE);
                // Quota reached, state 0 or state 2 all show a disabled grey sign-up button; the
                // label checks state 0 first, then the quota, and otherwise uses the end label.
                if (classInfo.getOrdered() == classInfo.getQuota() || classInfo.getState() == 0 || classInfo.getState() == 2) {
                    //名额已满 || 报名未开始 || 课程结束
                    activityRef.get().normalActionsView.setVisibility(View.VISIBLE);
                    activityRef.get().groupActionsView.setVisibility(View.GONE);
                    activityRef.get().addToCartButton.setVisibility(View.GONE);
                    activityRef.get().signupButton.setVisibility(View.VISIBLE);
                    activityRef.get().signupButton.setEnabled(false);
                    activityRef.get().signupButton.setSolid(activityRef.get().signupButton.getResources().getColor(R.color.disabledColor));
                    activityRef.get().signupButton.setLeftTopCornerEnable(true);
                    activityRef.get().signupButton.setLeftBottomCornerEnable(true);
                    if (classInfo.getState() == 0) {
                        activityRef.get().signupButton.setText("报名未开始");
                    } else if (classInfo.getOrdered() == classInfo.getQuota()) {
                        activityRef.get().signupButton.setText("名额已满");
                    } else {
                        activityRef.get().signupButton.setText("课程结束");
                    }
                } else {
                    //验证 参加拼团
                    if (activityRef.get().isGroupEnabled && activityRef.get().hasUserGroup && !activityRef.get().isGroupEnded) {
                        // 拼团中
                        GroupInfoResponse.DataBean.UserGroupBean userGroupBean = groupInfo.getData().getUserGroup();
                        // Order state 1 shows only the group pay button; state 2 shows the share
                        // button with a countdown; any other state falls back to a plain sign-up
                        // button.
                        if (userGroupBean.orderState == 1) {
                            activityRef.get().normalActionsView.setVisibility(View.GONE);
                            activityRef.get().groupActionsView.setVisibility(View.VISIBLE);
                            activityRef.get().originalSignupButton.setVisibility(View.GONE);
                            activityRef.get().groupSignupButton.setVisibility(View.GONE);
                            activityRef.get().groupShareButton.setVisibility(View.GONE);
                            activityRef.get().leftTimesView.setVisibility(View.GONE);
                            activityRef.get().groupPayButton.setVisibility(View.VISIBLE);
                        } else if (userGroupBean.orderState == 2) {
                            activityRef.get().normalActionsView.setVisibility(View.GONE);
                            activityRef.get().groupActionsView.setVisibility(View.VISIBLE);
                            activityRef.get().originalSignupButton.setVisibility(View.GONE);
                            activityRef.get().groupSignupButton.setVisibility(View.GONE);
                            activityRef.get().groupShareButton.setVisibility(View.VISIBLE);
                            activityRef.get().leftTimesView.setVisibility(View.VISIBLE);
                            activityRef.get().groupPayButton.setVisibility(View.GONE);
                            // Shows the remaining places over the group size, for example 2 left
                            // in a group of 3 gives "(2/3)".
                            activityRef.get().groupShareButton.setText("分享完成拼团(" + activityRef.get().restGroupNum + "/" + activityRef.get().groupNum + ")");
                            long timeNowInMillisecond = System.currentTimeMillis();
                            // The end time is in seconds and the clock in milliseconds, so the end
                            // is scaled first; an end of 2000 s with a clock of 1,999,000 ms gives
                            // a 1000 ms countdown.
                            activityRef.get().startGroupCountdown(userGroupBean.groupEndAt * 1000L - timeNowInMillisecond);
                        } else {
                            activityRef.get().normalActionsView.setVisibility(View.VISIBLE);
                            activityRef.get().groupActionsView.setVisibility(View.GONE);
                            activityRef.get().addToCartButton.setVisibility(View.GONE);
                            activityRef.get().bookingButton.setVisibility(View.GONE);
                            activityRef.get().cartView.setVisibility(View.GONE);
                            activityRef.get().signupButton.setVisibility(View.VISIBLE);
                            activityRef.get().signupButton.setEnabled(true);
                            activityRef.get().signupButton.setText("立报此课程");
                            activityRef.get().signupButton.setLeftTopCornerEnable(true);
                            activityRef.get().signupButton.setLeftBottomCornerEnable(true);
                        }
                    } else if (activityRef.get().isGroupEnabled && !activityRef.get().hasUserGroup && !activityRef.get().isGroupEnded) {
                        // 待参团
                        activityRef.get().normalActionsView.setVisibility(View.GONE);
                        activityRef.get().groupActionsView.setVisibility(View.VISIBLE);
                        activityRef.get().originalSignupButton.setVisibility(View.VISIBLE);
                        activityRef.get().groupSignupButton.setVisibility(View.VISIBLE);
                        activityRef.get().groupShareButton.setVisibility(View.GONE);
                        activityRef.get().groupPayButton.setVisibility(View.GONE);
                        activityRef.get().groupSignupNowButton.setVisibility(View.GONE);
                        activityRef.get().groupSignupButton.setText(activityRef.get().groupNum + "人成团");
                        long timeNowInMillisecond = System.currentTimeMillis();
                        // Falls back to zero when there is no activity info; zero hides the
                        // countdown instead of starting one.
                        long itemGroupEndTime = classInfo.getActivityInfo() != null
                                ?
                                activityInfoBean.getGroupEndTime()
                                :
                                0;
                        if (itemGroupEndTime == 0) {
                            activityRef.get().leftTimesView.setVisibility(View.GONE);
                        } else {
                            activityRef.get().leftTimesView.setVisibility(View.VISIBLE);
                            // Since the group has not ended here, a non-zero end time lies after
                            // now, so the countdown length is positive.
                            activityRef.get().startGroupCountdown(itemGroupEndTime * 1000 - timeNowInMillisecond);
                        }
                    } else {
                        activityRef.get().normalActionsView.setVisibility(View.VISIBLE);
                        activityRef.get().groupActionsView.setVisibility(View.GONE);
                        // False only when a group activity exists and has ended; in that case the
                        // cart button is hidden whatever the cart flag says.
                        if (!activityRef.get().isGroupEnabled || !activityRef.get().isGroupEnded) {
                            // With the cart switched off the cart button is hidden, so sign-up rounds its own
                            // left corners. With it on, the cart button sits on the left and sign-up
                            // keeps square left corners.
                            if (!PaymentFlags.cartEnabled) {
                                activityRef.get().addToCartButton.setVisibility(View.GONE);
                                activityRef.get().signupButton.setVisibility(View.VISIBLE);
                                activityRef.get().signupButton.setText("立报此课程");
                                activityRef.get().signupButton.setLeftTopCornerEnable(true);
                                activityRef.get().signupButton.setLeftBottomCornerEnable(true);
                            } else {
                                activityRef.get().addToCartButton.setVisibility(View.VISIBLE);
                                activityRef.get().signupButton.setLeftTopCornerEnable(false);
                                activityRef.get().signupButton.setLeftBottomCornerEnable(false);
                            }
                        } else {
                            activityRef.get().addToCartButton.setVisibility(View.GONE);
                            activityRef.get().signupButton.setVisibility(View.VISIBLE);
                            activityRef.get().signupButton.setText("立报此课程");
                            activityRef.get().signupButton.setLeftTopCornerEnable(true);
                            activityRef.get().signupButton.setLeftBottomCornerEnable(true);
                        }

                        // The cart entry follows the global cart flag; signupButton is made
                        // visible again whichever branch ran above.
                        activityRef.get().cartView.setVisibility(PaymentFlags.cartEnabled ? View.VISIBLE : View.GONE);
                        activityRef.get().bookingButton.setVisibility(View.GONE);
                        activityRef.get().signupButton.setVisibility(View.VISIBLE);

                        // A class already in the cart gets a disabled add button with its own
                        // stroke and text colour and a matching label.
                        if (classInfo.isCart_exist()) {
                            activityRef.get().addToCartButton.setEnabled(false);
                            activityRef.get().addToCartButton.setStrokeColor(-4013374);
                            activityRef.get().addToCartButton.setTextColor(-4013374);
                            activityRef.get().addToCartButton.setText("已加入购课单");
                        } else {
                            activityRef.get().addToCartButton.setEnabled(true);
                            activityRef.get().addToCartButton.setStrokeColor(-16726081);
                            activityRef.get().addToCartButton.setTextColor(-16726081);

                            // With joint sign-up and the union cart flag both on, the add button
                            // gets a second line holding the discount text at 0.7 size in amber.
                            if (activityRef.get().isJointSignup && PaymentFlags.unionCartEnabled) {
                                SpannableStringBuilder builder =
                                        SpanBuilder.create("加入购课单", activityRef.get())
                                                .append("\n")
                                                .append(activityInfoBean.getDiscountStr())
                                                .setRelativeSize(0.7f)
                                                .setColor(0xFFFFA000)
                                                .build();
                                activityRef.get().addToCartButton.setText(builder);
                            } else {
                                activityRef.get().addToCartButton.setText("加入购课单");
                            }
                            // Sign-up is enabled and given its label only when the class is not
                            // yet in the cart; in the other case the button keeps whatever state
                            // it already had.
                            activityRef.get().signupButton.setEnabled(true);
                            activityRef.get().signupButton.setVisibility(View.VISIBLE);
                            activityRef.get().signupButton.setText("立报此课程");
                        }
                    }
                }
            }
        }

        // Booking is hidden in every branch, including the bought and pending-payment cases that
        // never reach the bar logic above.
        activityRef.get().bookingButton.setVisibility(View.GONE);

        int orderPrice = 0;
        //有拼团活动显示拼团价
        if (classInfo.getActivityInfo() != null && activityInfoBean.getGroupPrice() > 0) {
            orderPrice = activityInfoBean.getGroupPrice();
        } else {
            orderPrice = 0;
        }
        activityRef.get().priceView.setText(activityRef.get().buildPriceText(classInfo.getRealPrice(), classInfo.isBuy(), 0, orderPrice));

        // 绑定底部页面数据
        String[] tabs = activityRef.get().tabTitles;
        // Writes into the activity's own title array, so it must have at least three entries, and
        // the third tab keeps this title for later binds.
        tabs[2] = "常见问题";

        ClassInfoDetailHolder classInfoQAHolder = new ClassInfoDetailHolder(activityRef.get());
        // Third page, a web question page shown through its own adapter.
        classInfoQAHolder.setAdapter(new ClassQAAdapter("https://static.courses.example/appconfig/webviews/liveclass_qa/index_offline.html"));

        // The adding order sets page order, overview, lesson list, questions, and must match the
        // tab titles; the adapter and tab indicator are refreshed only after all three exist.
        activityRef.get().pageHolders.add(infoDetailHolder);
        activityRef.get().pageHolders.add(infoListDetailHolder);
        activityRef.get().pageHolders.add(classInfoQAHolder);
        activityRef.get().contentPager.setAdapter(activityRef.get().pagerAdapter);
        activityRef.get().tabIndicator.getNavigator().notifyDataSetChanged();

        // The cart count is loaded only for a remembered login.
        if (App.getInstance().isRememberLogin()) {
            activityRef.get().loadCartCount();
        }
        // 数据上报
        HashMap<String, Object> datas = new HashMap<>();
        datas.put("学科", SubjectRepository.getCurrentSubject().getName());
        datas.put("大课标题", classInfo.getTitle());
        datas.put("大课状态", "面授课");
        datas.put("大课价格", PriceFormatter.format((long) classInfo.getRealPrice()));
        AnalyticsTracker.instance.trackEvent(activityRef.get(), "报名中心_课程详情_进入", datas);
    }
}
