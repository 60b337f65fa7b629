/*
 * Robolectric tests of the exam list and mock-test list screens, which read the local database.
 * Each test writes rows with insert, builds a screen and reads the children of its RecyclerView.
 * row depends on the few rows all being laid out, and text reads a TextView found under a given
 * view.
 */
package com.nortazo.tab;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nortazo.currentaffairs.R;
import com.nortazo.db.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private void insert(String table, String... columnsAndValues) {
        ContentValues row = new ContentValues();
        // Arguments alternate column and value, so an odd count fails with
        // ArrayIndexOutOfBoundsException on the last column. The values are strings, and SQLite's
        // column affinity stores "1" in an INTEGER column as 1.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        // Goes through getInstance, so it writes the same database the screens read.
        DatabaseManager.getInstance().getWritableDatabase().insert(table, null, row);
    }

    private View row(Activity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(position);
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void quizExamsShowAsCardsAndOpenTheirTests() {
        insert(DatabaseManager.TABLE_EXAM, "exam_id", "35", "title", "Vocabulary", "subtitle", "Words", "type", "quiz");
        insert(DatabaseManager.TABLE_EXAM, "exam_id", "36", "title", "Idioms", "subtitle", "Phrases", "type", "quiz");
        insert(DatabaseManager.TABLE_EXAM, "exam_id", "37", "title", "Paid", "type", "quiz", "paid", "1");
        insert(DatabaseManager.TABLE_EXAM, "exam_id", "40", "title", "News", "type", "article");
        VocabExamActivity screen = Robolectric.buildActivity(VocabExamActivity.class).setup().get();
        // Of the four exams, only 35 and 36 are free quiz exams: 37 is paid and 40 has the type
        // article, so two cards show.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        View card = row(screen, 1);
        assertEquals("Idioms", text(card, R.id.title_text));
        assertEquals("Phrases", text(card, R.id.subtitle_text));

        card.performClick();
        Intent tests = shadowOf(screen).getNextStartedActivity();
        assertEquals(VocabTestActivity.class.getName(), tests.getComponent().getClassName());
        // The clicked card passes its exam id to the test list as a string extra.
        assertEquals("36", tests.getStringExtra("exam_id"));
        // The tests are inserted after the click but before the next screen is built, because that
        // screen reads them when it is created; the row for exam 35 must not appear there.
        insert(DatabaseManager.TABLE_TEST, "test_id", "3", "exam_id", "36", "test_name", "Idioms 1", "description", "", "status", "1");
        insert(DatabaseManager.TABLE_TEST, "test_id", "4", "exam_id", "35", "test_name", "Vocabulary 1", "description", "", "status", "1");
        Activity idioms = Robolectric.buildActivity(VocabTestActivity.class, tests).setup().get();
        assertEquals(1, ((RecyclerView) idioms.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Idioms 1", text(row(idioms, 0), R.id.title_text));
    }

    private Intent testsOf(String examId) {
        return new Intent(RuntimeEnvironment.getApplication(), VocabTestActivity.class).putExtra("exam_id", examId);
    }

    @Test
    public void mockTestsOfTheExamShowColouredByStatus() {
        insert(DatabaseManager.TABLE_TEST, "test_id", "1", "exam_id", "35", "test_name", "Mock 1", "description", "First\nSecond", "details", "20 questions", "status", "0");
        insert(DatabaseManager.TABLE_TEST, "test_id", "2", "exam_id", "35", "test_name", "Mock 2", "description", "Easy", "details", "10 questions", "status", "1");
        insert(DatabaseManager.TABLE_TEST, "test_id", "3", "exam_id", "36", "test_name", "Other", "description", "", "details", "", "status", "1");
        VocabTestActivity screen = Robolectric.buildActivity(VocabTestActivity.class, testsOf("35")).setup().get();
        // Test 3 belongs to exam 36, so exam 35's screen shows only two rows.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        View first = row(screen, 0);
        assertEquals("Mock 1", text(first, R.id.title_text));
        // Only the first line of the two-line description is shown as the subtitle.
        assertEquals("First", text(first, R.id.subtitle_text));
        assertEquals("20 questions", text(first, R.id.extra_text));
        // The status 0 row and the status 1 row are drawn in different colours; these two
        // assertions check one colour from each row.
        assertEquals(Color.parseColor("#F95353"), ((TextView) first.findViewById(R.id.title_text)).getCurrentTextColor());
        assertEquals(Color.parseColor("#3FA53F"), ((TextView) row(screen, 1).findViewById(R.id.subtitle_text)).getCurrentTextColor());

        first.performClick();
        // Clicking a test shows a toast with its name.
        assertEquals("Test : Mock 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyDatabaseShowsEmptyMessages() {
        Activity exams = Robolectric.buildActivity(VocabExamActivity.class).setup().get();
        // With no rows inserted, the exam list shows its empty message.
        assertEquals(View.VISIBLE, exams.findViewById(R.id.norecord).getVisibility());
        Activity tests = Robolectric.buildActivity(VocabTestActivity.class, testsOf("35")).setup().get();
        // The test list instead sets its message text and hides the RecyclerView;
        // android.R.id.content limits text() to the screen's content view.
        assertEquals("No mock tests available", text(tests.findViewById(android.R.id.content), R.id.norecord));
        assertEquals(View.GONE, tests.findViewById(R.id.recycler_view).getVisibility());
    }
}
