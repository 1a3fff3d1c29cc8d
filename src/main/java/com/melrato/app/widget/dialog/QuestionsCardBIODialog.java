/*
 * Gives the contest answer card an entry point that supports grouping: setData counts finished
 * items, copies the list, and passes it to bindCards with the group and mode.
 */
package com.melrato.app.widget.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 生物题的答题卡：与竞赛答题卡相同，另支持按组（每组 5 题）显示；已作答数为已提交（答对或答错）的题数
 */
public class QuestionsCardBIODialog extends QuestionsCardContestDialog {

    /**
     * @param currentPage 当前组（一行 5 题）
     * @param isGroupMode 是否按组切换
     */
    public void setData(List<CardItem> items, String title, int currentIndex, int currentPage, boolean isGroupMode) {
        // Only states 2 and 3 count as done, e.g. states [0,1,2,3,2] give 3; state 1 is not
        // counted.
        int done = 0;
        for (CardItem item : items) {
            if (item.state == 2 || item.state == 3) {
                done++;
            }
        }
        bindCards(new ArrayList<QuestionsCardContestDialog.CardItem>(items), title, currentIndex, currentPage, isGroupMode, done);
    }

    public static class CardItem extends QuestionsCardContestDialog.CardItem {
    }
}
