/*
 * Shows a live session's question-and-answer list, one row per Issue, with the question as plain
 * text and the answer rendered from HTML.
 */
package com.melrato.app.adapter;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.bean.live.Issue;

import java.util.ArrayList;
import java.util.List;

public class LivePlayQAAdapter extends RecyclerView.Adapter<LivePlayQAAdapter.LivePlayQAVH> {

    public List<Issue> issues = new ArrayList<>();

    /**
     * A null list is ignored and the current questions stay. Otherwise the previous list object is
     * cleared unless it is the same object, and the caller's list is then used by reference.
     */
    public void setIssues(List<Issue> issues) {
        if (issues == null) {
            return;
        }
        // Skipping the clear when the same list object is passed in keeps the call from emptying
        // the list it is about to show.
        if (this.issues != issues) {
            this.issues.clear();
        }
        this.issues = issues;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    @Override
    public LivePlayQAVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LivePlayQAVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_live_play_qa, parent, false));
    }

    @Override
    public void onBindViewHolder(LivePlayQAVH holder, int position) {
        Issue issue = issues.get(position);
        holder.questionView.setText(issue.getIssue());
        // The answer is parsed as HTML so its markup is rendered as styled text, unlike the
        // question.
        holder.answerView.setText(Html.fromHtml(issue.getAnswer()));
    }

    public static class LivePlayQAVH extends RecyclerView.ViewHolder {
        public TextView questionView;
        public TextView answerView;

        public LivePlayQAVH(View itemView) {
            super(itemView);
            questionView = (TextView) itemView.findViewById(R.id.tv_question);
            answerView = (TextView) itemView.findViewById(R.id.tv_answer);
        }
    }
}
