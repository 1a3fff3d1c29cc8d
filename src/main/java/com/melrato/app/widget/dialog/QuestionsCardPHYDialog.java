/*
 * Shows a bottom dialog of question numbers laid out five to a row, with previous and next buttons
 * that step by one question or by one group of five. setData fills in the list, title, mode and
 * position, and derives the group count and the answered summary. setItemClickListener supplies
 * the callback. Both must run before createContentView, because initViews reads those fields once
 * and hands the listener to the adapter, which passes it to each row holder it creates. Every tap
 * on a cell or a button ends in OnTitleClickListener.onItemClick with a zero-based index into
 * questions, and nothing shown here moves the selection itself.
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

public class QuestionsCardPHYDialog extends ZXBottomFullDialog {
    public RecyclerView recyclerView;

    public QuestionAdapter adapter;

    public TextView titleText,subtitleText,cardStatsText,toggleText;

    /**
     * The adapter reads this field again at every bind, but it sizes its rows only once, in its
     * constructor.
     */
    public List<QuestionItem> questions = new ArrayList<>();

    public OnTitleClickListener itemClickListener;

    public String title = "",statsSummary = "";

    /**
     * True steps by groups of five and false steps by single questions; the flag also decides
     * whether the stats panel and its toggle are shown.
     */
    public boolean isGroupMode;

    /**
     * currentIndex is the zero-based question used in single mode, currentGroup is the zero-based
     * row used in group mode, and groupCount is derived in setData.
     */
    public int currentIndex,currentGroup,groupCount;


    /**
     * Keeps the caller's list reference rather than a copy. The group count is a ceiling division
     * by five: 12 questions give 12/5 = 2, plus 1 for the remainder, so 3 groups; an empty list
     * gives 0.
     */
    public void setData(List<QuestionItem> questions,String title,int currentIndex,int currentGroup,boolean isGroupMode) {
        this.questions = questions;
        this.title = title;
        this.isGroupMode = isGroupMode;
        this.currentIndex = currentIndex;
        this.currentGroup = currentGroup;
        // questions are grouped five per row
        groupCount = questions.size()/5 + (questions.size()%5 == 0 ? 0 : 1);

        // Only items with status 2 or 3 count as answered; every other status value is left out of
        // the summary.
        int answeredCount = 0;
        for (int i = 0; i <questions.size() ; i++) {
            if(questions.get(i).status == 2 || questions.get(i).status == 3){
                answeredCount ++;
            }
        }
        // The summary shows the total first and then the answered count, so 12 questions with 4 at
        // status 2 or 3 yield 12 and 4.
        statsSummary = String.format("共 %d 题   已作答 %d 题",questions.size(),answeredCount);
    }

    public void setItemClickListener(OnTitleClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View contentView = inflater.inflate(R.layout.layout_questions_card,container,false);
        initViews(contentView);
        return contentView;
    }

    /**
     * The adapter is created here, after setData, so its row count matches the list. In group mode
     * the stats panel is hidden; otherwise it starts expanded, with a toggle to collapse it.
     */
    private void initViews(View contentView) {
        recyclerView = contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new QuestionAdapter();
        recyclerView.setAdapter(adapter);
        // The listener reference is copied now, so a listener set after this point never reaches
        // the adapter or its rows.
        adapter.setListener(itemClickListener);
        titleText = contentView.findViewById(R.id.text1);
        subtitleText = contentView.findViewById(R.id.text2);
        toggleText = contentView.findViewById(R.id.text4);
        cardStatsText = contentView.findViewById(R.id.text3);

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView btn1 = contentView.findViewById(R.id.btn_1);
        TextView btn2 = contentView.findViewById(R.id.btn_2);
        // Labels read previous/next group in group mode and previous/next question otherwise.
        btn1.setText(isGroupMode ? "上一组" : "上一题");
        btn2.setText(isGroupMode ? "下一组" : "下一题");

        titleText.setText(title);
        subtitleText.setText(statsSummary);

        // Buttons are disabled only at the ends of the range. With a single group, currentGroup 0
        // is both the first and the last group, so both buttons are disabled.
        if(isGroupMode){
            if(currentGroup <= 0 ){
                setButtonEnabled(btn1,false);
            }
            if(currentGroup >= groupCount-1){
                setButtonEnabled(btn2,false);
            }

            contentView.findViewById(R.id.view1).setVisibility(View.GONE);
            cardStatsText.setVisibility(View.GONE);
        }else {
            if(currentIndex <= 0){
                setButtonEnabled(btn1,false);
            }
            if(currentIndex >= questions.size() -1){
                setButtonEnabled(btn2,false);
            }

            contentView.findViewById(R.id.view1).setVisibility(View.VISIBLE);
            cardStatsText.setVisibility(View.VISIBLE);
            // The panel starts visible, so the toggle starts in its expanded state.
            updateToggleState(true);
            // Flips the stats panel and keeps the toggle label and arrow in step with its
            // visibility.
            toggleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardStatsText.getVisibility() == View.VISIBLE) {
                        cardStatsText.setVisibility(View.GONE);
                        updateToggleState(false);
                    } else {
                        cardStatsText.setVisibility(View.VISIBLE);
                        updateToggleState(true);
                    }
                }
            });
        }

        // Repeats the boundary check, so a click at the first group or question sends nothing
        // instead of a negative index.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isGroupMode){
                    if(currentGroup <= 0){
                        return;
                    }else {
                        if(itemClickListener != null){
                            // This is the first question of the previous group: from group 2 it is
                            // (2-1)*5 = 5.
                            int index = (currentGroup-1)*5;
                            itemClickListener.onItemClick(view,index);
                        }
                    }
                }else {
                    if(currentIndex <= 0){
                        return;
                    }else {
                        if(itemClickListener != null){
                            itemClickListener.onItemClick(view,currentIndex-1);
                        }
                    }
                }
            }
        });

        // Mirrors the previous button: at the last group or the last question nothing is sent.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isGroupMode){
                    if(currentGroup >= groupCount-1){
                        return;
                    }else {
                        if(itemClickListener != null){
                            // From group 0 this gives 5. Because currentGroup is below
                            // groupCount-1, the result always points inside the list.
                            int index = (currentGroup+1)*5;
                            itemClickListener.onItemClick(view,index);
                        }
                    }
                }else {
                    if(currentIndex  >= questions.size() - 1){
                        return;
                    }else {
                        if(itemClickListener != null){
                            itemClickListener.onItemClick(view,currentIndex+1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Expanded shows the collapse label with its icon on the right; collapsed shows the expand
     * label.
     */
    private void updateToggleState(boolean isExpanded) {
        Drawable drawable = getResources().getDrawable(
                isExpanded ? R.drawable.icon_shouqi : R.drawable.icon_zhankai
        );
        toggleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        toggleText.setText(isExpanded ? "收起" : "展开");
    }

    /**
     * Disabling both blocks clicks and dims the text to a translucent colour at alpha 76 of 255,
     * about 30 percent.
     */
    private void setButtonEnabled(TextView button, boolean enabled) {
        button.setEnabled(enabled);
        button.setTextColor(enabled
                ? Color.parseColor("#4D565F")
                : Color.argb(76, 86, 105, 123)
        );
    }


    /**
     * number is zero-based and is shown plus one. status goes to the row view unchanged, and
     * selected marks the cell to highlight.
     */
    public static class QuestionItem {
        public int number;
        public String content;
        public int status;
        public boolean selected;
    }

    /**
     * Each adapter item is a row of up to five questions, not a single question.
     */
    public class QuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {
        public int pageCount;
        public OnTitleClickListener listener;

        public QuestionAdapter() {
            // Uses the same ceiling division as groupCount, taken from the list as it stands at
            // construction; it is not recomputed if questions changes later.
            pageCount = questions.size()/5 + (questions.size()%5 == 0 ? 0 : 1);
        }

        public void setListener(OnTitleClickListener l) {
            listener = l;
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public void onBindViewHolder(QuestionViewHolder holder, int position) {
            // Full rows hold five questions and only the last row holds the remainder: with 12
            // questions in 3 rows, row 2 gets 12 - 2*5 = 2. A single row holds the whole list,
            // which is at most five.
            int questionCount;
            if (pageCount == 1) {
                questionCount = questions.size();
            } else if(position < pageCount - 1) {
                questionCount = 5;
            } else {
                questionCount = questions.size() - position*5;
            }
            // Stays -1 when no item in the row is selected; if several are selected, the last one
            // wins.
            int currentSelectIndex = -1;
            List<String> titles = new ArrayList<>();
            List<Integer> statuses = new ArrayList<>();
            for(int i=0; i< questionCount; i++) {
                QuestionItem item = questions.get(position*5+i);
                // item.number+1 is added as ints before the string concatenation, so number 0
                // shows as "1".
                titles.add(item.number+1 + "");
                statuses.add(item.status);
                if (item.selected) {
                    currentSelectIndex = i;
                }
            }
            holder.questionView.setData(titles, statuses, currentSelectIndex);
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_questions_card_phy, parent, false);
            QuestionViewHolder holder = new QuestionViewHolder(view);
            // Each holder gets the adapter's listener at creation, so changing the adapter's
            // listener later leaves existing holders unchanged.
            holder.setListener(listener);
            return holder;
        }
    }

    public static class QuestionViewHolder extends RecyclerView.ViewHolder implements QuestionCardNormalView.OnGCItemClickListener {
        public QuestionCardNormalView questionView;
        public OnTitleClickListener listener;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.view1);
            questionView.setOnGCItemClickListener(this);
        }

        public void setListener(OnTitleClickListener l) {
            this.listener = l;
        }

        /**
         * Receives the cell position within this row and maps it to a question index: row 2, cell
         * 3 becomes 2*5 + 3 = 13.
         */
        @Override
        public void onItemClick(int position) {
            if (listener != null) {
                // each row holds five questions
                int index = getAdapterPosition() * 5 + position;
                listener.onItemClick(questionView, index);
            }
        }
    }

    public interface OnQuestionClickListener {
        void onItemClick(int position);
    }
}
