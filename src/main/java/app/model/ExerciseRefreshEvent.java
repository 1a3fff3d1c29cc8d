package app.model;

/**
 * 消息跳转：切换到练习页（刷题）。
 */
public class ExerciseRefreshEvent {
}
