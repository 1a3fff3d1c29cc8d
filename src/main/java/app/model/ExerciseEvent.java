package app.model;

/**
 * 消息跳转：切换到练习页（考试）。
 */
public class ExerciseEvent {
}
