/*
 * Shows a question grid in a full-height bottom sheet, splitting cards into rows of five, each
 * bound into one QuestionCardNormalView. bindCards stores all state and rebinds at once if the
 * view exists; createContentView binds on creation, so data may come before or after the view.
 * Every tap on a number or on previous/next becomes a flat card index sent to itemClickListener.
 * The dialog never moves currentIndex itself, so the caller calls setup or setData again to show a
 * move.
 */
package com.melrato.app.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrato.app.R;
import com.melrato.app.widget.ZXBottomFullDialog;
import com.melrato.app.widget.question.QuestionCardNormalView;

import app.navigator.OnTitleClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试 / 竞赛的答题卡：每行 5 题，点题号跳到该题，上一题 / 下一题按钮逐题移动。
 * 与 {@link QuestionsCardPHYDialog} 用同一套布局；数据可在 show 之后、视图创建之前设置，视图已存在时立即刷新
 */
public class QuestionsCardContestDialog extends ZXBottomFullDialog {

    /**
     * Public, and replaced as a whole by bindCards; the adapter reads it directly, so it must only
     * change together with groupCount.
     */
    public List<CardItem> cards = new ArrayList<>();
    public String title = "";
    public int currentIndex;
    public int currentGroup;
    /**
     * Row count, also used as the adapter's item count; it is recomputed only in bindCards.
     */
    public int groupCount;
    public boolean isGroupMode;
    public int doneCount;

    public OnTitleClickListener itemClickListener;
    /** 当前题目的高亮色，0 为题号视图的默认色 */
    public int themeColor;

    /**
     * Held so later bindCards calls can rebind; it is non-null only between createContentView and
     * onDestroyView.
     */
    private View contentView;
    private CardAdapter adapter;

    /**
     * @param cards        题目卡片
     * @param title        标题
     * @param currentIndex 当前题目下标
     * @param doneCount    已作答题数
     */
    public void setup(List<CardItem> cards, String title, int currentIndex, int doneCount) {
        // Flat mode, starting at group 0; the list is copied, so later edits to the caller's list
        // do not reach the grid.
        bindCards(new ArrayList<CardItem>(cards), title, currentIndex, 0, false, doneCount);
    }

    /**
     * 按组（每组 5 题，一行）显示时 currentGroup 为当前组，上一组 / 下一组按钮逐行移动
     */
    protected void bindCards(List<CardItem> cards, String title, int currentIndex, int currentGroup, boolean isGroupMode, int doneCount) {
        this.cards = cards;
        this.title = title == null ? "" : title;
        this.currentIndex = currentIndex;
        this.currentGroup = currentGroup;
        this.isGroupMode = isGroupMode;
        this.doneCount = doneCount;
        // Ceiling division by 5: 12 cards give 2 + 1 = 3 rows, 10 cards give 2, and an empty list
        // gives 0.
        groupCount = cards.size() / 5 + (cards.size() % 5 == 0 ? 0 : 1);
        // Before the view exists, values are only stored, and createContentView binds them later.
        if (contentView != null) {
            bindViews(contentView);
        }
    }

    public void setOnItemClickListener(OnTitleClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setThemeColor(int color) {
        this.themeColor = color;
        // Only the rows use the color, so redrawing the list is enough; before creation, the
        // stored value is applied on first bind.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The adapter is created before bindViews runs, because bindViews starts with
        // adapter.notifyDataSetChanged.
        contentView = inflater.inflate(R.layout.layout_questions_card, container, false);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CardAdapter();
        recyclerView.setAdapter(adapter);

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Binds whatever bindCards stored earlier, even if it was called before show.
        bindViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With this cleared, bindCards stops binding into the destroyed view; the next
        // createContentView binds the stored data.
        contentView = null;
    }

    private void bindViews(View contentView) {
        adapter.notifyDataSetChanged();
        TextView titleText = contentView.findViewById(R.id.text1);
        TextView subtitleText = contentView.findViewById(R.id.text2);
        final TextView cardStatsText = contentView.findViewById(R.id.text3);
        final TextView toggleText = contentView.findViewById(R.id.text4);
        titleText.setText(title);
        // The same summary goes to two views, and group mode hides the second; e.g. 12 cards with
        // 7 done read 12 and 7.
        String summary = String.format("共 %d 题   已作答 %d 题", cards.size(), doneCount);
        subtitleText.setText(summary);
        cardStatsText.setText(summary);

        TextView btn1 = contentView.findViewById(R.id.btn_1);
        TextView btn2 = contentView.findViewById(R.id.btn_2);
        btn1.setText(isGroupMode ? "上一组" : "上一题");
        btn2.setText(isGroupMode ? "下一组" : "下一题");
        // Group mode steps by whole rows: with groupCount 3, previous is enabled for groups 1 and
        // 2, and next for groups 0 and 1.
        if (isGroupMode) {
            setButtonEnabled(btn1, currentGroup > 0);
            setButtonEnabled(btn2, currentGroup < groupCount - 1);
            contentView.findViewById(R.id.view1).setVisibility(View.GONE);
            cardStatsText.setVisibility(View.GONE);
        } else {
            // Question mode: with 12 cards, previous is off at index 0 and next is off at index
            // 11.
            setButtonEnabled(btn1, currentIndex > 0);
            setButtonEnabled(btn2, currentIndex < cards.size() - 1);
            contentView.findViewById(R.id.view1).setVisibility(View.VISIBLE);
            cardStatsText.setVisibility(View.VISIBLE);
            // The stats line starts expanded on every bind; the toggle reads the current
            // visibility instead of keeping a flag.
            updateToggleState(toggleText, true);
            toggleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expand = cardStatsText.getVisibility() != View.VISIBLE;
                    cardStatsText.setVisibility(expand ? View.VISIBLE : View.GONE);
                    updateToggleState(toggleText, expand);
                }
            });
        }

        // Listeners are set again on every bind and read the fields when clicked, so they always
        // use the latest index and group; the checks inside repeat the enabled rules.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener == null) {
                    return;
                }
                // Group g starts at flat index g*5, so from group 2, previous jumps to index 5 and
                // next to index 15.
                if (isGroupMode) {
                    if (currentGroup > 0) {
                        // 上一组的第一题
                        itemClickListener.onItemClick(view, (currentGroup - 1) * 5);
                    }
                } else if (currentIndex > 0) {
                    itemClickListener.onItemClick(view, currentIndex - 1);
                }
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener == null) {
                    return;
                }
                if (isGroupMode) {
                    if (currentGroup < groupCount - 1) {
                        // 下一组的第一题
                        itemClickListener.onItemClick(view, (currentGroup + 1) * 5);
                    }
                } else if (currentIndex < cards.size() - 1) {
                    itemClickListener.onItemClick(view, currentIndex + 1);
                }
            }
        });
    }

    private void updateToggleState(TextView toggleText, boolean isExpanded) {
        // Expanded shows the collapse icon and label; collapsed shows the expand icon and label.
        Drawable drawable = getResources().getDrawable(isExpanded ? R.drawable.icon_shouqi : R.drawable.icon_zhankai);
        toggleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        toggleText.setText(isExpanded ? "收起" : "展开");
    }

    private void setButtonEnabled(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        // Disabled text uses alpha 76 of 255, roughly 30% opacity.
        button.setTextColor(enabled ? Color.parseColor("#4D565F") : Color.argb(76, 86, 105, 123));
    }

    /**
     * state：0 未作答，1 已作答，2 答对，3 答错；current 为当前题
     */
    public static class CardItem {
        /**
         * Zero-based; the grid labels each cell index + 1.
         */
        public int index;
        public String questionId;
        /**
         * If several items in a row are current, the last one is highlighted; a row with none
         * passes -1.
         */
        public boolean current;
        public int state;
    }

    /**
     * 每个条目是一行（最多 5 题）
     */
    public class CardAdapter extends RecyclerView.Adapter<CardViewHolder> {

        @Override
        public int getItemCount() {
            // One item per row of up to five questions.
            return groupCount;
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_questions_card_phy, parent, false);
            return new CardViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            // The last row may be short: with 12 cards, row 2 gets min(5, 12 - 10) = 2 cells.
            int count = Math.min(5, cards.size() - position * 5);
            int selectIndex = -1;
            List<String> titles = new ArrayList<>();
            List<Integer> states = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                CardItem item = cards.get(position * 5 + i);
                titles.add((item.index + 1) + "");
                states.add(item.state);
                if (item.current) {
                    selectIndex = i;
                }
            }
            // 0 leaves the view's own selected color in place.
            if (themeColor != 0) {
                holder.questionView.selectedColor = themeColor;
            }
            holder.questionView.setData(titles, states, selectIndex);
        }
    }

    /**
     * Turns a tap inside one row's view into a flat card index.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements QuestionCardNormalView.OnGCItemClickListener {
        public QuestionCardNormalView questionView;

        public CardViewHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.view1);
            questionView.setOnGCItemClickListener(this);
        }

        @Override
        public void onItemClick(int position) {
            if (itemClickListener != null) {
                // Row times 5 plus column, e.g. column 3 of row 2 reports 13.
                itemClickListener.onItemClick(questionView, getAdapterPosition() * 5 + position);
            }
        }
    }
}
