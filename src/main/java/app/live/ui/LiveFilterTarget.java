/*
 * A course-type page whose request is rebuilt on each load from the fragment's filters and the
 * selected tag ids, so setSelectedIds followed by reload fetches a new first page. The course type
 * fixes the adapter's list type in the constructor and chooses the backend. 面授课 uses the offline
 * API. Every other type uses the live search, through one of two calls depending on whether a
 * course-state option is selected. itemsOf tells the two kinds of response apart.
 */
package app.live.ui;

import android.text.TextUtils;

import com.melrato.app.activity.live.LiveClassAdapter;
import com.melrato.app.activity.live.TabLiveFragment;
import com.melrato.app.bean.ldl.OfflineListResponse;
import com.melrato.app.bean.live.new_api.LiveClassSearchResponse;

import java.util.ArrayList;
import java.util.List;

import app.api.LiveApi;
import app.api.OfflineApi;
import app.common.core.ui.live.LivePage;
import app.network.ApiClient;
import app.network.response.ApiResponse;
import rx.Observable;

/**
 * 按课程类型列出课程、可由筛选抽屉（LiveFilterDrawer）按标签筛选的一页：竞赛的系统课、专题课、讲座，
 * 以及课内的讲座、面授课。课内页另按年级和难度筛选。
 */
public class LiveFilterTarget extends LivePage {

    /**
     * 讲座的“课程状态”筛选项（见 LiveFilterDrawer）：10001 未开始，10002 往期
     */
    public static final String STATE_NOT_STARTED = "10001";
    public static final String STATE_ENDED = "10002";

    /**
     * Compared as a literal in listTypeOf and request, and sent as is to the live search.
     */
    public String courseType;
    public String source;
    public String subject;
    /**
     * 逗号分隔的标签 id，空串表示不筛选
     */
    public String selectedIds = "";

    public LiveFilterTarget(TabLiveFragment fragment, String courseType, String source, String subject) {
        super(fragment, listTypeOf(courseType));
        this.courseType = courseType;
        this.source = source;
        this.subject = subject;
    }

    /**
     * Any other type, null included, gets SOLVIVEL_FREE.
     */
    private static LiveClassAdapter.ListType listTypeOf(String courseType) {
        if ("系统课".equals(courseType)) {
            return LiveClassAdapter.ListType.SYSTEM;
        } else if ("专题课".equals(courseType)) {
            return LiveClassAdapter.ListType.SPECIAL;
        } else if ("讲座".equals(courseType)) {
            return LiveClassAdapter.ListType.FREE;
        } else if ("面授课".equals(courseType)) {
            return LiveClassAdapter.ListType.FACE_TO_FACE;
        }
        return LiveClassAdapter.ListType.SOLVIVEL_FREE;
    }

    /**
     * 筛选标签所属的课程类型：讲座页的标签属于“免费课”
     */
    public String getCourseType() {
        return "讲座".equals(courseType) ? "免费课" : courseType;
    }

    public void setSelectedIds(String selectedIds) {
        // null becomes "", so request can split it without a check.
        this.selectedIds = selectedIds == null ? "" : selectedIds;
    }

    /**
     * 筛选条件改变后重新加载第一页
     */
    public void reload() {
        // Goes through LivePage.refresh, which replaces any request still running.
        refresh();
    }

    /**
     * 竞赛页由 TabLiveFragment 放在 systemPages 中，不按课内的年级和难度筛选
     */
    private boolean isSystemPage() {
        TabLiveFragment fragment = fragmentRef.get();
        // If the fragment is gone the page does not count as a system page, but request then has
        // no grade or difficulty anyway.
        return fragment != null && fragment.systemPages.contains(this);
    }

    @Override
    protected Observable<? extends ApiResponse> request(int pageNo) {
        TabLiveFragment fragment = fragmentRef.get();
        String grade = null;
        String difficult = null;
        // Competition pages leave grade and difficulty null.
        if (fragment != null && !isSystemPage()) {
            grade = orNull(fragment.navigate.grade);
            difficult = fragment.navigate.difficult != null ? orNull(fragment.navigate.difficult.getValue()) : null;
        }
        if ("面授课".equals(courseType)) {
            // Offline courses use the passport Retrofit and send no page size, labels or source,
            // and subject is passed without orNull.
            return ApiClient.getPassportRetrofit().create(OfflineApi.class)
                    .getOfflineListByFilter(pageNo, subject, grade, difficult);
        }
        // 课程状态不是标签，单独作为 is_end 条件
        List<String> labels = new ArrayList<>();
        // -1 means no state is chosen. If both state ids are selected, the one that comes later in
        // the string wins.
        int isEnd = -1;
        // Example: "12,10001,,34" gives labels 12 and 34 and isEnd 0. Empty pieces are skipped, so
        // "" gives no labels.
        for (String id : selectedIds.split(",")) {
            if (STATE_NOT_STARTED.equals(id)) {
                isEnd = 0;
            } else if (STATE_ENDED.equals(id)) {
                isEnd = 1;
            } else if (id.length() > 0) {
                labels.add(id);
            }
        }
        // The label ids are joined again with commas, or null when only state ids, or nothing,
        // were selected.
        String labelIds = labels.isEmpty() ? null : TextUtils.join(",", labels);
        LiveApi api = ApiClient.getRetrofit().create(LiveApi.class);
        if (isEnd >= 0) {
            // The raw courseType is sent; the 讲座 to 免费课 mapping in getCourseType is not used here.
            return api.searchLiveByEndState(pageNo, PAGE_SIZE, courseType, labelIds, null, orNull(source), orNull(subject), difficult, grade, isEnd);
        }
        return api.searchLiveByFilter(pageNo, PAGE_SIZE, courseType, labelIds, null, orNull(source), orNull(subject), difficult, grade);
    }

    @Override
    protected List<?> itemsOf(ApiResponse response) {
        if (response instanceof OfflineListResponse) {
            OfflineListResponse.Data data = ((OfflineListResponse) response).getData();
            // A missing data block gives an empty list rather than null.
            return data == null ? new ArrayList<>() : data.getData();
        }
        return ((LiveClassSearchResponse) response).getItems();
    }
}
