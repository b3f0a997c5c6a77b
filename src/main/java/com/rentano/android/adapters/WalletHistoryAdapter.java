/*
 * Shows wallet transactions from a JSON array and fills each row in createRow, because
 * getItemViewType returns the position, which reaches onCreateViewHolder as the row index; bindRow
 * is empty. A row shows the entry's name and its datetime as day-month-year. It also shows the
 * amount signed by trans_type with the user's currency symbol from stored customer data, on a
 * background that alternates by position.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletHistoryAdapter extends RecyclerView.Adapter {
    JSONArray items;
    Activity activity;

    public WalletHistoryAdapter(Activity activity, JSONArray items) {
        this.activity = activity;
        this.items = items;
    }

    public class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView amountView;
        TextView detailView;
        TextView dateView;
        public RelativeLayout historyLayout;

        public WalletHistoryViewHolder(View itemView) {
            super(itemView);
            // An exception here is swallowed and leaves the remaining fields null, which createRow
            // then meets inside its own try.
            try {
                historyLayout = (RelativeLayout) itemView.findViewById(R.id.historyLayout);
                amountView = (TextView) itemView.findViewById(R.id.walletAmount);
                detailView = (TextView) itemView.findViewById(R.id.walletDetail);
                dateView = (TextView) itemView.findViewById(R.id.walletDate);
            } catch (Exception e) {
            }
        }
    }

    public WalletHistoryViewHolder createRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wallet_history, parent, false);
        final WalletHistoryViewHolder viewHolder = new WalletHistoryViewHolder(view);

        try {
            JSONObject object = items.getJSONObject(viewType);

            viewHolder.detailView.setText(object.getString("name"));

            // The timestamp is read as a local date-time with milliseconds; parse(String) ignores
            // any text after the pattern, such as a zone suffix.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date date = sdf.parse(object.getString("datetime"));
            SimpleDateFormat newSdf = new SimpleDateFormat("dd-MM-yyyy");
            String newDate = newSdf.format(date);
            viewHolder.dateView.setText(newDate);

            // trans_type 0 gives "- " in the layout's colour and 1 gives "+ " in purple; any other
            // value leaves the amount as the layout sets it. The currency symbol is read for each
            // row from user_profile in the stored customer JSON, and a missing key skips the
            // background step.
            if (object.getInt("trans_type") == 0) {
                viewHolder.amountView.setText("- " + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("currency_symbol") + RentanoUtils.formatTwoDecimals(object.getDouble("amount")));
            }
            if (object.getInt("trans_type") == 1) {
                viewHolder.amountView.setText("+ " + AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("currency_symbol") + RentanoUtils.formatTwoDecimals(object.getDouble("amount")));
                viewHolder.amountView.setTextColor(Color.parseColor("#8b3aff"));
            }

            // viewType is the position, so the first row (0) is pale grey, the second white, and
            // so on alternately.
            if (viewType % 2 != 0) {
                viewHolder.historyLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            } else {
                viewHolder.historyLayout.setBackgroundColor(activity.getResources().getColor(R.color.pale_gray));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    public void bindRow(WalletHistoryViewHolder holder, final int position) {

    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRow((WalletHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }
}
