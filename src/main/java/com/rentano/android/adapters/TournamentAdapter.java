/*
 * Renders tournament rows and group-divider rows from a server JSON response whose "data" array
 * holds one object per row. Because getItemViewType returns the position, onCreateViewHolder
 * passes the row index to makeViewHolder. That method inflates a layout chosen from the object's
 * "type", or a divider when the object has "dataType", and fills every view while creating the
 * holder; bindRow does no work. Row fields come from each object, while current_date_time and
 * threshold_time come from the top-level response kept in json. loadImage fetches product header
 * images asynchronously through a Handler.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.NetworkImageLoader;

import io.branch.referral.Branch;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentAdapter extends RecyclerView.Adapter{
    /**
     * Supplies resources for row text and starts the detail screen on tap.
     */
    Activity activity;
    JSONObject json;
    /**
     * Rows to display; it stays null when the response has no "data" array, because the
     * constructor only prints that exception.
     */
    JSONArray tournaments;

    public TournamentAdapter(Activity activity, JSONObject responseJson) {
        try {
            this.activity = activity;
            json = responseJson;

            tournaments = json.getJSONArray("data");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Every position is its own view type, so each holder is built from that row's data.
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public int getItemCount() {
        // Counts every object in data, divider entries included, so each entry becomes exactly one
        // row.
        return tournaments.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return makeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // All content is set in makeViewHolder. Since each position has its own view type, a
        // holder is only recycled for the same position, so its content stays valid.
        bindRow((TournamentViewHolder) holder, position);
    }

    /**
     * One class serves both row kinds: the single-argument constructor finds the tournament-row
     * views, and the two-argument one finds only the divider title.
     */
    public class TournamentViewHolder extends RecyclerView.ViewHolder {
        TextView badgeText, winAmountText, subtitleText, ticketText, separatorText, separatorShortText;
        FrameLayout cardColorLayout;
        TextView ticketLabel, endsInText, detailText, ticketLeftText, gameDetailText, startDateText, groupTitleText;
        LinearLayout limitedSeatsLayout, notPlayLayout,endingSoonLayout, bllingsLayout, soldOutLayout;
        ImageView tournamentImage, detailIcon, productImage, guaranteedIcon, multiTourIcon;
        public LinearLayout multiTicketLayout;
        ImageView purchasedIcon;

        public TournamentViewHolder(View itemView) {
            super(itemView);
            // An id absent from the inflated layout makes findViewById return null rather than
            // throw, so layouts lacking a view leave that field null.
            try {
                badgeText = itemView.findViewById(R.id.badge);
                winAmountText = itemView.findViewById(R.id.tournamenWinAmount);
                subtitleText = itemView.findViewById(R.id.tournamenSubTitle);
                ticketText = itemView.findViewById(R.id.tournamnetTicketText);
                tournamentImage = itemView.findViewById(R.id.tournamnetImage);
                multiTicketLayout = itemView.findViewById(R.id.isMultiTicketLayout);
                ticketLeftText = itemView.findViewById(R.id.ticketLeftText);
                limitedSeatsLayout = itemView.findViewById(R.id.limitedSeats);
                endingSoonLayout = itemView.findViewById(R.id.endingSoonLayout);
                purchasedIcon = itemView.findViewById(R.id.isPurchased);
                ticketLabel = itemView.findViewById(R.id.tournamnetTicket);
                cardColorLayout = itemView.findViewById(R.id.cardColor);
                endsInText = itemView.findViewById(R.id.endsIn);
                detailIcon = itemView.findViewById(R.id.detail_icon);
                detailText = itemView.findViewById(R.id.detail_text);
                guaranteedIcon = itemView.findViewById(R.id.guranteed_Tour);
                multiTourIcon = itemView.findViewById(R.id.multi_Tour);
                productImage = itemView.findViewById(R.id.product_image);
                gameDetailText = itemView.findViewById(R.id.gameDetail);
                soldOutLayout   = itemView.findViewById(R.id.soldOutTrasLayout);
                bllingsLayout = itemView.findViewById(R.id.bllingsIcon);
                notPlayLayout    = itemView.findViewById(R.id.notPlay);
                startDateText   = itemView.findViewById(R.id.startdate);
                separatorText   = itemView.findViewById(R.id.seprator);
                separatorShortText= itemView.findViewById(R.id.sepratorshort);

            } catch (Exception e) {
            }
        }public TournamentViewHolder(View itemView, int viewType) {
            // The int argument only selects this overload and is not read; every other field stays
            // null.
            super(itemView);

            groupTitleText      = itemView.findViewById(R.id.groupByTitle);

        }
    }

    /**
     * viewType is the adapter position, so it indexes straight into tournaments.
     */
    public TournamentViewHolder makeViewHolder(ViewGroup parent, int viewType) {
        TournamentViewHolder viewHolder = null;
        View itemView = null;

        try {
            // Declared final so the click listener below can capture it and send its full JSON to
            // the detail screen.
            final JSONObject t = tournaments.getJSONObject(viewType);

            if (!t.has("dataType")) {
                // Types t001, t002, t003 and t006 share row_tournament, t004 uses row_product and
                // t005 uses row_jackpot_tournament; matching ignores case. Any other type leaves
                // itemView null, so the holder constructor throws and the catch below supplies an
                // empty row.
                if (t.getString("type").toLowerCase().equals("t001")) {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.row_tournament, parent, false);
                } else if (t.getString("type").toLowerCase().equals("t002")) {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.row_tournament, parent, false);
                } else if (t.getString("type").toLowerCase().equals("t003")) {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.row_tournament, parent, false);
                } else if (t.getString("type").toLowerCase().equals("t004")) {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.row_product, parent, false);
                } else if (t.getString("type").toLowerCase().equals("t005")) {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.row_jackpot_tournament, parent, false);
                } else if (t.getString("type").toLowerCase().equals("t006")) {
                    itemView = LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.row_tournament, parent, false);
                }
                viewHolder = new TournamentViewHolder(itemView);

                viewHolder.badgeText.setText(t.getString("tour_display_name"));

                // Joins the WIN text, a space, then currency and first_prize with no space between
                // them; currency "$" and first_prize "500" end the text with "$500".
                String win = activity.getResources().getString(R.string.WIN) + " " + t.getString("currency") + t.getString("first_prize");
                viewHolder.winAmountText.setText(win);

                String totalWinners = null;
                // Only total_winners of exactly 1 uses the singular WINNER text, while 0 and
                // larger counts use WINNERS. For example, total_ticket 50 and 3 winners give 50,
                // the PLAYERS text, then 3 and the WINNERS text.
                if (t.getInt("total_winners") == 1) {
                    totalWinners = t.getString("total_ticket") + " " + activity.getResources().getString(R.string.PLAYERS) + ", " + t.getInt("total_winners") + " " + activity.getResources().getString(R.string.WINNER);

                } else {
                    totalWinners = t.getString("total_ticket") + " " + activity.getResources().getString(R.string.PLAYERS) + ", " + t.getInt("total_winners") + " " + activity.getResources().getString(R.string.WINNERS);
                }
                viewHolder.subtitleText.setText(totalWinners);
                // The label defaults to the ENTRY text with currency and price beside it; the
                // free-entry check near the end overrides both.
                viewHolder.gameDetailText.setText(t.getString("tour_description"));

                viewHolder.ticketLabel.setText(activity.getResources().getString(R.string.ENTRY));
                viewHolder.ticketText.setText(t.getString("currency") + t.getString("price"));

                // Tapping opens GameDetailActivity with the row's full JSON and openFor
                // "similar_tournament", then reports the tap to Branch. A missing tid only skips
                // that report, because the screen has already been started.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, GameDetailActivity.class);
                        intent.putExtra("gameDetail", t.toString());
                        intent.putExtra("openFor", "similar_tournament");
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

                        try {
                            Branch branch = Branch.getInstance(activity);
                            branch.userCompletedAction("User Click on tournament " + t.getString("tid").toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                // These two icons are only ever set to VISIBLE; nothing here hides them.
                if (t.getInt("max_ticket_purchase") > 1) {
                    viewHolder.multiTourIcon.setVisibility(View.VISIBLE);
                }
                if (t.getInt("guaranteed") == 1) {
                    viewHolder.guaranteedIcon.setVisibility(View.VISIBLE);
                }
                // Limited seats shows when seats remain but no more than threshold_tickets of
                // them, and only for paid rows. Remaining 5 with threshold 10 shows it; remaining
                // 0, or is_free of 1, does not.
                if ((t.getInt("remaining_tickets") <= t.getInt("threshold_tickets")) && t.getInt("remaining_tickets") > 0 && t.getInt("is_free") == 0) {
                    viewHolder.limitedSeatsLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.endsInText.setText(activity.getResources().getString(R.string.ENDS)+ " " +RentanoUtils.formatDayMonthTime(t.getString("end_date_time")));
                // Product rows (t004) skip badge_colour, and some types overwrite this background
                // again below.
                if (!t.getString("type").toLowerCase().equals("t004")) {
                    viewHolder.cardColorLayout.setBackgroundColor(Color.parseColor(t.getString("badge_colour")));
                }

                // Detail text follows purchase state. With max_ticket_purchase 3 and
                // purchased_tickets 2 it reads BUY_MORE, and at 3 it reads PURCHASED. A
                // single-ticket tournament reads PURCHASED once bought, and unpurchased rows hide
                // the icon.
                if (t.getInt("is_purchased") == 1 && t.getInt("max_ticket_purchase") == 1) {
                    viewHolder.detailText.setText(activity.getResources().getString(R.string.PURCHASED));
                    viewHolder.detailIcon.setVisibility(View.VISIBLE);
                } else if (t.getInt("is_purchased") == 1 && t.getInt("max_ticket_purchase") > 1) {
                    if (t.getInt("purchased_tickets") < t.getInt("max_ticket_purchase")) {
                        viewHolder.detailText.setText(activity.getResources().getString(R.string.BUY_MORE));
                        viewHolder.detailIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.detailText.setText(activity.getResources().getString(R.string.PURCHASED));
                        viewHolder.detailIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewHolder.detailIcon.setVisibility(View.GONE);
                }

                Log.e("Draw Complete: ","check soldout ");
               // The sold-out and cart checks run after the purchase check, so their text wins. A
               // tournament in the cart shows ITEM_IN_CART even when sold out, because that check
               // runs last.
               if(t.getInt("remaining_tickets")==0){
                   viewHolder.detailText.setText(this.activity.getResources().getString(R.string.SOLD_OUT));
                   viewHolder.detailText.setTextColor(Color.parseColor("#ff4f67"));
                   viewHolder.detailText.setTextSize(13);
                   viewHolder.soldOutLayout.setVisibility(View.VISIBLE);

               }

               if(RentanoUtils.containsTournament(t))
               {
                   viewHolder.detailText.setText(activity.getResources().getString(R.string.ITEM_IN_CART));
                   viewHolder.detailIcon.setVisibility(View.VISIBLE);
                   viewHolder.detailIcon.setImageResource(R.drawable.next_purple);
                   viewHolder.detailIcon.setPadding(0,0,20,0);
               }

                // Background overrides by type: t002 replaces the colour with a texture, t001 and
                // t003 reapply badge_colour, and t005 applies it and then loads a blurred
                // card_image into the frame.
                if (t.getString("type").toLowerCase().equals("t002")) {
                    viewHolder.cardColorLayout.setBackground(activity.getResources().getDrawable(R.drawable.background_texture));
                }
                if (t.getString("type").toLowerCase().equals("t001") ||  t.getString("type").toLowerCase().equals("t003")) {
                    viewHolder.cardColorLayout.setBackgroundColor(Color.parseColor(t.getString("badge_colour")));
                }

                if(t.getString("type").toLowerCase().equals("t005")){
                    viewHolder.cardColorLayout.setBackgroundColor(Color.parseColor(t.getString("badge_colour")));
                    String childString = RentanoUtils.buildImageUrl(0, t.getString("card_image"));
                    RentanoUtils.loadBlurredFrame(viewHolder.cardColorLayout, childString,activity);

                }

                // Only product rows show the header image, which loadImage loads asynchronously.
                if(t.getString("type").toLowerCase().equals("t004")){
                    viewHolder.productImage.setVisibility(View.VISIBLE);
                    String childString = RentanoUtils.buildImageUrl(0, t.getString("header_image"));
                    loadImage(viewHolder.productImage, childString);
                }
                if(t.getString("type").toLowerCase().equals("t006"))
                {

                  // Both timestamps are parsed to milliseconds, and a play time at or before the
                  // response's current time counts as started.
                  long currentTime = RentanoUtils.parseToMillis(json.getString("current_date_time"));
                   long playtime = RentanoUtils.parseToMillis(t.getString("play_date_time"));
                   long waitTime = playtime-currentTime;
                    // Started rows turn the badge into a prize line: the plural WIN_BLLINGS text
                    // is used when first_prize is above 1 and WIN_BLLING otherwise, so first_prize
                    // 1 gives the singular. The card then gets a fixed two-colour gradient.
                    if((playtime-currentTime)<=0){

                        viewHolder.separatorText.setVisibility(View.GONE);
                        viewHolder.separatorShortText.setVisibility(View.VISIBLE);
                        viewHolder.winAmountText.setVisibility(View.GONE);
                        viewHolder.bllingsLayout.setVisibility(View.VISIBLE);
                        String wink="";
                        if(t.getInt("first_prize")>1){
                            wink=activity.getResources().getString(R.string.WIN)+" "+t.getString("first_prize")+" "+activity.getResources().getString(R.string.WIN_BLLINGS);

                        }else{
                            wink=activity.getResources().getString(R.string.WIN)+" "+t.getString("first_prize")+" "+activity.getResources().getString(R.string.WIN_BLLING);

                        }
                        viewHolder.badgeText.setText(wink);
                        viewHolder.cardColorLayout.setBackground(RentanoUtils.createGradient("#0b2134","#003658"));
                    }else{
                        viewHolder.notPlayLayout.setVisibility(View.VISIBLE);
                        viewHolder.notPlayLayout.setBackgroundColor(Color.parseColor(t.getString("badge_colour")));
                        viewHolder.startDateText.setText(RentanoUtils.formatDayMonthTime(t.getString("play_date_time")));
                        viewHolder.bllingsLayout.setVisibility(View.VISIBLE);
                        viewHolder.itemView.setOnClickListener(null);
                    }

                }
                // A price of 0 hides the amount and shows the FREE text followed by "!".
                if (t.getInt("price") == 0) {
                    viewHolder.ticketText.setVisibility(View.GONE);
                    viewHolder.ticketLabel.setText(activity.getString(R.string.FREE) + "!");
                }

                String currentDate = RentanoUtils.formatDateTime(json.getString("current_date_time"));
                String endDate = RentanoUtils.formatDateTime(t.getString("end_date_time"));
                // RentanoUtils.formatDateTime must return this exact pattern, or parse throws and the
                // ending-soon check is skipped.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date date1 = format.parse(currentDate);
                Date date2 = format.parse(endDate);

                long startDate = date1.getTime();
                // mills is the time left until end_date_time; it is negative once the end has
                // passed, and a negative value also passes the check below.
                long mills = date2.getTime() - startDate;
                // threshold_time is in minutes: 30 becomes 30 * 60 * 1000 = 1,800,000 ms, so an
                // end 20 minutes away (1,200,000 ms) counts as ending soon.
                int timeThreshold = json.getInt("threshold_time");
                long endDateMillis = timeThreshold * 60 * 1000;

                // Ending soon replaces limited seats, under the same paid-row and seats-remaining
                // conditions.
                if ((mills <= endDateMillis) && t.getInt("remaining_tickets") > 0 && t.getInt("is_free") == 0) {
                    viewHolder.limitedSeatsLayout.setVisibility(View.GONE);

                    viewHolder.endingSoonLayout.setVisibility(View.VISIBLE);
                }

            } else {
                // Objects carrying dataType are section headers, and their dataType value is shown
                // as the title.
                itemView = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.group_divider, parent, false);
                viewHolder = new TournamentViewHolder(itemView,2);

                viewHolder.groupTitleText.setText(t.getString("dataType"));
            }
        } catch (Exception e) {
            // On any failure the holder holds only the fields set before the failing step, or is
            // an empty row when no holder could be built.
            e.printStackTrace();
            if (viewHolder == null) {
                viewHolder = new TournamentViewHolder(new View(parent.getContext()), 2);
            }
        }

        return viewHolder;
    }


    public void bindRow(TournamentViewHolder holder, int position) {

    }
    /**
     * Fetches imageUrl asynchronously. The Handler binds to the Looper of the thread that creates
     * it, receives the Bitmap in msg.obj and fades it into view; a failure in either step is only
     * printed.
     */
    public void loadImage(final ImageView view, String imageUrl){

        try {
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try {

                        Bitmap bitmap = (Bitmap)msg.obj;
                        // The fade animation starts before the bitmap is set, so the new image
                        // appears within the fade.
                        view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                        view.setImageBitmap(bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            NetworkImageLoader asyncImageLoadManager = new NetworkImageLoader();
            double dwidth=440;
            double dheight=860;
            asyncImageLoadManager.load(imageUrl, "", handler, 1,activity,dwidth,dheight,false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
