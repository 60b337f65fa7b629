/*
 * Immutable value that DatabaseManager.getExamList builds from the exam_id, title and subtitle
 * columns, in that order; the list screen shows the title and subtitle and passes the id on.
 */
package com.nortazo.model;

/**
 * An exam row of the local database.
 */
public class ExamItem {
    private final String examId;
    private final String title;
    private final String subtitle;

    public ExamItem(String examId, String title, String subtitle) {
        this.examId = examId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getExamId() {
        return examId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
