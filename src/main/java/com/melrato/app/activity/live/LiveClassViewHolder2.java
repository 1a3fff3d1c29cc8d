/*
 * Renders one course card in a RecyclerView list, for either an online live course item or an
 * offline class item. A static factory inflates the card, and the constructor caches its child
 * views and three theme colors. bind() fills the description, date range, lesson count, teacher
 * avatars and title, then chooses group-buy, bundle or plain pricing by comparing the current time
 * with the item's activity windows. The private helpers build the styled title, price and duration
 * text. Clicks go to an optional OnTitleClickListener and are then reported to the Sensors
 * analytics helper.
 */
package com.melrato.app.activity.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melrato.app.R;
import com.melrato.app.bean.ldl.CourseOrderStatus;
import com.melrato.app.bean.ldl.OfflineClassItem;
import com.melrato.app.bean.live.new_api.LiveClassSearchItem;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.navigator.OnTitleClickListener;
import app.util.DateRangeFormatter;
import app.util.Logger2;
import app.util.PriceFormatter;
import app.util.SpanBuilder;
import app.util.ThemeColorUtil;
import app.view.span.VerticalLineSpan;

import java.util.Calendar;
import java.util.List;

/**
 * 课程在列表显示的ViewHolder
 */
public class LiveClassViewHolder2 extends RecyclerView.ViewHolder implements View.OnClickListener {

    public int itemType;
    public TextView titleView;
    public TextView descView;
    public TextView timeView;
    public TextView orderStatusView;
    public ImageView courseTypeImage;
    public TextView virtualPriceView;
    // 当前价格颜色
    public int colorPrimary;
    // 拼团价格颜色
    public int colorMid;
    // 弱化
    public int colorLight;

    /**
     * Indexed by CourseOrderStatus.colorState when binding offline items: 0 selects colorPrimary,
     * 1 colorMid and 2 colorLight, so colorState must stay within 0..2.
     */
    public int[] colorStates;

    public FlexboxLayout teachersContainer;
    public TextView priceView;
    /**
     * Optional and assigned from outside the holder; when it is null a click is only tracked.
     */
    public OnTitleClickListener onItemClickListener;

    /**
     * Child views are looked up once here so that each rebind reuses them, and the theme colors
     * are resolved from the item view's context once per holder.
     */
    public LiveClassViewHolder2(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        descView = (TextView) itemView.findViewById(R.id.tv_desp);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        priceView = (TextView) itemView.findViewById(R.id.tv_price);
        virtualPriceView = (TextView) itemView.findViewById(R.id.tv_price2);
        teachersContainer = (FlexboxLayout) itemView.findViewById(R.id.teachers_container);
        courseTypeImage = (ImageView) itemView.findViewById(R.id.iv_course_type);
        orderStatusView = (TextView) itemView.findViewById(R.id.tv_order_status);
        colorLight = ThemeColorUtil.getDisabledColor(itemView.getContext());
        colorMid = ThemeColorUtil.getBrandDanger(itemView.getContext());
        colorPrimary = ThemeColorUtil.getBrandOrange(itemView.getContext());
        colorStates = new int[] { colorPrimary, colorMid, colorLight };
    }

    /**
     * Inflating with the parent but attachToRoot false lets the layout take the parent's layout
     * params while RecyclerView does the attaching itself.
     */
    public static LiveClassViewHolder2 create(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_new_liveclass2, parent, false);
        return new LiveClassViewHolder2(itemView);
    }

    /**
     * The currency symbol is drawn at 0.6 scale in colorPrimary, and the formatted amount follows
     * in a new segment at full size.
     */
    private SpannableStringBuilder buildPriceText(long price) {
        return SpanBuilder.create(PriceFormatter.symbol, priceView.getContext()).color(colorPrimary).size(0.6f).append(PriceFormatter.format(price)).nextSegment().size(1f).build();
    }

    /**
     * getAdapterPosition() can return RecyclerView.NO_POSITION (-1) if the item has been removed
     * while a layout is pending, so the listener may receive -1.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Only LiveClassSearchItem and OfflineClassItem fill the views; any other object leaves the
     * recycled content in place, but the click listener is still set.
     */
    public void bind(Object item) {

        // Epoch seconds, because every activity timestamp below is compared in seconds; only the
        // date range is converted to milliseconds.
        long timeInSecond = System.currentTimeMillis() / 1000;

        if (item instanceof LiveClassSearchItem) {
            LiveClassSearchItem currentItem = ((LiveClassSearchItem) item);
            if (!TextUtils.isEmpty(currentItem.getShort_desp())) {
                descView.setText(Html.fromHtml(currentItem.getShort_desp()));
            } else {
                // Cleared explicitly so a recycled holder does not keep the previous item's
                // description.
                descView.setText("");
            }

            // begin_at and end_at are epoch seconds and are multiplied by 1000 for the formatter;
            // the long literal keeps the product in long arithmetic.
            String timeText = DateRangeFormatter.format(currentItem.getBegin_at() * 1000L, currentItem.getEnd_at() * 1000L);
            String countText = "共" + currentItem.getSubclass_count() + "节";
            timeView.setText(buildDurationText(timeText, countText));
            // 设置课程图标
            courseTypeImage.setImageResource(R.drawable.course_card_live);

            bindTeachers(currentItem.getTeachers_info());

            // Defaults chosen so that when there is no group setting the group-buy path is
            // skipped.
            boolean isGroup = false;
            boolean groupEnd = true;
            if (currentItem.getGroup_setting() != null) {
                //有拼团活动
                if (currentItem.getGroup_setting().group_set == 1) {
                    isGroup = true;
                } else {
                    isGroup = false;
                }
                // 结束时间为0表示拼团未结束
                if (currentItem.getGroup_setting().group_end_time == 0) {
                    groupEnd = false;
                } else if ((timeInSecond >= currentItem.getGroup_setting().group_end_time)) {
                    groupEnd = true;
                } else {
                    groupEnd = false;
                }
            }
            // 拼团
            if (isGroup && !groupEnd) {
                currentItem.setDiscountActivity("拼团");
                setPrice(currentItem.getGroup_setting().group_price);
                SpannableString spannableString = buildTitleWithTag(titleView.getContext(), currentItem.getSubject(), "团 ");
                titleView.setText(spannableString);
                // 裸价按照标准价格展示
                setVirtualPrice(currentItem.getPrice(), false);
            } else {
                // 当前时间在任一联报时间段内（含结束时间）
                boolean isUnions = false;
                // Each bundle window includes both of its bounds, and the scan stops at the first
                // window that contains now.
                if (currentItem.getUnionsInfo() != null && !currentItem.getUnionsInfo().isEmpty()) {
                    for (int index = 0; index < currentItem.getUnionsInfo().size(); index++) {
                        if (timeInSecond >= currentItem.getUnionsInfo().get(index).getBeginAt() && timeInSecond <= currentItem.getUnionsInfo().get(index).getEndAt()) {
                            isUnions = true;
                            break;
                        }
                    }
                }
                if (isUnions) {
                    currentItem.setDiscountActivity("联报");
                    SpannableString spannableString = buildTitleWithTag(titleView.getContext(), currentItem.getSubject(), "联 ");
                    titleView.setText(spannableString);
                } else {
                    titleView.setText(Html.fromHtml(currentItem.getSubject()));
                }
                // A price of zero or below is shown as free.
                if (currentItem.getPrice() > 0) {
                    SpannableStringBuilder builder = buildPriceText(currentItem.getPrice());
                    priceView.setText(builder);
                    // Hidden when empty or "0"; any other value must parse as a whole number of
                    // the same units that PriceFormatter.format expects.
                    if (TextUtils.isEmpty(currentItem.getVirtual_price()) || "0".equals(currentItem.getVirtual_price())) {
                        virtualPriceView.setVisibility(View.GONE);
                    } else {
                        setVirtualPrice(Long.valueOf(currentItem.getVirtual_price()), true);
                    }
                } else {
                    // The text shown here means "free course".
                    priceView.setText("免费课");
                    priceView.setTextColor(colorPrimary);
                    virtualPriceView.setVisibility(View.GONE);
                }
            }

        } else if (item instanceof OfflineClassItem) {
            // Offline cards show the city in the description slot, parsed as HTML like the online
            // description.
            OfflineClassItem classItem = (OfflineClassItem) item;
            if (!TextUtils.isEmpty(classItem.getCity())) {
                descView.setText(Html.fromHtml(classItem.getCity()));
            } else {
                descView.setText("");
            }

            String timeText = DateRangeFormatter.format(classItem.getBegin_at() * 1000L, classItem.getEnd_at() * 1000L);
            // The lesson count comes from the size of the sub-class list, not from a stored count,
            // so getSubs_info() must be non-null.
            String countText = "共" + classItem.getSubs_info().size() + "节";
            timeView.setText(buildDurationText(timeText, countText));
            // 设置课程图标
            courseTypeImage.setImageResource(R.drawable.course_card_mianshou);
            bindTeachers(classItem.getTeachers_info());

            // Sets the order-status label and color; see colorStates for the allowed colorState
            // values.
            CourseOrderStatus status = classItem.getCourseOrderStatus();
            orderStatusView.setText(status.text);
            orderStatusView.setTextColor(colorStates[status.colorState]);

            boolean isGropac = false;
            boolean groupEnd = true;
            long groupPrice = 0;
            // activity_type 1 marks a group-buy activity, and any other value disables group
            // pricing.
            int activity_type = classItem.getActivity_type();
            if (activity_type == 1) {
                isGropac = true;
            } else {
                isGropac = false;
            }
            JsonElement activity_info = classItem.getActivity_info();
            // If activity_info is not a JSON object, groupEnd stays true and groupPrice stays 0,
            // so the group path is skipped. Keys that are missing default to 0, and a group_end of
            // 0 counts as still running.
            if (activity_info.isJsonObject()) {
                JsonObject jsonObject = activity_info.getAsJsonObject();
                JsonElement group_end_time = jsonObject.get("group_end_time");
                long group_end = group_end_time == null ? 0 : group_end_time.getAsLong();
                JsonElement endAt = jsonObject.get("end_at");
                long endAtActivity = endAt == null ? 0 : endAt.getAsLong();
                JsonElement beginAt = jsonObject.get("begin_at");
                long beginAtActivity = beginAt == null ? 0 : beginAt.getAsLong();
                // 结束时间为0表示拼团未结束
                if (group_end == 0) {
                    groupEnd = false;
                } else if ((timeInSecond >= group_end)) {
                    groupEnd = true;
                } else {
                    groupEnd = false;
                }
                if (jsonObject.get("group_price") != null) {
                    groupPrice = jsonObject.get("group_price").getAsLong();
                }
            }
            // 拼团
            if (isGropac && !groupEnd) {
                classItem.setDiscountActivity("拼团");
                setPrice(groupPrice);
                SpannableString spannableString = buildTitleWithTag(titleView.getContext(), classItem.getTitle(), "团");
                titleView.setText(spannableString);
                // 裸价按照标准价格展示
                setVirtualPrice(classItem.getPrice(), false);
            } else {
                // 当前时间在任一联报时间段内（含结束时间）
                boolean isUnions = false;
                if (classItem.getUnionsInfo() != null && !classItem.getUnionsInfo().isEmpty()) {
                    for (int index = 0; index < classItem.getUnionsInfo().size(); index++) {
                        if (timeInSecond >= classItem.getUnionsInfo().get(index).getBeginAt() && timeInSecond <= classItem.getUnionsInfo().get(index).getEndAt()) {
                            isUnions = true;
                            break;
                        }
                    }
                }
                if (isUnions) {
                    classItem.setDiscountActivity("联报");
                    SpannableString spannableString = buildTitleWithTag(titleView.getContext(), classItem.getTitle(), "联 ");
                    titleView.setText(spannableString);
                } else {
                    titleView.setText(Html.fromHtml(classItem.getTitle()));
                }
                Logger2.log("--->price:" + classItem.getPrice() + "---realprice:" + classItem.getReal_price() + "---->教材费：" + classItem.getMaterial_goods_price());
                long begin_at = classItem.getBegin_at();
                long curTime = Calendar.getInstance().getTimeInMillis() / 1000;
                int type = begin_at < curTime ? -1 : begin_at == curTime ? 0 : 1;
                int order_state = classItem.getOrder_state();
                // Offline items always show their price through buildPriceText, even when it is 0,
                // and never show the reference price.
                SpannableStringBuilder builder = buildPriceText(classItem.getPrice());
                priceView.setText(builder);
                virtualPriceView.setVisibility(View.GONE);
            }
        }
        // Set on every bind, so the holder is the click listener for its item view however often
        // it is rebound.
        itemView.setOnClickListener(this);
    }

    /**
     * Inflated with a null parent and returned for the caller to add to the flex container. Gender
     * 1 selects the male placeholder and any other value the female one. Glide shows that
     * placeholder while loading and on error, and crops the avatar to a circle.
     */
    private View createTeacherView(Context context, LiveClassSearchItem.TeachInfo teacher) {
        View teacherView = LayoutInflater.from(context).inflate(R.layout.list_item_liveclass_teacher, null);
        ImageView teacherImage = (ImageView) teacherView.findViewById(R.id.iv_avatar);
        TextView teacherName = (TextView) teacherView.findViewById(R.id.tv_name);
        teacherName.setText(teacher.teacher_name);
        int gender = teacher.gender;
        int placeholderDrawable = (gender == 1) ? R.drawable.icon_teacher_male_default : R.drawable.icon_teacher_female_default;
        if (!TextUtils.isEmpty(teacher.picture)) {
            Glide.with(context)
                    .load(teacher.picture)
                    .transform(new CropCircleTransformation(context))
                    .placeholder(placeholderDrawable)
                    .error(placeholderDrawable)
                    .into(teacherImage);
        } else {
            teacherImage.setImageResource(placeholderDrawable);
        }
        return teacherView;
    }

    /**
     * Joins the date range and the lesson count with three spaces and draws a divider over the
     * middle space. For example, timeText "ab" gives "ab   N", and the span covers index 3 to 4.
     */
    private SpannableString buildDurationText(String timeText, String countText) {
        SpannableString spannableString = new SpannableString(timeText + "   " + countText);
        Drawable drawable = titleView.getContext().getResources().getDrawable(R.drawable.shape_line_horizontal);
        // The span draws the drawable within its bounds, so the bounds are set to its minimum size
        // before it is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        spannableString.setSpan(new VerticalLineSpan(drawable, 1), timeText.length() + 1, timeText.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * teachers must be non-null. The container is cleared on every bind so recycled holders do not
     * pile up avatars, and at most the first five teachers are shown.
     */
    private void bindTeachers(List<LiveClassSearchItem.TeachInfo> teachers) {
        if (teachers.size() > 0) {
            teachersContainer.removeAllViews();
            for (LiveClassSearchItem.TeachInfo teacher : teachers.subList(0, Math.min(5, teachers.size()))) {
                teachersContainer.addView(createTeacherView(teachersContainer.getContext(), teacher));
            }
        } else {
            teachersContainer.removeAllViews();
        }
    }

    /**
     * The parsed HTML title is joined to tip as a String, so any HTML styling in the title is lost
     * and only its text remains. The first character of tip is then covered by the tag icon.
     */
    private SpannableString buildTitleWithTag(Context context, String title, String tip) {

        SpannableString tagLianbao = new SpannableString(tip + Html.fromHtml(title));

        int drawable;
        // A tip with "团" gets the group-buy icon, a tip with "联" gets the bundle icon, and
        // anything else falls back to the group-buy icon.
        if (tip.contains("团")) {
            drawable = R.drawable.icon_tag_tuangou;
        } else {
            if (tip.contains("联")) {
                drawable = R.drawable.icon_tag_lianbao;
            } else {
                drawable = R.drawable.icon_tag_tuangou;
            }
        }
        Drawable tag = context.getResources().getDrawable(drawable);
        tag.setBounds(0, 0, tag.getMinimumWidth(), tag.getMinimumHeight());
        tagLianbao.setSpan(new VerticalLineSpan(tag, 1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return tagLianbao;
    }

    /**
     * 设置裸价
     *
     * @param virtualPrice
     */
    public void setVirtualPrice(long virtualPrice, boolean isdelete) {
        // Always shows the view with a gray color, which undoes the GONE set on earlier binds.
        String v = PriceFormatter.symbol + PriceFormatter.format(Long.valueOf(virtualPrice));
        virtualPriceView.setText(v);
        virtualPriceView.setVisibility(View.VISIBLE);
        virtualPriceView.setTextColor(Color.parseColor("#ADADAD"));
        // setFlags replaces the paint's whole flag set, so each call both sets and clears
        // strike-through; this matters because the paint persists across rebinds of a recycled
        // view.
        if (isdelete) {
            // 中划线样式
            virtualPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            // 正常样式
            virtualPriceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
    }

    /**
     * 设置现价
     *
     * @param price
     */
    public void setPrice(long price) {
        // Same layout as buildPriceText, but both the symbol and the amount use colorMid to mark
        // the group-buy price.
        SpannableStringBuilder builder = SpanBuilder.create(PriceFormatter.symbol, priceView.getContext()).size(0.6f).color(colorMid).append(PriceFormatter.format(price)).color(colorMid).size(1f).nextSegment().build();
        priceView.setText(builder);
    }

}
