/*
 * Receives a question page's actions with its WebView, question id and raw URL.
 */
package cardview;

import android.webkit.WebView;

/**
 * 题目卡片网页发出的动作（如记录选项、打开解析、评论等），action 为网页传来的地址串
 */
public interface WebActionListener {
    void onWebAction(WebView web, String questionId, String action);
}
