/*
 * Shows a list of free-game offers from a JSON array, one card per element. onCreateViewHolder
 * inflates a row into FreeGamesViewHolder and onBindViewHolder passes it to bindRow, which fills
 * the texts, switches between locked and unlocked layouts from the locked field, and chooses the
 * date text by comparing the row's datetime with the today string given to the constructor.
 * Tapping a row forwards its locked value to the MessageCallback. The one dateFormat built in the
 * constructor is shared by every bind and must match both datetime and today.
 */
package com.rentano.android.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.rewards.MessageCallback;
import com.rentano.android.utils.RentanoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class FreeGamesAdapter extends RecyclerView.Adapter {
    private JSONArray items;
    private Context context;
    /**
     * Reference moment in the same yyyy-MM-dd'T'HH:mm:ss.SSS form as each row's datetime; it is
     * parsed again on every bind.
     */
    private String today;
    private SimpleDateFormat dateFormat;
    private MessageCallback listener;

    public FreeGamesAdapter(JSONArray items, Context context, String today, MessageCallback listener) {
        this.context = context;
        this.items = items;
        this.today = today;
        this.listener = listener;
        // No Locale or time zone is given, so parsing uses the device defaults; since datetime and
        // today go through the same format, their comparison is unaffected.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    }

    public FreeGamesViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Create and initialize view holder here
        View itemView = LayoutInflater.from(context).inflate(R.layout.free_games_list_view, parent, false);

        return new FreeGamesViewHolder(itemView);
    }

    public void bindRow(final FreeGamesViewHolder holder, final int position) {
        // holder is already initialized
        // bind the holder here
        try {
            holder.type.setText(items.getJSONObject(position).getString("title") + ", ");
            holder.ticketAmount.setText(RentanoUtils.getCurrencySymbol() +items.getJSONObject(position).getString("ticket_amount"));
            holder.description.setText(items.getJSONObject(position).getString("desc"));
            holder.subTitle.setText(items.getJSONObject(position).getString("sub_title"));
            // Only the exact string 1 counts as locked; any other value, such as 0, shows the
            // unlocked layout. Both branches set the alpha and every visibility, so a recycled
            // card never keeps the other state.
            if ((items.getJSONObject(position).getString("locked")).equals("1")) {
                holder.card.setAlpha((float) 0.8);
                holder.lockedText.setVisibility(View.VISIBLE);
                holder.unlockedText.setVisibility(View.GONE);
                holder.lockedLayout.setVisibility(View.VISIBLE);
                holder.unlockedLayout.setVisibility(View.GONE);
                // Only locked rows read unlocked_property; for unlocked rows this text is not
                // touched.
                holder.unlockedProperty.setText(items.getJSONObject(position).getString("unlocked_property"));
            } else {
                holder.card.setAlpha((float) 1.0);
                holder.lockedText.setVisibility(View.GONE);
                holder.unlockedText.setVisibility(View.VISIBLE);
                holder.lockedLayout.setVisibility(View.GONE);
                holder.unlockedLayout.setVisibility(View.VISIBLE);
            }
            // Shows "Today" only when datetime and today parse to the same millisecond. An entry
            // later than today gets no date text.
            if (dateFormat.parse(items.getJSONObject(position).getString("datetime")).getTime() == dateFormat.parse(today).getTime())
                holder.date.setText("Today");
            else if (dateFormat.parse(items.getJSONObject(position).getString("datetime")).getTime() < dateFormat.parse(today).getTime()) {
                // Past entries show their expiry instead; expired_date is first passed through
                // RentanoUtils.formatDateTime and must then match yyyy-MM-dd HH:mm:ss. A failure
                // here is caught locally, so the click listener below is still attached.
                try {
                    SimpleDateFormat prevDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date prevDate = prevDateFormat.parse(RentanoUtils.formatDateTime(items.getJSONObject(position).getString("expired_date")));
                    // The month is written as a short name in the device's default locale.
                    SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
                    String formattedDate = format.format(prevDate);
                    holder.date.setText("Valid till " + formattedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                holder.date.setText("");
            }

            // The listener reads the row at the position captured when it was bound. The org.json
            // getInt accepts the string 1 as well as a number, so the callback receives 1 for
            // locked rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        listener.showMessage("", items.getJSONObject(position).getInt("locked"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Repeats the locked styling in its own try so it still applies when the block above
        // stopped early, for example at a missing title or desc.
        try {
            if ((items.getJSONObject(position).getString("locked")).equals("1")) {
                holder.card.setAlpha((float) 0.8);
                holder.lockedText.setVisibility(View.VISIBLE);
                holder.unlockedText.setVisibility(View.GONE);
                holder.lockedLayout.setVisibility(View.VISIBLE);
                holder.unlockedLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Likewise sets the Today label independently of the block above; a failure in either
        // parse is only logged.
        try {
            if (dateFormat.parse(items.getJSONObject(position).getString("datetime")).getTime() == dateFormat.parse(today).getTime())
                holder.date.setText("Today");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds a FreeGamesViewHolder.
        bindRow((FreeGamesViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    /**
     * Caches each row's views once so bindRow can restyle them on every rebind.
     */
    class FreeGamesViewHolder extends RecyclerView.ViewHolder {
        TextView type, ticketAmount, description, subTitle, date, lockedText, unlockedText, unlockedProperty;
        CardView card;
        RelativeLayout lockedLayout, unlockedLayout, freeGamesLayout;

        public FreeGamesViewHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.tv_type);

            ticketAmount = (TextView) itemView.findViewById(R.id.tv_ticket_amount);

            description = (TextView) itemView.findViewById(R.id.tv_description);

            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);

            date = (TextView) itemView.findViewById(R.id.tv_date);

            lockedText = (TextView) itemView.findViewById(R.id.tv_locked);

            unlockedText = (TextView) itemView.findViewById(R.id.tv_un_locked);

            lockedLayout = (RelativeLayout) itemView.findViewById(R.id.layout_locked);

            unlockedLayout = (RelativeLayout) itemView.findViewById(R.id.layout_un_locked);

            unlockedProperty = (TextView) itemView.findViewById(R.id.tv_unlocked_property);

            card = (CardView) itemView.findViewById(R.id.card_free_games);

            freeGamesLayout = (RelativeLayout) itemView.findViewById(R.id.layout_free_games);


        }

    }

}
