/*
 * Shows a JSONArray of referral rewards, one row_referral row each, with name, date and credits
 * read from the element at bind time.
 */
package com.rentano.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Referral rewards of ReferralHistoryActivity. Each entry needs "name", "datetime" (shown through
 * RentanoUtils.formatDayMonthTime) and "credits".
 */
public class ReferralAdapter extends RecyclerView.Adapter {
    Context context;
    JSONArray items;

    public ReferralAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    class ReferralViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView creditsView;

        public ReferralViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_referral_name);
            dateView = (TextView) itemView.findViewById(R.id.tv_referral_date);
            creditsView = (TextView) itemView.findViewById(R.id.tv_referral_credits);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_referral, parent, false);
        return new ReferralViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReferralViewHolder referralHolder = (ReferralViewHolder) holder;
        // A missing "name" skips the date and credits, leaving whatever a recycled holder showed
        // before.
        try {
            referralHolder.nameView.setText(items.getJSONObject(position).getString("name"));
            referralHolder.dateView.setText(RentanoUtils.formatDayMonthTime(items.getJSONObject(position).getString("datetime")));
            // getDouble accepts a number or a numeric string; the "+ " prefix is added whatever
            // the sign, so a credits value of -2 still starts with "+ ".
            referralHolder.creditsView.setText("+ " + RentanoUtils.formatTwoDecimals(items.getJSONObject(position).getDouble("credits")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }
}
