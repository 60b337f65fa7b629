/*
 * Plain model that Gson fills by field name, with no setters; the server also sends an answer key
 * for each question, but this class has no field for it, so parsing drops it.
 */
package com.nortazo.model;

import java.util.List;

/**
 * One question of a test as the server sends it: its id, heading, text and the options, which
 * are answered by their 1-based number.
 */
public class Question {
    private String questionId;
    private String heading;
    private String question;
    private List<String> options;

    public String getQuestionId() {
        return questionId;
    }

    public String getHeading() {
        return heading;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getOptions() {
        return options;
    }
}
