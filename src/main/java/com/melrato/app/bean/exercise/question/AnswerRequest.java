/*
 * Serializable request body pairing an id with a list of loosely typed sub-answer maps.
 */
package com.melrato.app.bean.exercise.question;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AnswerRequest implements Serializable {
    public String id;
    public List<Map<String, Object>> sub_answers;
}
