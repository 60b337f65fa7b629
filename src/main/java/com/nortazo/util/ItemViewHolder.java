/*
 * RecyclerView holder that finds a card's views once, when it is built, so binding a row reuses
 * these public fields instead of searching the view tree again; the lists show a title, a subtitle
 * and, for tests, their details in extraText.
 */
package com.nortazo.util;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nortazo.currentaffairs.R;

/**
 * A card row of the home_item_shape layout.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public TextView titleText;
    public TextView subtitleText;
    public TextView extraText;

    public ItemViewHolder(View itemView) {
        super(itemView);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        titleText = (TextView) itemView.findViewById(R.id.title_text);
        subtitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        extraText = (TextView) itemView.findViewById(R.id.extra_text);
    }
}
