/*
 * Gson model of the submitAnswers reply; unanswered questions count in neither correct nor wrong,
 * so three questions with one right and one wrong give 1 and 1.
 */
package com.nortazo.model;

import java.util.List;

/**
 * The server's answer to submitAnswers: the status, the counts of correct and wrong answers and
 * the questions of the test.
 */
public class SubmitResultResponse {
    private String status;
    private int correct;
    private int wrong;
    private List<Question> questions;

    public String getStatus() {
        return status;
    }

    public int getCorrect() {
        return correct;
    }

    public int getWrong() {
        return wrong;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
