/*
 * Runs a timed test over the questions held in QuestionStore, showing one QuestionFragment per
 * question in a ViewPager. Answers chosen in the fragments come back through onItemSelected and
 * are kept by pager position in attemptedAnswers. A countdown started in setupTest shows the
 * remaining time, and when it runs out it opens a dialog to submit or leave. Submitting cancels
 * the timer, posts the encoded answers with ids from the "user" preferences through Retrofit, and
 * on status "1" clears the local test records and then shows a scholarship message or opens
 * ResultActivity. onCreate must run initViews before setupTest and bindListeners, because both use
 * the views it looks up.
 */
package com.nortazo.tab;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.ScholarshipContainer;
import com.nortazo.constants.Urls;
import com.nortazo.currentaffairs.R;
import com.nortazo.db.DatabaseManager;
import com.nortazo.helper.AppUtils;
import com.nortazo.helper.QuestionStore;
import com.nortazo.model.ApiService;
import com.nortazo.model.Question;
import com.nortazo.model.SubmitResultResponse;

import okhttp3.OkHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StartTestActivity extends AppCompatActivity implements QuestionFragment.OnAnswerSelectedListener {
    private static final String TAG = StartTestActivity.class.getSimpleName();
    /**
     * One listener serves all three buttons and picks the action by view id. ViewPager also
     * reports each setCurrentItem change to pageChangeListener, which sets the same button
     * visibility, so the two blocks must agree.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d(TAG, "onClick: " + view.getId());
            switch (view.getId()) {
                case R.id.btnSubmit:

                    submitTest();
                    break;

                case R.id.ibPrev:
                    // Prev is hidden whenever page 0 shows, so this click normally comes from page
                    // 1 or later.
                    questionPager.setCurrentItem(questionPager.getCurrentItem() - 1);
                    if (questionPager.getCurrentItem() == 0) {
                        prevButton.setVisibility(View.GONE);
                        submitButton.setVisibility(View.GONE);
                    } else {
                        prevButton.setVisibility(View.VISIBLE);
                        nextButton.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                    }
                    break;

                case R.id.ibNext:
                    questionPager.setCurrentItem(questionPager.getCurrentItem() + 1);
                    // The last page is questions.size() - 1. With 10 questions, reaching index 9
                    // hides Next and shows Submit.
                    if (questionPager.getCurrentItem() == (questions.size() - 1)) {
                        nextButton.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                        prevButton.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    private List<Question> questions;
    private Button submitButton;
    private ImageButton nextButton, prevButton;
    private TextView testNameText, timerText, headingText, questionCounterText;
    private ViewPager questionPager;
    private String testId;
    /**
     * Holds one entry per question, indexed like the pager, with "0" meaning no answer yet.
     * setupTest fills it before any answer arrives, so onItemSelected can replace entries with
     * set().
     */
    private ArrayList<String> attemptedAnswers = new ArrayList<>();
    /**
     * Read only once, for the first showQuestion call in setupTest, and never changed here.
     */
    private int currentPosition = 0;
    /**
     * Taken from the "question" extra and used only in the counter text. The pager size comes from
     * questions.size() instead.
     */
    private int totalQuestions = 0;
    private ExamCountDownTimer countDownTimer = null;
    /**
     * Kept so the leave paths can cancel a request still in flight. It stays null until the first
     * submit.
     */
    Call<SubmitResultResponse> submitCall = null;
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The counter is 1-based, so position 0 shows "1/" followed by totalQuestions.
            questionCounterText.setText((position + 1) + "/" + totalQuestions);
            headingText.setText(questions.get(position).getHeading());
            if (questionPager.getCurrentItem() == 0) {
                prevButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (questionPager.getCurrentItem() == (questions.size() - 1)) {
                nextButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                prevButton.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_test2);
        // Keeps the display awake for the length of the timed test.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        setupTest();
        bindListeners();
    }

    private void initViews() {
        testNameText = (TextView) findViewById(R.id.textViewTestName);
        headingText = (TextView) findViewById(R.id.test_heading);
        questionCounterText = (TextView) findViewById(R.id.remainingquestion);
        timerText = (TextView) findViewById(R.id.remainingtime);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        nextButton = (ImageButton) findViewById(R.id.ibNext);
        prevButton = (ImageButton) findViewById(R.id.ibPrev);
        questionPager = (ViewPager) findViewById(R.id.viewPagerQuestion);

    }

    private void setupTest() {

        // Seeds a "0" for each question. Without these entries, attemptedAnswers.set in
        // onItemSelected would throw IndexOutOfBoundsException.
        for (int i = 0; i < QuestionStore.getQuestions().size(); i++) {
            attemptedAnswers.add(i, "0");
        }
        testId = getIntent().getStringExtra("test_id");
        testNameText.setText(getIntent().getStringExtra("test_name"));
        // Both the "question" and "time" extras must hold integer strings, because parseInt throws
        // on null or non-numeric text.
        totalQuestions = Integer.parseInt(getIntent().getStringExtra("question"));
        // Converts minutes to milliseconds: "30" gives 30 * 60 * 1000 = 1,800,000.
        int test_time = Integer.parseInt(getIntent().getStringExtra("time")) * 60 * 1000;
        questions = QuestionStore.getQuestions();
        // Ticks once a second. The timer starts even when no questions were found.
        countDownTimer = new ExamCountDownTimer(test_time, 1000);
        countDownTimer.start();
        prevButton.setVisibility(View.GONE);
        // On an empty or null list no adapter is set, so the pager stays blank and only the toast
        // explains why.
        if (questions != null && !questions.isEmpty()) {
            showQuestion(currentPosition);
            QuestionPagerAdapter questionPagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager());
            questionPager.setAdapter(questionPagerAdapter);
            // Keeps up to three pages on each side of the current one alive.
            questionPager.setOffscreenPageLimit(3);
        } else {
            Log.w(TAG, "onCreate: No question record found");
            Toast.makeText(StartTestActivity.this, "Sorry No Questions are available for this Test at the moment, Please try again.", Toast.LENGTH_SHORT).show();
        }
        // Added after setAdapter, so page 0 gets its heading and counter from showQuestion rather
        // than from this listener.
        questionPager.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they no longer write to views of a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    private void bindListeners() {
        nextButton.setOnClickListener(buttonClickListener);
        prevButton.setOnClickListener(buttonClickListener);
        submitButton.setOnClickListener(buttonClickListener);
    }

    private void submitTest() {
        Log.d(TAG, "submitAnswer: ");
        // Stopped first so the timer cannot run out during submission and open the finish dialog
        // on top of it.
        countDownTimer.cancel();
        SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
        // Missing ids are sent as empty strings.
        String userId = sharedPreferences.getString("user_id", "");
        String regId = sharedPreferences.getString("regId", "");
        final MaterialDialog progress = new MaterialDialog.Builder(this).title("Submitting Test").content(R.string.please_wait).progress(true, 0).show();
        // Builds a new client and Retrofit instance on each submission, allowing up to 300 seconds
        // for connecting, reading and writing.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Urls.BASEURL.getUrl()).addConverterFactory(GsonConverterFactory.create()).client(client).build();
        ApiService service = retrofit.create(ApiService.class);
        // The answers go as the single string built by buildAttemptedString. The call is stored so
        // the leave paths can cancel it.
        submitCall = service.submitAnswers(userId, testId, buildAttemptedString(), regId);
        // On Android, Retrofit delivers these callbacks on the main thread, so they can touch
        // views and dialogs directly.
        submitCall.enqueue(new Callback<SubmitResultResponse>() {
            @Override
            public void onResponse(Call<SubmitResultResponse> call, Response<SubmitResultResponse> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {
                    Log.d(TAG, "onResponse: result submit successfully ");
                    SubmitResultResponse submitResponse = response.body();
                    // Only "1" counts as success. "already attempt" still clears the local
                    // records, and any other status only shows a toast.
                    if (submitResponse.getStatus().equals("1")) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        SharedPreferences prefs = getSharedPreferences("user", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("post_sync_date", dateFormat.format(new Date(System.currentTimeMillis())));
                        editor.apply();
                        // Clears the local records, removes this test and closes the database
                        // before navigating away.
                        DatabaseManager.getInstance().clearAll();
                        DatabaseManager.getInstance().removeTest(testId);
                        DatabaseManager.getInstance().close();
                        Log.d(TAG, "onResponse: source : " + getIntent().getStringExtra("src"));
                        // The "src" extra must be present, because equals is called on it. On the
                        // scholarship path the progress dialog stays up until the dismissal
                        // further below.
                        if (getIntent().getStringExtra("src").equals("Scholarship")) {
                            Log.d(TAG, "onResponse: Source scholarship :");
                            AppUtils.onScholarshipSubmitted(getApplicationContext());
                            showResultDialog();
                        } else {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            List<Question> resultQuestions = submitResponse.getQuestions();
                            // ResultActivity gets the per-question results through QuestionStore,
                            // because the intent carries only counts and ids.
                            QuestionStore.setResultQuestions(resultQuestions);
                            System.out.println("array size :   " + QuestionStore.getResultQuestions().size());


                            Toast.makeText(StartTestActivity.this, "Test submitted", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(StartTestActivity.this, ResultActivity.class);
                            // The total is taken from the server's result list, not from
                            // totalQuestions.
                            intent.putExtra("tot_ques", "" + resultQuestions.size());
                            intent.putExtra("tot_time", getIntent().getStringExtra("time"));
                            intent.putExtra("type", getIntent().getStringExtra("type"));
                            intent.putExtra("subcategory", getIntent().getStringExtra("subcategory"));
                            intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
                            intent.putExtra("activity", getIntent().getStringExtra("activity"));
                            intent.putExtra("tot_correct", submitResponse.getCorrect());
                            intent.putExtra("tot_wrong", submitResponse.getWrong());
                            intent.putExtra("test_id", testId);
                            intent.putExtra("src", getIntent().getStringExtra("src"));
                            startActivity(intent);
                            // finish() makes isFinishing() true, so the shared dismissal below is
                            // skipped here; the progress dialog was already dismissed above.
                            finish();
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        }
                    } else if (submitResponse.getStatus().equals("already attempt")) {
                        Toast.makeText(StartTestActivity.this, "Result already submitted", Toast.LENGTH_SHORT).show();
                        DatabaseManager.getInstance().clearAll();
                        DatabaseManager.getInstance().removeTest(testId);
                        DatabaseManager.getInstance().close();
                    } else {
                        Toast.makeText(StartTestActivity.this, "Error In Result submission ", Toast.LENGTH_SHORT).show();
                    }
                    // Runs for the scholarship, "already attempt" and error-status paths, which
                    // leave the activity open.
                    if (!isFinishing()) {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                } else {
                    // Reached for non-2xx HTTP codes. The activity stays open, so the user can
                    // press Submit again.
                    Log.w(TAG, "onResponse: result submission failed : " + response.code() + " " + response.message());
                    if (!isFinishing()) {
                        Toast.makeText(StartTestActivity.this, "Something went wrong, Please try again. ", Toast.LENGTH_SHORT).show();
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SubmitResultResponse> call, Throwable t) {
                // Also reached when the leave paths cancel submitCall. By then isFinishing() is
                // true, so no toast is shown.
                Log.e(TAG, "onFailure: result submission : " + t.getMessage());
                if (!isFinishing()) {
                    Toast.makeText(StartTestActivity.this, "Something went wrong, Please try again. ", Toast.LENGTH_SHORT).show();
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Both OK and a back-key cancel send the user to ScholarshipContainer with CLEAR_TOP and
     * finish this activity. Touches outside the dialog are ignored.
     */
    private void showResultDialog() {
        Log.d(TAG, "showMessageBox: ");
        final Dialog dialog = new Dialog(StartTestActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.message);

        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation1;

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

        View okButton = dialog.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(StartTestActivity.this, ScholarshipContainer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Intent intent = new Intent(StartTestActivity.this, ScholarshipContainer.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });

        txtTitle.setText(R.string.result_info);
        if (Arrays.asList(2009L, 2016L).contains(20L)) {
            tvMessage.setText(R.string.aptitude_result_info);
        } else {
            tvMessage.setText(R.string.scholarship_result_info);
        }
        dialog.show();
    }

    /**
     * Sets the same heading and counter as onPageSelected but leaves the buttons unchanged. It is
     * used only for the first page.
     */
    private void showQuestion(int position) {
        Log.d(TAG, "setUpQuestions: " + position);

        headingText.setText(questions.get(position).getHeading());

        questionCounterText.setText((position + 1) + "/" + totalQuestions);
    }

    // Builds "questionId#answer|questionId#answer..." where unanswered questions get answer 0
    private String buildAttemptedString() {
        Log.d(TAG, "getQuesAttemptedConcatString: ");
        String quesAttemptedConcat = "";
        // Example: question ids 11, 12 and 13 with answers "2", "0" and "4" give "11#2|12#0|13#4|"
        // before the trim. attemptedAnswers needs at least questions.size() entries, which holds
        // because both are sized from QuestionStore.getQuestions().
        for (int i = 0; i < questions.size(); i++) {
            if (attemptedAnswers.get(i).equals("0")) {
                quesAttemptedConcat = quesAttemptedConcat + questions.get(i).getQuestionId() + "#0|";
            } else {
                quesAttemptedConcat = quesAttemptedConcat + questions.get(i).getQuestionId() + "#" + attemptedAnswers.get(i) + "|";
            }
        }
        // Drops the trailing "|". With no questions the string stays empty.
        quesAttemptedConcat = quesAttemptedConcat.substring(0, Math.max(0, quesAttemptedConcat.length() - 1));
        Log.d(TAG, "getQuesAttemptedConcatString: concat string : " + quesAttemptedConcat);
        return quesAttemptedConcat;
    }


    @Override
    public void onItemSelected(int position, int answer) {
        Log.d(TAG, "onItemSelected: " + position + "    " + answer);
        // position is the pager index the fragment was built with in getItem. An answer of 0 would
        // be stored as "0", which reads the same as unanswered.
        attemptedAnswers.set(position, String.valueOf(answer));
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        final Dialog dialog = new Dialog(StartTestActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.exit_xml);
        TextView message = (TextView) dialog.findViewById(R.id.txtexit);
        TextView title = (TextView) dialog.findViewById(R.id.tvExitTitle);
        message.setText("Do you want to exit this test?");
        title.setText("Exam Prep");
        Button btnexitcancel = (Button) dialog.findViewById(R.id.btnexitcancel);
        Button btnexitDone = (Button) dialog.findViewById(R.id.btnexitDone);
        btnexitcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        btnexitDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                countDownTimer.cancel();
                // isExecuted() is true once the call has been enqueued. Cancelling it makes
                // Retrofit report onFailure instead of a response.
                if (submitCall != null && submitCall.isExecuted()) {
                    submitCall.cancel();
                }
                QuestionStore.clearQuestions();
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
        dialog.show();
    }

    /**
     * Called when the timer runs out. "Cancel" leaves without submitting, and "done" submits the
     * current answers.
     */
    public void showFinishDialog() {

        final Dialog dialog = new Dialog(StartTestActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.finishexamdialog);
        Button cancel = (Button) dialog.findViewById(R.id.canceldialog);
        Button done = (Button) dialog.findViewById(R.id.submitdialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                countDownTimer.cancel();
                if (submitCall != null && submitCall.isExecuted()) {
                    submitCall.cancel();
                }
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }

        });

        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                submitTest();
            }
        });

        dialog.show();
        // Set after show(). Because outside touches do not cancel, this runs on a back-key cancel
        // and leaves the test the same way the cancel button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                countDownTimer.cancel();
                if (submitCall != null && submitCall.isExecuted()) {
                    submitCall.cancel();
                }
                finish();
                overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
            }
        });
    }

    /**
     * FragmentStatePagerAdapter creates fragments on demand and saves the state of pages that drop
     * out of the offscreen range. The page count follows questions.size().
     */
    private class QuestionPagerAdapter extends FragmentStatePagerAdapter {

        public QuestionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            QuestionFragment questionFragment = new QuestionFragment();
            // Each fragment receives its question and its pager position, the same index used in
            // attemptedAnswers.
            questionFragment.setQuestion(questions.get(position));
            questionFragment.setPosition(position);
            return questionFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "Q" + (position + 1);
        }

        @Override
        public int getCount() {
            return questions.size();
        }
    }

    private class ExamCountDownTimer extends CountDownTimer {
        public ExamCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Shows the finish dialog only while the activity is still alive, so a run-out after
            // leaving does nothing more.
            timerText.setText("Completed.");
            countDownTimer.cancel();
            if (!isFinishing()) {
                showFinishDialog();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 3,725,000 ms formats as "01:02:05", and 1,800,000 ms formats as "00:30:00".
            String time = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1)
            );
            Log.d(TAG, "onTick: " + time);
            // The anchored pattern strips only a leading zero hours field, so "00:30:00" shows as
            // "30:00" while "01:02:05" is left as is.
            timerText.setText(time.replaceAll("^00:", ""));
        }
    }
}
