/*
 * Renders parent rows of the knowledge tree: the skill title and an expand or collapse indicator.
 * A tap on the row hands the node, its position and the skill tree id to the parent click
 * listener. The provider reports the TYPE_PARENT view type declared on
 * KnowledgeCourseItemProvider, so the two providers share one set of type ids.
 */
package app.knowledge.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrato.app.R;
import com.melrato.app.adapter.study.KnowledgeCourseAdapter;
import com.melrato.app.bean.node.ParentNode;

import app.skilltree.data.SkillTreeNode;
import app.util.ClickSpanFactory;
import app.util.StyledText;

import org.jetbrains.annotations.NotNull;

public class KnowledgeParentProvider extends com.chad.library.adapter.base.provider.BaseNodeProvider {

    public KnowledgeCourseAdapter.ParentClickListener listener;

    public KnowledgeParentProvider(KnowledgeCourseAdapter.ParentClickListener listener){
        this.listener = listener;
    }

    @Override
    public void convert( @NotNull BaseViewHolder helper,  com.chad.library.adapter.base.entity.node.BaseNode data) {
        // This provider only receives nodes of TYPE_PARENT, which are expected to be ParentNode.
        final ParentNode item = (ParentNode) data;
        SkillTreeNode skillTreeNode = item.getItem();
        // The title is wrapped in StyledText with a ClickSpanFactory rather than set as plain
        // text.
        helper.setText(R.id.tv_title, new StyledText(skillTreeNode.skillTree.getText(), new ClickSpanFactory()));
        ImageView iv = (ImageView) helper.findView(R.id.iv_state);
        // Expanded rows use rotation 0 with the collapse icon and collapsed rows use rotation 90
        // with the enter icon; both rotation and image are set on every bind because holders are
        // reused.
        if (item.isExpanded()) {
            if(iv!=null) iv.setRotation(0);
            helper.setImageResource(R.id.iv_state, R.drawable.icon_card_shouqi);
        } else {
            if(iv!=null) iv.setRotation(90);
            helper.setImageResource(R.id.iv_state, R.drawable.icon_card_enter);
        }
    }

    /**
     * A tap anywhere on the row reports the node's skill tree id to the listener; expanding or
     * collapsing is left to that listener.
     */
    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, com.chad.library.adapter.base.entity.node.BaseNode data, int position) {
        ParentNode item = (ParentNode) data;
        SkillTreeNode skillTreeNode = item.getItem();
        listener.onParentClick(item,position,skillTreeNode.skillTree.getId());
    }

    @Override
    public int getItemViewType() {
        return KnowledgeCourseItemProvider.TYPE_PARENT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_knowledgepoint_child_new;
    }

}
