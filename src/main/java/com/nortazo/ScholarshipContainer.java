/*
 * Activity that only inflates the scholarship layout; the tests show that a submitted scholarship
 * test starts it and finishes the test screen.
 */
package com.nortazo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nortazo.currentaffairs.R;

/**
 * The scholarship section's screen, where a submitted scholarship test returns to.
 */
public class ScholarshipContainer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scholarship);
    }
}
