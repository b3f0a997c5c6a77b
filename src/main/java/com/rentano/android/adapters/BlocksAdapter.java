/*
 * Shows a JSONArray of reward blocks in a RecyclerView, one row_blocks row per element, and sends
 * taps on a row to the MessageCallback. The adapter reads the array it was given on every bind and
 * click instead of copying it, so the row count and contents come from that array at the time of
 * the call.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.rewards.MessageCallback;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reward blocks of BlingsActivity. Each block needs "title", "description" and "type"; tapping a
 * block passes its type ("profile_completed" or "milestone") and its position to listener.
 */
public class BlocksAdapter extends RecyclerView.Adapter {
    Activity activity;
    JSONArray blocks;
    MessageCallback listener;
    String sourceTag;

    public BlocksAdapter(Activity activity, JSONArray blocks, MessageCallback listener, String sourceTag) {
        this.activity = activity;
        this.blocks = blocks;
        this.listener = listener;
        this.sourceTag = sourceTag;
    }

    class BlockViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descriptionView;

        public BlockViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_block_title);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_block_description);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params without adding
        // it, since RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_blocks, parent, false);
        return new BlockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        BlockViewHolder blockHolder = (BlockViewHolder) holder;
        // If "title" is missing, the description line is skipped too, and a recycled holder keeps
        // the text of the row it showed before.
        try {
            blockHolder.titleView.setText(blocks.getJSONObject(position).getString("title"));
            blockHolder.descriptionView.setText(blocks.getJSONObject(position).getString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new listener is set on every bind, replacing the one left on a recycled holder, so
        // each row reports the position it was last bound to.
        blockHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The type is read at tap time, not at bind time, so a changed element at that
                    // index reports its current type.
                    listener.showMessage(blocks.getJSONObject(position).getString("type"), position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return blocks.length();
    }
}
