/*
 * A live-course page for one in-class subject. request reads the grade and difficulty from the
 * fragment's navigate state on every call, so a refresh picks up changed filters. show inserts a
 * type header wherever the course type changes, continuing across pages.
 */
package app.common.core.ui.live;

import com.melrato.app.activity.live.LiveClassAdapter;
import com.melrato.app.activity.live.TabLiveFragment;
import com.melrato.app.bean.live.new_api.LiveClassSearchItem;
import com.melrato.app.bean.live.new_api.LiveClassSearchResponse;

import java.util.ArrayList;
import java.util.List;

import app.api.LiveApi;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import base.core.app.router.live.KeneiLiveItems;
import rx.Observable;

/**
 * 课内“直播课”的一个科目：按当前年级、难度列出该科目的直播课，同一类型（系统课、专题课…）的课程排在一个小标题下。
 */
public class LiveTopicPage extends LivePage {

    public String subjectType;

    public LiveTopicPage(TabLiveFragment fragment, String subjectType) {
        // The list type is fixed; only the subject varies between these pages.
        super(fragment, LiveClassAdapter.ListType.SOLVIVEL_LIVE);
        this.subjectType = subjectType;
    }

    @Override
    protected Observable<? extends ApiResponse> request(int pageNo) {
        TabLiveFragment fragment = fragmentRef.get();
        String grade = null;
        String difficult = null;
        if (fragment != null) {
            grade = orNull(fragment.navigate.grade);
            // A null difficult, or one with an empty value, is sent as no condition.
            difficult = fragment.navigate.difficult != null ? orNull(fragment.navigate.difficult.getValue()) : null;
        }
        // Only page, size, subject, difficulty and grade are set; course type, labels and source
        // are passed as null.
        return ApiClient.getRetrofit().create(LiveApi.class)
                .searchLiveByFilter(pageNo, PAGE_SIZE, null, null, null, null, orNull(subjectType), difficult, grade);
    }

    @Override
    protected List<?> itemsOf(ApiResponse response) {
        return ((LiveClassSearchResponse) response).getItems();
    }

    /**
     * 类型与上一门课不同时先插入一个小标题
     */
    @Override
    protected void show(List<?> items, boolean firstPage) {
        String lastType = null;
        // On a later page, the last course already shown supplies the starting type, so a page
        // that continues the same type gets no repeated header.
        if (!firstPage) {
            List<Object> shown = adapter.getItems();
            // Searches backward past the header rows, which are not LiveClassSearchItem.
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof LiveClassSearchItem) {
                    lastType = ((LiveClassSearchItem) shown.get(i)).getType();
                    break;
                }
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Object item : items) {
            String type = ((LiveClassSearchItem) item).getType();
            // Example: types A, A, B give header A, A, A, header B, B. A null type gets no header
            // and resets lastType, so a following A gets a new header.
            if (type != null && !type.equals(lastType)) {
                rows.add(new KeneiLiveItems.TitleItem(type));
            }
            lastType = type;
            rows.add(item);
        }
        // The rows, with their headers, go to the base, which replaces the list on the first page
        // and appends on later pages.
        super.show(rows, firstPage);
    }
}
