/*
 * Home screen whose only button opens the quiz exam list, VocabExamActivity, with a pair of slide
 * animations for the move.
 */
package com.nortazo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nortazo.currentaffairs.R;
import com.nortazo.tab.VocabExamActivity;

/**
 * The app's home: it leads to the quiz exam list.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_quiz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, VocabExamActivity.class));
                // Must come after startActivity, because it replaces the transition of the
                // activity just started; called earlier, the default animation would play.
                overridePendingTransition(R.anim.slide_for_in, R.anim.slide_for_out);
            }
        });
    }
}
