/*
 * Lists won products from a JSONArray, marking each row "Expired" or "Claimed" by its index alone,
 * not by any field of the element. The caller must order the array so that the expired entries
 * form one run starting at pos.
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
import com.rentano.android.utils.RentanoUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;

import org.json.JSONArray;

/**
 * Won products that are no longer claimable (ProductActivity). Rows before pos are claimed (status
 * "1", "2" or "4"); the itemCount rows from pos on have status "3" and are shown as expired.
 */
public class ProductScoreAdapter extends RecyclerView.Adapter {
    Context context;
    JSONArray items;
    /**
     * pos and itemCount mark the half-open range of expired rows: with pos 3 and itemCount 2, rows
     * 3 and 4 show "Expired" and all others "Claimed".
     */
    int pos;
    int itemCount;

    public ProductScoreAdapter(Context context, JSONArray items, int pos, int itemCount) {
        this.context = context;
        this.items = items;
        this.pos = pos;
        this.itemCount = itemCount;
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView stateView;
        ImageView image;

        public ProductViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_product_name);
            dateView = (TextView) itemView.findViewById(R.id.product_date);
            stateView = (TextView) itemView.findViewById(R.id.tv_claim);
            image = (ImageView) itemView.findViewById(R.id.img_product);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.claim_product_row_view, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder productHolder = (ProductViewHolder) holder;
        // Catching Exception covers both JSONException and the ParseException from the date, and
        // any failure skips the remaining steps of this row, so a bad date leaves the state text
        // and image from a recycled row.
        try {
            productHolder.nameView.setText(items.getJSONObject(position).getString("product_name"));
            // date_won has the same pattern as ClaimProductAdapter's expiry_date
            productHolder.dateView.setText("Won on " + new SimpleDateFormat("dd MMMM").format(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(items.getJSONObject(position).getString("date_won"))));
            // The check only runs after the name and date were set, so a row whose date cannot be
            // parsed gets no state text.
            productHolder.stateView.setText(position >= pos && position < pos + itemCount ? "Expired" : "Claimed");
            Picasso.with(context).load(RentanoUtils.buildImageUrl(0, items.getJSONObject(position).getString("product_image"))).into(productHolder.image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }
}
