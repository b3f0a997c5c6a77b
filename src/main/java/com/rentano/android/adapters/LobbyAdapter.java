/*
 * Feeds a RecyclerView lobby list. Position 0 is a banner header with a swipeable ViewPager, its
 * dot indicator and an optional score-sync bar. Every later position shows one entry of the lobby
 * JSON's "upcomming" array. Because getItemViewType returns the position itself,
 * onCreateViewHolder runs once per position, and createHolder inflates and fills each row
 * completely there, so bindHolder is left empty. Row content comes from the tournament's JSON
 * fields through a chain of checks in which later steps override earlier ones. The first
 * tournament row may also build and show a GuideView walkthrough, which dismissShowcase can later
 * close through the shared showcase field.
 */
package com.rentano.android.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.activities.ActivitySyncScore;
import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.NetworkImageLoader;

import io.branch.referral.Branch;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deprecation warnings are suppressed because the code uses the one-argument Resources.getColor,
 * Resources.getDrawable and Html.fromHtml. All row data lives in the lobbyData JSON passed to the
 * constructor, and rows are never rebound after creation.
 */
@SuppressWarnings("deprecation")
public class LobbyAdapter extends RecyclerView.Adapter {

    /**
     * One holder type serves both the banner header and every tournament layout. Fields whose ids
     * a given layout lacks are left null, because findViewById returns null rather than throwing.
     */
    public class TournamentViewHolder extends RecyclerView.ViewHolder{
        TextView title,winAmount,subtitle,ticketText,endsIn,ticketLeftText,detailText,gameDetail,ticketLabel,newTournamentLabel,startDate,longSeparator,shortSeparator;
        public LinearLayout multiTicketLayout;
        LinearLayout limitedSeatsLayout,endingSoonLayout,soldOutLayout,billingsIcon,notPlayLayout;
        ImageView image,freeTag,purchasedIcon,detailIcon,guaranteedBadge,multiBadge,productImage,gameIcon;
        FrameLayout cardColor;
        CardView card;

        public TournamentViewHolder(View itemView) {
            super(itemView);


            // A failed cast aborts the remaining lookups, and the catch leaves those fields null,
            // so later uses of them in createHolder fail inside its own try block.
            try {
                title = (TextView) itemView.findViewById(R.id.badge);
                winAmount = (TextView) itemView.findViewById(R.id.tournamenWinAmount);
                subtitle = (TextView) itemView.findViewById(R.id.tournamenSubTitle);
                ticketText = (TextView) itemView.findViewById(R.id.tournamnetTicketText);
                image = (ImageView) itemView.findViewById(R.id.tournamnetImage);
                multiTicketLayout = (LinearLayout) itemView.findViewById(R.id.isMultiTicketLayout);
                ticketLeftText = (TextView) itemView.findViewById(R.id.ticketLeftText);
                limitedSeatsLayout = (LinearLayout) itemView.findViewById(R.id.limitedSeats);
                endingSoonLayout = (LinearLayout) itemView.findViewById(R.id.endingSoonLayout);
                purchasedIcon = (ImageView) itemView.findViewById(R.id.isPurchased);
                ticketLabel = (TextView) itemView.findViewById(R.id.tournamnetTicket);
                cardColor = (FrameLayout) itemView.findViewById(R.id.cardColor);
                endsIn = (TextView) itemView.findViewById(R.id.endsIn);
                detailIcon = (ImageView) itemView.findViewById(R.id.detail_icon);
                detailText = (TextView) itemView.findViewById(R.id.detail_text);
                guaranteedBadge = (ImageView)itemView.findViewById(R.id.guranteed_Tour);
                multiBadge = (ImageView)itemView.findViewById(R.id.multi_Tour);
                productImage = (ImageView)itemView.findViewById(R.id.product_image);
                gameDetail = (TextView)itemView.findViewById(R.id.gameDetail);
                card = (CardView) itemView.findViewById(R.id.cardView);
                freeTag = (ImageView) itemView.findViewById(R.id.freeTag);
                newTournamentLabel = (TextView) itemView.findViewById(R.id.newTournament);
                soldOutLayout = (LinearLayout) itemView.findViewById(R.id.soldOutTrasLayout);
                billingsIcon = (LinearLayout) itemView.findViewById(R.id.bllingsIcon);
                notPlayLayout = (LinearLayout) itemView.findViewById(R.id.notPlay);
                startDate = (TextView) itemView.findViewById(R.id.startdate);
                longSeparator = (TextView) itemView.findViewById(R.id.seprator);
                shortSeparator = (TextView) itemView.findViewById(R.id.sepratorshort);
                gameIcon = (ImageView) itemView.findViewById(R.id.gameIcon);

            }catch (Exception e){
            }
        }
    }

    Activity activity;
    /**
     * Rebuilt on every updateDots call; it holds the bullet TextViews currently shown in
     * dotsLayout.
     */
    private TextView[] dotViews;
    JSONObject lobbyData;
    JSONArray upcomingTournaments;
    FragmentManager fragmentManager;
    int lastPosition=0;
    /**
     * Assigned only when the banner row (view type 0) is created; the page listener draws dots
     * into whichever banner layout was created last.
     */
    LinearLayout dotsLayout;
    final long animationDuration =  500;
    final long bannerInterval =  2500;
    Typeface fontTypeface;
    /**
     * Holds the most recently shown walkthrough, so dismissShowcase can close it; it stays null
     * until the first tournament row triggers it.
     */
    private GuideView showcase;
    private GuideView.Builder showcaseBuilder;
    LinearLayout showcaseAnchor;
    /**
     * Every tournament row creation gives this frame a do-nothing click listener.
     */
    FrameLayout headerFrame;

    public LobbyAdapter(){

    }

    /**
     * Assignments run in order inside one try, so a missing "upcomming" array aborts the
     * constructor before fragmentManager is set. A failing font load aborts it before any of the
     * other fields are set, because the header frame is the only thing assigned before it.
     */
    public LobbyAdapter(Activity activity, JSONObject lobbyData,FragmentManager fragmentManager,FrameLayout header,LinearLayout showcaseAnchor){
        try {
            headerFrame = header ;

            fontTypeface = Typeface.createFromAsset(activity.getAssets(), "FaktPro-Normal.otf");

            this.activity = activity;
            this.lobbyData = lobbyData;
            this.showcaseAnchor = showcaseAnchor;
            this.upcomingTournaments = lobbyData.getJSONArray("upcomming");
            this.fragmentManager = fragmentManager;

            Log.e("Adapter COnstructor :", lobbyData.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the banner header at position 0. For example, three upcoming
        // tournaments give four items.
        return upcomingTournaments.length()+1;
    }


    /**
     * Returning the position makes each row its own view type, so RecyclerView never hands a row
     * built for one tournament to another position, and the one-time build in createHolder stays
     * correct.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The Handler is created on the calling thread, which is the UI thread during view creation.
     * That lets the loader post the finished Bitmap back, in msg.obj, where the view can be
     * touched. The image fades in as it is set.
     */
    public void loadImageInto(ImageView uiImage, String presetIndex){

        try {


            final ImageView imageView = uiImage;
            Handler handler = new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try {

                        Bitmap imageBitmap = (Bitmap) msg.obj;

                        Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);

                        imageView.startAnimation(animation);

                        imageView.setImageBitmap(imageBitmap);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                };
            };

            // The URL is passed straight through; the remaining arguments go to NetworkImageLoader
            // unchanged.
            NetworkImageLoader netImgLoader = new NetworkImageLoader();

            String _url = presetIndex;
            netImgLoader.load(_url, "", handler, 1,activity,440,860,false);

        }catch (Exception e){

            e.printStackTrace();
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns TournamentViewHolder; bindHolder
        // does nothing.
        bindHolder((TournamentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    /**
     * Clears the layout and adds one bullet per banner, all grey, then colours the bullet at index
     * page with the app colour. For example, page 2 with 4 banners gives four bullets with the
     * third highlighted. With zero banners the layout is left empty. A page index outside the
     * range throws, and the catch only logs it.
     */
    private void updateDots(int page, int dotsCount, LinearLayout dotsLayout) {

        try {
            dotViews = new TextView[dotsCount];

            int activeColor = this.activity.getResources().getColor(R.color.APP_COLOR);
            int inactiveColor = this.activity.getResources().getColor(R.color.subdued_grey);

            dotsLayout.removeAllViews();
            for (int i = 0; i < dotViews.length; i++) {
                TextView tv = new TextView(activity);
                dotViews[i] = tv;
                dotViews[i].setText(Html.fromHtml("&#8226;"));
                dotViews[i].setTextSize(35);
                dotViews[i].setTextColor(inactiveColor);
                dotsLayout.addView(dotViews[i]);
            }
            if (dotViews.length > 0)
                dotViews[page].setTextColor(activeColor);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Recolours the dots whenever the selected banner page changes. It reads the banner count from
     * lobbyData each time and relies on dotsLayout already having been set by the banner row.
     */
    ViewPager.OnPageChangeListener  pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int i) {
            try {
                updateDots(i,lobbyData.getJSONArray("banners").length(),dotsLayout);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    };

    public Activity getActivity(){
        return activity;
    }

    public TournamentViewHolder createHolder(ViewGroup parent, int viewType){
        View view;
        TournamentViewHolder viewHolder = null;

        Log.e("Adapter onCreate :",upcomingTournaments.toString());

        // View type 0 is the banner header. Its holder's tournament fields stay null, and if
        // anything here throws, null is returned as the holder.
        if(viewType==0){

            try {

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lobby_banner_view, parent, false);

                FrameLayout syncLayout = (FrameLayout)view.findViewById(R.id.syncBar);

                ViewPager pager = (ViewPager)view.findViewById(R.id.bannerView);


                JSONArray lobbyBanners = lobbyData.getJSONArray("banners");

                // Each banner JSON entry becomes one page of the pager, using the fragment manager
                // given to the constructor.
                TabsPagerAdapter adapter = new TabsPagerAdapter(fragmentManager,lobbyBanners,activity);

                pager.setAdapter(adapter);

                final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabDots);
                dotsLayout = (LinearLayout) view.findViewById(R.id.layoutDots);


                // Linking the TabLayout to the pager gives a tab indicator that follows swipes,
                // separate from the manual dots in dotsLayout.
                tabLayout.setupWithViewPager(pager);

                // The sync bar is shown only when preferences say scores can be synced; otherwise
                // it keeps the visibility set in the layout.
                if(AppPreferences.getInstance().isScoreAble()){
                    syncLayout.setVisibility(View.VISIBLE);
                    syncLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(activity, ActivitySyncScore.class);
                            activity.startActivity(i);
                        }
                    });
                }



                viewHolder = new TournamentViewHolder(view);
            }catch (Exception e){

            }

        }else{

            final JSONObject tournament;

            try {
                // Position 1 maps to array index 0, because position 0 is taken by the banner.
                tournament = upcomingTournaments.getJSONObject(viewType-1);

                // Types compare lower-cased, so "T001" and "t001" match. Any other type falls
                // back to the standard tournament row.
                if(tournament.getString("type").toLowerCase().equals("t001")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tournament, parent, false);
                }else if(tournament.getString("type").toLowerCase().equals("t002")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tournament, parent, false);
                }else if(tournament.getString("type").toLowerCase().equals("t003")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tournament, parent, false);
                }else if(tournament.getString("type").toLowerCase().equals("t004") || tournament.getString("type").toLowerCase().equals("t008")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product, parent, false);
                }else if (tournament.getString("type").toLowerCase().equals("t005")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_jackpot_tournament, parent, false);
                }else if(tournament.getString("type").toLowerCase().equals("t006")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tournament, parent, false);
                }else if(tournament.getString("type").toLowerCase().equals("t007")){
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tournament, parent, false);
                }else {
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tournament, parent, false);
                }


                viewHolder = new TournamentViewHolder(view);

                viewHolder.title.setText(tournament.getString("tour_display_name"));

                // Shows the win text, a space, then currency and first prize with no space between
                // them, for example "<WINUPTO_SMALL> $500".
                String temp_winprice = this.activity.getResources().getString(R.string.WINUPTO_SMALL) + " " + tournament.getString("currency") + tournament.getString("first_prize");
                viewHolder.winAmount.setText(temp_winprice);

                viewHolder.gameDetail.setText(tournament.getString("tour_description"));
                // is_free 0 means a paid or zero-priced ticket. A price above 0 shows the ticket
                // label with currency and price; otherwise the price text is hidden and the label
                // reads "FREE!".
                if(tournament.getInt("is_free")==0){

                    if (tournament.getInt("price")>0){
                        viewHolder.ticketLabel.setText(this.activity.getResources().getString(R.string.HISTORY_TICKET));
                        viewHolder.ticketText.setText(tournament.getString("currency")+tournament.getString("price"));
                    }else {
                        viewHolder.ticketText.setVisibility(View.GONE);
                        viewHolder.ticketLabel.setText(activity.getString(R.string.FREE)+"!");
                    }

                    // Builds a walkthrough anchored on showcaseAnchor and greeting the user by the
                    // profile's first and last name. If the profile fields are missing, the
                    // exception is logged and showcaseBuilder keeps whatever an earlier row left
                    // in it.
                    try {
                        showcaseBuilder = new GuideView.Builder(this.activity)
                                .setTitle("Hi "+AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name")+" " +
                                        AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name") +"\n" +
                                        "\n" +
                                        "This is your Lobby where you will find all Free and Paid Tournaments. ")
                                .setContentText("OK")
                                .setContentTextSize(16)
                                .setTitleTextSize(18)
                                .setContentTypeFace(fontTypeface)
                                .setTitleTypeFace(fontTypeface)
                                .setGravity(GuideView.Gravity.center)
                                .setDismissType(GuideView.DismissType.anywhere)
                                .setTargetView(showcaseAnchor)
                                .setGuideListener(new GuideView.GuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        AppPreferences.getInstance().saveSectionValue("Lobby","Lobby");
                                    }
                                })
                        ;
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The walkthrough is shown only while creating the first tournament row (view
                    // type 1), and only when the stored section value for "LOBBY" is not "Lobby".
                    // Dismissing it stores a section value through the listener.
                    if (viewType==1 && showcaseBuilder != null && !AppPreferences.getInstance().getSectionValue("LOBBY").equals("Lobby")) {
                        showcase = showcaseBuilder.build();
                        showcase.show();
                        RentanoUtils.markFirstTime("FIRST_TIME_LOBBY", getActivity());
                    }

                }else{
                    // Free tickets show the free tag and the struck-through regular price followed
                    // by " / FREE!". The limited-seats and ending-soon banners are hidden, and
                    // both later checks that could reveal them require is_free to be 0.
                    viewHolder.freeTag.setVisibility(View.VISIBLE);
                    viewHolder.ticketLabel.setText(tournament.getString("currency")+tournament.getString("price"));
                    viewHolder.ticketLabel.setPaintFlags(viewHolder.ticketLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    viewHolder.ticketText.setText(" / "+activity.getString(R.string.FREE)+"!");

                    viewHolder.limitedSeatsLayout.setVisibility(View.GONE);
                    viewHolder.endingSoonLayout.setVisibility(View.GONE);

                    // Same walkthrough as the paid branch, but anchored on this row's card with a
                    // "PLAY NOW" button. Only JSONException is caught here, so any other failure
                    // ends the whole row setup.
                    try {

                        showcaseBuilder = new GuideView.Builder(this.activity)
                                .setTitle("Hi "+AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("first_name")+" "+AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getString("last_name") +
                                        "\n" +
                                        "\n" +
                                        "This is the lobby. Here is your FIRST FREE ticket.")
                                .setContentText("PLAY NOW")
                                .setContentTextSize(16)
                                .setTitleTextSize(18)
                                .setContentTypeFace(fontTypeface)
                                .setTitleTypeFace(fontTypeface)
                                .setGravity(GuideView.Gravity.center)
                                .setDismissType(GuideView.DismissType.anywhere)
                                .setTargetView(view.findViewById(R.id.cardView))
                                .setGuideListener(new GuideView.GuideListener() {
                                    @Override
                                    public void onDismiss(View view) {
                                        AppPreferences.getInstance().saveSectionValue("Lobby","Lobby");
                                    }
                                });

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    if (viewType==1 && showcaseBuilder != null && !AppPreferences.getInstance().getSectionValue("LOBBY").equals("Lobby")){
                        showcase = showcaseBuilder.build();
                        showcase.show();
                        RentanoUtils.markFirstTime("FIRST_TIME_LOBBY", getActivity());
                    }

                }

                // Swallow clicks on the header frame
                headerFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                loadImageInto(viewHolder.image, RentanoUtils.buildImageUrl(0,tournament.getString("front_image")));

                // Opens the detail screen with the whole tournament serialized as a JSON string.
                // It then records a Branch user action naming the tid; a missing tid is logged
                // after the screen has already started.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity, GameDetailActivity.class);
                        i.putExtra("gameDetail", tournament.toString());
                        i.putExtra("openFor", "lobby");
                        activity.startActivity(i);
                        try {
                            // branch track
                            Branch branch = Branch.getInstance(activity);
                            branch.userCompletedAction("User Click on tournament " + tournament.getString("tid").toString());
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });

                // The multi badge marks tournaments that allow buying more than one ticket.
                if(tournament.getInt("max_ticket_purchase")>1){
                    viewHolder.multiBadge.setVisibility(View.VISIBLE);
                }

                // guaranteed 1 shows the badge with its layout image, and 2 shows it with drawable
                // d; other values leave it as the layout set it.
                if(tournament.getInt("guaranteed")==1){
                    viewHolder.guaranteedBadge.setVisibility(View.VISIBLE);
                }
                if(tournament.getInt("guaranteed")==2){
                    viewHolder.guaranteedBadge.setVisibility(View.VISIBLE);
                    viewHolder.guaranteedBadge.setImageResource(R.drawable.d);
                }

                // Only the first game's big thumbnail is used. An empty games array throws here
                // and the outer catch skips all remaining setup, returning the partly filled
                // holder.
                JSONArray game = tournament.getJSONArray("games");

                RentanoUtils.loadBlurredImage(viewHolder.gameIcon,RentanoUtils.buildImageUrl(0,game.getJSONObject(0).getString("thumbnail_big")), getActivity());

                // Limited seats shows for paid tickets with some but few tickets left. For
                // example, threshold 10, 4 remaining and price 5 show it, while 0 remaining does
                // not.
                if ( tournament.getInt("remaining_tickets") <= tournament.getInt("threshold_tickets") && tournament.getInt("remaining_tickets")>0 && tournament.getInt("is_free")==0 && tournament.getInt("price")>0 ){
                    viewHolder.limitedSeatsLayout.setVisibility(View.VISIBLE);
                }

                viewHolder.endsIn.setText(activity.getResources().getString(R.string.ENDS)+" "+ RentanoUtils.formatDayMonthTime(tournament.getString("end_date_time")));

                // Card backgrounds by type: t002 gets the texture, t001, t003, t005 and t006 get
                // the tournament's badge_colour, and t007 gets background_max. A badge_colour that
                // Color.parseColor rejects throws, and the outer catch ends the row setup.
                if (tournament.getString("type").toLowerCase().equals("t002")){
                    viewHolder.cardColor.setBackground(activity.getResources().getDrawable(R.drawable.background_texture));
                }

                if (tournament.getString("type").toLowerCase().equals("t001") || tournament.getString("type").toLowerCase().equals("t003")){
                    viewHolder.cardColor.setBackgroundColor(Color.parseColor(tournament.getString("badge_colour")));
                }

                if (tournament.getString("type").toLowerCase().equals("t006")){
                    viewHolder.cardColor.setBackgroundColor(Color.parseColor(tournament.getString("badge_colour")));
                }

                if(tournament.getString("type").toLowerCase().equals("t005")){
                    viewHolder.cardColor.setBackgroundColor(Color.parseColor(tournament.getString("badge_colour")));

                    // Jackpot cards draw a blurred card image over the badge colour set just
                    // above.
                    RentanoUtils.loadBlurredFrame(viewHolder.cardColor, RentanoUtils.buildImageUrl(0,tournament.getString("card_image")) , activity);
                }

                if (tournament.getString("type").toLowerCase().equals("t007")){
                    viewHolder.cardColor.setBackground(activity.getResources().getDrawable(R.drawable.background_max));
                }

                // Both times are normalised to the yyyy-MM-dd HH:mm:ss pattern so the same
                // formatter can parse them and subtract in milliseconds.
                String curdate = RentanoUtils.formatDateTime(lobbyData.getString("current_date_time"));
                String enddate = RentanoUtils.formatDateTime(tournament.getString("end_date_time"));

                SimpleDateFormat df_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                Date currentDateObj = df_.parse(curdate);
                Date expDateObj = df_.parse(enddate);

                long diff = expDateObj.getTime() - currentDateObj.getTime();

                // threshold_time is in minutes. For example, 30 gives 1,800,000 ms, so a paid
                // tournament ending in 20 minutes (diff 1,200,000) swaps limited seats for ending
                // soon. A tournament already past its end (negative diff) also qualifies.
                if ( (diff <= (lobbyData.getInt("threshold_time") * 60 * 1000)) && tournament.getInt("remaining_tickets")>0 && tournament.getInt("is_free")==0 && tournament.getInt("price")>0){
                    viewHolder.limitedSeatsLayout.setVisibility(View.GONE);

                    viewHolder.endingSoonLayout.setVisibility(View.VISIBLE);

                }


                // Purchase state sets the detail label. A single-ticket tournament shows
                // PURCHASED. A multi-ticket one shows BUY_MORE until its limit is reached, for
                // example 2 of 3 bought gives BUY_MORE and 3 of 3 gives PURCHASED. Anything else
                // hides the icon.
                if (tournament.getInt("is_purchased")==1 && tournament.getInt("max_ticket_purchase")==1){
                    viewHolder.detailText.setText(activity.getResources().getString(R.string.PURCHASED));
                    viewHolder.detailIcon.setVisibility(View.VISIBLE);
                }
                else if (tournament.getInt("is_purchased")==1 && tournament.getInt("max_ticket_purchase")>1) {


                    if (tournament.getInt("purchased_tickets") < tournament.getInt("max_ticket_purchase")){
                        viewHolder.detailText.setText(activity.getResources().getString(R.string.BUY_MORE));
                        viewHolder.detailIcon.setVisibility(View.VISIBLE);
                    }else {
                        viewHolder.detailText.setText(activity.getResources().getString(R.string.PURCHASED));
                        viewHolder.detailIcon.setVisibility(View.VISIBLE);
                    }
                }

                else {
                    viewHolder.detailIcon.setVisibility(View.GONE);
                }


                // A tournament already in the cart overrides the purchase label. The icon's image
                // and padding are changed even though the icon is hidden here.
                if (RentanoUtils.containsTournament(tournament)) {
                    viewHolder.detailText.setText(activity.getResources().getString(R.string.ITEM_IN_CART));
                    viewHolder.detailIcon.setVisibility(View.GONE);
                    viewHolder.detailIcon.setImageResource(R.drawable.next_purple);
                    viewHolder.detailIcon.setPadding(0,0,20,0);
                }


                Log.e("Draw Complete: ", "check soldout ");

                // Sold out runs after the cart and purchase checks, so it has the final say on the
                // detail text, which turns red, and it also shows the sold-out overlay.
                if (tournament.getInt("remaining_tickets") == 0){
                    viewHolder.detailText.setText(activity.getResources().getString(R.string.SOLD_OUT));
                    viewHolder.detailText.setTextColor(Color.parseColor("#ff4f67"));
                    viewHolder.detailText.setTextSize(13);

                    viewHolder.soldOutLayout.setVisibility(View.VISIBLE);
                }


                // Product types show the header image in the product slot; t008 repeats this below
                // along with its own price style.
                if (tournament.getString("type").toLowerCase().equals("t004") || tournament.getString("type").toLowerCase().equals("t008")){
                    viewHolder.productImage.setVisibility(View.VISIBLE);
                    loadImageInto(viewHolder.productImage, RentanoUtils.buildImageUrl(0,tournament.getString("header_image")));

                }


                // t006 rows depend on whether play_date_time has been reached, compared in
                // milliseconds against the lobby's current time.
                if (tournament.getString("type").toLowerCase().equals("t006")){

                    long cdt = RentanoUtils.parseToMillis(lobbyData.getString("current_date_time"));
                    long pdt = RentanoUtils.parseToMillis(tournament.getString("play_date_time"));
                    long diffPlayNpt = pdt - cdt;

                    // Once play time has come (difference at or below zero), the short separator
                    // replaces the long one, the win amount is hidden, and a fixed gradient
                    // replaces the badge colour set earlier.
                    if (pdt - cdt  <= 0){

                        viewHolder.longSeparator.setVisibility(View.GONE);
                        viewHolder.shortSeparator.setVisibility(View.VISIBLE);

                        viewHolder.winAmount.setVisibility(View.GONE);
                        viewHolder.billingsIcon.setVisibility(View.VISIBLE);
                        viewHolder.title.setText(tournament.getString("tour_display_name"));
                        viewHolder.cardColor.setBackground(RentanoUtils.createGradient("#0b2134","#003658"));

                    }else {

                        // Before play time, the not-playable strip shows the start date in the
                        // badge colour. The row's click listener is removed, so the detail screen
                        // cannot be opened yet.
                        viewHolder.notPlayLayout.setVisibility(View.VISIBLE);
                        viewHolder.notPlayLayout.setBackgroundColor(Color.parseColor(tournament.getString("badge_colour")));
                        viewHolder.startDate.setText(RentanoUtils.formatDayMonthTime(tournament.getString("play_date_time")));
                        viewHolder.billingsIcon.setVisibility(View.VISIBLE);
                        view.setOnClickListener(null);
                    }





                }


                if (tournament.getString("type").toLowerCase().equals("t008")){

                    viewHolder.productImage.setVisibility(View.VISIBLE);
                    loadImageInto(viewHolder.productImage,RentanoUtils.buildImageUrl(0,tournament.getString("header_image")));

                    // t008 shows the bare price with the t008 drawable to its right instead of a
                    // currency prefix, replacing the ticket text set earlier.
                    viewHolder.ticketText.setText(tournament.getString("price"));
                    viewHolder.ticketText.setCompoundDrawablePadding(15);
                    viewHolder.ticketText.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.t008,0);

                }

                // Runs last among the price rules, so a zero price always ends with a hidden price
                // text and a "FREE!" label. This also replaces the struck-through price of the
                // free branch.
                if (tournament.getInt("price") == 0){
                    viewHolder.ticketText.setVisibility(View.GONE);
                    viewHolder.ticketLabel.setText(activity.getString(R.string.FREE)+"!");
                }

                // has() is checked first, so tournaments without the is_new_tournament key simply
                // skip the label.
                if (tournament.has("is_new_tournament") && tournament.getInt("is_new_tournament") == 1){
                    viewHolder.newTournamentLabel.setVisibility(View.VISIBLE);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            }

        return viewHolder;
    }

    /**
     * Left empty because each position has its own view type and is fully filled in createHolder;
     * rows are never rebound.
     */
    public void bindHolder(final TournamentViewHolder viewHolder, final int position){

    }

    /**
     * Closes the walkthrough last shown by createHolder, if any; failures during dismissal are
     * ignored.
     */
    public void dismissShowcase(){
        try {
            if (showcase != null) {
                showcase.dismiss();
            }
        }catch (Exception e){

        }
    }

}
