/*
 * Robolectric tests of the StartTestActivity screen, run against a StubServer built from TESTS
 * and, in one case, against a plain server from Network.serve. Before each test, test 1's
 * questions are fetched once through ApiService. Each test then refills QuestionStore, starts the
 * screen with intent extras, and drives the pages, the submit button, the countdown clock or the
 * back dialog. Server replies arrive on another thread, so assertions that depend on them wait
 * with waitFor.
 */
package com.nortazo.tab;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.nortazo.ScholarshipContainer;
import com.nortazo.currentaffairs.R;
import com.nortazo.db.DatabaseManager;
import com.nortazo.helper.QuestionStore;
import com.nortazo.model.ApiService;
import com.nortazo.model.Question;
import com.nortazo.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.nortazo.Network.serve;
import static com.nortazo.Network.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTestActivityTest {
    /**
     * Maps test id 1 to three questions; each answer is the 1-based number of the right option,
     * and since Question has no answer field, the client never reads it.
     */
    static final String TESTS = "{\"1\": ["
            + "{\"questionId\": \"11\", \"heading\": \"Sums\", \"question\": \"2 + 3\", \"options\": [\"4\", \"5\", \"6\", \"7\"], \"answer\": 2},"
            + "{\"questionId\": \"12\", \"heading\": \"Towns\", \"question\": \"Capital\", \"options\": [\"Delhi\", \"Pune\"], \"answer\": 1},"
            + "{\"questionId\": \"13\", \"heading\": \"Sums\", \"question\": \"3 x 3\", \"options\": [\"6\", \"3\", \"12\", \"9\"], \"answer\": 4}]}";
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private List<Question> questions;

    /** Loads test 1's questions as TestActivity does. */
    @Before
    public void startServer() throws Exception {
        server = new StubServer(new StringReader(TESTS), 0);
        server.grant("u", "1");
        // Set before every test, which also replaces any address an earlier serve call left in the
        // property.
        System.setProperty("nortazo.baseurl", server.getUrl());
        // commit writes synchronously, so user_id u is stored before any screen reads it.
        app.getSharedPreferences("user", 0).edit().putString("user_id", "u").commit();
        ApiService api = new Retrofit.Builder().baseUrl(server.getUrl()).addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
        // execute runs the call synchronously on the test thread; the three parsed Question
        // objects are kept for every screen this test starts.
        questions = api.getTestQuestions("u", "1", "").execute().body().getQuestions();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private StartTestActivity startTest(String src, String minutes) {
        return testScreen(src, minutes).get();
    }

    private ActivityController<StartTestActivity> testScreen(String src, String minutes) {
        // The store is static and addQuestions appends, so without clearing, a second screen in
        // the same test would see six questions.
        QuestionStore.clearQuestions();
        QuestionStore.addQuestions(questions);
        Intent intent = new Intent(app, StartTestActivity.class).putExtra("test_id", "1").putExtra("test_name", "Demo")
                .putExtra("question", "3").putExtra("time", minutes).putExtra("src", src).putExtra("activity", "TestActivity");
        // setup runs create, start and resume, so the fragments and the clock exist when this
        // returns.
        return Robolectric.buildActivity(StartTestActivity.class, intent).setup();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(StartTestActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private String submitAndToast(StartTestActivity activity) throws InterruptedException {
        // The count is taken before the click, so the wait ends on a toast from this click and not
        // on one from an earlier screen.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pagesShowTheirQuestionAndTheButtonsTheCodeGives() throws Exception {
        StartTestActivity activity = startTest("Test", "1");
        View screen = activity.getWindow().getDecorView();
        assertEquals("Demo", text(screen, R.id.textViewTestName));
        assertEquals("Sums", text(screen, R.id.test_heading));
        assertEquals("1/3", text(screen, R.id.remainingquestion));
        // One minute left prints as minutes and seconds: 01:00 at the start, or 00:5x once a tick
        // has passed.
        assertTrue(text(screen, R.id.remainingtime).matches("0[01]:[0-5]\\d"));
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("2 + 3", text(page, R.id.tvQuestion));
        // Option ids are 1-based, so id 4 on the first page is its fourth option, 7.
        assertEquals("7", text(page, 4));
        // The first page hides Previous, and every page except the last hides Submit.
        assertEquals(View.GONE, activity.findViewById(R.id.ibPrev).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSubmit).getVisibility());

        click(activity, R.id.ibNext);
        assertEquals("Towns", text(screen, R.id.test_heading));
        assertEquals("2/3", text(screen, R.id.remainingquestion));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibPrev).getVisibility());
        click(activity, R.id.ibNext);
        assertEquals("3/3", text(screen, R.id.remainingquestion));
        // On the last page Next is hidden and Submit is shown; going back a page reverses both.
        assertEquals(View.GONE, activity.findViewById(R.id.ibNext).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSubmit).getVisibility());
        click(activity, R.id.ibPrev);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibNext).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnSubmit).getVisibility());
    }

    @Test
    public void chosenAnswersAreScoredAndResultShown() throws Exception {
        ContentValues row = new ContentValues();
        row.put("test_id", "1");
        row.put("exam_id", "35");
        // A row with only ids lets the test check that a successful submit removes test 1's local
        // row.
        DatabaseManager.getInstance().getWritableDatabase().insert(DatabaseManager.TABLE_TEST, null, row);
        StartTestActivity activity = startTest("Test", "1");
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // Page 0 picks option 2, which is 5, the right answer to 2 + 3; page 2 picks option 3,
        // which is 12, wrong for 3 x 3 whose answer is 4; page 1 stays unanswered. In
        // submitAnswers' format this is 11#2|12#0|13#3, which the server scores as one correct and
        // one wrong.
        pages.get(0).getView().findViewById(2).performClick();
        pages.get(2).getView().findViewById(3).performClick();

        assertEquals("Test submitted", submitAndToast(activity));
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("1", result.getStringExtra("test_id"));
        // A successful submit also stores post_sync_date in the user preferences.
        assertNotNull(app.getSharedPreferences("user", 0).getString("post_sync_date", null));
        assertTrue(DatabaseManager.getInstance().getTests("35").isEmpty());

        View screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get().getWindow().getDecorView();
        // The total is the question count, 3, while the unanswered question appears in neither
        // count.
        assertEquals("Total Questions : 3", text(screen, R.id.tvTotal));
        assertEquals("Correct : 1", text(screen, R.id.tvCorrect));
        assertEquals("Wrong : 1", text(screen, R.id.tvWrong));
    }

    @Test
    public void submitBranchesShowTheirToasts() throws Exception {
        // Both screens submit test 1 to the same server, which answers the second one with the
        // already-submitted status.
        assertEquals("Test submitted", submitAndToast(startTest("Test", "1")));
        assertEquals("Result already submitted", submitAndToast(startTest("Test", "1")));

        // A path the server does not handle sends the screen down its failure branch.
        System.setProperty("nortazo.baseurl", server.getUrl() + "missing/");
        assertEquals("Something went wrong, Please try again. ", submitAndToast(startTest("Test", "1")));
        // serve points the property at a server whose every reply has status 0, which gives the
        // error toast while the screen stays open.
        HttpServer other = serve(200, "{\"status\": \"0\"}");
        StartTestActivity activity = startTest("Test", "1");
        assertEquals("Error In Result submission ", submitAndToast(activity));
        assertFalse(activity.isFinishing());
        // stop(0) closes the server at once; the property still points at it until the next test's
        // setup.
        other.stop(0);
    }

    @Test
    public void scholarshipSubmitShowsResultDialogThenContainer() throws Exception {
        StartTestActivity activity = startTest("Scholarship", "1");
        activity.findViewById(R.id.btnSubmit).performClick();
        // This preference flag is set on the scholarship path, so waiting for it also waits for
        // the server's reply.
        waitFor(() -> app.getSharedPreferences("user", 0).getBoolean("scholarship_submitted", false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.result_info), text(dialog.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals(app.getString(R.string.scholarship_result_info), text(dialog.getWindow().getDecorView(), R.id.tvMessage));

        // OK on the result dialog opens ScholarshipContainer and finishes the test screen.
        dialog.findViewById(R.id.btnOk).performClick();
        assertEquals(ScholarshipContainer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clockCountsDownAndTimeUpOffersSubmitOrLeave() throws Exception {
        // Sixty-two minutes is more than an hour, so the clock adds an hours field: 01:02:00 at
        // the start, or 01:01:xx after a tick.
        assertTrue(text(startTest("Test", "62").getWindow().getDecorView(), R.id.remainingtime).matches("01:0[12]:[0-5]\\d"));
        // The clock of a destroyed screen must not fire: after 61 seconds there is still no
        // time-up dialog.
        testScreen("Test", "1").destroy();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        StartTestActivity activity = startTest("Test", "1");
        // 61 seconds is more than the one minute given, so the clock shows Completed. and opens
        // the time-up dialog.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("Completed.", text(activity.getWindow().getDecorView(), R.id.remainingtime));
        // Cancel in the time-up dialog finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.canceldialog).performClick();
        assertTrue(activity.isFinishing());

        activity = startTest("Test", "1");
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Submit in the time-up dialog sends the answers and shows the success toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitdialog).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Test submitted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksFirstThenDoneLeavesAndClearsQuestions() throws Exception {
        StartTestActivity activity = startTest("Test", "1");
        // Back does not leave at once but opens an exit dialog, and its cancel button keeps the
        // test open.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnexitcancel).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit this test?", text(dialog.getWindow().getDecorView(), R.id.txtexit));
        dialog.findViewById(R.id.btnexitDone).performClick();
        assertTrue(activity.isFinishing());
        // Leaving empties the static question store, so the next screen starts with no questions.
        assertTrue(QuestionStore.getQuestions().isEmpty());
    }
}
