/*
 * Gson model of the getTestQuestions reply: the status text, whether the user has bought the test,
 * and its question list.
 */
package com.nortazo.model;

import java.util.List;

/**
 * The server's answer to getTestQuestions.
 */
public class TestResponse {
    private String status;
    private boolean purchased;
    private List<Question> questions;

    public String getStatus() {
        return status;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
