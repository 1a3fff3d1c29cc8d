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

import o.e.a.d_2;

public class KnowledgeParentProvider extends e.d.a.b.a.w.b_2 {

    public KnowledgeCourseAdapter.ParentClickListener listener;

    public KnowledgeParentProvider(KnowledgeCourseAdapter.ParentClickListener listener){
        this.listener = listener;
    }

    @Override
    public void a( @d_2 BaseViewHolder helper,  e.d.a.b.a.s.d.b_2 data) {
        final ParentNode item = (ParentNode) data;
        SkillTreeNode skillTreeNode = item.getItem();
        helper.setText(R.id.tv_title, new StyledText(skillTreeNode.skillTree.getText(), new ClickSpanFactory()));
        ImageView iv = (ImageView) helper.findView(R.id.iv_state);
        if (item.isExpanded()) {
            if(iv!=null) iv.setRotation(0);
            helper.setImageResource(R.id.iv_state, R.drawable.icon_card_shouqi);
        } else {
            if(iv!=null) iv.setRotation(90);
            helper.setImageResource(R.id.iv_state, R.drawable.icon_card_enter);
        }
    }

    @Override
    public void c(@d_2 BaseViewHolder helper, @d_2 View view, e.d.a.b.a.s.d.b_2 data, int position) {
        ParentNode item = (ParentNode) data;
        SkillTreeNode skillTreeNode = item.getItem();
        listener.onParentClick(item,position,skillTreeNode.skillTree.getId());
    }

    @Override
    public int e() {
        return KnowledgeCourseItemProvider.TYPE_PARENT;
    }

    @Override
    public int f() {
        return R.layout.list_item_knowledgepoint_child_new;
    }

}
