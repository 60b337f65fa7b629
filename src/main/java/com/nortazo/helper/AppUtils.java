/*
 * Static helper that sets a flag in the private user preferences; apply() writes to disk
 * asynchronously, but later reads in the same process already see the value.
 */
package com.nortazo.helper;

import android.content.Context;

public class AppUtils {

    /**
     * Records in the "user" preferences that the scholarship test was submitted.
     */
    public static void onScholarshipSubmitted(Context context) {
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putBoolean("scholarship_submitted", true)
                .apply();
    }
}
