/*
 * Backs a RecyclerView of answer images for a written question, where each entry is either a
 * finished image path or an upload still in progress. setAnswers splits any entry of the form
 * progress-<percent>&<url> into its url, its percentage and a true flag, stored in three parallel
 * lists indexed by position; other entries get 100 and false. onBindViewHolder loads finished
 * images with Glide and shows a progress bar for flagged ones. Taps on the image or the close icon
 * go to a single OnTitleClickListener along with the adapter position. getUrls returns only the
 * finished entries.
 */
package com.melrato.app.widget.question;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrato.app.R;
import com.melrato.app.function.imageloader.glide.CornersTransform;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.navigator.OnTitleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子卷问答题答案的编辑展示适配、支持编辑
 */
public class ProveAnswerAdaper extends RecyclerView.Adapter<ProveAnswerAdaper.AnswerVH> {


    /**
     * When true, binding hides every row's close icon.
     */
    public boolean readOnly;
    /**
     * setAnswers keeps answerUrls, progresses and progressFlags the same length and order, and
     * binding reads all three at one position.
     */
    public List<String> answerUrls = new ArrayList<>();
    public List<Double> progresses = new ArrayList<>();
    public List<Boolean> progressFlags = new ArrayList<>();
    public OnTitleClickListener onItemClickListener;

    public void setOnItemClickListener(OnTitleClickListener listener) {
        this.onItemClickListener = listener;
    }


    public List<Boolean> getProgressFlags() {
        return progressFlags;
    }

    /***
     * 获取已完成的url列表
     */
    public List<String> getUrls() {
        // Collects, in order, the entries that do not start with progress- and are not flagged as progress.
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < answerUrls.size(); i++) {
            String url = answerUrls.get(i);
            boolean isProgress = url.startsWith("progress-");
            // A position with no flag entry counts as finished.
            boolean flagged = i < progressFlags.size() && progressFlags.get(i);
            if (isProgress) {
                String[] splits = url.split("&");
                url = splits[1];
            }
            if (!isProgress && !flagged) {
                urls.add(url);
            }
        }
        return urls;
    }

    @Override
    public int getItemCount() {
        return this.answerUrls.size();
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public AnswerVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_answer, parent, false);
        AnswerVH holder = new AnswerVH(view);
        // The listener is copied into each holder as it is created, so holders that already exist
        // keep the previous listener after setOnItemClickListener.
        holder.setItemClickListener(onItemClickListener);
        return holder;
    }

    public List<String> getAnswers() {
        // Returns the live list itself, so a caller's edits change what the adapter shows.
        return this.answerUrls;
    }


    public void setAnswers(List<String> answers) {
        List<String> urls = new ArrayList<>();
        // A null input clears all three lists, leaving the adapter empty.
        progressFlags.clear();
        progresses.clear();
        if (answers == null) {
            answerUrls.clear();
        } else {


            for (int i = 0; i < answers.size(); i++) {
                String url = answers.get(i);
                boolean isProgress = url.startsWith("progress-");
                double progress = 100;
                if (isProgress) {
                    // For "progress-42.5&a.jpg", the first split on & gives "progress-42.5", and
                    // the split on - then gives "42.5". The stored values are 42.5 and url
                    // "a.jpg".
                    progress = Double.valueOf(url.split("&")[0].split("-")[1]);
                }

                if (isProgress) {
                    url = url.split("&")[1];
                }
                urls.add(url);
                progresses.add(progress);
                progressFlags.add(isProgress);
            }
            // A new list replaces the old one, so a list obtained earlier from getAnswers no
            // longer tracks the adapter.
            this.answerUrls = urls;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(AnswerVH holder, int position) {

        String uri = answerUrls.get(position);

        Log.d("ExamActivity", "onlyRead " + readOnly);

        // Visibility is set before the empty check, so empty rows still get the right close-icon
        // state.
        if (readOnly) {
            holder.closeView.setVisibility(View.GONE);
        } else {
            holder.closeView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(uri)) return;

        boolean isProgress = progressFlags.get(position);
        Log.d("ExamActivity", "isProgress " + isProgress + " uri:" + uri);
        if (!isProgress) {
            holder.progressBar.setProgress(100);
            holder.progressBar.setVisibility(View.GONE);
            // loadedUrl skips a reload when a holder is rebound to the image it already shows.
            // Glide skips its memory cache but keeps the image on disk.
            if (!TextUtils.isEmpty(uri) && !uri.equals(holder.loadedUrl)) {

                holder.loadedUrl = uri;

                // Relative paths get a fixed image host prefix. loadedUrl still holds the
                // unprefixed entry, which is what the comparison above uses.
                if (!uri.startsWith("http")) {
                    uri = "https://img-exam.example/" + uri;
                }

                Log.d("Exam", "uri " + uri);

                Glide.with(holder.imageView.getContext())
                        .load(uri)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                        .transform(new CornersTransform(holder.imageView.getContext(), 4.0F))
                        .centerCrop()
                        .placeholder(R.drawable.img_avantar_default)
                        .into(holder.imageView);
            }
        } else {
            // Clearing loadedUrl forces a fresh load once this holder later binds a finished
            // image.
            holder.loadedUrl = "";
            double progress = progresses.get(position);
            Log.d("ExamActivity", "progress" + progress);
            // The bar is hidden at 100 or above. Below that it shows the truncated value, so 42.5
            // displays as 42.
            if (progress >= 100.0) {
                holder.progressBar.setVisibility(View.GONE);
                holder.progressBar.setProgress((int) progress);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress((int) progress);
            }
        }
    }

    public static class AnswerVH extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public ImageView closeView;
        public ProgressBar progressBar;
        public String loadedUrl = "";
        public OnTitleClickListener itemClickListener;

        public AnswerVH(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progressBar);
            this.imageView = view.findViewById(R.id.imageView);
            this.closeView = view.findViewById(R.id.iv_close);

            this.imageView.setOnClickListener(this);
            this.closeView.setOnClickListener(this);
        }

        public void setItemClickListener(OnTitleClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (this.itemClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
                // longer bound, and that value is passed on as is.
                this.itemClickListener.onItemClick(v, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
