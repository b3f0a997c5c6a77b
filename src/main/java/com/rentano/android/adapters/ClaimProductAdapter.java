/*
 * Lists won products from a JSON array and fills every row when its holder is created, not when it
 * is bound. getItemViewType returns the position, so onCreateViewHolder receives the row index as
 * viewType and createRow uses it to read items; bindRow has nothing to do. Each row shows the
 * product name, a fixed count text, a Picasso-loaded image with a progress bar, and either a red
 * "Expired" button or a yellow "Claim" button with the expiry day. Tapping a row that is not
 * expired passes the product's fields and whole object to the ReferralCallback.
 */
package com.rentano.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.rewards.ReferralCallback;
import com.rentano.android.utils.RentanoUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class ClaimProductAdapter extends RecyclerView.Adapter {
    JSONArray items;
    Context context;
    ReferralCallback listener;

    class ClaimProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView countView;
        ImageView image;
        ProgressBar progress;
        TextView claimButton;

        public ClaimProductViewHolder(View itemView) {
            super(itemView);
            //Assign label
            nameView = (TextView) itemView.findViewById(R.id.tv_product_name);
            countView = (TextView) itemView.findViewById(R.id.tv_product_count);
            dateView = (TextView) itemView.findViewById(R.id.product_date);
            image = (ImageView) itemView.findViewById(R.id.img_product);
            progress = (ProgressBar) itemView.findViewById(R.id.progressBar);
            claimButton = (TextView) itemView.findViewById(R.id.tv_claim);
        }
    }

    public ClaimProductAdapter(Context context, JSONArray items, ReferralCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Each position has its own view type, so RecyclerView reuses this holder only for the same
     * row, which is what lets its content be set once here. Any failure, such as a missing key or
     * an unparseable date, jumps to the catch and leaves the remaining views as the layout defines
     * them.
     */
    public ClaimProductViewHolder createRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.claim_product_row_view, parent, false);
        final ClaimProductViewHolder viewHolder = new ClaimProductViewHolder(view);

        try {
            //Assign values
            viewHolder.nameView.setText(items.getJSONObject(viewType).getString("product_name"));

            String text = "1 new product won";
            viewHolder.countView.setText(text);
            // The spinner is shown before loading and hidden in both the success and error
            // callbacks, so it does not outlive the Picasso request.
            viewHolder.progress.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(RentanoUtils.buildImageUrl(0, items.getJSONObject(viewType).getString("product_image")))
                    .into(viewHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            viewHolder.progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            viewHolder.progress.setVisibility(View.GONE);
                        }
                    });
            // Parses a local date-time with milliseconds and no zone, using the device's default
            // zone. parse(String) stops once the pattern is matched, so trailing text such as a
            // zone suffix is ignored. The date is then printed as day number and full month name.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date date = sdf.parse(items.getJSONObject(viewType).getString("expiry_date"));
            SimpleDateFormat newSdf = new SimpleDateFormat("dd MMMM");
            String newDate = newSdf.format(date);

            if (items.getJSONObject(viewType).getBoolean("is_expired")) {
                viewHolder.dateView.setText("Expired");
                // INVISIBLE rather than GONE keeps the date's space, so expired and active rows
                // keep the same layout.
                viewHolder.dateView.setVisibility(View.INVISIBLE);
                viewHolder.claimButton.setBackgroundResource(R.drawable.red_button);
                viewHolder.claimButton.setText("Expired");
            } else {
                viewHolder.dateView.setVisibility(View.VISIBLE);
                viewHolder.claimButton.setText("Claim");
                viewHolder.dateView.setText("Expires on " + newDate);
                viewHolder.claimButton.setBackgroundResource(R.drawable.yellow_button);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // is_expired is read again at tap time, so taps on expired rows do
                        // nothing.
                        if (!items.getJSONObject(viewType).getBoolean("is_expired")) {
                            // If product_id or date_won is missing, the JSONException is caught
                            // and the callback is not called.
                            listener.onResult(items.getJSONObject(viewType).getInt("product_id"), items.getJSONObject(viewType).getString("product_name"), items.getJSONObject(viewType).getString("product_image"), items.getJSONObject(viewType).getString("date_won"), items.getJSONObject(viewType));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return viewHolder;
    }

    public void bindRow(ClaimProductViewHolder holder, final int position) {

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
        bindRow((ClaimProductViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }
}
