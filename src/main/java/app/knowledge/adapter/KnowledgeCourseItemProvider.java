/*
 * Renders child rows of the knowledge tree, each showing one course's title, subtitle, difficulty
 * and learning state. Row taps are routed by view id: the container goes to the bind listener and
 * the add icon goes to the action listener. The theme colours used for the state label are
 * resolved once in the constructor and then reused for every bind. The two TYPE constants give
 * view types for this provider and the parent-row provider.
 */
package app.knowledge.adapter;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrato.app.R;
import com.melrato.app.adapter.study.KnowledgeCourseAdapter;
import com.melrato.app.bean.Course;
import com.melrato.app.bean.node.ChildNode;

import app.util.ThemeColorUtil;

import org.jetbrains.annotations.NotNull;

public class KnowledgeCourseItemProvider extends com.chad.library.adapter.base.provider.BaseNodeProvider {

    /**
     * Called when the row container is tapped.
     */
    public KnowledgeCourseAdapter.ChildBindListener clickListener;
    /**
     * Called when the add icon is tapped.
     */
    public KnowledgeCourseAdapter.ChildClickListener actionListener;
    /**
     * Only mode 2 changes the add icon's visibility in convert.
     */
    public int mode;
    public int greyColor;
    public int greenColor;
    public int orangeColor;
    /**
     * Shared view-type ids; KnowledgeParentProvider returns TYPE_PARENT, so the two values must
     * stay distinct.
     */
    public static final int TYPE_PARENT = 1;
    public static final int TYPE_CHILD = 2;

    public KnowledgeCourseItemProvider(int mode,KnowledgeCourseAdapter.ChildBindListener clickListener,
                                       KnowledgeCourseAdapter.ChildClickListener actionListener){
        this.mode = mode;
        this.clickListener = clickListener;
        this.actionListener = actionListener;
        // The colours are resolved here once so that binding a row does no lookups.
        greyColor = ThemeColorUtil.resolveColor(context, R.attr.textColorThird, R.color.textColorThird);
        greenColor = ThemeColorUtil.resolveColor(context, R.attr.brandColorGreen, R.color.brandColorGreen);
        orangeColor =ThemeColorUtil.resolveColor(context, R.attr.brandColorOrange, R.color.brandColorOrange);

        // Registering these ids is what makes taps on them reach onChildClick.
        addChildClickViewIds(R.id.container, R.id.iv_add);
    }

    @Override
    public void convert( @NotNull BaseViewHolder helper,  com.chad.library.adapter.base.entity.node.BaseNode data) {
        // This provider only receives nodes of TYPE_CHILD, which are expected to be ChildNode; any
        // other node type would throw ClassCastException here.
        final ChildNode item = (ChildNode) data;
        helper.setText(R.id.tv_title,item.getCourse().getText());
        helper.setText(R.id.tv_subtitle,item.getCourse().getDesp());
        // The lock icon is hidden first because holders are reused, so only the LOCKED case shows
        // it again.
        helper.setGone(R.id.iv_state, true);
        // In mode 2 the add icon shows unless the course is finished, whether normally or forced;
        // in other modes it keeps whatever visibility the layout or a previous bind left.
        if(mode == 2){
            helper.setVisible(R.id.iv_add,
                    item.getCourse().getLearnState()!= Course.LearnState.FINISHED &&
                            item.getCourse().getLearnState()!= Course.LearnState.FINISHED_FORCE);
        }
        // The landmark icon shows only for course type 2.
        helper.setGone(R.id.iv_landmark, item.getCourse().getType() != 2);

        // A state not listed here leaves the label's text and colour from the previous bind.
        switch (item.getCourse().getLearnState()) {
            case LEARNING://学习中
                helper.setText(R.id.tv_state, "");
                helper.setTextColor(R.id.tv_state, orangeColor);
                break;
            case LOCKED://锁定状态
                helper.setText(R.id.tv_state, "");
                helper.setTextColor(R.id.tv_state, greyColor);
                helper.setGone(R.id.iv_state, false);
                break;
            case FINISHED://过关状态
                helper.setText(R.id.tv_state, "");
                helper.setTextColor(R.id.tv_state, greenColor);
                break;
            case FINISHED_FORCE: //已学完（强制设置的）
                helper.setText(R.id.tv_state, "");
                helper.setTextColor(R.id.tv_state, greyColor);
                break;

        }
        // Concatenating with "" makes a String, so the text overload is used instead of the
        // overload that treats an int as a string resource id.
        helper.setText(R.id.tv_diffculty, item.getCourse().getDiffcult() + "");

    }

    @Override
    public void onChildClick(@NotNull BaseViewHolder helper, @NotNull View view, com.chad.library.adapter.base.entity.node.BaseNode data, int position) {
        ChildNode item = (ChildNode) data;
        // Any other registered id is ignored.
        if (view.getId() == R.id.container) {
            clickListener.onChildBind(item,position,helper);
        }else if(view.getId() == R.id.iv_add){
            actionListener.onChildClick(item,position);
        }
    }

    @Override
    public int getItemViewType() {
        return TYPE_CHILD;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_course_new;
    }
}
