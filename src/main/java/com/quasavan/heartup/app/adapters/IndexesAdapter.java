/*
 * Feeds a RecyclerView from a list of IndexesModel. onCreateViewHolder inflates one indexes_card
 * per holder. onBindViewHolder copies the model at that position into the card's title, value and
 * background colour. getItemCount reports the list's size. The list passed to the constructor is
 * stored as it is, so its contents at bind time decide what each card shows.
 */
package com.quasavan.heartup.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasavan.heartup.R;
import com.quasavan.heartup.app.models.IndexesModel;

import java.util.List;

/**
 * Binds each body index to a card of the indexes grid.
 */
public class IndexesAdapter extends RecyclerView.Adapter<IndexesAdapter.MyViewHolder> {
    private Context mContext;
    private List<IndexesModel> indexesList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView title, value;

        public MyViewHolder(View view) {
            super(view);
            // The root of the indexes_card layout must be a CardView, or this cast throws when a
            // holder is created.
            card = (CardView) view;
            title = (TextView) view.findViewById(R.id.title);
            value = (TextView) view.findViewById(R.id.value);
        }
    }

    public IndexesAdapter(Context mContext, List<IndexesModel> indexesList) {
        this.mContext = mContext;
        this.indexesList = indexesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.indexes_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        IndexesModel index = indexesList.get(position);
        holder.title.setText(index.getTitle());
        holder.value.setText(index.getValue());
        // getColor() holds a colour resource id, not a colour, so it is resolved through the
        // context first. Passed straight to setCardBackgroundColor, the id itself would be taken
        // as the colour.
        holder.card.setCardBackgroundColor(ContextCompat.getColor(mContext, index.getColor()));
    }

    @Override
    public int getItemCount() {
        return indexesList.size();
    }
}
