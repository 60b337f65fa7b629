/*
 * Reads the exam list for the "quiz" type from the local database in onCreate and shows each exam
 * as a card in a RecyclerView. If the list is null or empty, the norecord view replaces the list.
 * Tapping a card opens VocabTestActivity with that exam's id.
 */
package com.nortazo.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortazo.currentaffairs.R;
import com.nortazo.db.DatabaseManager;
import com.nortazo.helper.ConnectionHelper;
import com.nortazo.model.ExamItem;
import com.nortazo.util.ItemViewHolder;

import java.util.List;

public class VocabExamActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The database is opened just for this synchronous read on the main thread and closed
        // straight after.
        DatabaseManager.getInstance().open();
        List<ExamItem> items = DatabaseManager.getInstance().getExamList("quiz", false);
        DatabaseManager.getInstance().close();
        if (items == null || items.isEmpty()) {
            findViewById(R.id.norecord).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            ExamAdapter adapter = new ExamAdapter(items);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Holds the list passed in onCreate; the item count and every bind read from it.
     */
    class ExamAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        List<ExamItem> items;

        ExamAdapter(List<ExamItem> items) {
            this.items = items;
        }


        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_item_shape, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Integer arithmetic before conversion to float: at 480 dpi this gives (120 - 5) * 2 =
            // 230, and at 160 dpi (40 - 5) * 2 = 70.
            float cornerRadius = (dm.densityDpi / 4 - 5) * 2;
            holder.cardView.setRadius(cornerRadius);
            // This screen does not use the holder's extra text line, so it is hidden on every
            // bind.
            holder.extraText.setVisibility(View.GONE);
            ConnectionHelper.setMargins(holder.cardView, 10, 30, 10, 30);

            holder.titleText.setText(items.get(position).getTitle());
            holder.subtitleText.setText(items.get(position).getSubtitle());

            // The listener captures the bind-time position and looks up the exam id only when the
            // card is tapped.
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VocabExamActivity.this, VocabTestActivity.class);
                    intent.putExtra("exam_id", items.get(position).getExamId());
                    startActivity(intent);
                }
            });

        }


        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
