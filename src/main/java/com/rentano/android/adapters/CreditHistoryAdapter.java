/*
 * Builds credit-history rows from a JSON array and fills each row in createRow, because
 * getItemViewType returns the position and so hands the row index to onCreateViewHolder; bindRow
 * is empty. A row shows the entry's name, a "Purchase" or "Earned" day, and the credits signed "+"
 * for type "1" and "-" otherwise. It also shows an expiry label, plus greyed styling with the
 * remaining credits when the entry is marked expired. The currentDate given to the constructor is
 * compared with each row's expired_date to mark past entries "Expired". Server timestamps ending
 * in "Z" are rewritten to end in "+0000" so the "Z" pattern letter, which expects a numeric
 * offset, can parse them.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.utils.RentanoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class CreditHistoryAdapter extends RecyclerView.Adapter {
    JSONArray items;
    Activity activity;
    /**
     * Has no zone letter, so parsing stops after the milliseconds and ignores any offset. It is
     * used only to compare expired_date with currentDate, and both are read the same way.
     */
    SimpleDateFormat dateFormat;
    /**
     * Expected in the same timestamp format as the rows' dates; it is parsed again for each row.
     */
    String currentDate;

    public CreditHistoryAdapter(Activity activity, JSONArray items, String currentDate) {
        this.activity = activity;
        this.items = items;
        this.currentDate = currentDate;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    class CreditHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView pointsView;
        TextView expiryView;
        TextView earnedView;
        TextView remainingView;
        CardView card;
        LinearLayout expiredLayout;

        public CreditHistoryViewHolder(View itemView) {
            super(itemView);
            //Assign label
            titleView = (TextView) itemView.findViewById(R.id.tv_signup_bonus);
            pointsView = (TextView) itemView.findViewById(R.id.tv_bonus_point);
            expiryView = (TextView) itemView.findViewById(R.id.tv_expiry_date);
            earnedView = (TextView) itemView.findViewById(R.id.tv_earned_date);
            remainingView = (TextView) itemView.findViewById(R.id.tv_remaining_credits);
            expiredLayout = (LinearLayout) itemView.findViewById(R.id.layout_expired);
            card = (CardView) itemView.findViewById(R.id.card_history);
        }
    }

    public CreditHistoryViewHolder createRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.credit_history_row_view, parent, false);
        final CreditHistoryViewHolder viewHolder = new CreditHistoryViewHolder(view);

        try {
            //Assign values
            viewHolder.titleView.setText(items.getJSONObject(viewType).getString("name"));

            Date date;
            SimpleDateFormat newSdf;
            String newDate;
            // Both branches parse datetime the same way and print it as day and short month in the
            // device zone. Only the prefix differs: "Purchase" when ispurchased is "1", and
            // "Earned" for any other value.
            if (items.getJSONObject(viewType).getString("ispurchased").equals("1")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                date = sdf.parse(items.getJSONObject(viewType).getString("datetime").replaceAll("Z$", "+0000"));
                newSdf = new SimpleDateFormat("dd MMM");
                newDate = newSdf.format(date);
                viewHolder.earnedView.setText("Purchase " + newDate);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                date = sdf.parse(items.getJSONObject(viewType).getString("datetime").replaceAll("Z$", "+0000"));
                newSdf = new SimpleDateFormat("dd MMM");
                newDate = newSdf.format(date);
                viewHolder.earnedView.setText("Earned " + newDate);
            }

            if (items.getJSONObject(viewType).getString("type").equals("1")) {
                viewHolder.pointsView.setText("+ " + RentanoUtils.formatTwoDecimals(items.getJSONObject(viewType).getDouble("credits")));
            } else {
                viewHolder.pointsView.setText("- " + RentanoUtils.formatTwoDecimals(items.getJSONObject(viewType).getDouble("credits")));
            }


            // Credit rows (type "1") with is_expired "1" show their expiry day in grey, and every
            // other row gets "Used" in orange. The next check then blanks the label for credit
            // rows with is_expired "0", so "Used" remains only on rows of another type or with an
            // is_expired value other than "0" or "1".
            if (items.getJSONObject(viewType).getString("is_expired").equals("1") && items.getJSONObject(viewType).getString("type").equals("1")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                date = sdf.parse(items.getJSONObject(viewType).getString("expired_date").replaceAll("Z$", "+0000"));
                newSdf = new SimpleDateFormat("dd MMM");
                newDate = newSdf.format(date);
                viewHolder.expiryView.setText("Expires on " + newDate);
                viewHolder.expiryView.setTextColor(Color.parseColor("#96a9b3"));
            } else {
                viewHolder.expiryView.setText("Used");
                viewHolder.expiryView.setTextColor(Color.parseColor("#ff9d21"));
            }
            if (items.getJSONObject(viewType).getString("is_expired").equals("0") && items.getJSONObject(viewType).getString("type").equals("1")) {
                viewHolder.expiryView.setText("");
            }

            // "expired" is a separate key from "is_expired". When it is "1" on a credit row, the
            // card, title and points are greyed and the remaining credits are shown.
            if (items.getJSONObject(viewType).getString("expired").equals("1") && items.getJSONObject(viewType).getString("type").equals("1")) {
                viewHolder.card.setBackgroundColor(Color.parseColor("#f9fbfc"));
                viewHolder.titleView.setTextColor(Color.parseColor("#96a9b3"));
                viewHolder.pointsView.setTextColor(Color.parseColor("#96a9b3"));
                viewHolder.expiredLayout.setVisibility(View.VISIBLE);
                viewHolder.remainingView.setText(items.getJSONObject(viewType).getString("remaining"));
            } else {
                viewHolder.expiredLayout.setVisibility(View.GONE);
            }
            // isNull is true for a missing key as well as for a JSON null, so this last step runs
            // only when an expiry timestamp is present, and it applies to rows of every type.
            if (!items.getJSONObject(viewType).isNull("expired_date")) {
                SimpleDateFormat sdfst = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date startDate = sdfst.parse(items.getJSONObject(viewType).getString("expired_date").replaceAll("Z$", "+0000"));
                SimpleDateFormat sdfen = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date endDate = sdfen.parse(currentDate.replaceAll("Z$", "+0000"));
                // Subtracts yyyyMMdd values, so days is zero only on the same calendar day. For
                // example, day 3 against day 5 of one month gives days = -2.
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
                int days = Integer.parseInt(dayFormat.format(startDate)) - Integer.parseInt(dayFormat.format(endDate));
                // Marks a row expired only when expired_date is before currentDate and falls on a
                // different calendar day.
                if (dateFormat.parse(items.getJSONObject(viewType).getString("expired_date").replaceAll("Z$", "+0000")).getTime() < dateFormat.parse(currentDate.replaceAll("Z$", "+0000")).getTime()) {
                    if (days != 0) {
                        // Overwrites, in red, whatever label the earlier checks set.
                        viewHolder.expiryView.setText("Expired");
                        viewHolder.expiryView.setTextColor(Color.parseColor("#FFFF0000"));
                    }
                }
            }
        } catch (Exception e) {
            // A missing key or an unparseable timestamp ends the filling here; the holder is still
            // returned with the views set so far.
            e.printStackTrace();
        }
        return viewHolder;
    }

    public void bindRow(CreditHistoryViewHolder holder, final int position) {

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
        bindRow((CreditHistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }
}
