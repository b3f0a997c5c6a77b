/*
 * Shows a JSONArray of profile entries, one row_profile row each, with a label and a done mark.
 * Rows are bound straight from the array, with no click handling.
 */
package com.rentano.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentano.android.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Profile entries of the rewards ProfileActivity. Each entry needs "label" and "completed"; the
 * done mark shows only for completed entries.
 */
public class ProfileAdapter extends RecyclerView.Adapter {
    Context context;
    JSONArray items;

    public ProfileAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    class ProfileViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        ImageView statusView;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.tv_profile_label);
            statusView = (ImageView) itemView.findViewById(R.id.img_profile_status);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_profile, parent, false);
        return new ProfileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProfileViewHolder profileHolder = (ProfileViewHolder) holder;
        try {
            profileHolder.labelView.setText(items.getJSONObject(position).getString("label"));
            // INVISIBLE, not GONE, keeps the mark's space so labels line up; both outcomes are set
            // on each bind so a recycled row never keeps an old mark, unless "label" or
            // "completed" is missing, which skips this line.
            profileHolder.statusView.setVisibility(items.getJSONObject(position).getBoolean("completed") ? View.VISIBLE : View.INVISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }
}
