/*
 * Shows the students in a live class, each with a circle-cropped avatar, an online or offline
 * badge and a nickname that falls back to a default name from the app's resources. setStudents
 * replaces the whole list and rebinds every row.
 */
package com.melrato.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.squareup.picasso.Picasso;

import app.util.CircleTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LivePlayStudentAdapter extends RecyclerView.Adapter<LivePlayStudentAdapter.LivePlayStudentVH> {

    public List<StudentItem> students = new ArrayList<>();

    public void setStudents(List<StudentItem> students) {
        // Null becomes an empty list, so getItemCount and onBindViewHolder never read a null list;
        // any other list is used by reference.
        this.students = students == null ? new ArrayList<StudentItem>() : students;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    @Override
    public LivePlayStudentVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LivePlayStudentVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_students, parent, false));
    }

    @Override
    public void onBindViewHolder(LivePlayStudentVH holder, int position) {
        StudentItem item = students.get(position);
        // With no avatar URL the default image is loaded directly. Otherwise the URL is loaded
        // with the default as its error fallback, and both paths apply CircleTransform.
        if (TextUtils.isEmpty(item.avatar)) {
            Picasso.with(holder.itemView.getContext())
                    .load(R.drawable.img_avantar_default)
                    .transform(new CircleTransform())
                    .into(holder.avatarView);
        } else {
            Picasso.with(holder.itemView.getContext())
                    .load(item.avatar)
                    .error(R.drawable.img_avantar_default)
                    .transform(new CircleTransform())
                    .into(holder.avatarView);
        }
        // The badge is chosen from isOnLine on every bind, so reused holders always show the
        // current state.
        holder.onlineStateView.setImageResource(item.isOnLine ? R.drawable.img_online : R.drawable.img_offline);
        // A null or empty nickname shows the default user name from the app's string resources.
        String default_name = App.getInstance().getString(R.string.default_user_name);
        holder.nameView.setText(!TextUtils.isEmpty(item.nickname) ? item.nickname : default_name);
    }

    public static class LivePlayStudentVH extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public ImageView onlineStateView;
        public TextView nameView;

        public LivePlayStudentVH(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
            onlineStateView = (ImageView) itemView.findViewById(R.id.iv_online_state);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }

    }

    /**
     * Serializable, so a StudentItem can be written to Java object streams.
     */
    public static class StudentItem implements Serializable {
        public String nickname;
        public String userId;
        public String avatar;
        public boolean isOnLine;
    }
}
