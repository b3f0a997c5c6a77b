/*
 * Turns the order-history response into list rows. The adapter keeps the whole response and reads
 * element i of its "data" array for row i. All filling happens in createOrderViewHolder, and
 * bindOrderViewHolder does nothing. Each row shows an amount, a ticket count or type label, the
 * transaction id, date, payment mode and status. Tapping a row opens ActivityOrderHistoryDetail
 * with that order serialized into the "data" extra.
 */
package com.rentano.android.orderhistory;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryAdapter extends RecyclerView.Adapter {
    /**
     * This holds the whole response rather than the array; both getItemCount and row creation read
     * "data" from it each time.
     */
    JSONObject orderData;
    Activity activity;

    public OrderHistoryAdapter(JSONObject orders, Activity activity) {
        this.activity = activity;
        this.orderData = orders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOrderViewHolder(parent, viewType);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView dateText, ticketCountText, transactionIdText, amountText,paymentModeText,statusText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            try {
                dateText = (TextView) itemView.findViewById(R.id.purchaseDate);
                ticketCountText = (TextView) itemView.findViewById(R.id.totalTicketPurchased);
                transactionIdText = (TextView) itemView.findViewById(R.id.transactionId);
                amountText = (TextView) itemView.findViewById(R.id.transactionHistoryamount);
                paymentModeText=(TextView)itemView.findViewById(R.id.paymentMode);
                statusText=(TextView)itemView.findViewById(R.id.orderStatus);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // The view type is the row position, so each holder is filled for its row here.
    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false gives the row the parent's layout
        // params while leaving attachment to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_history, parent, false);
        OrderViewHolder viewHolder=new OrderViewHolder(itemView);
        try {
            final JSONObject order = orderData.getJSONArray("data").getJSONObject(viewType);
            // "order" is matched case-sensitively, but "refund" is matched after lowercasing. A
            // type of "Order" therefore skips both branches and shows gateway_amount with "Blings
            // purchase".
            if(order.getString("type").equals("order")){
               // grand_total is shown as the raw JSON string, while the refund branch formats it
               // to two decimals.
               viewHolder.amountText.setText(RentanoUtils.getCurrencySymbol() + order.getString("grand_total"));
               // Here only counts above 1 are plural, so both 0 and 1 tickets use the singular
               // string.
               if(order.getJSONArray("tickets").length()>1){
                   viewHolder.ticketCountText.setText(String.valueOf(order.getJSONArray("tickets").length())+" "+activity.getResources().getString(R.string.HISTORY_TOURNAMENTS));
               }else{
                   viewHolder.ticketCountText.setText(String.valueOf(order.getJSONArray("tickets").length())+" "+activity.getResources().getString(R.string.HISTORY_TOURNAMENT));
               }
            }else if(order.getString("type").toLowerCase().equals("refund")){
                viewHolder.amountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(order.getDouble("grand_total")));
                viewHolder.ticketCountText.setText("Order Refunded");
            }
            else{
                viewHolder.amountText.setText(RentanoUtils.getCurrencySymbol() + order.getString("gateway_amount"));
                viewHolder.ticketCountText.setText("Blings purchase");
            }

            viewHolder.transactionIdText.setText(activity.getResources().getString(R.string.TRANSACTION_ID)+" : "+order.getString("order_id"));
            viewHolder.dateText.setText(RentanoUtils.formatDayMonthTime(order.getString("date_time")));
            // The first match wins, so checkout_method beats ismWallet, which beats isCredits, and
            // gateway_amount is not checked. When none match, the layout's own text stays.
            if (!order.optString("checkout_method").equals("")) {
                viewHolder.paymentModeText.setText(order.optString("checkout_method"));
            } else if (order.optBoolean("ismWallet")) {
                viewHolder.paymentModeText.setText(activity.getResources().getString(R.string.PAY_BY_WALLET));
            } else if (order.optBoolean("isCredits")) {
                viewHolder.paymentModeText.setText(activity.getResources().getString(R.string.PAY_BY_CREDITS));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent orderDetail = new Intent(activity, ActivityOrderHistoryDetail.class);
                    // The final order captured at creation is serialized when the row is tapped;
                    // the detail screen parses it back from this extra.
                    orderDetail.putExtra("data", order.toString());
                    activity.startActivity(orderDetail);
                }
            });
            // Only the values 1, 0 and 2 set the status; any other value leaves the layout's
            // default status text and colour.
            if (order.getInt("status") == 1) {
                viewHolder.statusText.setText("Success");
                viewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.GREEN_COLOR));
            }
            if (order.getInt("status") == 0) {
                viewHolder.statusText.setText(activity.getResources().getString(R.string.FAILED));
                viewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.onesignal_bgimage_notif_title_color));
            }
            if (order.getInt("status") == 2) {
                viewHolder.statusText.setText(activity.getResources().getString(R.string.CANCLLED));
                viewHolder.statusText.setTextColor(activity.getResources().getColor(R.color.onesignal_bgimage_notif_title_color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOrderViewHolder((OrderViewHolder) holder, position);
    }

    /**
     * This is intentionally empty: rows were already filled when created for their own view type.
     */
    public void bindOrderViewHolder(final OrderViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a recycled holder only ever
        // returns to the row it was filled for.
        return position;
    }

    @Override
    public int getItemCount() {
        try {
            // A response without a "data" array gives 0 rows instead of throwing.
            return orderData.getJSONArray("data").length();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
