/*
 * Renders a vertical list of tournament ticket cards from a JSON payload whose "data" array holds
 * one object per tournament. Each card is inflated and bound by one of two near-identical binders,
 * chosen by whether the card carries a user_tickets_array. A tap on a card opens PreScreenActivity
 * for a result; the returned data is forwarded to GameResult and stored as a pending score-sync
 * record in AppPreferences. Cards with a started play session get a per-second countdown that ends
 * in a ticket-ended state. The list is rebuilt whenever PurchaseDataStore notifies this fragment
 * as an Observer.
 */
package com.rentano.android.history;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.activities.ApplicationController;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.gameresult.GameResult;
import com.rentano.android.settings.ServerConfig;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.sdk.activities.PreScreenActivity;
import com.rentano.sdk.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

/**
 * Takes its data in the constructor and rebuilds the card list on each PurchaseDataStore change.
 * Several view fields are overwritten by every card bind, so after a rebuild they point at the
 * views of the most recently bound card, not at any one chosen card.
 */
public class UpcomingTournamentFragment extends Fragment implements Observer{
    /**
     * Parent that receives one inflated row per card; it is emptied at the start of every rebuild.
     */
    LinearLayout ticketContainer;
    LinearLayout noTicketLayout;
    /**
     * Reassigned for every row, so it ends up holding the last row's multi-ticket layout.
     */
    LinearLayout multiTicketLayout;
    TextView browseButton;
    /**
     * Badge colour of the tournament most recently opened, passed on to the result screen and the
     * sync record in onActivityResult.
     */
    String badgeColor;
    /**
     * Set to false in onPause; no other use of this flag appears in this fragment.
     */
    boolean isActive = false;
    FrameLayout detailContainer;
    ImageView freeTagImage;
    FrameLayout backgroundLayout;
    /**
     * End-time label text copied from the last bound card and stored with the sync record in
     * onActivityResult.
     */
    String endTimeText;
    /**
     * endsTitle, endsText and timerText are assigned in bindPurchasedCard and then written by
     * showTicketEnded, including from countdown callbacks.
     */
    TextView endsTitle;
    TextView endsText;
    TextView timerText;
    /**
     * Assigned per row in loadPurchasedTickets and bindUpcomingCard, and later shown or hidden by
     * showTicketEnded.
     */
    ImageView barcodeImage;

    /**
     * Initial payload rendered once in onCreateView; later updates come from PurchaseDataStore
     * instead.
     */
    JSONObject tournamentJson;
    /**
     * detailContainer belongs to the caller and is only hidden here, from inside the first-card
     * guide branch.
     */
    public UpcomingTournamentFragment(JSONObject json,FrameLayout detailContainer) {
        tournamentJson = json;
        this.detailContainer = detailContainer;
    }
    /**
     * Guide overlay for the first card; it is kept so onPause can dismiss it.
     */
    private GuideView showcaseView;
    private GuideView.Builder showcaseBuilder;
    /**
     * Counts down the current play session of the card's first ticket and shows the remaining time
     * in timerText. The session end is play_date_time plus play_time minutes. The remaining time
     * is measured from the server's current_date, not from the device clock. Any parse or JSON
     * error is printed and no timer starts.
     */
    private void startCountdown(final TextView timerText,final JSONObject card){
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Both dates are normalised by RentanoUtils.formatDateTime into the pattern above
            // before parsing, so they share one format.
            Date distanceSt = sdf.parse(RentanoUtils.formatDateTime(card.getString("current_date")));
            Date distanceNd = sdf.parse(RentanoUtils.formatDateTime(card.getJSONArray("user_tickets_array").getJSONObject(0).getString("play_date_time")));
            // Session end is play_date_time plus play_time minutes. For example, a play time of 30
            // adds 1,800,000 ms.
            Date distanceEd = new Date(distanceNd.getTime()+card.getJSONArray("user_tickets_array").getJSONObject(0).getInt("play_time") * 60000);
            // For example, a play at 10:00:00 with play_time 30 and a current_date of 10:25:00
            // leaves 300,000 ms on the timer.
            long endTime = distanceEd.getTime() - distanceSt.getTime();
            // A zero or negative remainder means the session is already over, so the ended state
            // is shown at once without creating a timer.
            if(endTime>0){
                // Ticks once per second until the remainder runs out. The timer is never kept or
                // cancelled here, so it keeps running after the fragment's views are gone.
                new CountDownTimer(endTime, 1000*1) {
                    public void onTick(long millisUntilFinished) {
                        // The divisors reduce to 86,400,000, 3,600,000, 60,000 and 1,000 ms. Days
                        // and hours are subtracted first so that only minutes and seconds stay in
                        // the remainder.
                        long days = (millisUntilFinished) / (86400000000L / 1000L);
                        millisUntilFinished = millisUntilFinished - ((days) * (86400000000L / 1000L));
                        long hours = (millisUntilFinished) / (3600000000L / 1000L);
                        millisUntilFinished = millisUntilFinished - ((hours) * (3600000000L / 1000L));

                        long min = ((millisUntilFinished) / (60000000L / 1000L));
                        millisUntilFinished = millisUntilFinished - ((min) * (60000000L / 1000L));

                        long sec = millisUntilFinished / (1000000L / 1000L);
                        // Only minutes and seconds are shown. For example, 125,000 ms gives 0
                        // days, 0 hours, 2 min and 5 s, which displays "02:05".
                        timerText.setText( (String.format("%02d", min))+":"+(String.format("%02d", sec)));
                    }
                    // Uses the same ended path as the already-expired branch. It writes to the
                    // shared fields, which point at whichever card was bound last.
                    public void onFinish() {
                        showTicketEnded(card, timerText);
                    }
                }.start();
            }else{
                //show ticket ended
                showTicketEnded(card,timerText);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Fills a row for a card that has purchased tickets: title, ticket id, end-date label, price
     * and prize, a type-specific look, an optional first-card guide and, once play has begun, the
     * retry count and countdown. Every lookup sits in one try block, so a missing key or a bad
     * colour stops binding at that point and the rest of the row keeps its inflated defaults.
     */
    public void bindPurchasedCard(View view,JSONObject card,final int position){
        try {

            TextView purchaseText = (TextView) view.findViewById(R.id.purchase_text);
            TextView purchaseGames = (TextView) view.findViewById(R.id.purchase_games);
            TextView winUptoTitle = (TextView) view.findViewById(R.id.win_upto_text_title);
            TextView winAmount = (TextView) view.findViewById(R.id.win_Amount);
            TextView winText = (TextView) view.findViewById(R.id.win_text);
            endsTitle = (TextView) view.findViewById(R.id.endstext_title);
            TextView playButton = (TextView) view.findViewById(R.id.playButton);
            endsText = (TextView)view.findViewById(R.id.ends_text);
            TextView freeTicketPurchase = (TextView)view.findViewById(R.id.freeTicketPurchase);
            FrameLayout backgroundLayout = (FrameLayout) view.findViewById(R.id.ticketBackground);
            ImageView barcodeImage = (ImageView) view.findViewById(R.id.ticketBarcode);
            ImageView bllingsPurchased = (ImageView) view.findViewById(R.id.bllings_purchased);
            TextView timerText = (TextView) view.findViewById(R.id.timer);
            // The local timerText is the view with id timer, while the field is the separate view
            // with id timertext. The two are shown together once play starts.
            this.timerText = (TextView) view.findViewById(R.id.timertext);

            String gameText = "";
            // Chooses the plural games string for more than one entry and the singular string
            // otherwise, including for an empty array. For example, three games gives "3 "
            // followed by the GAMES string.
            if ( card.getJSONArray("games").length() > 1 ){
                gameText = String.valueOf( card.getJSONArray("games").length() ) +" "+ getActivity().getResources().getString(R.string.GAMES);
            }else{
                gameText = String.valueOf( card.getJSONArray("games").length() ) +" "+ getActivity().getResources().getString(R.string.GAME);
            }
            purchaseGames.setText( card.getString("tour_display_name")+", "+gameText );
            // ticket_id comes from the single user_tickets object, not from user_tickets_array.
            purchaseText.setText( getActivity().getResources().getString(R.string.TICKET_ID).toUpperCase()+ " : "+card.getJSONObject("user_tickets").getString("ticket_id") );

            purchaseText.setTag(card.getJSONObject("user_tickets").getString("ticket_id"));
            winUptoTitle.setTag(card.getString("tid"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            RentanoUtils.millisBetween(card.getString("end_date_time") , card.getString("current_date"));

            Date endDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(card.getString("end_date_time").replaceAll("Z$", "+0000"));
            Date currentDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(card.getString("current_date").replaceAll("Z$", "+0000"));
            // These are calendar-field differences of the two parsed instants (day of month,
            // month, year), not elapsed time. They are read in the device's default time zone.
            int day = endDate.getDate()-currentDate.getDate();
            int month = endDate.getMonth()-currentDate.getMonth();
            int year = endDate.getYear()-currentDate.getYear();


            // All three differences at zero means the same calendar day, labelled "today". A day
            // difference of exactly one with the same month and year is labelled "tomorrow". Every
            // other case uses the day-month-time format.
            if ( day == 0 && month == 0 && year==0){
                endsTitle.setText(getActivity().getString(R.string.TODAY)+", "+ RentanoUtils.formatDateTimeShort(card.getString("end_date_time")));
            }
            else if ( day == 1 && month == 0 && year==0){
                endsTitle.setText(getActivity().getString(R.string.TOMORROW)+", "+ RentanoUtils.formatDateTimeShort(card.getString("end_date_time")));
            }
            else {
                endsTitle.setText(RentanoUtils.formatDayMonthTime(card.getString("end_date_time")));
            }

            // Keeps the label before any type- or play-specific text replaces it, for use in the
            // sync record.
            this.endTimeText = this.endsTitle.getText().toString();

            // A free ticket shows the free badge and strikes through the price text. The t006
            // branch below later clears the strike-through again.
            if (card.getJSONObject("user_tickets").getInt("isFree") == 1){
                freeTicketPurchase.setVisibility(View.VISIBLE);
                winUptoTitle.setPaintFlags( winUptoTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Types are compared in lower case. Each check is a separate if, so at most one branch
            // matches a given type string, and an unknown type keeps the layout's default look.
            if (card.getString("type").toLowerCase().equals("t001")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+ card.getString("first_prize"));
                winText.setText(", "+getActivity().getResources().getString(R.string.WINUPTO_SMALL));

            }
            if (card.getString("type").toLowerCase().equals("t002")){
                // t002 and t007 use fixed drawables instead of badge_colour and never read that
                // key.
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.background_texture));
                barcodeImage.setImageResource(R.drawable.bar_code_white);

                winUptoTitle.setText(RentanoUtils.getCurrencySymbol()+ card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+card.getString("first_prize"));
                winText.setText(", "+getActivity().getResources().getString(R.string.WINUPTO_SMALL));

            }
            if (card.getString("type").toLowerCase().equals("t007")){
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.background_max));
                barcodeImage.setImageResource(R.drawable.bar_code_white);

                winUptoTitle.setText(RentanoUtils.getCurrencySymbol()+ card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+card.getString("first_prize"));
                winText.setText(", "+getActivity().getResources().getString(R.string.WINUPTO_SMALL));

            }
            // Same as t001 except for the literal ", Win" suffix. The barcode keeps its default
            // image here.
            if (card.getString("type").toLowerCase().equals("t003")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+ card.getString("first_prize"));
                winText.setText(", Win");
            }
            // Prize text is set but then hidden, so only the price is visible for t004.
            if (card.getString("type").toLowerCase().equals("t004")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                barcodeImage.setImageResource(R.drawable.bar_code_white);
                winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+ card.getString("first_prize"));
                winAmount.setVisibility(View.GONE);
                winText.setVisibility(View.GONE);
            }
            // t008 shows the raw price without a currency symbol, with the t008 icon drawn to its
            // right.
            if (card.getString("type").toLowerCase().equals("t008")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                barcodeImage.setImageResource(R.drawable.bar_code_white);
                winUptoTitle.setText(  card.getString("price"));
                winUptoTitle.setCompoundDrawablePadding(15);
                winUptoTitle.setCompoundDrawablesWithIntrinsicBounds
                        (0,0,R.drawable.t008,0);
                winAmount.setText(RentanoUtils.getCurrencySymbol()+card.getString("first_prize"));
                winAmount.setVisibility(View.GONE);
                winText.setVisibility(View.GONE);
            }
            // The badge colour is set first and then a blurred card_image is loaded into the same
            // frame.
            if (card.getString("type").toLowerCase().equals("t005")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                RentanoUtils.loadBlurredFrame(backgroundLayout, RentanoUtils.buildImageUrl(0,card.getString("card_image")),getActivity());
                barcodeImage.setImageResource(R.drawable.bar_code_white);

                winUptoTitle.setText(RentanoUtils.getCurrencySymbol()+card.getString("price")+" ,");
                winAmount.setText(RentanoUtils.getCurrencySymbol()+ card.getString("first_prize"));
                // Before the start time the end label is replaced by the start time and the play
                // button reads WAIT.
                if (isTournamentStarted(card) == false){
                    endsText.setText(getActivity().getString(R.string.START));
                    endsTitle.setText(RentanoUtils.formatDayMonthTime(card.getString("play_date_time")));
                    playButton.setText("WAIT");
                }
            }
            // t006 replaces the price with the FREE string and hides the barcode. The prize text
            // is pluralised when first_prize is above 1; getInt throws if first_prize is not
            // numeric.
            if (card.getString("type").toLowerCase().equals("t006")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                winUptoTitle.setText(getActivity().getResources().getString(R.string.FREE));
                bllingsPurchased.setVisibility(View.VISIBLE);
                barcodeImage.setVisibility(View.GONE);
                String text_to_show = "Win ";
                String win_text = (card.getInt("first_prize") > 1)? getResources().getString(R.string.WIN_BLLINGS) : getResources().getString(R.string.WIN_BLLING);
                winAmount.setText(text_to_show+ win_text);
                winText.setText(", ");
                freeTicketPurchase.setVisibility(View.GONE);
                winUptoTitle.setText(getActivity().getString(R.string.FREE));

                // Clears the strike-through that a free ticket may have added and adds fake bold.
                // The other paint flags are left as they are.
                winUptoTitle.setPaintFlags(0| winUptoTitle.getPaintFlags()&~Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);

                // This gradient replaces the badge colour set at the start of this branch.
                Drawable drawable = RentanoUtils.createGradient("#0b2134", "#003658");
                backgroundLayout.setBackground(drawable);
            }

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "FaktPro-Normal.otf");
            // The guide is attached only to the first row (position 0), and only while the stored
            // GAMEDETAIL section value is not "PurchaseTickets".
            if (position == 0 && !AppPreferences.getInstance().getSectionValue("GAMEDETAIL").equals("PurchaseTickets")){

                showcaseBuilder = new GuideView.Builder(getActivity())
                        .setTitle("You can play the Tournament from here. Make sure you are in a nice quiet place with good network or WiFi.")
                        .setContentText("All The Best")
                        .setContentTextSize(16)
                        .setTitleTextSize(18)
                        .setContentTypeFace(tf)
                        .setTitleTypeFace(tf)
                        .setGravity(GuideView.Gravity.center).setDismissType(GuideView.DismissType.anywhere).setTargetView(view.findViewById(R.id.purchasedCard)).setGuideListener(new GuideView.GuideListener() {
                            @Override
                            public void onDismiss(View view) {
                                // Runs when the guide is dismissed by a tap anywhere, as set by
                                // DismissType.anywhere.
                                AppPreferences.getInstance().saveSectionValue("PurchaseTickets","PurchaseTickets");
                            }
                        });
                showcaseView = showcaseBuilder.build();
                showcaseView.show();
                if (AppPreferences.getInstance().getSectionValue("GAMEDETAIL").equals("PurchaseTickets")){
                    detailContainer.setVisibility(View.GONE);
                }
            }
            // A non-null play_date_time on the first ticket means a play session has begun. The
            // end labels then give way to the retry count and a live countdown.
            if (!card.getJSONArray("user_tickets_array").getJSONObject(0).isNull("play_date_time")){
                this.endsText.setText("");
                // Shows the first ticket's play_retry value. For example, 2 displays "2 More tries
                // left.".
                this.endsTitle.setText(card.getJSONArray("user_tickets_array").getJSONObject(0).getString("play_retry")  + " More tries left.");
                timerText.setVisibility(View.VISIBLE);
                this.timerText.setVisibility(View.VISIBLE);
                barcodeImage.setVisibility(View.INVISIBLE);
                // Called last, so the labels set above are in place before the ended state can
                // overwrite them.
                startCountdown(timerText,card);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the whole list from result.data. An empty array shows the no-ticket layout with a
     * fade-in. Otherwise one row per card is inflated, bound, given a retry summary when it has
     * several tickets, and wired to open the pre-screen on tap. Any exception stops the loop, so
     * rows already added stay and later ones are dropped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void loadPurchasedTickets(JSONObject result){

        try{

            // Clears earlier rows first, so repeated calls from update replace the list rather
            // than append to it.
            ticketContainer.removeAllViews();
            if (result.getJSONArray("data").length() == 0){
                noTicketLayout.setVisibility(View.VISIBLE);
                noTicketLayout.setAnimation(RentanoUtils.getFadeInAnimation(ApplicationController.getInstance().getApplicationContext()));
                ticketContainer.setVisibility(View.GONE);
            }
            else {
                noTicketLayout.setVisibility(View.GONE);
                ticketContainer.setVisibility(View.VISIBLE);

                // Card order in data sets row order. Index 0 is the row that can carry the guide.
                for ( int i=0;i < result.getJSONArray("data").length(); i++){
                    // Each row is inflated without a parent and added at the end of the loop,
                    // after binding and listeners are set.
                    View view = View.inflate(getActivity(), R.layout.row_purchased_tournament, null);
                    multiTicketLayout = (LinearLayout) view.findViewById(R.id.multiLayout);
                    final JSONObject card = result.getJSONArray("data").getJSONObject(i);
                    final LinearLayout purchasedCard = (LinearLayout) view.findViewById(R.id.purchasedCard);
                    // Set before binding so showTicketEnded, if it runs during this bind, reaches
                    // this row's barcode.
                    this.barcodeImage = (ImageView) view.findViewById(R.id.ticketBarcode);
                    RentanoUtils.loadBlurredFrame(backgroundLayout, RentanoUtils.buildImageUrl(0,card.getString("card_image")),getActivity());
                    ImageView dropdownMulti = (ImageView) view.findViewById(R.id.dropdownMulti);
                    TextView multiTicketCount = (TextView) view.findViewById(R.id.multiTicketCount);
                    // A null or absent user_tickets_array selects the upcoming binder; any other
                    // value selects the purchased binder.
                    if (!card.isNull("user_tickets_array")){
                        bindPurchasedCard(view,card,i);
                    }else{
                        bindUpcomingCard(view,card,i);
                    }
                    // Every row starts with the "notExpanded" tag; nothing in this fragment
                    // changes it later.
                    view.setTag("notExpanded");

                    // The retry summary appears only for more than one ticket.
                    if (!card.isNull("user_tickets_array") && card.getJSONArray("user_tickets_array").length() > 1){
                        int totalRetry = 0;
                        int startTime = 0;
                        // If the first ticket is already in play, its retries are shown on the
                        // card itself, so the sum starts at the second ticket.
                        if (!card.getJSONArray("user_tickets_array").getJSONObject(0).isNull("play_date_time")){
                            startTime = 1;
                        }
                        // For example, tickets with play_retry 2, 3 and 1, where the first has a
                        // play_date_time, sum to 3 + 1 = 4.
                        for (int j=startTime;j<card.getJSONArray("user_tickets_array").length();j++){
                            totalRetry+=card.getJSONArray("user_tickets_array").getJSONObject(j).getInt("play_retry");
                        }
                        multiTicketCount.setText(totalRetry+" "+getActivity().getString(R.string.MULTI_TICKET_COUNT));
                        multiTicketLayout.setVisibility(View.VISIBLE);
                    }

                    // The listener captures this row's card and purchasedCard, so each row opens
                    // its own tournament.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Runs before every branch, including the not-started dialog.
                                RentanoUtils.initSdkSession();
                                // Only t005 checks the start time on tap. Other types go straight
                                // to a pre-screen, with or without a ticket depending on
                                // user_tickets_array.
                                if (card.getString("type").toLowerCase().equals("t005")){
                                    if (isTournamentStarted(card) == false){
                                        DialogHelper.getInstance().showMessageDialog("Tournament not started yet. Start playing after "+RentanoUtils.formatDayMonthTime(card.getString("play_date_time")), getActivity(),
                                                "Tournament not started", 2);

                                    }
                                    else if (!card.isNull("user_tickets_array")){
                                        openPreScreenWithTicket(card,purchasedCard);
                                    }else{
                                        openPreScreen(card,purchasedCard);
                                    }
                                }else if (!card.isNull("user_tickets_array")){
                                    openPreScreenWithTicket(card,purchasedCard);
                                }else{
                                    openPreScreen(card,purchasedCard);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    ticketContainer.addView(view);
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts PreScreenActivity for a card without a ticket array, with request code 1 so
     * onActivityResult receives the outcome. The card must still contain user_tickets.ticket_id,
     * badge_colour, both gradients, type, games and tour_display_name; a missing key throws before
     * launch and nothing opens.
     */
    public void openPreScreen(JSONObject tournament,LinearLayout profileImageView){

        try {
            Intent intent = new Intent(getActivity(), PreScreenActivity.class);
            intent.putExtra("tournament_id", tournament.getString("tid"));
            intent.putExtra("ticket_id", tournament.getJSONObject("user_tickets").getString("ticket_id"));
            intent.putExtra("type", "tournament");
            intent.putExtra("badgeColor",tournament.getString("badge_colour"));
            intent.putExtra("serverMode", ServerConfig.getInstance().getUrlType());
            intent.putExtra("gradient_up",tournament.getString("gradient_up"));
            intent.putExtra("gradient_down",tournament.getString("gradient_down"));
            // No ticket record exists, so _id is sent as an empty string.
            intent.putExtra("_id","");
            // Remembered for onActivityResult, which runs after the pre-screen returns.
            badgeColor = tournament.getString("badge_colour");
            intent.putExtra("tour_type",tournament.getString("type"));
            String gameText = "";
            if ( tournament.getJSONArray("games").length() > 1 ){
                gameText = String.valueOf( tournament.getJSONArray("games").length() ) +" "+ getActivity().getResources().getString(R.string.GAMES);
            }else{
                gameText = String.valueOf( tournament.getJSONArray("games").length() ) +" "+ getActivity().getResources().getString(R.string.GAME);
            }
            intent.putExtra("tour_display",tournament.getString("tour_display_name")+", "+gameText);


            // Above API 19 the tapped card is shared with the new screen under the transition name
            // "profile"; older versions open it without the animation.
            if (Build.VERSION.SDK_INT > 19){
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), profileImageView, "profile");
                startActivityForResult(intent, 1, options.toBundle());
            }else{
                startActivityForResult(intent, 1);
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Switches a card to its ended state. With several tickets the card returns to its end-date
     * label and barcode, because other tickets remain. With one ticket it shows "No tries left."
     * and "Time expired". It writes both the passed timerText and the shared fields, which
     * reference the most recently bound card, and ignores every exception.
     */
    public void showTicketEnded(JSONObject card, TextView timerText){
        try {
            // The choice depends only on the ticket count, not on the retry values.
            if (card.getJSONArray("user_tickets_array").length() > 1) {

                this.endsTitle.setText( RentanoUtils.formatDayMonthTime(card.getString("end_date_time")));
                timerText.setText("" + String.format("%02d", 0) + ":" + String.format("%02d", 0));
                barcodeImage.setVisibility(View.VISIBLE);
                this.timerText.setVisibility(View.GONE);
                this.endsText.setText("Ends ");
                timerText.setVisibility(View.GONE);

            } else {
                // Zeroes the countdown view before the fields switch to the expired text.
                timerText.setText("" + String.format("%02d", 0) + ":" + String.format("%02d", 0));

                this.endsText.setText("Ends ");
                this.endsTitle.setText("No tries left.");
                this.endsText.setText("");
                this.timerText.setText("Time expired");
                barcodeImage.setVisibility(View.INVISIBLE);

            }

        }catch (Exception e){

        }


    }

    /**
     * Fills a row for a card with no ticket array. It uses the same layout and the same
     * type-specific look as bindPurchasedCard, but it has no countdown or retry handling. Only
     * barcodeImage is stored in a field; the end labels stay local. The card must still carry a
     * user_tickets object, since the ticket id and the tag are read from it.
     */
    public void bindUpcomingCard(View view,JSONObject card,final int position){
        try {

            TextView purchaseText = (TextView) view.findViewById(R.id.purchase_text);
            TextView purchaseGames = (TextView) view.findViewById(R.id.purchase_games);
            TextView winUptoTitle = (TextView) view.findViewById(R.id.win_upto_text_title);
            TextView winAmount = (TextView) view.findViewById(R.id.win_Amount);
            TextView winText = (TextView) view.findViewById(R.id.win_text);
            TextView endsTitle = (TextView) view.findViewById(R.id.endstext_title);
            TextView playButton = (TextView) view.findViewById(R.id.playButton);
            TextView endsText = (TextView)view.findViewById(R.id.ends_text);
            TextView freeTicketPurchase = (TextView)view.findViewById(R.id.freeTicketPurchase);
            FrameLayout backgroundLayout = (FrameLayout) view.findViewById(R.id.ticketBackground);
            // Stored in the field so showTicketEnded, if it runs later, reaches this row's
            // barcode.
            this.barcodeImage = (ImageView) view.findViewById(R.id.ticketBarcode);
            ImageView bllingsPurchased = (ImageView) view.findViewById(R.id.bllings_purchased);

            String gameText = "";
            if ( card.getJSONArray("games").length() > 1 ){
                gameText = String.valueOf( card.getJSONArray("games").length() ) +" "+ getActivity().getResources().getString(R.string.GAMES);
            }else{
                gameText = String.valueOf( card.getJSONArray("games").length() ) +" "+ getActivity().getResources().getString(R.string.GAME);
            }
            purchaseGames.setText( card.getString("tour_display_name")+", "+gameText );
            purchaseText.setText( getActivity().getResources().getString(R.string.TICKET_ID).toUpperCase()+ " : "+card.getJSONObject("user_tickets").getString("ticket_id") );

            purchaseText.setTag(card.getJSONObject("user_tickets").getString("ticket_id"));
            // The tag here is tid from user_tickets, while the purchased binder reads tid from the
            // card itself.
            winUptoTitle.setTag(card.getJSONObject("user_tickets").getString("tid"));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            RentanoUtils.millisBetween(card.getString("end_date_time") , card.getString("current_date"));

            Date endDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(card.getString("end_date_time").replaceAll("Z$", "+0000"));
            Date currentDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").parse(card.getString("current_date").replaceAll("Z$", "+0000"));
            int day = endDate.getDate()-currentDate.getDate();
            int month = endDate.getMonth()-currentDate.getMonth();
            int year = endDate.getYear()-currentDate.getYear();


            if ( day == 0 && month == 0 && year==0){
                endsTitle.setText(getActivity().getString(R.string.TODAY)+", "+ RentanoUtils.formatDateTimeShort(card.getString("end_date_time")));
            }
            else if ( day == 1 && month == 0 && year==0){
                endsTitle.setText(getActivity().getString(R.string.TOMORROW)+", "+ RentanoUtils.formatDateTimeShort(card.getString("end_date_time")));
            }
            else {
                endsTitle.setText(RentanoUtils.formatDayMonthTime(card.getString("end_date_time")));
            }

            // Overwritten by each bound card, so it ends with the label of the last row.
            this.endTimeText = endsTitle.getText().toString();

            if (card.getJSONObject("user_tickets").getInt("isFree") == 1){
                freeTicketPurchase.setVisibility(View.VISIBLE);
                winUptoTitle.setPaintFlags( winUptoTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (card.getString("type").toLowerCase().equals("t001")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+ card.getString("first_prize"));
                winText.setText(", "+getActivity().getResources().getString(R.string.WINUPTO_SMALL));
            }
            if (card.getString("type").toLowerCase().equals("t002")){
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.background_texture));
                barcodeImage.setImageResource(R.drawable.bar_code_white);

                winUptoTitle.setText(RentanoUtils.getCurrencySymbol()+ card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+card.getString("first_prize"));
                winText.setText(", "+getActivity().getResources().getString(R.string.WINUPTO_SMALL));

            }
            if (card.getString("type").toLowerCase().equals("t007")){
                backgroundLayout.setBackground(getResources().getDrawable(R.drawable.background_max));
                barcodeImage.setImageResource(R.drawable.bar_code_white);

                winUptoTitle.setText(RentanoUtils.getCurrencySymbol()+ card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+card.getString("first_prize"));
                winText.setText(", "+getActivity().getResources().getString(R.string.WINUPTO_SMALL));

            }
            if (card.getString("type").toLowerCase().equals("t003")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+ card.getString("first_prize"));
                winText.setText(", Win");
            }
            if (card.getString("type").toLowerCase().equals("t004")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                barcodeImage.setImageResource(R.drawable.bar_code_white);

                winUptoTitle.setText(RentanoUtils.getCurrencySymbol() + card.getString("price"));
                winAmount.setText(RentanoUtils.getCurrencySymbol()+ card.getString("first_prize"));
                winAmount.setVisibility(View.GONE);
                winText.setVisibility(View.GONE);
            }
            if (card.getString("type").toLowerCase().equals("t005")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                RentanoUtils.loadBlurredFrame(backgroundLayout, RentanoUtils.buildImageUrl(0,card.getString("card_image")),getActivity());
                barcodeImage.setImageResource(R.drawable.bar_code_white);
                winUptoTitle.setText(RentanoUtils.getCurrencySymbol()+card.getString("price")+" ,");
                winAmount.setText(RentanoUtils.getCurrencySymbol()+ card.getString("first_prize"));
                if (isTournamentStarted(card) == false){
                    endsText.setText(getActivity().getString(R.string.START));
                    endsTitle.setText(RentanoUtils.formatDayMonthTime(card.getString("play_date_time")));
                    playButton.setText("WAIT");
                }
            }
            if (card.getString("type").toLowerCase().equals("t006")){
                backgroundLayout.setBackgroundColor(Color.parseColor(card.getString("badge_colour")));
                winUptoTitle.setText(getActivity().getResources().getString(R.string.FREE));
                bllingsPurchased.setVisibility(View.VISIBLE);
                barcodeImage.setVisibility(View.GONE);
                String text_to_show = "Win ";
                String win_text = (card.getInt("first_prize") > 1)? getResources().getString(R.string.WIN_BLLINGS) : getResources().getString(R.string.WIN_BLLING);
                winAmount.setText(text_to_show+ win_text);
                winText.setText(", ");
                freeTicketPurchase.setVisibility(View.GONE);
                winUptoTitle.setText(getActivity().getString(R.string.FREE));

                winUptoTitle.setPaintFlags(0| winUptoTitle.getPaintFlags()&~Paint.STRIKE_THRU_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
                Drawable drawable = RentanoUtils.createGradient("#0b2134", "#003658");
                backgroundLayout.setBackground(drawable);
            }

            Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "FaktPro-Normal.otf");
            // Same first-row guide as in the purchased binder, with different text.
            if (position == 0 && !AppPreferences.getInstance().getSectionValue("GAMEDETAIL").equals("PurchaseTickets")){

                showcaseBuilder = new GuideView.Builder(getActivity())
                        .setTitle("You can play the tournament from here. Make sure you are in a nice quiet place with good network. All The Best!\n")
                        .setContentText("OK")
                        .setContentTextSize(16)
                        .setTitleTextSize(18)
                        .setContentTypeFace(tf)
                        .setTitleTypeFace(tf)
                        .setGravity(GuideView.Gravity.center).setDismissType(GuideView.DismissType.anywhere).setTargetView(view.findViewById(R.id.purchasedCard)).setGuideListener(new GuideView.GuideListener() {
                            @Override
                            public void onDismiss(View view) {
                                AppPreferences.getInstance().saveSectionValue("PurchaseTickets","PurchaseTickets");
                            }
                        });
                showcaseView = showcaseBuilder.build();
                showcaseView.show();
                if (AppPreferences.getInstance().getSectionValue("GAMEDETAIL").equals("PurchaseTickets")){
                    detailContainer.setVisibility(View.GONE);
                }
            }




        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Same launch as openPreScreen, with the first ticket's _id added. The result is handled in
     * onActivityResult under request code 1. Throws before launch if user_tickets_array is empty
     * or its first entry lacks _id.
     */
    public void openPreScreenWithTicket(JSONObject tournament,LinearLayout profileImageView){

        try {

            Intent intent = new Intent(getActivity(), PreScreenActivity.class);
            intent.putExtra("tournament_id", tournament.getString("tid"));
            intent.putExtra("ticket_id", tournament.getJSONObject("user_tickets").getString("ticket_id"));
            intent.putExtra("type", "tournament");
            intent.putExtra("badgeColor",tournament.getString("badge_colour"));
            intent.putExtra("serverMode", ServerConfig.getInstance().getUrlType());
            intent.putExtra("gradient_up",tournament.getString("gradient_up"));
            intent.putExtra("gradient_down",tournament.getString("gradient_down"));
            // Only the first entry of the ticket array is sent, even when the card holds several
            // tickets.
            intent.putExtra("_id",tournament.getJSONArray("user_tickets_array").getJSONObject(0).getString("_id"));
            badgeColor = tournament.getString("badge_colour");
            intent.putExtra("tour_type",tournament.getString("type"));
            String gameText = "";
            if ( tournament.getJSONArray("games").length() > 1 ){
                gameText = String.valueOf( tournament.getJSONArray("games").length() ) +" "+ getActivity().getResources().getString(R.string.GAMES);
            }else{
                gameText = String.valueOf( tournament.getJSONArray("games").length() ) +" "+ getActivity().getResources().getString(R.string.GAME);
            }
            intent.putExtra("tour_display",tournament.getString("tour_display_name")+", "+gameText);

                if (Build.VERSION.SDK_INT > 19){
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), profileImageView, "profile");
                    startActivityForResult(intent, 1, options.toBundle());
                }else{
                    startActivityForResult(intent, 1);
                }


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports whether play_date_time has been reached according to the server's current_date. A
     * play time equal to the current time counts as started. Any parse or key failure leaves the
     * default true, so a card without a valid play_date_time is treated as started.
     */
    public boolean isTournamentStarted(JSONObject card){
        boolean isStarted = true;

        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Both values pass through formatDateTime so they match the yyyy-MM-dd HH:mm:ss
            // pattern.
            Date currentTime = sdf.parse(RentanoUtils.formatDateTime(card.getString("current_date")));
            Date playDateTime = sdf.parse(RentanoUtils.formatDateTime(card.getString("play_date_time")));

            long timeDiff = playDateTime.getTime()-currentTime.getTime();

            // For example, a play time 60,000 ms after the current time gives a positive
            // difference, so the tournament is reported as not started.
            if (timeDiff > 0){
                isStarted = false;
            }else isStarted = true;

        }catch (Exception e){

        }
        return isStarted;
    }

    /**
     * Runs when the pre-screen returns. Any non-null data is treated as a finished game, whatever
     * the request or result code. Its extras are copied into a GameResult launch, and a score-sync
     * record is saved first so it is in preferences before the result screen opens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null){

            // Extra names are renamed on the way through: tournamentResultJson becomes result and
            // tourType becomes tour_type.
            Intent intent = new Intent(getActivity(), GameResult.class);
            intent.putExtra("result",data.getStringExtra("tournamentResultJson"));
            intent.putExtra("sessionToken",data.getStringExtra("sessionToken"));
            intent.putExtra("openFor", "result");
            intent.putExtra("tour_type",data.getStringExtra("tourType"));
            intent.putExtra("gradient_up",data.getStringExtra("gradient_up"));
            intent.putExtra("gradient_down",data.getStringExtra("gradient_down"));
            intent.putExtra("tour_display",data.getStringExtra("tour_display"));
            intent.putExtra("_id",data.getStringExtra("_id"));
            // Uses the badge colour captured when the pre-screen was opened from this fragment.
            intent.putExtra("badgeColor",badgeColor);

            /*****************      Sdk Score Sync Code       *******************/
            try{
                // The sync record combines the SDK's current ticket and session ids with the
                // returned result and display data.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ticket_id", AppUtils.getTicketId());
                jsonObject.put("session_id",AppUtils.getSessionId());
                jsonObject.put("data",data.getStringExtra("tournamentResultJson"));
                jsonObject.put("tour_display",data.getStringExtra("tour_display"));
                jsonObject.put("tour_type",data.getStringExtra("tourType"));
                jsonObject.put("badgeColor",badgeColor);
                jsonObject.put("endTime",endTimeText);
                jsonObject.put("score_save_time",RentanoUtils.getCurrentTimestamp());


                // The stored sync object is keyed by ticket id, so a second result for the same
                // ticket replaces the first.
                JSONObject jsObject = AppPreferences.getInstance().getSyncData();
                jsObject.put(AppUtils.getTicketId(),jsonObject);
                AppPreferences.getInstance().setSyncData(jsObject);
                // Marks a pending score and records which ticket and session it belongs to.
                AppPreferences.getInstance().setScoreAble(true);
                AppPreferences.getInstance().setTicId(AppUtils.getTicketId());
                AppPreferences.getInstance().setSessionTokenSync(AppUtils.getSessionId());

            }catch (JSONException exo){
                exo.printStackTrace();
            }

            // Starts even if the sync block above failed, because JSON errors there are caught
            // separately.
            startActivity(intent);
            RentanoUtils.trackCustomEvent("Game_End",getActivity());
        }
    }

    /**
     * Inflates the layout, registers with PurchaseDataStore and renders the constructor's JSON.
     * Views must be found before loadPurchasedTickets runs, since it writes to ticketContainer and
     * noTicketLayout.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upcoming__tournament, container, false);
        // Resets the shared counter in RentanoUtils each time this view is created.
        RentanoUtils.pendingRequests = 0;
        // Registered on every view creation. The shown code never removes this observer, so update
        // keeps firing after the view is gone.
        PurchaseDataStore.getInstance().addObserver(this);

        ticketContainer = (LinearLayout)view.findViewById(R.id.ticketContainer);
        noTicketLayout = (LinearLayout)view.findViewById(R.id.noTicketLayout);
        browseButton = (TextView)view.findViewById(R.id.browseTournament);
        this.freeTagImage = (ImageView) view.findViewById(R.id.freeTag);

        // The browse button only posts a change to RefreshNotifier; what follows is left to its
        // listeners.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RefreshNotifier.getInstance().notifyChanged();
            }
        });

        // Draws the initial list from the constructor's payload. Later changes arrive through
        // update.
        loadPurchasedTickets(this.tournamentJson);

        return view;
    }
    /**
     * Dismisses the guide so it does not stay over the screen while the fragment is paused, and
     * clears isActive.
     */
    @Override
    public void onPause() {
        Log.e("Onpose","*************************");
        isActive=false;
        try {
            // The null check covers the case where no card reached the guide branch.
            if (showcaseView != null) {
                showcaseView.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reloads the list from PurchaseDataStore whenever it notifies; notifications from any other
     * Observable are ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        // The data argument is not used; the list is always read fresh from the store.
        if ( observable instanceof PurchaseDataStore){
            loadPurchasedTickets(PurchaseDataStore.getInstance().getPurchasedList());
        }
    }



}
