/*
 * Builds a two-level accordion in one RecyclerView. items is a flat list in which a SkillTreeNode
 * chapter row may be followed by its Course rows, and a chapter's locked flag marks that its
 * courses are currently inserted after it. rebuildItems derives items from chapters in one pass,
 * while childClickListener and toggleChapter edit items in place with ranged notify calls.
 * Clicking a closed chapter reports it through OnChapterSelectListener, closes the first open
 * chapter and opens the clicked one. If the clicked chapter has no courses, its id and row go to
 * onChapterPositionChanged instead. Course rows reuse CourseListAdapter's holder and click
 * listener.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.Course;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.skilltree.data.SkillTreeNode;
import app.util.ClickSpanFactory;
import app.util.StyledText;
import app.util.ThemeColorUtil;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePoint2LevelAdapter extends RecyclerView.Adapter {
    public static final String TAG = "KnowledgePoint2Level";
    public static final int TYPE_CHAPTER = 11;
    public static final int TYPE_COURSE = 22;
    public static final int MODE_BASIC = 1;  // 普通模式
    public static final int MODE_WITH_ADD = 2;  // 带添加按钮的模式

    /**
     * Set to 2 by setChapters for a non-zero chapter id; toggleChapter takes its own expandState
     * argument, where 0 means expand.
     */
    public int expandState = 0;
    public int colorThird;
    public int colorGreen;
    public int colorOrange;
    /**
     * Id of the chapter last opened or toggled; a collapse by click sets -1, meaning none.
     */
    public int selectedChapterId = -1;
    /**
     * In MODE_WITH_ADD, bind shows the add button by learn state; in MODE_BASIC its visibility is
     * never touched here.
     */
    public int mode = MODE_BASIC;  // 显示模式
    public List<SkillTreeNode> chapters;
    public CourseListAdapter.OnCourseClickListener courseClickListener;
    public OnChapterSelectListener chapterSelectListener;

    public interface OnChapterSelectListener {
        void onChapterSelected(int id);

        void onChapterPositionChanged(int id, int position);
    }

    public interface OnChildClickListener {
        void onChildClick(View view, int position);
    }

    /**
     * Receives chapter-row clicks with their adapter position, and out-of-range positions,
     * including NO_POSITION (-1), are ignored. Only chapter holders get this listener, so the cast
     * holds. chapterSelectListener must be set first, or the first valid click throws.
     */
    public OnChildClickListener childClickListener = new OnChildClickListener() {
        @Override
        public void onChildClick(View view, int position) {
            if (position < 0 || position >= items.size()) {
                return;
            }

            Object obj = items.get(position);
            SkillTreeNode chapter = (SkillTreeNode) obj;

            if (!chapter.locked) { // 展开
                SkillTreeNode chapterInside;

                // 通知当前选中的章节
                chapterSelectListener.onChapterSelected(chapter.skillTree.getId());

                // 移除展开的内容
                for (int i = 0; i < items.size(); i++) {
                    // Only the first open chapter found is closed; its course rows start right
                    // after it, at i + 1, which is why the removed range starts there.
                    Object o = items.get(i);
                    if (o instanceof SkillTreeNode) {
                        chapterInside = (SkillTreeNode) o;
                        if (chapterInside.locked) {
                            chapterInside.locked = false;
                            notifyItemChanged(i);
                            items.removeAll(chapterInside.courses);
                            notifyItemRangeRemoved(i + 1, chapterInside.courses.size());
                            break;
                        }
                    }
                }

                // Looked up again instead of reusing position, because closing a chapter above
                // shifts rows. Example: chapter A open at row 0 with 3 courses and chapter B
                // clicked at row 4; after the removal, B is at row 1.
                int chapterPosition = items.indexOf(chapter);

                // 展开
                selectedChapterId = chapter.skillTree.getId();

                // 如果内容为空，交给监听器处理
                if (chapter.courses.size() == 0) {
                    // Nothing is inserted and locked stays false, so the chapter still draws as
                    // closed.
                    chapterSelectListener.onChapterPositionChanged(selectedChapterId, chapterPosition);
                } else {
                    // 展开内容
                    chapter.locked = true;
                    // The chapter row is redrawn so its arrow flips, then the courses go in
                    // directly below it.
                    notifyItemChanged(chapterPosition);
                    items.addAll(chapterPosition + 1, chapter.courses);
                    notifyItemRangeInserted(chapterPosition + 1, chapter.courses.size());
                }
            } else {
                // 收起 => 不选择任何章节
                selectedChapterId = -1;

                chapterSelectListener.onChapterSelected(selectedChapterId);
                // 收起
                chapter.locked = false;
                // The clicked position is used directly, since this chapter's course rows are the
                // ones right below it.
                notifyItemChanged(position);
                items.removeAll(chapter.courses);
                notifyItemRangeRemoved(position + 1, chapter.courses.size());
            }
        }
    };

    public List<Object> items = new ArrayList<>();
    public Context context;


    public KnowledgePoint2LevelAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        colorThird = ThemeColorUtil.resolveColor(context, R.attr.textColorThird, R.color.textColorThird);
        colorGreen = ThemeColorUtil.resolveColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
        colorOrange = ThemeColorUtil.resolveColor(context, R.attr.brandColorOrange, R.color.brandColorOrange);

    }

    /**
     * Linear scan over chapter rows only. Id 0 means no chapter and returns null, matching
     * setChapters, which treats 0 as no selection.
     */
    private SkillTreeNode findChapterById(int id) {
        if (id == 0) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (o instanceof SkillTreeNode) {
                SkillTreeNode chapterInside = (SkillTreeNode) o;
                if (chapterInside.skillTree.getId() == id) {
                    return chapterInside;
                }
            }
        }

        return null;
    }

    /**
     * Valid only for course rows; a chapter row throws ClassCastException.
     */
    public Course getItem(int position) {
        return (Course) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof SkillTreeNode) {
            return TYPE_CHAPTER;
        } else {
            return TYPE_COURSE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object o = items.get(position);
        int viewType = getItemViewType(position);
        if (viewType == TYPE_CHAPTER) {
            SkillTreeNode chapter = (SkillTreeNode) o;
            ChapterViewHolder itemVH = (ChapterViewHolder) holder;

            itemVH.titleView.setText(new StyledText(chapter.skillTree.getText(), new ClickSpanFactory()));
            // Open chapters show the collapse icon unrotated, and closed ones show the enter icon
            // turned 90 degrees.
            itemVH.arrowView.setRotation(chapter.locked ? 0f : 90f);
            itemVH.arrowView.setImageResource(chapter.locked ? R.drawable.icon_card_shouqi : R.drawable.icon_card_enter);
        } else if (viewType == TYPE_COURSE) {
            Course course = (Course) o;
            CourseViewHolder itemVH = (CourseViewHolder) holder;
            itemVH.titleView.setText(course.getText());
            itemVH.subtitleView.setText(course.getDesp());
            // Hidden first so a recycled row starts without it; only LOCKED shows it again below.
            itemVH.stateView.setVisibility(View.GONE);

            if (mode == MODE_WITH_ADD) {
                if (course.getLearnState() == Course.LearnState.FINISHED || course.getLearnState() == Course.LearnState.FINISHED_FORCE) {
                    itemVH.addView.setVisibility(View.INVISIBLE);
                } else {
                    itemVH.addView.setVisibility(View.VISIBLE);
                }
            }

            if (course.getType() == 2) {
                itemVH.landmarkView.setVisibility(View.VISIBLE);
            } else {
                itemVH.landmarkView.setVisibility(View.GONE);
            }

            // Each of the four handled states sets both the label text and its color, so a
            // recycled row does not keep the previous course's label.
            switch (course.getLearnState()) {
                case LEARNING:
                    itemVH.stateLabelView.setText("进行中");
                    itemVH.stateLabelView.setTextColor(colorOrange);
                    break;
                case LOCKED:
                    itemVH.stateLabelView.setText("未开始");
                    itemVH.stateView.setVisibility(View.VISIBLE);
                    itemVH.stateLabelView.setTextColor(colorThird);
                    break;
                case FINISHED:
                    itemVH.stateLabelView.setText("已完成");
                    itemVH.stateLabelView.setTextColor(colorGreen);
                    break;
                case FINISHED_FORCE:
                    itemVH.stateLabelView.setText("已解锁");
                    itemVH.stateLabelView.setTextColor(colorThird);
                    break;
            }

            itemVH.difficultyLabelView.setText("难度 " + course.getDiffcult());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are captured when a holder is created, so setCourseClickListener must be
        // called before course rows first appear.
        if (viewType == TYPE_CHAPTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_knowledgepoint_child_new, parent, false);
            ChapterViewHolder viewHolder = new ChapterViewHolder(view);
            viewHolder.setListener(childClickListener);
            return viewHolder;
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_course_new, parent, false);
            CourseViewHolder viewHolder = new CourseViewHolder(view);
            viewHolder.setListener(courseClickListener);
            return viewHolder;
        }
    }

    /**
     * items is rebuilt from each chapter's existing locked flag and then fully refreshed;
     * chapterId only becomes selectedChapterId and opens nothing by itself.
     */
    public void setChapters(List<SkillTreeNode> chapters, int chapterId) {
        this.chapters = chapters;
        selectedChapterId = chapterId;

        if (chapterId != 0) {
            expandState = 2;
        }
        rebuildItems();
        notifyDataSetChanged();
    }

    /**
     * expandState 0 puts chapter at chapterPosition, marks it open and inserts its courses below.
     * Any other value swaps course rows instead. Chapter's row is found by identity, and the count
     * removed below it is the course count of the chapter at chapterPosition, which must be a
     * chapter row. Chapter's own courses are then inserted, e.g. 3 rows out and 5 in. Because
     * selectedChapterId was just set to chapter's id, locked becomes true unless that id is -1.
     */
    public void toggleChapter(SkillTreeNode chapter, int chapterPosition, int expandState) {
        boolean expand = expandState == 0;
        selectedChapterId = chapter.skillTree.getId();

        if (expand) { // 展开
            chapter.locked = true;
            items.set(chapterPosition, chapter);
            notifyItemChanged(chapterPosition);
            items.addAll(chapterPosition + 1, chapter.courses);
            notifyItemRangeInserted(chapterPosition + 1, chapter.courses.size());
        } else {
            SkillTreeNode chapterInside = null;
            int position = items.indexOf(chapter);

            chapter.locked = selectedChapterId != -1;

            // 用该章节的课程替换 chapterPosition 处章节的课程
            if (chapter.locked) {
                items.set(position, chapter);
                chapterInside = (SkillTreeNode) items.get(chapterPosition);
                for (int i = 0; i < chapterInside.courses.size(); i++) {
                    items.remove(position + 1);
                }
                notifyItemRangeRemoved(position + 1, chapterInside.courses.size());
                items.addAll(position + 1, chapter.courses);
                notifyItemRangeInserted(position + 1, chapter.courses.size());
            }
        }
    }

    public void setCourseClickListener(CourseListAdapter.OnCourseClickListener courseClickListener) {
        this.courseClickListener = courseClickListener;
    }

    public void setChapterSelectListener(OnChapterSelectListener chapterSelectListener) {
        this.chapterSelectListener = chapterSelectListener;
    }

    /**
     * Each chapter is added, followed by its courses when locked is set.
     * position counts chapters only, so a CourseItem's position is its chapter's index in
     * chapters, not its row in items. chapters must not be null.
     */
    public void rebuildItems() {
        CourseItem courseItem;
        int position = 0;
        // Cleared first so the rebuild replaces rows rather than appending; callers must notify
        // the RecyclerView themselves, as setChapters does.
        items.clear();
        for (SkillTreeNode chapter : chapters) {
            items.add(chapter);
            if (chapter.locked) {
                for (Course course : chapter.courses) {
                    courseItem = new CourseItem();
                    courseItem.position = position;
                    courseItem.course = course;
                    items.add(course);
                }
            }
            position++;
        }
    }

    public static class CourseItem {
        public Course course;
        public int position;
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public ImageView arrowView;

        public OnChildClickListener listener;

        /**
         * The whole chapter row is the click target and reports its adapter position to
         * OnChildClickListener.
         */
        public ChapterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_state);
        }

        public void setListener(OnChildClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (listener != null) {
                listener.onChildClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Inherits ItemVH's lookups, so list_item_course_new must also hold the ids ItemVH reads,
     * notably iv_add and container, whose click listeners ItemVH sets at once.
     */
    public static class CourseViewHolder extends CourseListAdapter.ItemVH {

        public TextView stateLabelView;
        public TextView difficultyLabelView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            stateLabelView = (TextView) itemView.findViewById(R.id.tv_state);
            difficultyLabelView = (TextView) itemView.findViewById(R.id.tv_diffculty);
        }

        @Override
        public void setListener(CourseListAdapter.OnCourseClickListener listener) {
            super.setListener(listener);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // ItemVH.onClick passes the click and the adapter position to the course listener, if
            // one is set.
            super.onClick(view);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
