/*
 * Shows a JSON array of free-game tickets as RecyclerView rows, one row layout for every entry.
 * onCreateViewHolder and onBindViewHolder pass straight to createFreeGameViewHolder and
 * bindViewHolder. The holder keeps the layout's default texts so that each bind can first undo
 * what an earlier bind did to a recycled row. Binding then reads the entry at the position for its
 * title, amount, description and expiry state, and the row count is the array's length.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.utils.RentanoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class FreeGamesAdapter2 extends RecyclerView.Adapter {
    JSONArray games;
    Context context;
    String category;
    SimpleDateFormat isoDateFormat;

    public FreeGamesAdapter2(JSONArray games, Activity activity, String category) {
        this.context = activity;
        this.games = games;
        this.category = category;
        this.isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }


    /**
     * Every row uses the same layout, so viewType is ignored. attachToRoot is false because the
     * RecyclerView adds the row to its parent itself.
     */
    public FreeGameViewHolder createFreeGameViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.free_games_played_list, parent, false);
        FreeGameViewHolder freeGameViewHolder = new FreeGameViewHolder(view);
        return freeGameViewHolder;
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the tree again.
     */
    class FreeGameViewHolder extends RecyclerView.ViewHolder {
        TextView type;
        TextView ticketAmount;
        TextView description;
        RelativeLayout lockedLayout, unlockedLayout;
        TextView subTitle, date, useTickets, unlockedProperty;
        CardView cardView;
        RelativeLayout freeGamesLayout;
        ImageView arrow;
        CharSequence useTicketsDefaultText, subTitleDefaultText;

        public FreeGameViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.tv_type);
            ticketAmount = (TextView) itemView.findViewById(R.id.tv_ticket_amount);
            description = (TextView) itemView.findViewById(R.id.tv_description);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            useTickets = (TextView) itemView.findViewById(R.id.tv_use_tickets);
            lockedLayout = (RelativeLayout) itemView.findViewById(R.id.layout_locked);
            unlockedLayout = (RelativeLayout) itemView.findViewById(R.id.layout_un_locked);
            unlockedProperty = (TextView) itemView.findViewById(R.id.tv_unlocked_property);
            cardView = (CardView) itemView.findViewById(R.id.card_free_games);
            freeGamesLayout = (RelativeLayout) itemView.findViewById(R.id.layout_free_games);
            arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            // These are read straight after inflation, before any bind, so they hold the layout's
            // own texts. bindViewHolder puts them back before it decides whether a row is expired.
            useTicketsDefaultText = useTickets.getText();
            subTitleDefaultText = subTitle.getText();
        }
    }


    /**
     * Resets the button, arrow and subtitle first and then overrides them, because the holder may
     * last have shown a different entry. Binding a row whose is_tic_expired is "true" after an
     * expired one gives the same result either way, but a non-expired row would keep the red
     * "Expired" button without the reset.
     */
    public void bindViewHolder(FreeGameViewHolder holder, int position) {
        try {

            // The trailing comma and space join the title to the ticket amount shown after it.
            holder.type.setText(games.getJSONObject(position).getString("title") + ", ");
            holder.ticketAmount.setText(RentanoUtils.getCurrencySymbol() + games.getJSONObject(position).getString("ticket_amount"));
            holder.description.setText(games.getJSONObject(position).getString("desc"));

            holder.useTickets.setText(holder.useTicketsDefaultText);
            // Removes a red tint that an earlier bind may have left on the shared background
            // drawable.
            holder.useTickets.getBackground().clearColorFilter();
            holder.arrow.setVisibility(View.VISIBLE);
            if (games.getJSONObject(position).has("is_tic_expired")) {

                if (games.getJSONObject(position).getString("is_tic_expired").equals("true")) {
                    holder.useTickets.setText("Expired");
                    holder.useTickets.getBackground().setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
                    holder.arrow.setVisibility(View.GONE);
                }
            }

            // The date block has three outcomes. If the key is absent, the subtitle reads "Used
            // on" plus the unlock date. If it is "true", it reads "Expired on" plus the expiry
            // date. Any other value leaves the default subtitle.
            holder.subTitle.setText(holder.subTitleDefaultText);
            try {
                // RentanoUtils.formatDateTime has to produce text in this pattern. Otherwise parse
                // throws, the rest of the block is skipped and the subtitle keeps its default.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = dateFormat.parse(RentanoUtils.formatDateTime(games.getJSONObject(position).getString("unlocked_date_time")));
                // The shown date is day, short month name and four-digit year.
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd MMM yyyy");
                String unlockedDate = dateFormat1.format(date);
                if (games.getJSONObject(position).has("is_tic_expired")) {

                    if (games.getJSONObject(position).getString("is_tic_expired").equals("true")) {
                        // The expiry subtitle depends on unlocked_date_time parsing first, because
                        // that parse runs before this branch.
                        Date expiredDate = dateFormat.parse(RentanoUtils.formatDateTime(games.getJSONObject(position).getString("expired_date")));
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy");
                        String expDate = dateFormat2.format(expiredDate);
                        holder.subTitle.setText("Expired on " + expDate);

                    }

                } else {
                    holder.subTitle.setText("Used on " + unlockedDate);
                }


            } catch (ParseException e) {
                // Only the subtitle step is lost here. The texts and button state set above stay
                // as they are.
                e.printStackTrace();
            }
        } catch (JSONException e) {
            // A missing key stops binding at that step, so views set later keep whatever the
            // recycled holder last showed.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {

        // games must not be null, because its length is the row count.
        return games.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFreeGameViewHolder is the only source of holders.
        bindViewHolder((FreeGameViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFreeGameViewHolder(parent, viewType);
    }

}
