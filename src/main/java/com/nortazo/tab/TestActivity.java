/*
 * Shows a test's details from the intent extras and, when the start button is pressed while a
 * network is available, requests that test's questions through Retrofit behind a progress dialog
 * the user cannot cancel. The testCall field holds the request in flight. The click handler checks
 * it to refuse a second request, both callbacks reset it, and onBackPressed cancels it. A
 * successful response is routed first by its purchased flag and then by its status string. Status
 * "1" fills the shared QuestionStore and forwards the extras to StartTestActivity; other outcomes
 * only show a toast.
 */
package com.nortazo.tab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nortazo.constants.Urls;
import com.nortazo.currentaffairs.R;
import com.nortazo.helper.ConnectionHelper;
import com.nortazo.helper.QuestionStore;
import com.nortazo.model.ApiService;
import com.nortazo.model.TestResponse;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows a test's name, question count and time from the intent extras. On start it loads the
 * questions into QuestionStore and then opens StartTestActivity.
 */
public class TestActivity extends Activity {


    /**
     * Assigned in bindViews, so bindViews must run before setListeners reads it.
     */
    private Button startButton = null;
    /**
     * Non-null from enqueue until either callback sets it back to null, so it marks a request in
     * flight.
     */
    private Call<TestResponse> testCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("TestActivity", "onCreate");
        // Android requires requestWindowFeature before setContentView and throws if it comes
        // after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_test);

        // Order matters: setListeners attaches to startButton, which would still be null if
        // bindViews had not run.
        bindViews();
        setListeners();
    }

    private void bindViews() {
        startButton = (Button) findViewById(R.id.btn_start_test);

        TextView test_name = (TextView) findViewById(R.id.center_text2);
        TextView questionsText = (TextView) findViewById(R.id.textquestion);
        TextView minutes = (TextView) findViewById(R.id.textminuts);
        // A missing extra makes getStringExtra return null, and concatenation then shows "null
        // Question" rather than failing.
        questionsText.setText(getIntent().getStringExtra("question") + " Question");
        minutes.setText(getIntent().getStringExtra("time") + " Minutes");
        test_name.setText(getIntent().getStringExtra("test_name"));
    }

    private void setListeners() {
        startButton.setOnClickListener(startClickListener);
    }

    View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_start_test:
                    if (ConnectionHelper.isNetworkAvailable(TestActivity.this)) {
                        // Retrofit marks a call executed as soon as it is enqueued, so a tap while
                        // a stored call is pending gets the wait toast. A fresh request starts
                        // only when no call is stored.
                        if (testCall == null || !testCall.isExecuted()) {
                            loadTestQuestions();
                        } else {
                            Toast.makeText(TestActivity.this, "Please wait, Your request is processing.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ConnectionHelper.showAlertDialog(TestActivity.this, "Network", "No Network Connection", false);
                    }

            }

        }
    };

    /**
     * Builds a new OkHttp client and Retrofit instance on every call, then sends the stored user
     * id and the test_id extra, with an empty string as the third argument.
     */
    private void loadTestQuestions() {
        Log.d("TestActivity", "getTestQuestions: ");
        // If no user id was ever stored, an empty id is sent.
        SharedPreferences userSp = getSharedPreferences("user", MODE_PRIVATE);
        String user_id = userSp.getString("user_id", "");
        // Declared final so the anonymous callback below can dismiss it; cancelable(false) keeps
        // it on screen until a callback removes it.
        final MaterialDialog loadingDialog = new MaterialDialog.Builder(this)
                .title("Loading Test")
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();

        // Each of connect, read and write may take up to 300 seconds, so a stalled server can hold
        // the dialog for minutes before onFailure runs.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Urls.BASEURL.getUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        ApiService testApi = retrofit.create(ApiService.class);
        Log.d("TestActivity", "getTestQuestions: " + user_id + "  " + getIntent().getStringExtra("test_id"));
        testCall = testApi.getTestQuestions(user_id, getIntent().getStringExtra("test_id"), "");
        // The request runs asynchronously; on Android, Retrofit delivers these callbacks on the
        // main thread, which lets them show toasts and touch the dialog directly.
        testCall.enqueue(new Callback<TestResponse>() {
            @Override
            public void onResponse(Call<TestResponse> call, Response<TestResponse> response) {
                Log.d("TestActivity", "onResponse: ");
                // Cleared before any branch so the next tap can start a new request, whatever this
                // response holds.
                testCall = null;
                if (response.isSuccessful()) {
                    Log.d("TestActivity", "onResponse: success");
                    try {
                        // Any exception while reading the body, including a null body, is caught
                        // below and shows error_msg. The dialog is still dismissed after the catch.
                        if (!response.body().isPurchased()) {
                            // Test not available to this user: open the purchase page
                            Intent intent = new Intent(TestActivity.this, WebArticle.class);
                            intent.putExtra("url", "http://www.shop.example/index.php/products/mob_buy_products");
                            intent.putExtra("activity", "TestActivity");
                            intent.putExtra("info_title", "Buy Test");
                            // This activity is not finished here, so leaving the purchase page
                            // returns to this screen.
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
                        } else {
                            // Any status other than "1", "already attempt" or "0" matches no
                            // branch and only leads to the dialog being dismissed below.
                            if (response.body().getStatus().equals("1")) {
                                // Cleared before adding so questions from a previously loaded test
                                // do not mix with this one.
                                QuestionStore.clearQuestions();
                                QuestionStore.addQuestions(response.body().getQuestions());
                                Log.d("TestActivity", "onResponse: shared data size : " + QuestionStore.getQuestions().size());
                                // Dismissed here, before navigating; because finish() follows,
                                // isFinishing is then true and the later dismissal is skipped.
                                if (!isFinishing()) {
                                    if (loadingDialog != null && loadingDialog.isShowing())
                                        loadingDialog.dismiss();
                                }
                                if (QuestionStore.getQuestions().size() == 0) {
                                    Toast.makeText(TestActivity.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();

                                } else {

                                    // Extras are copied onward; if the intent carries no extras at
                                    // all, getExtras() returns null and the catch below shows
                                    // error_msg.
                                    Intent intent = new Intent(TestActivity.this, StartTestActivity.class);
                                    intent.putExtra("test_id", getIntent().getExtras().getString("test_id"));
                                    intent.putExtra("question", getIntent().getExtras().getString("question"));
                                    intent.putExtra("time", getIntent().getExtras().getString("time"));
                                    intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                                    intent.putExtra("type", getIntent().getStringExtra("type"));
                                    intent.putExtra("subcategory", getIntent().getStringExtra("subcategory"));
                                    intent.putExtra("exam_id", getIntent().getStringExtra("exam_id"));
                                    intent.putExtra("activity", "TestActivity");
                                    intent.putExtra("src", getIntent().getStringExtra("src"));
                                    startActivity(intent);
                                    // Finished so that going back from the test does not return
                                    // here; the transition call follows finish to animate the
                                    // close.
                                    finish();
                                    overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);

                                }
                            } else if (response.body().getStatus().equals("already attempt")) {
                                Toast.makeText(TestActivity.this, "already take this test", Toast.LENGTH_SHORT).show();
                            } else if (response.body().getStatus().equals("0")) {
                                // Cleared so questions from an earlier load are not left in
                                // QuestionStore.
                                QuestionStore.clearQuestions();
                                Toast.makeText(TestActivity.this, "Sorry No Questions are Available for this Test", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("TestActivity", "Exception " + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(TestActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }
                    // This single dismissal covers every successful-response branch, including a
                    // caught exception, unless the activity is already finishing.
                    if (!isFinishing()) {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                    }
                } else {
                    // Reached for a non-2xx HTTP status; the code and message are logged and the
                    // user sees error_msg.
                    Log.w("TestActivity", "onResponse: unsuccessful  " + response.code() + "  " + response.message());
                    if (!isFinishing()) {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        Toast.makeText(TestActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(Call<TestResponse> call, Throwable t) {
                // Also runs when onBackPressed cancels the call; by then isFinishing is true, so
                // no toast appears.
                Log.e("TestActivity", "onFailure: " + t.getMessage());
                t.printStackTrace();
                testCall = null;
                if (!isFinishing()) {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    Toast.makeText(TestActivity.this, R.string.error_msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Does not call super; it cancels a pending request so no callback acts after the screen
     * closes, then finishes with the back animation.
     */
    @Override
    public void onBackPressed() {

        if (testCall != null) {
            if (testCall.isExecuted()) {
                testCall.cancel();
            }
        }
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

}
