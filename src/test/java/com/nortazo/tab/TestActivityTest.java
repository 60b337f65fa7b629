/*
 * Robolectric tests that run TestActivity against a StubServer and check what each reply leads to:
 * StartTestActivity with the test's extras and questions, the shop page, a no-network alert, or a
 * toast. Each test gets a fresh server at the nortazo.baseurl system property and user id "u" in
 * the "user" preferences. startTest builds the activity and taps start, and waitFor then waits for
 * a started intent or a new toast. QuestionStore is static, so its contents carry over between
 * starts.
 */
package com.nortazo.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.nortazo.currentaffairs.R;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.util.Collections;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.nortazo.Network.serve;
import static com.nortazo.Network.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    /**
     * Test "1" has two questions whose keys are 1 and 2; test "2" has none, so the stub answers
     * status "0" for it.
     */
    static final String TESTS = "{\"1\": [{\"questionId\": \"11\", \"heading\": \"H1\", \"question\": \"Q1\", \"options\": [\"a\", \"b\"], \"answer\": 1},"
            + " {\"questionId\": \"12\", \"heading\": \"H2\", \"question\": \"Q2\", \"options\": [\"a\", \"b\"], \"answer\": 2}], \"2\": []}";
    private final Context app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the server take a free port, which is why the URL is read back with getUrl.
        server = new StubServer(new StringReader(TESTS), 0);
        System.setProperty("nortazo.baseurl", server.getUrl());
        // commit writes synchronously, so "u" is stored before the activity starts; the grants
        // below use the same id.
        app.getSharedPreferences("user", 0).edit().putString("user_id", "u").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Question "2" and time "1" should show as "2 Question" and "1 Minutes"; setup() brings the
     * activity to resumed before the tap.
     */
    private TestActivity startTest(String testId) {
        Intent intent = new Intent(app, TestActivity.class).putExtra("test_id", testId).putExtra("question", "2")
                .putExtra("time", "1").putExtra("test_name", "Demo").putExtra("src", "Test").putExtra("exam_id", "35");
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_start_test).performClick();
        return activity;
    }

    private Intent waitForStarted(TestActivity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Counting first means only a toast from this start is awaited, not one left by an earlier
     * call in the same test.
     */
    private String toastOnStart(String testId) throws InterruptedException {
        int shown = ShadowToast.shownToastCount();
        startTest(testId);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsDetailsAndStartOpensTestWithItsQuestions() throws Exception {
        // Only "u#1" is purchased, so the stub answers purchased true with status "1" and the two
        // questions.
        server.grant("u", "1");
        TestActivity activity = startTest("1");
        assertEquals("Demo", ((TextView) activity.findViewById(R.id.center_text2)).getText().toString());
        assertEquals("2 Question", ((TextView) activity.findViewById(R.id.textquestion)).getText().toString());
        assertEquals("1 Minutes", ((TextView) activity.findViewById(R.id.textminuts)).getText().toString());

        Intent started = waitForStarted(activity);
        assertEquals(StartTestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("test_id"));
        assertEquals("2", started.getStringExtra("question"));
        assertEquals("1", started.getStringExtra("time"));
        assertEquals("Demo", started.getStringExtra("test_name"));
        assertEquals("35", started.getStringExtra("exam_id"));
        assertEquals("Test", started.getStringExtra("src"));
        assertEquals("TestActivity", started.getStringExtra("activity"));
        // The stub has removed the "answer" key from each question it sends.
        assertEquals(2, QuestionStore.getQuestions().size());
        assertEquals("Q2", QuestionStore.getQuestions().get(1).getQuestion());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notPurchasedOpensShopPage() throws Exception {
        // No grant, so purchased is false and the activity opens WebArticle on the buy page
        // instead.
        Intent started = waitForStarted(startTest("1"));
        assertEquals(WebArticle.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.shop.example/index.php/products/mob_buy_products", started.getStringExtra("url"));
        assertEquals("Buy Test", started.getStringExtra("info_title"));
    }

    @Test
    public void offlineShowsNoNetworkAlert() {
        // A null active network reads as offline; the alert is checked without waiting, so it is
        // shown on the click itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startTest("1");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Network Connection", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void secondTapWhilePendingAsksToWaitAndBackCancels() throws Exception {
        TestActivity activity = startTest("1");
        activity.findViewById(R.id.btn_start_test).performClick();
        assertEquals("Please wait, Your request is processing.", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The condition never holds, so waitFor runs its full wait before checking that back kept
        // anything from opening.
        waitFor(() -> false);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eachStatusAndErrorShowsItsToast() throws Exception {
        // Test 2 is granted too, so its reply has purchased true and only the empty list differs.
        server.grant("u", "1");
        server.grant("u", "2");
        // Submitting marks "u#1" attempted, so the next start gets "already attempt"; 11#1 scores
        // correct and 12#0 counts as unanswered.
        new Retrofit.Builder().baseUrl(server.getUrl()).addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiService.class).submitAnswers("u", "1", "11#1|12#0", "").execute();
        assertEquals("already take this test", toastOnStart("1"));
        // A question left in the store shows that an empty reply clears it.
        QuestionStore.addQuestions(Collections.singletonList(new Question()));
        assertEquals("Sorry No Questions are Available for this Test", toastOnStart("2"));
        assertTrue(QuestionStore.getQuestions().isEmpty());
        // The stub has no context under /missing/, so the JDK server replies 404 and the failed
        // request gives the generic error toast.
        System.setProperty("nortazo.baseurl", server.getUrl() + "missing/");
        assertEquals(app.getString(R.string.error_msg), toastOnStart("1"));

        // Status "1" with an empty question list must give the same toast as status "0".
        HttpServer empty = serve(200, "{\"status\": \"1\", \"purchased\": true, \"questions\": []}");
        assertEquals("Sorry No Questions are Available for this Test", toastOnStart("1"));
        empty.stop(0);
    }
}
