/*
 * Turns a SkillTreeResponse into one list row per top-level skill tree, and reports where the
 * learner last stopped. setData stores the response and achievement list, then rebuildItems walks
 * the tree. For each tree it resolves the lock through findSkillLock, wraps the children as
 * SkillTreeNode objects, and matches them against a progress string saved per subject with SpUtil.
 * When a saved entry exists and a progressListener is set, the listener is called during setData,
 * so setProgressListener has to come first. Each row shows the title, child count and lock icon,
 * and a tap opens CourseListNewActivity for that tree.
 */
package com.melrato.app.adapter.knowledge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.study.CourseListNewActivity;
import com.melrato.app.bean.skilltree.SkillLock;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.user.GetAllAchievement;

import app.navigator.OnTitleClickListener;
import app.skilltree.data.SkillTreeData;
import app.skilltree.data.SkillTreeNode;
import app.subject.SubjectRepository;
import app.util.ClickSpanFactory;
import app.util.SpUtil;
import app.util.StyledText;

import java.util.ArrayList;
import java.util.List;

public class KnowledgePointParentAdapter extends RecyclerView.Adapter<KnowledgePointParentAdapter.ParentVH> {
    public final String TAG = "KnowledgePointParent";
    /**
     * The rows the adapter renders. It starts empty and rebuildItems replaces it as a whole, so
     * getItemCount stays 0 until a response with nodes arrives.
     */
    public List<SkillTreeData> displayItems;

    /**
     * Filled with the same SkillTreeData objects as displayItems during rebuildItems. It is null
     * until the first setData call.
     */
    public List<SkillTreeData> parentItems;

    public Context context;
    public List<GetAllAchievement> achievements = new ArrayList<>();

    /**
     * Passed unchanged to CourseListNewActivity.start when a row is tapped.
     */
    public int source;


    public KnowledgePointParentAdapter(Context context, int source) {
        this.source = source;
        this.context = context;
        displayItems = new ArrayList<>();
    }

    /**
     * Called at most once per rebuild, and only when stored progress exists. The titles are null
     * when the saved ids match no tree or node.
     */
    public interface SkillProgressListener {
        void onSkillProgress(int skillTreeId, int skillNodeId, String skillNodeTitle,
                String skillTreeTitle, SkillLock lock, boolean finished);
    }

    public SkillProgressListener progressListener;

    public void setProgressListener(SkillProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Built from the stored progress string. The ids and label come from the string; the titles,
     * lock and finished flag are copied in while the tree is walked.
     */
    public static class SavedProgress {
        public int skillTreeId;
        public int skillNodeId;
        public int position;
        public String skillTreeTitle;
        public String skillNodeTitle;
        public String label;
        public SkillLock lock;
        public boolean finished;
    }


    @Override
    public int getItemCount() {
        return displayItems == null ? 0 : displayItems.size();
    }


    // 设置技能树数据与成就列表，并重建列表项。
    public void setData(SkillTreeResponse skillTreeResponse, List<GetAllAchievement> achievements) {
        this.skillTreeResponse = skillTreeResponse;
        // Assigned before rebuildItems because findSkillLock reads this field to decide which
        // locks count as unlocked.
        this.achievements = achievements;
        this.parentItems = new ArrayList<>();
        rebuildItems();
        Log.d(TAG, "setData");
    }

    public SkillTreeResponse skillTreeResponse;

    @Override
    public ParentVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_item_knowledgepoint_parent, parent, false);
        ParentVH parentVH = new ParentVH(itemView);
        // Every holder shares the one itemClickListener, which looks up displayItems at click time
        // rather than at bind time.
        parentVH.setClickListener(itemClickListener);
        return parentVH;
    }


    private void rebuildItems() {
        List<SkillTreeData> tmpList = new ArrayList<>();
        // Returning here keeps the old displayItems and sends no change notification, but
        // parentItems has already been reset to empty by setData.
        if (skillTreeResponse.getSkillTree() == null || skillTreeResponse.getSkillTree().getNodes() == null)
            return;

        // 读取保存的学习进度，格式为 "技能树id,节点id,文本"。
        Subject currentSubject = SubjectRepository.getCurrentSubject();
        // The key is built from the lowercased subject, so a subject "Math" reads
        // "study_math_progress".
        String savedProgressStr = SpUtil.getString(context,
                "study_" + currentSubject.getSubject().toLowerCase() + "_progress");
        SavedProgress savedProgress = null;
        if (!TextUtils.isEmpty(savedProgressStr)) {
            // The string needs at least three comma-separated parts, the first two integers.
            // "12,34,Intro" gives tree 12, node 34 and label "Intro"; a label containing commas
            // keeps only the text before its first comma.
            String[] parts = savedProgressStr.split(",");
            savedProgress = new SavedProgress();
            savedProgress.skillTreeId = Integer.valueOf(parts[0]);
            savedProgress.skillNodeId = Integer.valueOf(parts[1]);
            savedProgress.label = parts[2];
        }

        // Counts top-level trees, so every child node receives its parent row's index, not an
        // index of its own.
        int position = 0;
        for (SkillTree skillTree : skillTreeResponse.getSkillTree().getNodes()) {
            SkillTreeData parentData = new SkillTreeData();
            parentData.skillTree = skillTree;
            parentData.lock = findSkillLock(skillTreeResponse, skillTree.getId());
            // A tree counts as finished when findSkillLock returns no lock, which covers both no
            // lock and no matching achievement, or when the returned lock is unlocked.
            parentData.finished = parentData.lock == null || (parentData.lock != null && parentData.lock.isUnLock());
            parentData.unlocked = false;

            // 构建技能树节点子项。
            List<SkillTreeNode> childList = new ArrayList<>();
            // A tree with a null child list is treated as empty and shows "共0个".
            for (SkillTree child : skillTree.getNodes() == null ? new ArrayList<SkillTree>() : skillTree.getNodes()) {
                SkillTreeNode node = new SkillTreeNode();
                node.index = position;
                node.skillTree = child;
                childList.add(node);
                // The node title is recorded only when both the tree id and the node id match the
                // saved entry.
                if (savedProgress != null && savedProgress.skillTreeId == parentData.skillTree.getId()
                        && savedProgress.skillNodeId == node.skillTree.getId()) {
                    savedProgress.skillNodeTitle = node.skillTree.getText();
                }
            }

            parentData.nodes = childList;
            tmpList.add(parentData);

            // 如果保存的进度与当前技能树相匹配，则记录父级信息。
            if (savedProgress != null && savedProgress.skillTreeId == parentData.skillTree.getId()) {
                savedProgress.skillTreeTitle = parentData.skillTree.getText();
                savedProgress.lock = parentData.lock;
                savedProgress.finished = parentData.finished;
            }
            parentItems.add(parentData);
            position++;
        }

        // Fires synchronously inside setData, before notifyDataSetChanged; a listener set
        // afterwards never receives this rebuild's progress.
        if (savedProgress != null && progressListener != null) {
            progressListener.onSkillProgress(savedProgress.skillTreeId, savedProgress.skillNodeId,
                    savedProgress.skillNodeTitle, savedProgress.skillTreeTitle, savedProgress.lock,
                    savedProgress.finished);
        }
        displayItems = tmpList;
        notifyDataSetChanged();
    }

    /**
     * Returns the first lock whose skill id equals skillTreeId, but only if some achievement
     * matches it. This sets the unlock flag on the response's own SkillLock object. When several
     * achievements match, the last one's done value decides; done == 1 means unlocked.
     */
    private SkillLock findSkillLock(SkillTreeResponse skillTreeResponse, int skillTreeId) {
        List<SkillLock> skillLocks = skillTreeResponse.getSkillLocks();
        if (skillLocks == null || skillTreeResponse.getSkillLocks().size() <= 0)
            return null;
        SkillLock targetLock = null;
        for (SkillLock skillLock : skillTreeResponse.getSkillLocks()) {
            if (skillLock.getSkillId() == skillTreeId) {
                targetLock = skillLock;
                break;
            }
        }
        // 只有找到对应成就的锁才会被返回。
        SkillLock matchedLock = null;
        if (targetLock != null && achievements != null) {
            // 根据已获得的成就判断技能树节点是否解锁。
            for (GetAllAchievement achievement : achievements) {
                // The lock's numeric achievement id is compared as text, so achievementId 7
                // matches achievement_id "7" but not "07".
                if (achievement.getAchievement_id().equals("" + targetLock.getAchievementId())) {
                    targetLock.setUnLock(achievement.getDone() == 1);
                    matchedLock = targetLock;
                }
            }
        }
        return matchedLock;
    }

    @Override
    public void onBindViewHolder(ParentVH holder, int position) {
        SkillTreeData data = displayItems.get(position);
        StyledText styledText = new StyledText(data.skillTree.getText(), new ClickSpanFactory());
        holder.titleView.setText(styledText);
        holder.stateView.setText("共" + data.nodes.size() + "个");
        // The lock icon is shown only for trees that are not finished.
        holder.lockView.setVisibility(data.finished ? View.GONE : View.VISIBLE);
    }

    public OnTitleClickListener itemClickListener = new OnTitleClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Guards against getLayoutPosition returning NO_POSITION while the layout is changing,
            // which would otherwise index displayItems with -1.
            if (position != RecyclerView.NO_POSITION) {
                SkillTreeData data = displayItems.get(position);
                CourseListNewActivity.start(context, data.skillTree.getId(), 0,
                        data.skillTree.getText(), "",
                        data.lock, data.finished, source);
            }
        }
    };

    /**
     * Forwards taps on the whole row to the shared listener with the row's current layout
     * position.
     */
    public class ParentVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView titleView;
        public TextView stateView;
        public TextView newView;
        public ImageView lockView;

        public OnTitleClickListener clickListener;

        public ParentVH(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tv_title);
            stateView = itemView.findViewById(R.id.tv_state);
            newView = itemView.findViewById(R.id.tv_new);
            lockView = itemView.findViewById(R.id.iv_lock);
        }

        public void setClickListener(OnTitleClickListener listener) {
            clickListener = listener;
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(view, getLayoutPosition());
        }
    }
}
