/*
 * Enum with three constants and no fields; ordinals follow declaration order, EXAM first.
 */
package com.melrato.app.activity.contest.exam;

/**
 * 考试页的显示模式：作答，或交卷后查看（答案已公布 / 尚未公布）
 */
public enum ExamMode {
    EXAM,
    RELEASED,
    NORELEASED
}
