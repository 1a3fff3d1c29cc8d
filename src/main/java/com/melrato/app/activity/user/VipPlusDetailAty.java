/*
 * Lists a user's VIP-plus subject entries in a vertical RecyclerView; the list comes in as a
 * Serializable List under the "list" extra. onCreate finishes at once when that extra is missing
 * or null, so plusList is non-null whenever the adapter reads it. Each row shows the subject's
 * display name looked up in SubjectRepository, an icon that VipPlusUtil picks from the subject and
 * its validity, and the validity period from begin_at to end_at.
 */
package com.melrato.app.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.BaseActivity;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.user.UserInfo;

import app.subject.SubjectRepository;
import app.vip.VipPlusUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VipPlusDetailAty extends BaseActivity {
    public List<UserInfo.VipPlus> plusList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_plus_detail);
        if (getIntent().hasExtra("list")) {
            // The cast does not check element types, so an element that is not a VipPlus would
            // surface only as a ClassCastException in onBindViewHolder.
            List tmp = (List) getIntent().getSerializableExtra("list");
            if (tmp != null) {
                //noinspection unchecked
                plusList = (List<UserInfo.VipPlus>) tmp;
            }
        }
        if (plusList == null) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new VipPlusAdapter());
    }

    public static void start(Context context, List<UserInfo.VipPlus> plusList) {
        Intent intent = new Intent(context, VipPlusDetailAty.class);
        // The cast throws ClassCastException when the list's runtime class does not implement
        // Serializable.
        intent.putExtra("list", (Serializable) plusList);
        context.startActivity(intent);
    }

    public static class VipPlusViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title, time;

        public VipPlusViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
        }
    }

    public class VipPlusAdapter extends RecyclerView.Adapter<VipPlusViewHolder> {
        /**
         * Uses the default locale and time zone. One instance is shared by all rows bound on the
         * UI thread.
         */
        public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        /**
         * The subjects are loaded once, when the adapter is created, and not for each row.
         */
        public List<Subject> subjects = SubjectRepository.findAllSubjects();

        @Override
        public VipPlusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vip_plus_detail, parent, false);
            return new VipPlusViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(VipPlusViewHolder holder, int position) {
            UserInfo.VipPlus vipPlus = plusList.get(position);
            // Falls back to the raw subject code when no loaded subject has a matching code.
            String title = vipPlus.subject;
            for (Subject subject : subjects) {
                if (subject.getSubject().equals(vipPlus.subject)) {
                    title = subject.getName();
                    break;
                }
            }
            holder.title.setText(title);
            holder.icon.setImageResource(VipPlusUtil.getVipPlusIcon(vipPlus.subject, vipPlus.isValidityForUI()));
            // begin_at and end_at are treated as seconds. Multiplying by the long 1000L keeps the
            // product in long arithmetic before it becomes a Date in milliseconds.
            holder.time.setText(String.format("有效期：%s 至 %s", dateFormat.format(new Date(1000L * vipPlus.begin_at)), dateFormat.format(new Date(1000L * vipPlus.end_at))));
        }

        @Override
        public int getItemCount() {
            // plusList is never null here, because onCreate finishes before initViews when it is
            // null.
            return plusList.size();
        }
    }
}
