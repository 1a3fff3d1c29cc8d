/*
 * Binds a mixed list of live-class cards, offline class cards and section titles to a
 * RecyclerView, choosing the view type by each item's class. Clicking a card routes to the course
 * detail page with the class id, a goods type derived from courseType and, for live cards, an
 * entry position derived from listType; it then records analytics events whose content also
 * depends on listType. listType is set at construction and can be changed later, while courseType
 * is fixed by the constructor.
 */
package com.melrato.app.activity.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.activity.App;
import com.melrato.app.bean.ldl.OfflineClassItem;
import com.melrato.app.bean.live.new_api.LiveClassSearchItem;
import com.melrato.app.widget.dialog.ZXProgressFragDialog;

import app.subject.SubjectRepository;
import app.navigator.OnTitleClickListener;
import app.router.PageRouter;
import base.core.app.router.live.KeneiLiveItems;
import app.util.AnalyticsTracker;
import app.util.ClickUtils;
import app.util.PriceFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These three view types map to LiveClassSearchItem, OfflineClassItem, and any other item,
     * which is treated as a title.
     */
    public final int VIEW_TYPE_SEARCH = 1111;
    public final int VIEW_TYPE_HEADER = 2222;
    public final int VIEW_TYPE_OFFLINE=3333;

    /**
     * Must hold only those three kinds of object; anything else reaches the TitleItem cast in
     * onBindViewHolder and throws ClassCastException.
     */
    public List<Object> items = new ArrayList<>();
    /**
     * Switched to "面授" only when the adapter is built with FACE_TO_FACE; goodsType is 2 for "直播"
     * and 5 otherwise.
     */
    public String courseType="直播";//默认为直播

    public OnTitleClickListener offlineClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Repeated taps are filtered before any routing or tracking happens.
            if (ClickUtils.isFastClick()) return;
            OfflineClassItem item=(OfflineClassItem) items.get(position);
            HashMap<String, Object> params = new HashMap<>();
            params.put("classId", item.getClass_id());
            // Offline cards send no enterPosition, unlike live cards.
            params.put("goodsType", "直播".equals(courseType)?2:5);
            PageRouter.route(view.getContext(), PageRouter.ROUTES.get("courseDetail"), params);
            HashMap<String, Object> map = new HashMap<>();
            map.put("学科", SubjectRepository.getCurrentSubject().getName());
            map.put("课程类型",  "面授课");
            map.put("大课ID",  item.getClass_id());
            map.put("课程价格", PriceFormatter.format(item.getPrice()));
            AnalyticsTracker.instance.trackEvent(App.getInstance(),"直播_大课卡片_点击", map);
            HashMap<String, Object> contestMap = new HashMap<>();
            contestMap.put("CourseType","面授课");
            contestMap.put("CourseSubtype", item.getCourseSubtype());
            // An empty course_belong is reported as a fixed brand label; any other value, null
            // included, is passed through as is.
            contestMap.put("CourseSource","".equals(item.getCourse_belong())?"示例品牌":item.getCourse_belong());
            contestMap.put("CourseID", item.getClass_id());
            contestMap.put("CourseTitle", item.getTitle());
            contestMap.put("CourseState", item.getCourseState());
            contestMap.put("DiscountActivity", item.getDiscountActivity());
            AnalyticsTracker.instance.trackEvent("CourseCardClick",contestMap);

        }


    };

    public OnTitleClickListener searchClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (ClickUtils.isFastClick()) return;
            LiveClassSearchItem item = (LiveClassSearchItem) items.get(position);
            int enterPosition = 0;
            // Entry position: SYSTEM 11, SPECIAL 12, FREE 13, SEARCH 14, any other list type 0.
            if (listType == ListType.SYSTEM) {
                enterPosition = 11;
            } else if (listType == ListType.SPECIAL) {
                enterPosition = 12;
            } else if(listType == ListType.FREE) {
                enterPosition = 13;
            } else if(listType == ListType.SEARCH) {
                enterPosition = 14;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("classId", item.getClass_id());
            params.put("goodsType", "直播".equals(courseType)?2:5);
            params.put("enterPosition", enterPosition);
            PageRouter.route(view.getContext(), PageRouter.ROUTES.get("courseDetail"), params);

            // SEARCH_RECOMMEND sends only the recommendation event and SEARCH sends none; every
            // other list type sends both the card event and CourseCardClick.
            if (listType == ListType.SEARCH_RECOMMEND) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("学科", SubjectRepository.getCurrentSubject().getName());
                map.put("推荐课程ID", item.getClass_id());
                map.put("推荐课程标题", item.getSubject());
                AnalyticsTracker.instance.trackEvent(App.getInstance(),"直播搜索_搜课无结果_课程推荐_点击", map);
            } else if (listType == ListType.SEARCH) {
                // 搜索结果点击不上报卡片事件
            } else {
                // E.g. SYSTEM gives "系统课" and both SOLVIVEL types prefix the item's type;
                // FACE_TO_FACE matches nothing here and reports "".
                String className = listType == ListType.RECOMMEND ? "推荐课"
                        : listType == ListType.SYSTEM ? "系统课"
                        : listType == ListType.SPECIAL ? "专题课"
                        : listType == ListType.FREE ? "讲座"
                        : listType == ListType.SOLVIVEL_FREE ? "中高考_" + item.getType()
                        : listType == ListType.SOLVIVEL_LIVE ? "中高考_" + item.getType()
                        : "";
                HashMap<String, Object> map = new HashMap<>();
                map.put("学科", SubjectRepository.getCurrentSubject().getName());
                map.put("课程类型", className);
                map.put("大课ID", item.getClass_id());
                map.put("课程价格", PriceFormatter.format(item.getPrice()));
                AnalyticsTracker.instance.trackEvent(App.getInstance(),"直播_大课卡片_点击", map);


                HashMap<String, Object> contestMap = new HashMap<>();
                contestMap.put("CourseType","直播课");
                contestMap.put("CourseSubtype", item.getType());
                // Same empty-string fallback as for offline cards, with a different label.
                contestMap.put("CourseSource","".equals(item.getCourseBelong())?"示例官网":item.getCourseBelong());
                contestMap.put("CourseID", item.getClass_id());
                contestMap.put("CourseTitle", item.getSubject());
                contestMap.put("CourseState", item.getCourseState());
                contestMap.put("DiscountActivity", item.getDiscountActivity());
                AnalyticsTracker.instance.trackEvent("CourseCardClick",contestMap );

            }
        }
    };

    public FragmentActivity activity;
    public ZXProgressFragDialog progressDialog;
    public ListType listType;

    /**
     * Selects the entry position and analytics for live cards; FACE_TO_FACE also changes
     * courseType in the constructor.
     */
    public enum ListType {
        RECOMMEND,
        SYSTEM,
        SPECIAL,
        FREE,
        SEARCH,
        SEARCH_RECOMMEND,
        FACE_TO_FACE,//面授
        SOLVIVEL_FREE,//中高考免费课
        SOLVIVEL_LIVE;

        ListType() {
        }
    }


    public LiveClassAdapter(ListType listType, FragmentActivity activity) {
        this.listType = listType;
        this.activity = activity;
        if(ListType.FACE_TO_FACE==listType){
            courseType="面授";
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in order: LiveClassSearchItem, then OfflineClassItem, otherwise header.
        if (items.get(position) instanceof LiveClassSearchItem) {
            return VIEW_TYPE_SEARCH;
        }
        if(items.get(position) instanceof OfflineClassItem){
            return VIEW_TYPE_OFFLINE;
        }

        return VIEW_TYPE_HEADER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);
        if (type == VIEW_TYPE_SEARCH) {
            LiveClassSearchItem item = (LiveClassSearchItem) items.get(position);
            // The adapter's courseType is written into each item right before binding, so both
            // card kinds carry the list's course type.
            item.setCourseType(courseType);
            ((LiveClassViewHolder2) holder).bind(item);
        } else if(type==VIEW_TYPE_OFFLINE){
            OfflineClassItem item=(OfflineClassItem) items.get(position);
            item.setCourseType(courseType);
            ((LiveClassViewHolder2) holder).bind(item);
        } else {
            // This cast pairs with the SolvivelLiveTitleViewHolder created for VIEW_TYPE_HEADER in
            // onCreateViewHolder.
            KeneiLiveItems.TitleItem titleItem = (KeneiLiveItems.TitleItem) items.get(position);
            ((SolvivelLiveTitleViewHolder) holder).bind(titleItem);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_SEARCH) {
            LiveClassViewHolder2 holder = LiveClassViewHolder2.create(parent.getContext(), parent);
            // The listener is fixed per holder at creation, so a recycled card holder keeps the
            // click handler of its view type.
            holder.onItemClickListener = searchClickListener;
            return holder;
        } else if(viewType==VIEW_TYPE_OFFLINE){
            LiveClassViewHolder2 holder = LiveClassViewHolder2.create(parent.getContext(), parent);
            holder.onItemClickListener = offlineClickListener;
            return holder;
        } else {
            // The plain TextView must stay the item view, because SolvivelLiveTitleViewHolder casts
            // itemView to TextView.
            TextView textView = new TextView(parent.getContext());
            return new SolvivelLiveTitleViewHolder(textView);
        }
    }

    /**
     * Leaves courseType as the constructor set it.
     */
    public void setListType(ListType listType) {
        this.listType = listType;
    }

    /**
     * 设置新增列表
     */
    public void setItems(List newItems) {
        // null clears the current list; a non-null list is kept by reference, so later changes
        // made to it by the caller or by addItems act on the same list.
        if (newItems == null) {
            this.items.clear();
        } else {
            this.items = newItems;
        }
        notifyDataSetChanged();
    }

    /**
     * 添加更多列表
     */
    public void addItems(List newItems) {
        // newItems must not be null, since addAll on a null collection throws
        // NullPointerException; the whole list is then redrawn rather than just the inserted
        // range.
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Object> getItems() {
        return items;
    }


    private void showProgress(boolean show) {
        if (!show && progressDialog == null) return;
        if (progressDialog == null)
            progressDialog = new ZXProgressFragDialog();
        if (show)
            progressDialog.show(activity.getSupportFragmentManager(), progressDialog.getClass().getSimpleName());
        else
            progressDialog.dismiss();
    }
}
