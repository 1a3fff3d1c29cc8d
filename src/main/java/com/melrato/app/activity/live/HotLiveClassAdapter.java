/*
 * Shows a RecyclerView list that mixes recommended live-class entries and news articles, and picks
 * each row's layout from the item's class. setItems and appendItems fill one item list,
 * onCreateViewHolder inflates one of two layouts, and onBindViewHolder hands each item to the
 * matching holder's bind, which fills the views and installs a click listener. A click on a class
 * either routes to a course detail page or opens a web page, and a click on an article opens a
 * browser with a rebuilt URL. Both kinds of click report an AdvertisementClick analytics event.
 * updateArticleCounts lets the caller patch an article's like and collect counts and redraw that
 * one row.
 */
package com.melrato.app.activity.live;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.activity.BrowerActivity;
import com.melrato.app.activity.NewsBrowserActivity;
import app.router.PageRouter;
import com.melrato.app.bean.cart.Teachers_info;
import com.melrato.app.bean.class_center.InfoResponse;
import com.melrato.app.function.imageloader.glide.CornersTransform;
import app.util.AnalyticsTracker;
import app.util.SpanBuilder;
import com.melrato.app.util.SimpleClickListener;
import com.melrato.app.util.UrlParser;
import app.util.DensityUtils;
import app.util.HighlightSpan;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import q.rorbin.badgeview.DisplayUtil;

public class HotLiveClassAdapter extends RecyclerView.Adapter {
    /**
     * Backing list for all rows. After setItems with a non-null list it is the caller's list
     * itself, not a copy, so appendItems and the caller's own edits act on the same list.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Row type codes returned by getItemViewType. onCreateViewHolder only tests for
     * TYPE_RECOMMEND_CLASS, so articles and any other items share the news layout.
     */
    private static final int TYPE_RECOMMEND_CLASS = 0;
    private static final int TYPE_ARTICLE = 1;
    private static final int TYPE_OTHER = 2;
    private FragmentActivity activity;
    public enum ContentMode {
      HotLive,HotNews,NO_DATA
    };
    private ContentMode contentMode  = ContentMode.HotLive;
    /**
     * A null argument empties the current list and a non-null one replaces it by reference. Either
     * way every row is redrawn.
     */
    public void setItems(List items){
        if(items == null){
            this.items.clear();
        }else{
            this.items = items;
        }
        notifyDataSetChanged();
    }

    /**
     * A negative count leaves that field unchanged, and nothing happens when the item at pos is
     * not an article. For example, with like 5 and collect 2, calling (pos, 7, -1) sets like to 7,
     * keeps collect at 2 and redraws only row pos.
     */
    public void updateArticleCounts(int pos, int likeCounts, int collectCounts){
        Object item = items.get(pos);
        if(item instanceof InfoResponse.Article){
            InfoResponse.Article article = (InfoResponse.Article) item;
            // Skips the redraw when both values already match the article.
            if(article.like == likeCounts && article.collect == collectCounts) return;
            if(likeCounts >= 0) {
                article.like = likeCounts;
            }
            if(collectCounts >= 0) {
                article.collect = collectCounts;
            }
            notifyItemChanged(pos);
        }
    }

    public HotLiveClassAdapter(FragmentActivity activity){
        this.activity = activity;
    }

    public HotLiveClassAdapter(FragmentActivity activity, ContentMode contentMode){
        this.activity = activity;
        this.contentMode = contentMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses List.get, so a pos outside 0 to getItemCount() - 1 throws.
     */
    public Object getItem(int pos){
        return items.get(pos);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if(item instanceof InfoResponse.Article){
            return TYPE_ARTICLE;
        }
        if(item instanceof InfoResponse.RecommendClass){
            return TYPE_RECOMMEND_CLASS;
        }
        return TYPE_OTHER;
    }

    /**
     * Articles get a NewsVH and RecommendClass items get a SubClassVH. Items of any other type
     * receive a NewsVH from onCreateViewHolder but are not bound here.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if(item instanceof InfoResponse.RecommendClass) {
            InfoResponse.RecommendClass recommendClass = (InfoResponse.RecommendClass) items.get(position);
            SubClassVH subClassVH = (SubClassVH) holder;
            subClassVH.bind(recommendClass);
        }else if(item instanceof InfoResponse.Article){
            InfoResponse.Article article = (InfoResponse.Article) items.get(position);
            NewsVH newsVH = (NewsVH) holder;
            //置顶保护
            if(position >= 3){
                // Only rows 0 to 2 may show the pinned tag. setTop(0) changes the article object
                // itself, so an article bound at position 5 keeps its flag cleared even if it
                // later moves into the first three rows.
                article.setTop(0);
            }
            newsVH.bind(article,position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == TYPE_RECOMMEND_CLASS) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_hot_live, parent, false);
            return new SubClassVH(root);
        }else{
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_recommend_news, parent, false);
            return new NewsVH(root);
        }
    }

    /**
     * Holder for a recommended live class: a title with optional tag chips, start date and time,
     * teacher names, a cover image and an optional teacher tag.
     */
    public class SubClassVH extends RecyclerView.ViewHolder {
        public TextView titleView;
        /**
         * Each holder owns its own formatters, which use the default locale and time zone; the
         * date reads as month and day with the 月 and 日 markers.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        public TextView teacherView;
        public SuperTextView timeView;
        public ImageView coverView;
        public SuperTextView teacherTagView;
        public SubClassVH(View root) {
            super(root);
            titleView = root.findViewById(R.id.tv_title);
            teacherView = root.findViewById(R.id.tv_teacher);
            timeView = root.findViewById(R.id.sv_time);
            teacherTagView = root.findViewById(R.id.sv_teacher);
            coverView = root.findViewById(R.id.iv_cover);
        }

        /**
         * Appends one placeholder character that the HighlightSpan draws over. index must be the
         * builder length before the append, or the span covers the wrong character.
         */
        private void appendCourseObjectTag(SpannableStringBuilder sb, String text, int index) {
            int bg = 0xFFECEBFF;
            int textColor = 0xFF7E78FF;
            sb.append("1");
            HighlightSpan revealSpan = new HighlightSpan(titleView.getContext(), bg, textColor, text, false, 12f);
            revealSpan.setCornerRadius(4);
            sb.setSpan(revealSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Same placeholder scheme as appendCourseObjectTag with a different colour pair. index
         * must equal sb's length before the call so the span lands on the appended character.
         */
        private void appendLabelTag(SpannableStringBuilder sb, String text, int index) {
            int bg = 0xFF00C7BF;
            int textColor = 0xFFFFFFFF;
            sb.append("1");
            HighlightSpan revealSpan = new HighlightSpan(titleView.getContext(), bg, textColor, text, false, 12f);
            revealSpan.setCornerRadius(4);
            sb.setSpan(revealSpan, index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        /**
         * Builds the title from zero, one or two one-character placeholders carrying HighlightSpan
         * chips, followed by the subject. With a label and a course_object, the label chip spans 0
         * to 1, the course chip spans 1 to 2 and the subject starts at 2. With no label, the
         * course chip spans 0 to 1.
         */
        public void bind(InfoResponse.RecommendClass recommendClass){
            SpanBuilder.Builder utils = SpanBuilder.create("", titleView.getContext());
            SpannableStringBuilder sb = utils.build();
            int index = 0;
            // Only the first label is shown.
            if(recommendClass.class_info.getLabels().size()>0){
                InfoResponse.RecommendClass.ClassInfo.Labels label = (InfoResponse.RecommendClass.ClassInfo.Labels) recommendClass.class_info.getLabels().get(0);
                appendLabelTag(sb,label.label_name,index);
                // Advances so the course tag's span starts after the label placeholder. index is
                // not advanced after the course tag because no later span uses it.
                index += 1;
            }
            //包含科目标签，先添加
            if (recommendClass.class_info.course_object != null && !recommendClass.class_info.course_object.isEmpty()) {
                appendCourseObjectTag(sb, recommendClass.class_info.course_object, index);
            }
            sb.append(""+recommendClass.class_info.subject);

            titleView.setText(sb);
            // Bold is set on the TextView's paint on each bind and applies to the whole title.
            titleView.getPaint().setFakeBoldText(true);
            // begin_at is in seconds, and the 1000L factor turns it into milliseconds using long
            // arithmetic; for example, 3600 becomes 3,600,000 ms. Date and time are joined by one
            // space.
            String text = dateFormat.format(new Date(recommendClass.class_info.begin_at*1000L)) + " " + timeFormat.format(new Date(recommendClass.class_info.begin_at*1000L));
            timeView.setText(text);
            teacherView.getPaint().setFakeBoldText(true);
            // teachers is parsed as HTML, so markup in it is rendered rather than shown as text.
            teacherView.setText(Html.fromHtml(recommendClass.class_info.teachers));
            // Loads the cover with 8 dp rounded corners and shows a grey placeholder while
            // loading.
            Glide.with(coverView.getContext()).load(recommendClass.app_img_url).transform(new CornersTransform(coverView.getContext(), DensityUtils.dp2px(8))).placeholder(R.drawable.shape_round_normal_grey).into(coverView);
            // Resets the tag first because holders are reused; without this, a previous row's
            // teacher tag would stay visible.
            teacherTagView.setText("");
            teacherTagView.setVisibility(View.GONE);
            // The tag shows only for a single-teacher class, and then only the first
            // comma-separated label; for example, "A,B" shows "A".
            if(recommendClass.class_info.getTeachers_info().size()==1){
                String  labels = ((Teachers_info) recommendClass.class_info.getTeachers_info().get(0)).getLabels();
                if(labels != null && !labels.isEmpty()){
                    labels = labels.split(",")[0];
                    teacherTagView.setText(labels);
                    teacherTagView.setVisibility(View.VISIBLE);
                }
            }
            // Replaces any listener set by an earlier bind and captures this recommendClass.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // A non-zero class_id routes to the course detail page, passing the ad's UTM
                    // values when ad_utm_config exists and an empty map otherwise. A zero class_id
                    // falls back to href, and nothing opens when href is null or empty.
                    if(recommendClass.class_id != 0 ){
                            Map<String, Object> params = new HashMap<>();
                            Map<String, String> utmMap = new HashMap<>();
                            if (recommendClass.ad_utm_config != null) {
                                utmMap.put("utm_source", recommendClass.ad_utm_config.utm_source);
                                utmMap.put("utm_medium", recommendClass.ad_utm_config.utm_medium);
                                utmMap.put("utm_content", recommendClass.ad_utm_config.utm_content);
                                utmMap.put("utm_campaign", recommendClass.ad_utm_config.utm_campaign);
                            }

                            params.put("classId", recommendClass.class_id);
                            params.put("goodsType", 2);
                            params.put("enterPosition", 0);
                            params.put("utmMap", utmMap);
                            PageRouter.route(itemView.getContext(), PageRouter.ROUTES.get("courseDetail"), params);

                    }else{
                        if(recommendClass.href!= null && !recommendClass.href.isEmpty()){
                            BrowerActivity.launch(itemView.getContext(), recommendClass.href);
                        }
                    }
                    // Tracked on every click, whichever way navigation went. CourseID is an empty
                    // string when class_id is 0.
                    Map<String, Object> params = new HashMap<>();
                    params.put("AdID", recommendClass.id); // 广告ID
                    params.put("AdName", recommendClass.ad_name); // 广告名称
                    params.put("XueKe", recommendClass.subject_type); // 学科
                    params.put("AdType", "推荐讲座"); // 广告类型
                    params.put("MuBiaoDiZhi", recommendClass.href); // 目标地址:点击广告跳转的地址
                    params.put("CourseID", recommendClass.class_id == 0 ? "" : recommendClass.class_id + ""); // 课程ID:点击课程的ID
                    AnalyticsTracker.INSTANCE.track("AdvertisementClick", params);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Holder for an article row: a title with an optional pinned icon, an optional subtitle, and
     * the like and collect counts.
     */
    public class NewsVH extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView subtitleView;
        public TextView collectView;
        public NewsVH(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            collectView = itemView.findViewById(R.id.tv_collect);
        }

        public void bind(InfoResponse.Article article, int position){
            String title = article.title == null ? "":article.title;
            String topTag = "";
            com.melrato.app.widget.TagImageSpan top = null;
            Drawable img = ContextCompat.getDrawable(itemView.getContext(),R.drawable.icon_news_top);
            //添加置顶标签
            LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // Margins are set on every bind because holders are reused and the top margin differs
            // between pinned and unpinned rows. The cast requires the title's parent to be a
            // LinearLayout.
            titleParams.setMarginEnd(DisplayUtil.dp2px(titleView.getContext(),8));
            titleParams.setMarginStart(DisplayUtil.dp2px(titleView.getContext(),12));
            // A pinned article is shown without its icon when the drawable cannot be loaded.
            if (article.getIsTop() && img != null) {
                // ImageSpan draws the drawable within its bounds, so the bounds are set to its
                // intrinsic size first.
                img.setBounds(0,0,img.getIntrinsicWidth(), img.getIntrinsicHeight());
                top = new com.melrato.app.widget.TagImageSpan(img,ImageSpan.ALIGN_BASELINE);
                titleParams.topMargin = DisplayUtil.dp2px(titleView.getContext(),-6);
                // Two spaces: the span covers the first, and the second leaves a gap before the
                // title text.
                topTag = "  ";
            }else {
                //非置顶文章上边距为 0
                titleParams.topMargin = DisplayUtil.dp2px(titleView.getContext(),0);
            }
            titleView.setLayoutParams(titleParams);

            // With no pin, topTag is empty and the text is just the title, which is why the span
            // is set only when top exists.
            SpannableString spannableString = new SpannableString(topTag + title);
            if (top != null) spannableString.setSpan(top, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            titleView.setText(spannableString);
            subtitleView.setText(article.subtitle);
            // Hides the subtitle when it is null or empty so that an empty line takes no space.
            subtitleView.setVisibility(TextUtils.isEmpty(article.subtitle) ? View.GONE : View.VISIBLE);
            int like = article.like;
            String back = String.format(Locale.getDefault(),"%d",like);
            // Counts above 999 are capped as "999+"; for example, 1200 shows "999+" while 999
            // shows "999". The same cap applies to collect.
            if(like > 999){
                back = "999+";
            }
            int collect = article.collect;
            String collectBack = String.format(Locale.getDefault(),"%d",collect);
            if(collect > 999){
                collectBack = "999+";
            }
            collectView.setText(String.format(Locale.getDefault(),"%s点赞  ·  %s收藏", back, collectBack));
            // The browser opens only when img_href is non-empty, but the analytics event is sent
            // either way. Clicks that SimpleClickListener passes to onIgnoredClick do nothing.
            itemView.setOnClickListener(new SimpleClickListener() {
                @Override
                public void onClicked() {
                    //带参加工
                    if(article.img_href != null && !article.img_href.isEmpty()){

                        Map<String, String> utmMap = new HashMap<>();

                        InfoResponse.Images.AdUtmConfig adUtmConfig = article.ad_utm_config;
                        if (adUtmConfig != null) {
                            utmMap.put("utm_medium", adUtmConfig.utm_medium);
                            utmMap.put("utm_campaign", article.ad_utm_config.utm_campaign);
                            utmMap.put("utm_content", article.ad_utm_config.utm_content);
                            utmMap.put("utm_source", article.ad_utm_config.utm_source);
                        }

                        // Rebuilds the link in this order: the part of img_href before its first
                        // '?', then the UTM values, then the original query parameters, then
                        // app_article_id. The row position and article id are also passed to the
                        // browser.
                        Map<String,String> parmasMap = UrlParser.INSTANCE.parseParams(article.img_href);
                        String url = "";
                        url = UrlParser.INSTANCE.appendParams(UrlParser.INSTANCE.appendParams(article.img_href.split("\\?")[0], utmMap), (HashMap) parmasMap);
                        url = UrlParser.INSTANCE.appendParam(url, "app_article_id", article.id+"");
                        NewsBrowserActivity.startWithArticle(itemView.getContext(),url, position, article.id, true);
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("AdID", article.id); // 广告ID
                    params.put("AdName", article.title); // 广告名称
                    params.put("XueKe", article.subject_type); // 学科
                    params.put("AdType", "示例速递"); // 广告类型
                    params.put("MuBiaoDiZhi", article.img_href); // 目标地址:点击广告跳转的地址
                    params.put("CourseID", ""); // 课程ID:点击课程的ID
                    // utm_content is null when the article has no ad_utm_config.
                    params.put("utm_content", article.ad_utm_config != null ? article.ad_utm_config.utm_content : null);
                    AnalyticsTracker.INSTANCE.track("AdvertisementClick", params);
                }

                @Override
                public void onIgnoredClick() {}
            });
        }
    }

    /**
     * Adds to the current list, which after setItems is the caller's list, and redraws every row
     * rather than only the new ones.
     */
    public  void appendItems(List  list) {
        items.addAll(list);
        notifyDataSetChanged();
    }
}
