package app.model;

/**
 * 考试提交或开始后，通知竞赛页面刷新。
 */
public class ContestRefreshEvent {
}
