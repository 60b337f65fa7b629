/*
 * SQLite helper kept as a process-wide singleton that stores exams and their mock tests in two
 * tables linked by exam_id. initializeInstance must run before getInstance, which throws
 * otherwise. The query methods read rows into ExamItem and MockTest.MockTestItem lists, and the
 * delete methods remove test rows by id or all at once.
 */
package com.nortazo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortazo.model.ExamItem;
import com.nortazo.model.MockTest;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database of exams and their tests. The Application initialises it once, then
 * every screen reaches it through getInstance(). Each query opens the database if it is closed.
 */
public class DatabaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "nortazo.db";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_EXAM = "exam";
    public static final String TABLE_TEST = "test";
    /**
     * Written by initializeInstance and read by getInstance, both synchronized on the class so
     * every thread sees the same instance.
     */
    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized void initializeInstance(Context context) {
        // Keeps the application context, so the helper never holds an activity; a second call
        // replaces the instance with a new helper.
        instance = new DatabaseManager(context.getApplicationContext());
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DatabaseManager is not initialized, call initializeInstance first.");
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the file is first opened; paid and status default to 0, so rows inserted
        // without them count as free and as status 0.
        db.execSQL("CREATE TABLE " + TABLE_EXAM + " (exam_id TEXT PRIMARY KEY, title TEXT, subtitle TEXT, type TEXT, paid INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + TABLE_TEST + " (test_id TEXT PRIMARY KEY, exam_id TEXT, test_name TEXT, description TEXT, details TEXT, status INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops both tables with all their rows and rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TEST);
        onCreate(db);
    }

    public void open() {
        // Only forces the file to be created or opened, which runs onCreate the first time.
        getWritableDatabase();
    }

    /**
     * The exams of a type, paid or free.
     */
    public List<ExamItem> getExamList(String type, boolean paid) {
        List<ExamItem> items = new ArrayList<>();
        // The arguments are bound as text, but comparing them with the INTEGER paid column applies
        // numeric affinity, so "1" matches a stored 1.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT exam_id, title, subtitle FROM " + TABLE_EXAM + " WHERE type = ? AND paid = ?",
                new String[]{type, paid ? "1" : "0"});
        while (cursor.moveToNext()) {
            items.add(new ExamItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return items;
    }

    public List<MockTest.MockTestItem> getTests(String examId) {
        List<MockTest.MockTestItem> tests = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT test_name, description, details, status FROM " + TABLE_TEST + " WHERE exam_id = ?",
                new String[]{examId});
        while (cursor.moveToNext()) {
            tests.add(new MockTest.MockTestItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
        }
        cursor.close();
        return tests;
    }

    /**
     * Deletes every local test row, so that the next sync fetches them afresh.
     */
    public void clearAll() {
        getWritableDatabase().delete(TABLE_TEST, null, null);
    }

    public void removeTest(String testId) {
        getWritableDatabase().delete(TABLE_TEST, "test_id = ?", new String[]{testId});
    }
}
