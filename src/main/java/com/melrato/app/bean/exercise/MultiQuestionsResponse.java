/*
 * Wraps a list of QuestionResponse objects in an ApiResponse; the getter returns an empty list in
 * place of a null field, so callers can iterate without a null check.
 */
package com.melrato.app.bean.exercise;

import app.network.response.ApiResponse;

import java.util.Collections;
import java.util.List;

public class MultiQuestionsResponse extends ApiResponse {

    public List<QuestionResponse> questions;

    public List<QuestionResponse> getQuestions() {
        return null == questions ? Collections.emptyList() : questions;
    }

    public void setQuestions(List<QuestionResponse> questions) {
        this.questions = questions;
    }
}
