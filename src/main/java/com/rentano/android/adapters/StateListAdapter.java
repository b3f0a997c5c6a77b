/*
 * Shows each element of a JSON array as one tappable row: getItemCount sizes the list from the
 * array, makeViewHolder inflates a row and finds its text view, and bindItem fills the text and
 * wires the tap to the listener.
 */
package com.rentano.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.rewards.OnStateSelectedListener;

import org.json.JSONArray;
import org.json.JSONException;

public class StateListAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Read by both getItemCount and bindItem, so the row count and row text come from the same
     * array; elements are turned into text by string concatenation, so non-string elements show in
     * their text form.
     */
    JSONArray states;
    OnStateSelectedListener listener;

    public StateListAdapter(Context context, JSONArray states, OnStateSelectedListener listener) {
        this.context = context;
        this.states = states;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return makeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StateViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return states.length();
    }

    class StateViewHolder extends RecyclerView.ViewHolder {

        TextView stateNameText;

        public StateViewHolder(View itemView) {
            super(itemView);

            stateNameText = itemView.findViewById(R.id.tv_state_name);
        }
    }


    public StateViewHolder makeViewHolder(ViewGroup parent, int viewType) {
        StateViewHolder viewHolder = null;

        View itemView = LayoutInflater.from(context).
                inflate(R.layout.state_list_row_view, parent, false);

        viewHolder = new StateViewHolder(itemView);

        return viewHolder;
    }

    /**
     * A JSONException for this position is only printed, which leaves the text view as it was, but
     * the click listener is still attached.
     */
    public void bindItem(StateViewHolder holder, final int position) {
        try {
            holder.stateNameText.setText("" + states.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener receives the same string the row shows, plus the position captured when
        // this row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    listener.showMessage("" + states.get(position), position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
