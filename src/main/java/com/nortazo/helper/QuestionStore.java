/*
 * Static holder that carries questions between screens. addQuestions appends to the questions
 * list, so callers clear it before loading a new test, while the result list is replaced whole.
 * The getters return the live lists, not copies.
 */
package com.nortazo.helper;

import com.nortazo.model.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the questions of the test being taken, and those the server returns with its result,
 * across screens.
 */
public class QuestionStore {
    private static final List<Question> questions = new ArrayList<>();
    private static List<Question> resultQuestions = new ArrayList<>();

    public static List<Question> getQuestions() {
        return questions;
    }

    public static void addQuestions(List<Question> list) {
        questions.addAll(list);
    }

    public static void clearQuestions() {
        questions.clear();
    }

    public static List<Question> getResultQuestions() {
        return resultQuestions;
    }

    public static void setResultQuestions(List<Question> list) {
        resultQuestions = list;
    }
}
