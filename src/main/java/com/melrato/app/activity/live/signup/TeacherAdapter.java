/*
 * Lists teacher rows, each with a circular avatar and a name, from a list that setTeachers
 * replaces wholesale. The adapter stores one click listener and hands it to each holder when the
 * holder is created. So it must be set before rows are first created; holders made earlier keep
 * the old one. A row click passes the view and its adapter position to that listener, then reports
 * the click to the analytics SDK.
 */
package com.melrato.app.activity.live.signup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.coorchice.library.SuperTextView;
import com.melrato.app.R;
import com.melrato.app.bean.cart.Teachers_info;
import com.melrato.app.function.imageloader.glide.CropCircleTransformation;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bumptech.glide.Glide;
import app.navigator.OnTitleClickListener;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherVH> {
    /**
     * Never null: it starts empty, and setTeachers only assigns a non-null list.
     */
    public List<Teachers_info> teachers;
    public OnTitleClickListener itemClickListener;

    public TeacherAdapter() {
        teachers = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object rather than a copy, so later changes to it show up here. A
     * null argument empties the current list instead, and both cases redraw every row.
     */
    public void setTeachers(List<Teachers_info> teachers) {
        if (teachers != null) {
            this.teachers = teachers;
        } else {
            this.teachers.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    @Override
    public TeacherVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_teacher, parent, false);
        TeacherVH holder = new TeacherVH(itemView);
        holder.setClickListener(itemClickListener);
        return holder;
    }

    public void setItemClickListener(OnTitleClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(TeacherVH holder, int position) {
        // If the picture fails to load, the avatar shows the default avatar drawable instead of
        // staying blank.
        Teachers_info bean = teachers.get(position);
        // Loads the picture URL into the avatar through the Glide chain, applying a circle crop
        // transformation.
        Glide.with(holder.itemView.getContext())
                .load(bean.getPicture())
                .dontAnimate()
                .transform(new CropCircleTransformation(holder.itemView.getContext()))
                .error(R.drawable.img_avantar_default)
                .into(holder.avatar);
        holder.nameView.setText(bean.getTeacher_name());
    }

    public class TeacherVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView avatar;
        public SuperTextView nameView;
        public OnTitleClickListener clickListener;

        public TeacherVH(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageView);
            nameView = itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(this);
        }

        public void setClickListener(OnTitleClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row left the
                // adapter before the click was handled; the listener receives it unchanged.
                clickListener.onItemClick(v, getAdapterPosition());
            }
            // Runs whether or not a listener is set, so every row click is tracked.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
