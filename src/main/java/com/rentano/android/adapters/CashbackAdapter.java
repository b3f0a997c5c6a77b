/*
 * Shows a list of cashback tiers from a JSON array in a RecyclerView, one card per array element.
 * RecyclerView calls onCreateViewHolder, which inflates a row and caches its views in ViewHolder,
 * then onBindViewHolder, which hands each row to bindRow. bindRow first restores the holder's
 * default alpha and progress drawable, then fills the reward and progress texts and picks a DONE,
 * PLAYING FOR or UPCOMING look from the row's completed and maximium strings. Whether a row with
 * nothing completed counts as the current tier is decided by scanning earlier rows in
 * earlierUnfinished, with the result kept in the shared started field.
 */
package com.rentano.android.adapters;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentano.android.R;

import org.json.JSONArray;
import org.json.JSONException;

public class CashbackAdapter extends RecyclerView.Adapter {
    Context context;
    LayoutInflater inflater;
    /**
     * This flag is shared by every row, not kept per row. While it is false, the first unfinished,
     * not-yet-started row that gets bound shows "PLAYING FOR", and such rows bound after it show
     * "UPCOMING". It is recomputed from the earlier rows before it is read, so the labels depend
     * on the data, not on the order rows are bound.
     */
    boolean started=false;
    /**
     * Source rows; each element must be an object with string-readable percentage, completed and
     * maximium fields, which are read again on every bind rather than cached.
     */
    JSONArray items;
    public CashbackAdapter(Context c, JSONArray items) {
        // Initialize what we need here
        this.context = c;
        this.items = items;
        this.inflater = (LayoutInflater) this.context
                .getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        Log.e("Json Array","*************"+items.length());
    }

    /**
     * Inflates from the parent's context, and attachToRoot is false because RecyclerView adds the
     * row itself.
     */
    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Create and initialize view holder here
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.earn_cashback_row_view, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindRow(ViewHolder holder, int position) {
        // holder is already initialized
        // bind the holder here
        holder.card.setAlpha(holder.defaultAlpha);
        holder.circularBar.setProgressDrawable(holder.defaultProgress);
        try {
            // A missing field throws JSONException, which is only logged, leaving whatever text
            // the recycled holder already showed.
            holder.cashBack.setText(items.getJSONObject(position).getString("percentage")+"% Blings");
            holder.percentage.setText(items.getJSONObject(position).getString("completed") +"/"+ items.getJSONObject(position).getString("maximium"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Maps the 0..1 completion ratio to integer progress; for completed 3 and maximium 5,
        // finalValue is 0.6 and the bar is set to 60.
        final  int SCALE = 100;
        ObjectAnimator animation1;

        try {
            // The background ring is always set to SCALE; with a duration of 0 the animator
            // finishes at once, so the interpolator has no visible effect.
            animation1 = ObjectAnimator.ofInt (holder.circularProgress, "progress", 0, SCALE);
            animation1.setDuration (0); //in milliseconds
            animation1.setInterpolator (new DecelerateInterpolator());
            animation1.start ();

            ObjectAnimator animation;
            // Float division: completed 0 with maximium 0 gives NaN, which casts to progress 0
            // below.
            float finalValue = ((Float.valueOf(items.getJSONObject(position).getString("completed")) / Float.valueOf(items.getJSONObject(position).getString("maximium"))));
            // Numeric test for a tier in progress, strictly between zero and maximium; a
            // non-numeric value throws NumberFormatException, caught by the outer handler, so the
            // row keeps only its texts and reset styling.
            if (Integer.parseInt(items.getJSONObject(position).getString("completed")) > 0 && Integer.parseInt(items.getJSONObject(position).getString("completed")) < Integer.parseInt(items.getJSONObject(position).getString("maximium"))){
                Log.e("Playing for","**********************");
                holder.message.setText("PLAYING FOR");
                started = true;
                holder.star.setBackgroundResource(R.drawable.star);
                animation = ObjectAnimator.ofInt (holder.circularBar, "progress", 0, (int)(finalValue*SCALE));
                animation.setDuration (0); //in milliseconds
                animation.setInterpolator (new DecelerateInterpolator());
                animation.start ();
            }
            else if ((items.getJSONObject(position).getString("completed")).equals(items.getJSONObject(position).getString("maximium"))){
                Log.e("DONE","**********************");
                holder.card.setAlpha((float) 0.6);
                holder.message.setText("DONE");
                holder.star.setBackgroundResource(R.drawable.done);
                holder.circularBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.done_circular_progress));
                animation = ObjectAnimator.ofInt (holder.circularBar, "progress", 0, (int)(finalValue*SCALE));
                animation.setDuration (0); //in milliseconds
                animation.setInterpolator (new DecelerateInterpolator());
                animation.start ();
            }
            else {
                // Reached for a row with nothing completed, or with completed above maximium; it
                // is the current tier only if every earlier row is done.
                started = earlierUnfinished(position);
                if (started == false) {
                    started = true;
                    holder.message.setText("PLAYING FOR");
                    holder.star.setBackgroundResource(R.drawable.star);
                    animation = ObjectAnimator.ofInt(holder.circularBar, "progress", 0, (int) (finalValue * SCALE));
                    animation.setDuration(0); //in milliseconds
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                } else {
                    // Upcoming rows are dimmed like done rows but keep the default progress
                    // drawable.
                    holder.card.setAlpha((float) 0.6);
                    holder.message.setText("UPCOMING");
                    holder.star.setBackgroundResource(R.drawable.waiting);
                    animation = ObjectAnimator.ofInt(holder.circularBar, "progress", 0, (int) (finalValue * SCALE));
                    animation.setDuration(0); //in milliseconds
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }
                if (started == false) {
                    holder.message.setText("PLAYING FOR");
                    holder.star.setBackgroundResource(R.drawable.star);
                    animation = ObjectAnimator.ofInt(holder.circularBar, "progress", 0, (int) (finalValue * SCALE));
                    animation.setDuration(0); //in milliseconds
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.start();
                }
            }
            if (Integer.parseInt(items.getJSONObject(position).getString("completed")) > 0 && Integer.parseInt(items.getJSONObject(position).getString("completed")) < Integer.parseInt(items.getJSONObject(position).getString("maximium"))){
                Log.e("Playing for","**********************");
                holder.message.setText("PLAYING FOR");
                started = true;
                holder.star.setBackgroundResource(R.drawable.star);
                animation = ObjectAnimator.ofInt (holder.circularBar, "progress", 0, (int)(finalValue*SCALE));
                animation.setDuration (0); //in milliseconds
                animation.setInterpolator (new DecelerateInterpolator());
                animation.start ();
            }

            if (items.getJSONObject(position).getString("completed").equals(Integer.parseInt(items.getJSONObject(position).getString("maximium")))){
                holder.card.setAlpha((float) 0.6);
                holder.message.setText("DONE");
                holder.star.setBackgroundResource(R.drawable.done);
                holder.circularBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.done_circular_progress));
                animation = ObjectAnimator.ofInt (holder.circularBar, "progress", 0, (int)(finalValue*SCALE));
                animation.setDuration (0); //in milliseconds
                animation.setInterpolator (new DecelerateInterpolator());
                animation.start ();
            }
        } catch(Exception e) {
            // Catches NumberFormatException from parseInt as well as JSONException; any styling
            // applied before the failure stays on the card.
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as any row before position has completed text different from its
     * maximium text. With rows 5/5, 0/5, 0/5, position 1 gets false and shows PLAYING FOR, while
     * position 2 gets true from row 1 and shows UPCOMING. The scan costs one pass over the earlier
     * rows per bind.
     */
    private boolean earlierUnfinished(int position) throws JSONException {
        for (int i = 0; i < position; i++) {
            if (!items.getJSONObject(i).getString("completed").equals(items.getJSONObject(i).getString("maximium"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds this adapter's ViewHolder.
        bindRow((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Caches the row's views by id so bindRow avoids repeated lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView star;
        TextView cashBack,percentage,message;
        ProgressBar circularBar,circularProgress;
        CardView card;
        LinearLayout progressLayout;
        Drawable defaultProgress;
        float defaultAlpha;


        public ViewHolder(View itemView) {
            super(itemView);
            progressLayout = (LinearLayout) itemView.findViewById(R.id.layout_progress);
            star = (ImageView) itemView.findViewById(R.id.img_star);
            cashBack = (TextView) itemView.findViewById(R.id.tv_cash_back);
            percentage = (TextView) itemView.findViewById(R.id.tv_percentage);
            card = (CardView) itemView.findViewById(R.id.card_layout);
            message = (TextView) itemView.findViewById(R.id.tv_message);
            circularBar = (ProgressBar) itemView.findViewById(R.id.circular_bar);
            circularProgress = (ProgressBar) itemView.findViewById(R.id.circular_progress_bar);
            // Captured once at creation, before any bind changes them, so bindRow can undo a
            // previous row's styling.
            defaultProgress = circularBar.getProgressDrawable();
            defaultAlpha = card.getAlpha();
        }

    }
}
