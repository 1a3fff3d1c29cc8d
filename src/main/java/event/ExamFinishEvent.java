package event;

/**
 * 考试已交卷。
 */
public class ExamFinishEvent {
}
