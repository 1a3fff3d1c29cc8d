/*
 * Shows a bottom dialog, built on ZXBottomDialog, that lists subjects vertically with one button
 * per subject. Tapping a button reports the subject's code and name to an OnSubjectClickListener
 * without closing the dialog, while the cancel text closes it. The adapter reads the subjects
 * field at bind time, so the list should be set before the content view is created.
 */
package com.melrato.app.widget.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.widget.ZXBottomDialog;
import com.melrato.app.widget.button.StateButton;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SwitchSubjectDialog extends ZXBottomDialog{

    private RecyclerView recyclerView;

    private SubjectAdapter adapter;

    private List<Subject> subjects = new ArrayList<>();

    private OnSubjectClickListener listener;

    private TextView cancelView;

    public interface OnSubjectClickListener{
        void onSubjectClick(String subject, String name);
    }

    /**
     * Keeps the caller's list itself rather than a copy and does not notify the adapter, so later
     * changes appear only after a rebind.
     */
    public void setSubjects(List<Subject> subjects){
        this.subjects = subjects;
    }

    public void setListener(OnSubjectClickListener listener){
        this.listener = listener;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated against the container without attaching, then wired up by initViews before
        // being returned.
        View view = inflater.inflate(R.layout.dialog_switch_subject, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view){
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new SubjectAdapter();
        recyclerView.setAdapter(adapter);
        cancelView = view.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public  class SubjectAdapter extends RecyclerView.Adapter<SwitchSubjectViewHolder>{

        @Override
        public SwitchSubjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_switch_subject, parent, false);
            return new SwitchSubjectViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SwitchSubjectViewHolder holder, int position) {
            // Final so the click listener below can capture it. Each bind installs a new listener,
            // so a recycled button reports the subject it now shows.
            final Subject subject = subjects.get(position);
            holder.nameButton.setText(subject.getName());
            holder.nameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The listener is read at click time, so a setListener call also takes effect
                    // after the list is shown.
                    if(listener != null){
                        listener.onSubjectClick(subject.getSubject(), subject.getName());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return subjects.size();
        }
    }

    @Override
    public float getDimAmount() {
        // Supplies 0.6 as this dialog's dim amount.
        return 0.6f;
    }

    /**
     * Static, so it holds no reference to the dialog. nameButton is the StateButton with id text
     * in each row.
     */
    static class SwitchSubjectViewHolder extends RecyclerView.ViewHolder{

        private StateButton nameButton;

        public SwitchSubjectViewHolder(View itemView) {
            super(itemView);
            nameButton = itemView.findViewById(R.id.text);
        }
    }
}
