/*
 * Shows Course rows with title, description, a landmark badge, a learn-state icon, difficulty and
 * two progress rings for video and exercises. The difficulty filter is read from preferences once,
 * in the constructor, and is applied only inside setCourses, which replaces the list and refreshes
 * every row. onCreateViewHolder gives each holder the adapter's current click listener. ItemVH
 * routes clicks from both its add button and its row container to that listener, along with the
 * row's adapter position.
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
import com.melrato.app.widget.CircleProgress;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter {

    public List<Course> courses;
    public Context context;
    public OnCourseClickListener listener;
    /**
     * Preference "diffcult", default 1: a value of 1 keeps every course, and any other value drops
     * courses of difficulty 7 or more in setCourses.
     */
    public int difficultyFilter;

    public interface OnCourseClickListener {
        void onCourseClick(int position, View view);
    }

    /**
     * Only holders created after this call get the listener, since onCreateViewHolder copies it
     * into each one.
     */
    public void setListener(OnCourseClickListener listener) {
        this.listener = listener;
    }

    public CourseListAdapter(Context context) {
        this.context = context;
        courses = new ArrayList<>();
        difficultyFilter = SpUtil.getInt(context, "diffcult", 1);
    }

    public Course getItem(int position) {
        return courses.get(position);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Course course = courses.get(position);
        ItemVH itemVH = (ItemVH) holder;
        itemVH.titleView.setText(course.getText());
        itemVH.subtitleView.setText(course.getDesp());
        // Type 2 shows the landmark badge; any other type uses INVISIBLE, which keeps the badge's
        // space in the row.
        if (course.getType() == 2) {
            itemVH.landmarkView.setImageResource(R.drawable.icon_landmark);
            itemVH.landmarkView.setVisibility(View.VISIBLE);
        } else {
            itemVH.landmarkView.setVisibility(View.INVISIBLE);
        }
        // A state outside these four cases sets no image, so a recycled row keeps the icon from
        // its previous course.
        switch (course.getLearnState()) {
            case LOCKED:
                itemVH.stateView.setImageResource(R.drawable.icon_locked);
                break;
            case LEARNING:
                itemVH.stateView.setImageResource(R.drawable.icon_keep_on);
                break;
            case FINISHED:
                itemVH.stateView.setImageResource(R.drawable.icon_finish);
                break;
            case FINISHED_FORCE:
                itemVH.stateView.setImageResource(R.drawable.icon_unlocked);
                break;
            default:
        }
        itemVH.difficultyView.setText("" + course.getDiffcult());
        if (course.getLearnState() == Course.LearnState.FINISHED || course.getLearnState() == Course.LearnState.FINISHED_FORCE) {
            itemVH.addView.setVisibility(View.INVISIBLE);
        } else {
            itemVH.addView.setVisibility(View.VISIBLE);
        }

        int progress = course.getVideo().getProgress();
        // Video progress of 90 or more counts as complete: 92 shows as 100, while 89 stays 89.
        if (progress >= 90) {
            progress = 100;
        }
        itemVH.videoProgress.setProgress(progress);

        // With zero questions the division below would be by zero, so the ring is set to 0
        // instead.
        if (course.getQuestion().getQuestions() == 0) {
            itemVH.exerciseProgress.setProgress(0.0f);
        } else {
            // Float division, then truncation: 3 finished of 7 gives 42.857, shown as 42, and 12
            // of 10 gives 120, capped to 100 on the next line.
            int exerciseProgress = (int) (course.getQuestion().getFinished() * 1.0f / course.getQuestion().getQuestions() * 100);
            exerciseProgress = exerciseProgress > 100 ? 100 : exerciseProgress;
            itemVH.exerciseProgress.setProgress(exerciseProgress);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_course, parent, false);
        ItemVH vh = new ItemVH(view);
        vh.setListener(listener);
        return vh;
    }

    /**
     * With the filter at 1, the caller's list object itself is stored and later changes to it
     * appear on the next bind. Otherwise a new list of courses below difficulty 7 is stored, e.g.
     * difficulties 3, 7, 9, 5 keep 3 and 5. A null list throws here or when rows are counted.
     */
    public void setCourses(List<Course> courses) {
        List<Course> courseFiltered = new ArrayList<>();
        if (difficultyFilter != 1) {
            for (Course course : courses) {
                if (course.getDiffcult() < 7) {
                    courseFiltered.add(course);
                }
            }
            courses = courseFiltered;
        }
        this.courses = courses;
        notifyDataSetChanged();
    }

    /**
     * Also the base of KnowledgePoint2LevelAdapter's course holder, so any layout it inflates must
     * contain every id looked up below. addView and container are dereferenced at once.
     */
    public static class ItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView subtitleView;
        public ImageView landmarkView;
        public ImageView stateView;
        public TextView difficultyView;
        public ImageView addView;
        public CircleProgress videoProgress;
        public CircleProgress exerciseProgress;
        public View container;

        public OnCourseClickListener listener;

        public ItemVH(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tv_subtitle);
            landmarkView = (ImageView) itemView.findViewById(R.id.iv_landmark);
            stateView = (ImageView) itemView.findViewById(R.id.iv_state);
            difficultyView = (TextView) itemView.findViewById(R.id.tv_diffcult);
            addView = (ImageView) itemView.findViewById(R.id.iv_add);
            videoProgress = (CircleProgress) itemView.findViewById(R.id.cp_video);
            exerciseProgress = (CircleProgress) itemView.findViewById(R.id.cp_exercise);
            container = itemView.findViewById(R.id.container);

            addView.setOnClickListener(this);
            container.setOnClickListener(this);
        }

        public void setListener(OnCourseClickListener listener) {
            this.listener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            // The add button and the container both land here, and the view argument tells them
            // apart. The position can be NO_POSITION (-1) during layout changes.
            if (listener != null) {
                listener.onCourseClick(getAdapterPosition(), view);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }
}
