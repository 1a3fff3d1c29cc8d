/*
 * Drives a RecyclerView of chapters from a skill tree, where each chapter row can expand to show
 * its own inner list of question sections. setSkillTree rebuilds the row list from the response.
 * It also reads the last saved practice position from shared preferences and passes it to
 * OnProgressListener, so that listener should be set first whenever a position is stored. A
 * chapter tap does one of three things: it collapses the chapter, asks OnChapterListener to load
 * its children, or expands it as the only open chapter. A section tap checks the question count
 * and the login state, then opens the biology or physics question screen with an
 * ExerciseTransPackage.
 */
package com.melrato.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melrato.app.R;
import com.melrato.app.activity.App;
import com.melrato.app.activity.login.NewLoginActivity;
import com.melrato.app.activity.study.question.DoQuestionsBIOAty;
import com.melrato.app.activity.study.question.DoQuestionsPHYAty;
import com.melrato.app.bean.exercise.ExerciseTransPackage;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.bean.subject.Subject;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.subject.SubjectRepository;
import app.util.ThemeColorUtil;
import app.util.ClickSpanFactory;
import app.util.SpUtil;
import app.util.StyledText;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are held as plain objects in items, and each row's view type is chosen from the runtime
 * class of its entry.
 */
public class QuestionListAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public SkillTreeResponse skillTreeResponse;
    public OnProgressListener progressListener;
    public OnChapterListener chapterListener;
    public Subject subject;
    /**
     * Chapter rows in tree order. QuestionNode.chapterIndex is an index into this list, and the
     * list is recreated on each setSkillTree call.
     */
    public List<ChapterItem> chapters;

    // view types
    public static final int TYPE_PARENT = 11;
    public static final int TYPE_PROGRESS = 1;
    public static final int TYPE_CHILD = 22;
    /**
     * Mixed row list of ChapterItem, ProgressRecord and QuestionNode entries. buildItems replaces
     * the whole list rather than editing it.
     */
    public List<Object> items = new ArrayList<>();

    public QuestionListAdapter(Activity activity, OnChapterListener listener) {
        this.activity = activity;
        this.chapterListener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {

        // Any entry that is neither a ChapterItem nor a ProgressRecord counts as a child row, so
        // QuestionNode entries map to TYPE_CHILD.
        Object obj = items.get(i);
        if(obj instanceof ChapterItem) {
            return TYPE_PARENT;
        }else if(obj instanceof ProgressRecord) {
            return TYPE_PROGRESS;
        }else {
            return TYPE_CHILD;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {

        Object obj = items.get(i);
        int type = getItemViewType(i);
        Context context = viewHolder.itemView.getContext();

        if(type == TYPE_PARENT) {
            final ChapterItem chapterItem = (ChapterItem) obj;
            final ParentViewHolder holder = (ParentViewHolder) viewHolder;
            holder.titleView.setText(new StyledText(chapterItem.skillTree.getText(), new ClickSpanFactory()));
            // questions_count is read here as [0] total, [1] done and [2] new. The percentage
            // label is hidden when the total is zero.
            holder.progressText.setVisibility(chapterItem.skillTree.getQuestions_count()[0] == 0 ? View.GONE : View.VISIBLE);
            holder.progressContainer.setVisibility(View.VISIBLE);
            holder.childrenContainer.setVisibility(chapterItem.expanded ? View.VISIBLE : View.GONE);

            int percent = 0;
            if(chapterItem.skillTree.getQuestions_count()[0] == 0) {
                holder.countView.setText("暂无题可刷");
                holder.progressBarGreen.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }else{
                // Integer math truncates. For example, 7 done of 20 gives 700 / 20 = 35, and 1 of
                // 3 gives 33. The zero-total branch above keeps this from dividing by zero.
                percent = chapterItem.skillTree.getQuestions_count()[1] * 100 / chapterItem.skillTree.getQuestions_count()[0];
                holder.countView.setText("共" + chapterItem.skillTree.getQuestions_count()[0] + "题");
            }
            if(chapterItem.skillTree.getQuestions_count()[0] > 0) {

                // Below 50 percent the orange bar is shown, and from 50 up the green bar is shown.
                // For example, 35 shows orange and 50 shows green. Only one bar is visible at a
                // time.
                if(percent < 50) {
                    holder.progressText.setTextColor(ThemeColorUtil.getBrandOrange(context));
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(percent);
                    holder.progressBarGreen.setVisibility(View.GONE);
                }else{
                    holder.progressBarGreen.setProgress(percent);
                    holder.progressBarGreen.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                }

            }
            // For a zero-total chapter percent stays 0, but the label is already hidden.
            holder.progressText.setText(percent + "%");



            if(chapterItem.skillTree.getQuestions_count()[2] == 0) {
                holder.newView.setVisibility(View.GONE);
            }else{
                holder.newView.setText("NEW " + chapterItem.skillTree.getQuestions_count()[2]);
                holder.newView.setVisibility(View.VISIBLE);
            }
            // The arrow sits unrotated when open and turns 90 degrees when closed. The icon image
            // itself is swapped further down.
            holder.stateIcon.setRotation(chapterItem.expanded ? 0 : 90);
            // Each bind of an open chapter creates a new layout manager and child adapter. The
            // adapter keeps the chapter's children list by reference, not as a copy.
            if(chapterItem.expanded && chapterItem.children != null) {
                holder.childRecycler.setLayoutManager(new LinearLayoutManager(holder.childRecycler.getContext()));
                holder.childAdapter = new ChildAdapter();
                holder.childRecycler.setAdapter(holder.childAdapter);
                holder.childAdapter.setNodes(chapterItem.children);
            }

            holder.stateIcon.setImageResource((chapterItem.expanded ? R.drawable.icon_card_shouqi : R.drawable.icon_card_enter));
        }else if(type == TYPE_CHILD) {
            final QuestionNode node = (QuestionNode) obj;
            final ChildViewHolder holder = (ChildViewHolder) viewHolder;
            holder.titleView3.setText(node.skillTree.getText());
            // A zero total shows the "no questions yet" text instead of a done/total pair such as
            // 3/10.
            if(node.totalCount == 0) {
                holder.countView2.setText("暂无题可刷");
            }else{
                holder.countView2.setText(node.doneCount + "/" + node.totalCount);
            }
            if(node.newCount == 0) {
                holder.newView2.setVisibility(View.GONE);
            }else{
                holder.newView2.setText("NEW " + node.newCount);
                holder.newView2.setVisibility(View.VISIBLE);
            }
        }else{

            ProgressRecord record = (ProgressRecord) obj;
            PosViewHolder holder = (PosViewHolder) viewHolder;
            holder.titleView.setText("上次刷题");
            holder.countView.setText(record.title);
            // questionIndex is zero-based, so it is shown plus one. For example, index 4 with
            // child 34 displays as question 5, ID34.
            holder.newView.setText(String.format("第%d题  ID%s", record.questionIndex + 1, "" + record.childId));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {

        RecyclerView.ViewHolder viewHolder = null;
        // Each holder gets an adapter-level listener field at creation. The listener resolves the
        // row through the adapter position when clicked, not at bind time.
        if(type==TYPE_PARENT) {
            View parentView = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.list_item_question_parent, viewGroup, false);
            viewHolder = new ParentViewHolder(parentView);
            ((ParentViewHolder) viewHolder).setClickListener(parentClickListener);
        }else if(type == TYPE_CHILD) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.list_item_questions_child, viewGroup, false);
            viewHolder = new ChildViewHolder(view);
            ((ChildViewHolder) viewHolder).setClickListener(childClickListener);
        }else {
            View parentView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_study_or_exercise_pos, viewGroup, false);
            viewHolder =  new PosViewHolder(parentView);
            PosViewHolder holder = ((PosViewHolder) viewHolder);
            holder.setClickListener(progressClickListener);
        }

        return viewHolder;
    }

    /**
     * Handles a tap on a chapter. Nothing in this class sets childrenLoaded, so the first tap on a
     * chapter always goes to OnChapterListener and changes no state here. If that listener is
     * null, the tap does nothing.
     */
    public OnItemClickListener parentClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            Log.d("QuestionListAdapter", "parentClick position " + position + "/" + items.size());
            // getAdapterPosition can return -1 for a row being removed, so taps outside the list
            // are ignored.
            if(position >= 0 && position < items.size()) {
                ChapterItem chapterItem = (ChapterItem) items.get(position);
                if(chapterItem.expanded) {
                    chapterItem.expanded = false;
                    notifyItemChanged(position);
                }else if(!chapterItem.childrenLoaded) {
                    if(chapterListener != null) {
                        chapterListener.onChapterExpandRequested(chapterItem.skillTree.getId(), chapterItem);
                    }
                }else{
                    expandChapter(chapterItem);
                }
            }
        }
    };

    /**
     * Handles a tap on a top-level section row. The row must hold a QuestionNode whose
     * chapterIndex is valid in chapters. The checks run in order: empty section, then login, then
     * launch.
     */
    public OnItemClickListener childClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            if(position >= 0 && position < items.size()) {
                QuestionNode node = (QuestionNode) items.get(position);
                ChapterItem chapterItem = chapters.get(node.chapterIndex);
                // A section with no questions only shows a "questions to be added" toast and opens
                // nothing.
                if(node.totalCount == 0) {
                    App.getInstance().showToast("题目待补充");
                    return;
                }
                // Without a remembered login, a dialog explains that logging in saves practice
                // records across devices. Its positive button dismisses the dialog and opens the
                // login screen. The question screen is not opened in either case.
                if (!App.getInstance().isRememberLogin()){
                    new MaterialDialog.Builder(activity)
                            .content("为保存您的刷题记录以便在不同设备上学习，请登录后刷题")
                            .positiveText("去登录")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();

                                        NewLoginActivity.launch(activity);
                                }
                            })
                            .show();
                    return;
                }
                ExerciseTransPackage transDict = new ExerciseTransPackage();
                transDict.setParent_id(chapterItem.skillTree.getId());
                transDict.setChild_id(node.skillTree.getId());
                transDict.setTitle(node.skillTree.getText());
                transDict.setParentTitle(chapterItem.skillTree.getText());
                // subject was captured during buildItems. The code "BIO" opens the biology screen,
                // and any other code opens the physics screen.
                if("BIO".equals(subject.getSubject())) {
                    DoQuestionsBIOAty.start(activity, transDict);
                }else {
                    DoQuestionsPHYAty.start(activity, transDict);
                }

            }
        }
    };
    /**
     * Resumes the saved position. Unlike the section tap, it also passes questionIndex. It reads
     * the subject from SubjectRepository at click time rather than using the subject field.
     */
    public OnItemClickListener progressClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            ProgressRecord record = (ProgressRecord) items.get(position);
            ExerciseTransPackage transDict = new ExerciseTransPackage();
            transDict.setParent_id(record.parentId);
            transDict.setChild_id(record.childId);
            transDict.setQuestion_index(record.questionIndex);
            transDict.setTitle(record.title);
            transDict.setParentTitle(record.parentTitle);
            if("BIO".equals(SubjectRepository.getCurrentSubject().getSubject())) {
                DoQuestionsBIOAty.start(activity, transDict);
            }else {
                DoQuestionsPHYAty.start(activity, transDict);
            }
        }
    };

    /**
     * The whole row is clickable. A click forwards the holder's adapter position to the listener
     * given by the adapter.
     */
    public static class ParentViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        public TextView titleView, countView, newView;
        public TextView progressText;
        public ProgressBar progressBar,progressBarGreen;
        public ImageView stateIcon;
        public RecyclerView childRecycler;
        public OnItemClickListener clickListener;
        public ChildAdapter childAdapter;
        public View progressContainer;
        public View childrenContainer;

        public ParentViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
            newView = (TextView) itemView.findViewById(R.id.tv_new);
            progressText = (TextView) itemView.findViewById(R.id.tv_progress);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBarGreen = (ProgressBar) itemView.findViewById(R.id.progressBarGreen);
            progressContainer = itemView.findViewById(R.id.progress_container);
            childrenContainer = itemView.findViewById(R.id.children_container);
            childRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);

            // These are starting visibilities only. onBindViewHolder sets newView again for every
            // chapter.
            countView.setVisibility(View.VISIBLE);
            newView.setVisibility(View.GONE);
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {

            if(clickListener != null) {
                Log.d("QuestionListAdapter", "onClick R.id.parentPanel " + view.getId());
                clickListener.onItemClick(view, getAdapterPosition());
            }
            // Tracking runs after forwarding, and it runs even when no listener is set.
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * The parent constructor runs first and looks up its own ids in the child layout. Because the
     * ids match, titleView and titleView3 are the same TextView, as are countView and countView2,
     * and newView and newView2.
     */
    public static class ChildViewHolder extends ParentViewHolder{
        public ChildAdapter childAdapter2;
        public TextView titleView3, countView2, newView2;
        public RecyclerView childRecycler2;
        public ImageView stateIcon2;
        public View baseline;
        public OnItemClickListener clickListener2;

        public ChildViewHolder(View itemView) {
            super(itemView);

            baseline = itemView.findViewById(R.id.baseline);
            itemView.setOnClickListener(this);
            titleView3 = (TextView) itemView.findViewById(R.id.tv_title);
            stateIcon2 = (ImageView) itemView.findViewById(R.id.iv_state);
            countView2 = (TextView) itemView.findViewById(R.id.tv_count);
            newView2 = (TextView) itemView.findViewById(R.id.tv_new);
            childRecycler2 = (RecyclerView) itemView.findViewById(R.id.recyclerView);

            countView2.setVisibility(View.VISIBLE);
            newView2.setVisibility(View.GONE);
        }

        /**
         * The listener is stored in clickListener2, so the inherited clickListener stays null.
         * Only the overriding onClick below uses the stored listener.
         */
        @Override
        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener2 = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {

            // Unlike the parent, this logs before the null check, so it logs even when no listener
            // is set.
            Log.d("QuestionListAdapter", "onClick R.id.parentPanel " + view.getId());
            if(clickListener2 != null) {
                clickListener2.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * chapters is emptied before buildItems runs. response must be non-null, because buildItems
     * reads it right away. When the response has no tree or no nodes, items is left as it was and
     * no refresh is sent.
     */
    public void setSkillTree(SkillTreeResponse response) {

        this.skillTreeResponse = response;
        chapters = new ArrayList<>();
        buildItems();
    }

    public void setProgressListener(OnProgressListener listener) {
        this.progressListener = listener;
    }

    private void buildItems() {

        List<Object> newList = new ArrayList<>();
        if(skillTreeResponse.getSkillTree() != null && skillTreeResponse.getSkillTree().getNodes() != null) {
            // This local list shadows the chapters field. The field is filled through
            // this.chapters below.
            List<SkillTree> chapters = skillTreeResponse.getSkillTree().getNodes();
            subject = SubjectRepository.getCurrentSubject();
            // The key is built from the lowercased subject code. For example, "BIO" reads
            // exercise_bio_progress.
            String lastProgress = SpUtil.getString(activity, "exercise_" + subject.getSubject().toLowerCase() + "_progress");

            ProgressRecord lastRecord = null;

            // stored as "parentId,childId,questionIndex"
            if(!TextUtils.isEmpty(lastProgress)) {
                // For example, "12,34,5" gives parentId 12, childId 34 and questionIndex 5. A
                // non-numeric part throws NumberFormatException. A value with fewer than three
                // parts throws ArrayIndexOutOfBoundsException.
                String[] items = lastProgress.split(",");
                lastRecord = new ProgressRecord();
                lastRecord.parentId = Integer.valueOf(items[0]);
                lastRecord.childId = Integer.valueOf(items[1]);
                lastRecord.questionIndex = Integer.valueOf(items[2]);
            }

            int chapterIndex = 0;
            for(SkillTree chapter : chapters) {
                ChapterItem chapterItem = new ChapterItem();
                chapterItem.skillTree = chapter;

                List<QuestionNode> children = new ArrayList<>();
                // A chapter with no node list gets no children.
                for(SkillTree child : chapter.getNodes() == null ? new ArrayList<SkillTree>() : chapter.getNodes()) {
                    QuestionNode node = new QuestionNode();
                    // chapterIndex matches both this chapter's place in this.chapters and its
                    // position in newList, because only chapter rows are added here.
                    node.chapterIndex = chapterIndex;
                    node.skillTree = child;
                    children.add(node);

                    // The saved title is filled only when both ids match a chapter and one of its
                    // children. Otherwise it stays null.
                    if(lastRecord != null && lastRecord.parentId == chapterItem.skillTree.getId() && lastRecord.childId == node.skillTree.getId()){
                        lastRecord.title=node.skillTree.getText();
                    }
                }
                chapterItem.children = children;
                newList.add(chapterItem);
                // parentTitle needs only the chapter id to match, so it can be set even when the
                // child was not found.
                if(lastRecord != null && lastRecord.parentId == chapterItem.skillTree.getId()){
                    lastRecord.parentTitle=chapterItem.skillTree.getText();
                }
                this.chapters.add(chapterItem);
                chapterIndex++;
            }
            if(lastRecord != null){
                // The listener is called on every rebuild that has a saved position, including
                // when the ids matched nothing and both titles are null.
                progressListener.onLastProgress(lastRecord.parentId,lastRecord.childId,lastRecord.questionIndex,lastRecord.title,lastRecord.parentTitle);
            }
            // The new list replaces the old one in one step, and a full refresh rebinds every row.
            items = newList;
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the other holders, only the confirm button reacts to taps, not the whole row.
     */
    public static class PosViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener{
        public View confirmButton;
        public TextView titleView, countView, newView;

        public OnItemClickListener clickListener;

        public PosViewHolder(View itemView) {
            super(itemView);

            confirmButton = itemView.findViewById(R.id.btn_confirm);
            titleView = (TextView) itemView.findViewById(R.id.text1);
            countView = (TextView) itemView.findViewById(R.id.text2);
            newView = (TextView) itemView.findViewById(R.id.text3);

            confirmButton.setOnClickListener(this);
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if(clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
    /**
     * As an inner class, it reads the outer adapter's chapters, activity and subject. Each inner
     * click overwrites its chapterIndex with the tapped node's chapter.
     */
    public class ChildAdapter extends RecyclerView.Adapter<ChildViewHolder> {
        public List<QuestionNode> nodes;
        public int chapterIndex;

        public ChildAdapter() {

        }

        /**
         * The given list is kept by reference, so it stays the same object as the chapter's
         * children list.
         */
        public void setNodes(List<QuestionNode> nodes) {
            if(nodes == null) {
                nodes.clear();
            }else{
                this.nodes = nodes;
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return nodes == null ? 0 : nodes.size();
        }

        @Override
        public ChildViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.list_item_questions_child, viewGroup, false);
            ChildViewHolder holder = new ChildViewHolder(view);
            holder.setClickListener(itemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ChildViewHolder holder, int i) {

            final QuestionNode node = nodes.get(i);
            holder.titleView3.setText(node.skillTree.getText());
            // The divider is hidden above the first section and shown above every later one.
            holder.baseline.setVisibility(i == 0 ? View.GONE : View.VISIBLE);
            if(node.totalCount == 0) {
                holder.countView2.setText("暂无题可刷");
            }else{
                holder.countView2.setText(node.doneCount + "/" + node.totalCount);
            }
            if(node.newCount == 0) {
                holder.newView2.setVisibility(View.GONE);
            }else{
                holder.newView2.setText("NEW " + node.newCount);
                holder.newView2.setVisibility(View.VISIBLE);
            }
        }

        public OnItemClickListener itemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // The position is checked against this chapter's nodes, not the outer items list.
                // The rest of the flow matches the top-level section tap.
                if(position >= 0 && position < nodes.size()) {
                    QuestionNode node = nodes.get(position);
                    chapterIndex = node.chapterIndex;
                    ChapterItem chapterItem = chapters.get(chapterIndex);
                    if(node.totalCount == 0) {
                        App.getInstance().showToast("题目待补充");
                        return;
                    }

                    if (!App.getInstance().isRememberLogin()){
                        new MaterialDialog.Builder(activity)
                                .content("为保存您的刷题记录以便在不同设备上学习，请登录后刷题")
                                .positiveText("去登录")
                                .negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();

                                            NewLoginActivity.launch(activity);
                                    }
                                })
                                .show();
                        return;
                    }
                    ExerciseTransPackage transDict = new ExerciseTransPackage();
                    transDict.setParent_id(chapterItem.skillTree.getId());
                    transDict.setChild_id(node.skillTree.getId());
                    transDict.setTitle(node.skillTree.getText());
                    transDict.setParentTitle(chapterItem.skillTree.getText());

                    if("BIO".equals(subject.getSubject())) {
                        DoQuestionsBIOAty.start(activity, transDict);
                    }else {
                        DoQuestionsPHYAty.start(activity, transDict);
                    }

                }
            }
        };
    }

    /**
     * Collapses every open chapter and then opens target, so at most one chapter is open
     * afterwards. For example, with chapter 2 open, expanding chapter 5 rebinds row 2 closed and
     * row 5 open. Rebinding row 5 builds a new child adapter for it.
     */
    public void expandChapter(ChapterItem target) {

        for(int i = 0; i < items.size(); i++) {
            Object obj = items.get(i);
            if(obj instanceof ChapterItem) {

                ChapterItem chapterItem = (ChapterItem) obj;
                if(chapterItem.expanded) {
                    chapterItem.expanded = false;
                    notifyItemChanged(i);
                }
            }
        }

        // Rows are found by identity through equals, which ChapterItem does not override.
        int position = items.indexOf(target);
        target.expanded = true;
        notifyItemChanged(position);
    }

    /**
     * expanded controls how the row binds, and childrenLoaded decides whether a tap expands the
     * chapter directly or asks OnChapterListener.
     */
    public static class ChapterItem {
        public boolean expanded;
        public SkillTree skillTree;
        public List<QuestionNode> children;
        public boolean childrenLoaded;
    }

    /**
     * Nothing in this class assigns the counts, so they stay 0 until set elsewhere. With a total
     * of 0, the row shows "no questions yet" and a tap only shows a toast.
     */
    public static class QuestionNode {
        public int chapterIndex;
        public int totalCount, doneCount, newCount;
        public SkillTree skillTree;
    }

    /**
     * The ids and index come from the stored preference string. title and parentTitle come from
     * matching those ids against the tree in buildItems.
     */
    public static class ProgressRecord {
        public int parentId, childId;
        public int questionIndex;
        public String title;
        public String parentTitle;
    }

    public interface OnChapterListener {
        /**
         * Receives the chapter's skill tree id and its row object for a chapter whose children are
         * not marked as loaded.
         */
        void onChapterExpandRequested(int chapterId, ChapterItem chapterItem);
    }

    public interface OnProgressListener {
        /**
         * Arguments come in the same order as the stored string, parent, child and index, followed
         * by the resolved titles. Either title may be null.
         */
        void onLastProgress(int parent, int child, int index, String title,String parentTitle);
    }

}
