/*
 * Loads the mock tests for the exam_id extra from the local database and lists them as cards with
 * fade and slide-in animations. Each card is red when its status is 0 and green otherwise. Tapping
 * a card shows a toast with the test name. The testList field is filled once in loadTests and then
 * read by the adapter for its count and for every bind; when it is empty, a message view is shown
 * instead of the list.
 */
package com.nortazo.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.materialize.color.Material;
import com.nortazo.currentaffairs.R;
import com.nortazo.db.DatabaseManager;
import com.nortazo.helper.ConnectionHelper;
import com.nortazo.model.MockTest;
import com.nortazo.util.ItemViewHolder;

import java.util.List;

import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class VocabTestActivity extends AppCompatActivity {
    private static final String TAG = VocabTestActivity.class.getSimpleName();
    /**
     * Assigned in loadTests before the adapter exists; the adapter has no list of its own and
     * reads this field.
     */
    private List<MockTest.MockTestItem> testList;
    private RecyclerView recyclerView = null;
    private TextView emptyMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyMessage = (TextView) findViewById(R.id.norecord);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadTests();
    }

    private void loadTests() {
        DatabaseManager.getInstance().open();
        // The exam id comes from the intent; if the extra is missing, null is passed to getTests.
        testList = DatabaseManager.getInstance().getTests(getIntent().getStringExtra("exam_id"));
        DatabaseManager.getInstance().close();

        Log.d(TAG, "getTestListFromDB: list size :" + testList.size());
        if (testList.size() > 0) {
            // The adapter is wrapped by SlideInLeftAnimationAdapter for entry animation, while
            // FadeInAnimator handles item changes.
            TestAdapter adapter = new TestAdapter();
            recyclerView.setItemAnimator(new FadeInAnimator());
            recyclerView.setAdapter(new SlideInLeftAnimationAdapter(adapter));
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText("No mock tests available");
            recyclerView.setVisibility(View.GONE);
        }
    }


    private class TestAdapter extends RecyclerView.Adapter<ItemViewHolder> {


        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_item_shape, parent, false);
            return new ItemViewHolder(v);
        }


        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {

            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Same formula as the exam list: at 320 dpi, (80 - 5) * 2 = 150.
            float cornerRadius = (dm.densityDpi / 4 - 5) * 2;
            holder.cardView.setRadius(cornerRadius);
            holder.cardView.setCardBackgroundColor(Material.Amber._300.getAsColor());
            ConnectionHelper.setMargins(holder.cardView, 10, 30, 10, 30);
            // Leaves 40 px above and 100 px to the right of the extra text line.
            ConnectionHelper.setMargins(holder.extraText, 0, 40, 100, 0);

            // Only the description's first line is shown. String.split drops trailing empty
            // strings, so "" gives one empty element, while a description made only of newlines,
            // such as "\n", gives length 0 and hides the subtitle.
            String[] subtitle = testList.get(position).getDescription().split("\n");
            if (subtitle.length > 0) {
                holder.subtitleText.setText(subtitle[0]);
            } else {
                holder.subtitleText.setVisibility(View.GONE);
            }
            holder.titleText.setText(testList.get(position).getTestName());
            // Status 0 colours title and subtitle red; any other value, not only 1, colours them
            // green.
            if (testList.get(position).getStatus() == 0) {

                holder.subtitleText.setTextColor(Color.parseColor("#F95353"));
                holder.titleText.setTextColor(Color.parseColor("#F95353"));


            } else {
                holder.subtitleText.setTextColor(Color.parseColor("#3FA53F"));
                holder.titleText.setTextColor(Color.parseColor("#3FA53F"));
            }


            holder.extraText.setText(testList.get(position).getDetails());

            // Tapping does not open the test; it only shows its name in a toast.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(VocabTestActivity.this, "Test : " + testList.get(position).getTestName(), Toast.LENGTH_SHORT).show();
                }
            });

        }


        @Override
        public int getItemCount() {
            return testList.size();
        }
    }
}
