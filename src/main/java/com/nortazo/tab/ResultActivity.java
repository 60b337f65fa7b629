/*
 * Activity that fills three text views from its intent extras.
 */
package com.nortazo.tab;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.nortazo.currentaffairs.R;

/**
 * Shows the total questions, correct and wrong answers of a submitted test.
 */
public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ((TextView) findViewById(R.id.tvTotal)).setText("Total Questions : " + getIntent().getStringExtra("tot_ques"));
        ((TextView) findViewById(R.id.tvCorrect)).setText("Correct : " + getIntent().getIntExtra("tot_correct", 0));
        ((TextView) findViewById(R.id.tvWrong)).setText("Wrong : " + getIntent().getIntExtra("tot_wrong", 0));
    }
}
