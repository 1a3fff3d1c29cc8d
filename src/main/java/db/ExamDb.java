/*
 * Keeps an exam's answers locally, one row per server host, exam and question, holding a JSON map
 * from sub-question index to answer. save reads that row, merges in the new answer and writes it
 * back, or inserts a row when none exists.
 */
package db;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.melrato.app.bean.db.ExamUserAnswers;
import com.melrato.app.network.ApiConfig;

import org.litepal.crud.DataSupport;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.ApiClient;

/**
 * 把考试作答保存到本地（ExamUserAnswers），每个服务器地址、考试、题目一行，answers 为
 * {小题序号: 答案} 的 json。
 */
public class ExamDb {

    /**
     * Gives Gson the Map<Integer, String> type so the keys are read back as Integer.
     */
    private static final Type ANSWERS_TYPE = new TypeToken<Map<Integer, String>>() {
    }.getType();

    public void save(int examId, String questionId, int index, String answer) {
        String host = ApiConfig.host();
        List<ExamUserAnswers> rows = DataSupport.where("host = ? and exam_id = ? and question_id = ?", host, examId + "", questionId)
                .find(ExamUserAnswers.class);
        Map<Integer, String> answers = null;
        if (rows != null && rows.size() > 0 && !TextUtils.isEmpty(rows.get(0).getAnswers())) {
            answers = ApiClient.createGson().fromJson(rows.get(0).getAnswers(), ANSWERS_TYPE);
        }
        if (answers == null) {
            answers = new HashMap<>();
        }
        // A second answer for the same index replaces the first.
        answers.put(index, answer);
        String json = ApiClient.createGson().toJson(answers, ANSWERS_TYPE);
        if (rows != null && rows.size() > 0) {
            ExamUserAnswers update = new ExamUserAnswers();
            update.setAnswers(json);
            update.updateAll("host = ? and exam_id = ? and question_id = ?", host, examId + "", questionId);
        } else {
            ExamUserAnswers row = new ExamUserAnswers();
            row.setHost(host);
            row.setExam_id(examId);
            // The new row stores questionId as an int, so it must be numeric text.
            row.setQuestion_id(Integer.valueOf(questionId));
            row.setAnswers(json);
            row.save();
        }
    }
}
