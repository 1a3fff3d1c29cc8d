/*
 * Flattens a skill tree response into one RecyclerView list made of group rows, the child rows of
 * the expanded group, and an optional "last studied" row at the top. setData stores the response
 * and achievements, then buildItems rebuilds both the flat items list and the groups list;
 * findSkillLock works out each group's lock state from the achievements. Tapping a group collapses
 * whichever group is open, expands the tapped one in place with fine-grained notifications, and
 * records selectedSkillId so the next rebuild reopens it. Tapping a child or the progress row's
 * button launches CourseListActivity with ids, names and lock state taken from the group.
 */
package com.melrato.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.activity.study.CourseListActivity;
import com.melrato.app.bean.skilltree.SkillLock;
import com.melrato.app.bean.skilltree.SkillTree;
import com.melrato.app.bean.skilltree.SkillTreeResponse;
import com.melrato.app.bean.subject.Subject;
import com.melrato.app.bean.user.GetAllAchievement;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.subject.SubjectRepository;
import app.util.Logger2;
import app.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class SkillTreeAdapter extends RecyclerView.Adapter {

    public static final int TYPE_GROUP = 11;
    public static final int TYPE_CHILD = 22;
    /**
     * Returned for StudyProgressItem rows; onCreateViewHolder builds the progress row for any view
     * type that is neither TYPE_GROUP nor TYPE_CHILD.
     */
    public static final int TYPE_STUDY_POS = 1;

    public SkillTreeResponse response;
    /**
     * Adapter positions are indices into this list, so they shift whenever a progress row occupies
     * index 0 or child rows are inserted or removed.
     */
    public List<Object> items = new ArrayList<>();//父子节点都在这里
    /**
     * Holds every group in tree order, expanded or not; SkillChildItem.parentIndex indexes into
     * it, so it has to be rebuilt together with items.
     */
    public List<SkillGroupItem> groups;
    public Context context;

    public List<GetAllAchievement> achievements=new ArrayList<>();

    /**
     * Id of the expanded group, or -1 when none is expanded. buildItems expands the group with
     * this id, so the open group survives a later setData call.
     */
    public int selectedSkillId = -1;

    public SkillTreeAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that is neither a group nor a progress item is reported as a child row.
        final Object item = items.get(position);
        if (item instanceof SkillGroupItem) {
            return TYPE_GROUP;
        } else if (item instanceof StudyProgressItem) {
            return TYPE_STUDY_POS;
        }
        return TYPE_CHILD;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Object item = items.get(position);
        int viewType = getItemViewType(position);
        if (viewType == TYPE_GROUP) {
            SkillGroupItem groupItem = (SkillGroupItem) item;
            KnowledgeParentHolder parentHolder = (KnowledgeParentHolder) holder;
            parentHolder.titleView.setText(groupItem.node.getText());

            // 0 degrees when expanded and 45 when collapsed.
            parentHolder.stateIcon.setRotation(groupItem.expanded ? 0 : 45);

            parentHolder.lockIcon.setVisibility(groupItem.unlocked ? View.GONE : View.VISIBLE);
        } else if (viewType == TYPE_CHILD) {
            SkillChildItem childItem = (SkillChildItem) item;
            KnowledgeChildHolder childHolder = (KnowledgeChildHolder) holder;
            childHolder.titleView.setText(childItem.node.getText());
            // 父项已解锁时高亮显示
            if (groups.get(childItem.parentIndex).unlocked) {
                childHolder.container.setBackgroundColor(
                        childHolder.itemView.getResources().getColor(R.color.accent_purple)
                );
            } else {
                childHolder.container.setBackgroundColor(
                        Color.parseColor("#b5b8c7")
                );
            }
        } else {
            StudyProgressItem studyProgressItem = (StudyProgressItem) item;
            StudyPositionHolder studyPositionHolder = (StudyPositionHolder) holder;
            studyPositionHolder.lastStudyText.setText("上次学习");
            studyPositionHolder.progressText.setText(
                    String.format("%s - %s", studyProgressItem.nodeName, studyProgressItem.statusText)
            );
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_GROUP) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_knowledgepoint_parent_old, parent, false);
            KnowledgeParentHolder knowledgeParentHolder = new KnowledgeParentHolder(view);
            knowledgeParentHolder.setClickListener(this.parentClickListener);
            holder = knowledgeParentHolder;
        } else if (viewType != TYPE_CHILD) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_study_or_exercise_pos, parent, false);
            StudyPositionHolder studyPositionHolder = new StudyPositionHolder(view);
            studyPositionHolder.setClickListener(this.studyPosClickListener);
            holder = studyPositionHolder;
        } else {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_knowledgepoint_child, parent, false);
            KnowledgeChildHolder knowledgeChildHolder = new KnowledgeChildHolder(view);
            knowledgeChildHolder.setClickListener(this.childClickListener);
            holder = knowledgeChildHolder;
        }
        return holder;
    }

    public void setData(SkillTreeResponse response,List<GetAllAchievement> achievements) {
        this.response = response;
        this.achievements = achievements;
        // Reset before buildItems because buildItems appends to groups instead of replacing it.
        groups = new ArrayList<>();
        buildItems();
    }

    private void buildItems() {
        List<Object> items = new ArrayList<>();
        // On a missing tree the items are emptied and the change is notified. setData has
        // already replaced groups with an empty list at this point.
        if(response==null||response.getSkillTree()==null||response.getSkillTree().getNodes()==null){
            this.items = items;
            this.notifyDataSetChanged();
            return;
        }
        Subject currentSubject = SubjectRepository.getCurrentSubject();
        StudyProgressItem studyProgressItem = null;
        // The key depends on the current subject, e.g. subject "MATH" gives "study_math_progress".
        // The stored value is split on commas, so "3,17,done" gives skillId 3, nodeId 17 and
        // statusText "done".
        String lastStudy = SpUtil.getString(context,
                "study_"+currentSubject.getSubject().toLowerCase()+"_progress");
        if (!TextUtils.isEmpty(lastStudy)) {
            String[] strings = lastStudy.split(",");
            studyProgressItem = new StudyProgressItem();
            studyProgressItem.skillId = Integer.valueOf(strings[0]);
            studyProgressItem.nodeId = Integer.valueOf(strings[1]);
            studyProgressItem.statusText = strings[2];
        }
        // Counts groups in tree order, giving each child the index of its group in groups.
        int i=0;
        for (SkillTree skillTree : response.getSkillTree().getNodes()) {
            SkillGroupItem groupItem = new SkillGroupItem();
            groupItem.node = skillTree;
            groupItem.lock = findSkillLock(response, skillTree.getId());
            // A group is unlocked when findSkillLock returns null (no matching lock, or no
            // achievement for it) or when the returned lock is marked unlocked.
            groupItem.unlocked = groupItem.lock == null ||
                    (groupItem.lock != null && groupItem.lock.isUnLock());
            if(selectedSkillId==groupItem.node.getId()){
                groupItem.expanded=true;
            }

            List<SkillChildItem> skillChildItemList = new ArrayList<>();
            // A group with a null child list is treated as having no children.
            for (SkillTree childNode : skillTree.getNodes() == null ? new ArrayList<SkillTree>() : skillTree.getNodes()) {
                SkillChildItem childItem = new SkillChildItem();
                childItem.parentIndex=i;
                childItem.node = childNode;
                skillChildItemList.add(childItem);

                // Records the name of the last studied node once both its skill id and node id
                // match.
                if (studyProgressItem != null && studyProgressItem.skillId == groupItem.node.getId()
                        && studyProgressItem.nodeId == childItem.node.getId()) {
                    studyProgressItem.nodeName = childItem.node.getText();
                }
            }
            groupItem.children = skillChildItemList;

            //以下赋值items集合,父+子
            items.add(groupItem);//添加父项
            // Only an expanded group contributes its children to items; a collapsed group keeps
            // them in groupItem.children for the click handler to insert later.
            if(groupItem.expanded){
                for (SkillChildItem childItem : groupItem.children) {
                    items.add(childItem);//添加子项集合
                }
            }
            // Copies the owning group's name and lock state so the progress row can launch the
            // course list on its own.
            if (studyProgressItem != null && studyProgressItem.skillId == groupItem.node.getId()) {
                studyProgressItem.skillName = groupItem.node.getText();
                studyProgressItem.lock = groupItem.lock;
                studyProgressItem.unlocked = groupItem.unlocked;
            }
            groups.add(groupItem);//添加父项集合,子项点击时通过parentIndex取到对应父项

            i++;
        }
        // Added after the loop, at index 0, so every group and child position moves down by one
        // while a saved progress string exists.
        if (studyProgressItem != null) {
            items.add(0, studyProgressItem);
        }
        this.items = items;
        this.notifyDataSetChanged();
    }

    // 只有匹配到对应成就时才返回技能锁,否则返回null
    private SkillLock findSkillLock(SkillTreeResponse response, int skillId) {
        SkillLock lock = null;
        if(response.getSkillLocks()!=null && response.getSkillLocks().size()>0){
            SkillLock matchedLock = null;
            for (SkillLock skillLock : response.getSkillLocks()) {
                if(skillLock.getSkillId()==skillId){
                    matchedLock=skillLock;
                    break;
                }
            }
            if (matchedLock!=null&&achievements!=null){
                for (GetAllAchievement achievement : achievements) {
                    if (achievement.getAchievement_id().equals(matchedLock.getAchievementId()+"")) {
                        matchedLock.setUnLock(achievement.getDone() == 1 ? true : false);
                        lock = matchedLock;
                    }
                }
            }
        }
        return lock;
    }

    /**
     * A tap anywhere on the row reports the holder's current adapter position to the listener.
     */
    public static class KnowledgeParentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public ImageView stateIcon;
        public ImageView lockIcon;
        public OnItemClickListener clickListener;

        public KnowledgeParentHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleView = itemView.findViewById(R.id.tv_title);
            stateIcon = itemView.findViewById(R.id.iv_state);
            lockIcon = itemView.findViewById(R.id.iv_lock);
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (this.clickListener != null) {
                this.clickListener.onItemClick(v, this.getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    /**
     * Reuses the group row's title, state and lock lookups and its whole-row click handling, and
     * adds the container whose background shows the parent's lock state.
     */
    public static class KnowledgeChildHolder extends KnowledgeParentHolder {
        public View container;

        public KnowledgeChildHolder(final View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
        }
    }

    public static class StudyPositionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView lastStudyText;
        public TextView progressText;
        public TextView continueButton;
        public OnItemClickListener clickListener;

        /**
         * Only the continue button is clickable here, not the whole row.
         */
        public StudyPositionHolder(View view) {
            super(view);
            continueButton = view.findViewById(R.id.btn_confirm);
            continueButton.setText("继续学习");
            lastStudyText = view.findViewById(R.id.text1);
            progressText = view.findViewById(R.id.text2);
            continueButton.setOnClickListener(this);
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (this.clickListener != null) {
                this.clickListener.onItemClick(v, this.getAdapterPosition());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public SkillTreeAdapter.OnItemClickListener parentClickListener = new SkillTreeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // A holder that is no longer bound can report a position outside the list.
            if(position<0||position>=items.size()){//参数越界
                return;
            }

            // The cast holds because this listener is attached only to group holders.
            SkillGroupItem currentClickGroup = (SkillGroupItem)items.get(position);
            if(!currentClickGroup.expanded){
                //点击的是没有展开的父项,查找其他已经展开的项,让其缩起来
                for (int i = 0; i < items.size(); i++) {
                    Object item=items.get(i);
                    if(item instanceof SkillGroupItem
                            && ((SkillGroupItem)item).expanded){
                        SkillGroupItem expandedSkillGroupItem=(SkillGroupItem)item;
                        expandedSkillGroupItem.expanded=false;
                        notifyItemChanged(i);
                        // SkillChildItem does not override equals, so removeAll matches these
                        // exact child objects and leaves other rows in place.
                        items.removeAll(expandedSkillGroupItem.children);//清空元素
                        notifyItemRangeRemoved(i+1,expandedSkillGroupItem.children.size());
                        break;
                    }
                }
                //展开点击项
                int index=items.indexOf(currentClickGroup);//查找点击项收起其他项后的当前位置
                currentClickGroup.expanded=true;
                notifyItemChanged(index);
                items.addAll(index+1,currentClickGroup.children);
                notifyItemRangeInserted(index+1,currentClickGroup.children.size());
                // Remembered so that a later setData rebuild expands the same group.
                selectedSkillId=currentClickGroup.node.getId();
            }else {
                //点击的是展开的项,缩起来
                currentClickGroup.expanded=false;
                // Collapsing the tapped group leaves nothing expanded, so selectedSkillId goes
                // back to -1 below.
                notifyItemChanged(position);
                items.removeAll(currentClickGroup.children);//清空元素
                notifyItemRangeRemoved(position+1,currentClickGroup.children.size());
                selectedSkillId=-1;
            }
        }
    };

    public SkillTreeAdapter.OnItemClickListener childClickListener = new SkillTreeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Logger2.log("skilltree position=" + position);
            if (position < 0) {
                return;
            }

            // The parent group is found through parentIndex rather than by scanning items
            // backwards from this position.
            SkillChildItem childItem = (SkillChildItem) items.get(position);
            SkillGroupItem groupItem = groups.get(childItem.parentIndex);
            // The lock and unlocked values come from the parent group, so every child of a locked
            // group opens with that group's lock state.
            CourseListActivity.launch(context, groupItem.node.getId(), childItem.node.getId(),
                    groupItem.node.getText(), childItem.node.getText(), groupItem.lock, groupItem.unlocked);
        }
    };

    public SkillTreeAdapter.OnItemClickListener studyPosClickListener = new SkillTreeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (position < 0) {
                return;
            }
            // Uses only the saved ids and the names, lock and unlocked values filled in by
            // buildItems. These stay unset when the saved skill or node id matched nothing in the
            // tree.
            StudyProgressItem studyProgressItem = (StudyProgressItem) items.get(position);
            CourseListActivity.launch(context, studyProgressItem.skillId, studyProgressItem.nodeId,
                    studyProgressItem.skillName, studyProgressItem.nodeName, studyProgressItem.lock,
                    studyProgressItem.unlocked);
        }
    };

    /**
     * One per top-level node; children are kept here whether or not they are currently in items.
     */
    public static class SkillGroupItem {
        public SkillTree node;
        public List<SkillChildItem> children;
        public boolean expanded;//是否展开
        public SkillLock lock;//是否有技能锁
        public boolean unlocked;//是否解锁
    }

    public static class SkillChildItem {
        /**
         * Index into groups, not a position in items.
         */
        public int parentIndex;//父项的索引
        public SkillTree node;
    }

    /**
     * Built from the saved progress string and shown as the first row; the lock and unlocked
     * fields are copied from the group whose id matches skillId.
     */
    public static class StudyProgressItem {
        public int stepIndex;
        public int skillId;
        public String skillName;
        public String nodeName;
        public int nodeId;
        public String statusText;
        public SkillLock lock;
        public boolean unlocked;
    }
}
