/*
 * Shows one tournament's detail screen as a scrolling header fragment, built from the JSON held in
 * the tournament field. onCreateHeaderView picks and styles a header by the tournament's type
 * code. onCreateContentView fills in the tags, prize rows, game rows and buy bar. onResume posts
 * an inventory request, and its reply sets the tickets-left text, the sold-out state and the end
 * date, and starts a countdown for type t005. Buying first checks the stored profile's
 * legal_state: if it is false, a region list and date-of-birth form must be submitted, otherwise
 * the cart popup opens and either fills the cart singletons or starts BookNow. Many views are
 * looked up on the host activity rather than this fragment's layouts, and static fields share
 * popup state with GameDetailActivity.
 */
package com.rentano.android.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.activities.GameDetailActivity;
import com.rentano.android.activities.PracticeGameResultActivity;
import com.rentano.android.activities.WebViewActivity;
import com.rentano.android.booknow.BookNow;
import com.rentano.android.booknow.CartItems;
import com.rentano.android.booknow.PriceSummary;
import com.rentano.android.booknow.TicketCounter;
import com.rentano.android.payment.CartManager;
import com.rentano.android.payment.CartStore;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.settings.ServerConfig;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.DialogHelper;
import com.rentano.sdk.activities.Practice_Detail_Activity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentDetailFragment extends header2actionbar.HeaderFragment {
    /**
     * Tournament JSON read by almost every method. getString and getInt throw JSONException for a
     * missing key, and the surrounding try blocks catch it and skip the rest of their step. The
     * buy listeners may replace its price, and that change stays for the fragment's life.
     */
    JSONObject tournament;
    /**
     * Filled by onCreateHeaderView from the header layout, then passed to startCountdown whenever
     * the inventory reply is for type t005.
     */
    TextView dayText, hoursText, minutesText, secondsText;
    /**
     * At most one timer runs at a time: startCountdown cancels the old one before making a new
     * one, and onPause cancels it.
     */
    CountDownTimer countdownTimer;
    TextView jackpotSubheader;
    TextView remainingTicketsText;
    TextView totalPlayersText, totalWinnersText;
    /**
     * Static field, so every instance's listeners use whichever popup view was found most
     * recently, not one tied to their own instance.
     */
    public static FrameLayout cartPopupLayout;
    ImageView guaranteeTag;
    ImageView multiTicketTag;
    ImageView tdsTag;
    ImageView guaranteeLegendIcon;

    ImageView multiTicketLegendIcon;
    ImageView tdsLegendIcon;
    TextView guaranteeLegendText;

    TextView multiTicketLegendText;
    TextView tdsLegendText;

    /**
     * Footer text that bindTournamentView fills with the tries-and-time sentence.
     */
    TextView triesTimeLegend;
    /**
     * Footer that setupProductTnc turns into a terms link for product tournaments.
     */
    TextView howItWorksFooter;
    TextView winnersText;
    TextView bookNowUpText;
    ImageView billingsIcon;

    /**
     * Its measured width is the full width of the ticket bar that updateTicketBar scales against.
     */
    FrameLayout leftTicketFrame;
    TextView ticketsLeftLabel;
    TextView multiPlayerCount;
    LinearLayout guaranteeTicketLayout;
    TextView guaranteePlayerCount;
    /**
     * A TextView used as the filled part of the ticket bar; updateTicketBar sets its width and
     * tints its background.
     */
    TextView scoreBar;
    ProgressBar ticketProgress;
    ImageView closeButton;
    TextView addToCartButton;
    LinearLayout buyLayout;
    TextView playerWinnerText;

    /**
     * stateId 0 means no region picked yet, and submit rejects that. stateBlocked starts at 1 and
     * is replaced by the picked row's blocked value; while it is 1, submit shows the refusal
     * dialog instead of sending the date of birth.
     */
    int stateId = 0, stateBlocked = 1;
    /**
     * Name of the picked region. It is sent with the date of birth and also chooses which refusal
     * message is shown.
     */
    String stateName = "";
    private LinearLayout rootLayout2;
    FrameLayout soldOutLayout;
    private LinearLayout bookNowUpLayout;

    /**
     * Set to 1 when loadRegions shows the region popup, and back to 0 when that popup is closed by
     * a refusal or a profile refresh.
     */
    public static int statePopupOpen = 0;
    TextView selectStateText, submitStateButton;
    LinearLayout stateLayout;
    RecyclerView stateRecycler;
    LinearLayout statePopup;

    /**
     * The platform recreates fragments through this constructor, which leaves tournament null
     * until onCreate restores it from the saved state. Every view-building method reads
     * tournament, so a new fragment must come through the JSONObject constructor.
     */
    public TournamentDetailFragment() {

    }

    /**
     * Stores the caller's object itself, not a copy, so price changes made by the buy listeners
     * show up in the caller's JSON too.
     */
    public TournamentDetailFragment(JSONObject jsonObject) {
        try {
            this.tournament = jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores from the saved text only when no object came through the constructor. If the
        // text does not parse, tournament stays null and later view building fails inside its try
        // blocks.
        if (tournament == null && savedInstanceState != null && savedInstanceState.getString("tournament") != null) {
            try {
                tournament = new JSONObject(savedInstanceState.getString("tournament"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as JSON text under the key that onCreate reads back, including any price that the
        // buy listeners changed.
        if (tournament != null)
            outState.putString("tournament", tournament.toString());
    }

    /**
     * Replaces the given TextView's text, here the pay-more button, with a fixed notice whose tail
     * links to the tournament's payout page. Once its text is no longer MORE_PAYOUT or
     * LESS_PAYOUT, the pay-more listener falls through to opening that page as well.
     */
    private void setupDynamicNotice(TextView tv) {
        SpannableString spanString = new SpannableString(
                "This is a dynamic guaranteed tournament. Winners and prizes may vary. Learn More.");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent openPaymentFailedTryAgain = new Intent(getActivity(), WebViewActivity.class);
                try {
                    // URL is the base URL plus "payout/" plus tid. If tid is missing, the extra is
                    // left out but the activity still starts.
                    openPaymentFailedTryAgain.putExtra("loadUrl", ApiUrls.baseUrl + "payout/" + tournament.getString("tid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getActivity().startActivity(openPaymentFailedTryAgain);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getActivity().getResources().getColor(R.color.tooltip_background));
                ds.setUnderlineText(false);
            }
        };

        // The clickable range is the last 12 characters, which are the space before "Learn More."
        // plus those 11 characters.
        spanString.setSpan(clickableSpan, spanString.length() - 12, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#6f28ff")), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(spanString, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan's onClick.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public View onCreateHeaderView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View fView = null;
        try {

            // Type codes are compared in lower case, so "T004" and "t004" match. t004 and t008 get
            // the product header, t005 the jackpot header, and every other code the default. If
            // type is missing, fView stays null, the next block fails on its first lookup, and the
            // method returns null.
            if (tournament.getString("type").toLowerCase().equals("t004") || tournament.getString("type").toLowerCase().equals("t008")) {
                fView = layoutInflater.inflate(R.layout.fragment_header_for_product, viewGroup, false);
            } else if (tournament.getString("type").toLowerCase().equals("t005")) {
                fView = layoutInflater.inflate(R.layout.fragment_jackpot_header, viewGroup, false);
            } else {
                fView = layoutInflater.inflate(R.layout.fragment_header, viewGroup, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // gameHeaderView and the other lookups on fView come from the chosen header layout.
            // The lookups through getActivity() below find views in the host activity's layout and
            // need the fragment to be attached.
            FrameLayout gameHeaderView = fView.findViewById(R.id.gameHeaderView);
            TextView headerBadge = fView.findViewById(R.id.badgeText);
            headerBadge.setText(tournament.getString("tour_display_name"));

            TextView winAmount = fView.findViewById(R.id.detail_winAmount);

            // For example, with currency "₹" and first_prize "500", this gives the WIN string, a
            // space, then "₹500".
            String text = getActivity().getResources().getString(R.string.WIN) + " " + tournament.getString("currency") + tournament.getString("first_prize");

            jackpotSubheader = fView.findViewById(R.id.jackpotSubheader);
            hoursText = (TextView) fView.findViewById(R.id.hoursView);
            dayText = (TextView) fView.findViewById(R.id.dayView);
            minutesText = (TextView) fView.findViewById(R.id.minuteView);
            secondsText = (TextView) fView.findViewById(R.id.secView);

            startsInText = fView.findViewById(R.id.startsInText);

            closeButton = (ImageView) getActivity().findViewById(R.id.close);

            // The cart popup belongs to the activity, so it can cover the whole screen, not just
            // this header.
            cartPopupLayout = getActivity().findViewById(R.id.multiCartGame);

            selectStateText = getActivity().findViewById(R.id.selectState);
            submitStateButton = getActivity().findViewById(R.id.submitState);

            stateLayout = getActivity().findViewById(R.id.stateLayout);
            stateRecycler = getActivity().findViewById(R.id.stateRecycler);
            statePopup = getActivity().findViewById(R.id.statePopup);
            billingsIcon = (ImageView) fView.findViewById(R.id.bllingsIconDetail);
            // An empty listener makes the popup clickable, so taps inside it are used up instead
            // of reaching the detail views underneath.
            cartPopupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Same reason as the cart popup: the region popup takes taps so the screen below does
            // not react.
            statePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            playerWinnerText = (TextView) fView.findViewById(R.id.detail_player_winner);
            // replace swaps every "#" for total_ticket and every "*" for total_winners. With 100
            // and 10, a template "# play, * win" becomes "100 play, 10 win".
            playerWinnerText.setText(getActivity().getResources().getString(R.string.PLAY_WIN_HEADER_DETAIL).replace("#", tournament.getString("total_ticket")).replace("*", tournament.getString("total_winners")));

            // parseColor throws IllegalArgumentException on a malformed badge_colour. The outer
            // catch then skips all the styling below, including the close button and
            // setupTicketButtons.
            RentanoUtils.setStatusBarColor(getActivity(), Color.parseColor(tournament.getString("badge_colour")));

            // The styling steps run in order and later ones overwrite earlier ones. For example,
            // t006 first gets the full win text here and then has it replaced by the plain WIN
            // string.
            if (!tournament.getString("type").toLowerCase().equals("t004") && !tournament.getString("type").toLowerCase().equals("t008")) {
                winAmount.setText(text);
                getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            if (tournament.getString("type").toLowerCase().equals("t006")) {
                winAmount.setText(getActivity().getResources().getString(R.string.WIN));
                billingsIcon.setVisibility(View.VISIBLE);

                gameHeaderView.setBackground(RentanoUtils.createGradient("#0b2134", "#003658"));

            }
            if (tournament.getString("type").toLowerCase().equals("t004") || tournament.getString("type").toLowerCase().equals("t008")) {
                playerWinnerText.setText(tournament.getString("tour_description"));
            }
            if (tournament.getString("type").toLowerCase().equals("t005")) {

                gameHeaderView.setBackgroundColor(Color.parseColor(tournament.getString("badge_colour")));

                RentanoUtils.loadBlurredFrame(gameHeaderView, RentanoUtils.buildImageUrl(0, tournament.getString("card_image")), getActivity());

                jackpotSubheader.setText(tournament.getString("tour_description"));
                getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
            if (tournament.getString("type").toLowerCase().equals("t002")) {
                gameHeaderView.setBackground(getActivity().getResources().getDrawable(R.drawable.background_texture));
                getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (tournament.getString("type").toLowerCase().equals("t007")) {
                gameHeaderView.setBackground(getActivity().getResources().getDrawable(R.drawable.background_max));
                getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Only t001 and t003 keep the action bar background they already had and take the
            // badge colour on the header. Every other type gets a transparent action bar, some of
            // them more than once.
            if (tournament.getString("type").toLowerCase().equals("t001") || tournament.getString("type").toLowerCase().equals("t003")) {
                gameHeaderView.setBackgroundColor(Color.parseColor(tournament.getString("badge_colour")));
            } else {
                getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

            // Closing the cart popup also brings back the action bar that the buy listeners hid
            // when they opened it.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cartPopupLayout.setVisibility(View.GONE);
                    GameDetailActivity.actionBar.show();
                }
            });

            // Fills the cart popup here, and the buy listeners call it again just before showing
            // the popup, so the ticket count resets to 1 and the limits use the latest inventory.
            setupTicketButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called outside the try block, so the region and date-of-birth listeners are set up even
        // when header styling failed partway.
        setupClickListeners();
        return fView;
    }

    /**
     * Wires up the legal-state form that lives in the activity layout: the date-of-birth picker,
     * the region list toggle and its close button, and submit. It needs selectStateText,
     * stateLayout and submitStateButton, which onCreateHeaderView assigns first.
     */
    public void setupClickListeners() {
        try {
            TextView selectDOB = (TextView) getActivity().findViewById(R.id.selectdob);
            selectDOB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDobDialog(selectDOB);
                }
            });

            selectStateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stateLayout.setVisibility(View.VISIBLE);
                    // The region list slides in with trans_top_in when opened and out with
                    // trans_bottom_out when closed.
                    Animation rightBottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_top_in);
                    stateLayout.setAnimation(rightBottomIn);
                }
            });
            LinearLayout closeStatePopup = (LinearLayout) getActivity().findViewById(R.id.closeStatePopup);
            closeStatePopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stateLayout.setVisibility(View.GONE);
                    Animation rightBottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_bottom_out);
                    stateLayout.setAnimation(rightBottomIn);
                }
            });

            submitStateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in this order: no region picked gives a toast; a blocked region
                    // hides the popup and shows a refusal; otherwise a date of birth is required
                    // before submitDob. A blocked region is refused whatever date has been
                    // entered.
                    if (stateId == 0) {
                        Toast.makeText(getActivity(), "Please select your state.", Toast.LENGTH_LONG).show();
                    } else if (stateBlocked == 1) {
                        try {
                            statePopupOpen = 0;
                            GameDetailActivity.actionBar.show();
                            statePopup.setVisibility(View.GONE);
                            Animation rightBottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_bottom_out);
                            statePopup.setAnimation(rightBottomIn);
                            Thread.sleep(1000);
                            SpannableStringBuilder sb = new SpannableStringBuilder();
                            String fullText = "";
                            // One region name, compared in lower case, gets its own message. Every
                            // other blocked region gets the second, general message.
                            if (stateName.toLowerCase().equals("telangana")) {
                                fullText = "Sorry, if your current residence and/or bank account is situated in\n                                the State of <font color=#000000><b>Telangana </b></font> you cannot participate in any tournament on ExampleApp";
                            } else {
                                fullText = "Sorry, if your current residence is situated in the State\nof <font color=#000000><b>Assam, Odisha (Orissa), Nagaland</b></font> and <font color=#000000><b>Sikkim</b></font> you cannot participate in any tournament on ExampleApp.";
                            }
                            // Goes to this class's own showMessageDialog, whose OK button finishes
                            // the activity, so a refused user leaves the detail screen.
                            showMessageDialog(fullText, getActivity(), "Important", 2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The picker's placeholder text counts as no date picked. This only works
                        // while the layout's placeholder lower-cases to exactly "date of birth".
                        if (selectDOB.getText().toString().toLowerCase().equals("date of birth")) {
                            Toast.makeText(getActivity(), "Please select your date of birth.", Toast.LENGTH_LONG).show();
                        } else {
                            submitDob(selectDOB.getText().toString());
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled width = maxWidth / total × (total − left). For example, a 300 px frame with total 100
     * and left 25 gives 300 / 100 × 75 = 225 px. total must be above zero for a usable width.
     */
    public void updateTicketBar(int total, int left) {
        try {
            double maxWidth = leftTicketFrame.getMeasuredWidth();
            // Before layout the frame measures 0, so a 100 px width is used instead, and the bar
            // then shows the sold share as a number of pixels out of 100.
            if (maxWidth == 0.0) {
                maxWidth = 100.00;
            }
            // With nothing left, the bar takes the NO_TICKET tint and the label changes. That
            // label is the same view that loadRemainingTickets just wrote the count into, so this
            // text replaces the count.
            if (left <= 0) {
                int filledWidth = (int) (maxWidth / total * Double.valueOf(total - left));
                scoreBar.setWidth(filledWidth);
                scoreBar.getBackground().setColorFilter(getResources().getColor(R.color.NO_TICKET), PorterDuff.Mode.SRC_ATOP);
                ticketsLeftLabel.setText("No tickets left");
                ticketsLeftLabel.setTextColor(Color.parseColor("#ff1f3e"));
            } else {
                int filledWidth = (int) (maxWidth / total * Double.valueOf(total - left));
                scoreBar.setWidth(filledWidth);
                // SRC_ATOP tints the bar's existing background drawable instead of replacing it,
                // so its shape stays.
                scoreBar.getBackground().setColorFilter(getResources().getColor(R.color.GREEN_COLOR), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the content layout from the tournament JSON: price, feature tags and legends, footer,
     * top prizes, pay-more toggle, game rows and the two buy buttons. Several of the fields it
     * assigns are used later by loadRemainingTickets, updateTicketBar and the listeners.
     */
    public void bindTournamentView(LinearLayout rootLayout) {
        try {
            Typeface.createFromAsset(getActivity().getAssets(), "FaktPro-Normal.otf");

            LinearLayout timeLayout = rootLayout.findViewById(R.id.timetrieslayout);
            LinearLayout multipleTicketLayout = rootLayout.findViewById(R.id.multipleTicketLayout);
            TextView ticketPriceTextView = (TextView) rootLayout.findViewById(R.id.detail_tournament_price);
            TextView freePriceTextView = (TextView) rootLayout.findViewById(R.id.detail_tournament_price_free);
            TextView freeTextView = (TextView) rootLayout.findViewById(R.id.textView_Wwalsheim_Regular2);
            // The add-to-cart label belongs to the activity's buy bar. It is assigned here before
            // addTopWinners, which may change its text for t006.
            addToCartButton = getActivity().findViewById(R.id.addToCart);

            if (tournament.getInt("is_free") == 1) {
                // Free tournaments show the regular price struck through
                ticketPriceTextView.setPaintFlags(ticketPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                ticketPriceTextView.setText(RentanoUtils.getCurrencySymbol() + tournament.getString("price"));

                freePriceTextView.setVisibility(View.VISIBLE);
                addToCartButton.setText("PLAY FREE");

            } else {
                // Paid tournaments show the tournament's own currency, while the free case above
                // uses the app-wide currency symbol.
                ticketPriceTextView.setText(tournament.getString("currency") + tournament.getString("price"));
            }

            // remainingTicketsText and ticketsLeftLabel below are both looked up by the same id,
            // so they point at one TextView.
            remainingTicketsText = (TextView) rootLayout.findViewById(R.id.ticketsLeftLayout);
            FrameLayout productView = (FrameLayout) rootLayout.findViewById(R.id.productView);

            ImageView productThumbImage = (ImageView) rootLayout.findViewById(R.id.product_image_Detail);

            TextView percentTextView = (TextView) rootLayout.findViewById(R.id.percent);
            scoreBar = (TextView) rootLayout.findViewById(R.id.scoreBarGameDetail);
            leftTicketFrame = rootLayout.findViewById(R.id.leftTicLayout);
            guaranteeTag = rootLayout.findViewById(R.id.gTag);
            multiTicketTag = rootLayout.findViewById(R.id.mTag);
            // Looks up the same layout again and reassigns the local variable before
            // showShowcaseTip uses it.
            multipleTicketLayout = rootLayout.findViewById(R.id.multipleTicketLayout);
            guaranteeTicketLayout = rootLayout.findViewById(R.id.gurateeTicketLayout);
            multiPlayerCount = rootLayout.findViewById(R.id.multiPlayerCount);
            guaranteePlayerCount = rootLayout.findViewById(R.id.guranteePlayerCount);
            tdsTag = rootLayout.findViewById(R.id.tdsTag);
            totalPlayersText = rootLayout.findViewById(R.id.totalPlayers);
            totalWinnersText = rootLayout.findViewById(R.id.totalWinners);
            winnersText = rootLayout.findViewById(R.id.tv_winners);
            totalPlayersText.setText(tournament.getString("total_ticket"));
            totalWinnersText.setText(tournament.getString("total_winners"));
            buyLayout = (LinearLayout) getActivity().findViewById(R.id.buyLayout);
            ticketsLeftLabel = (TextView) rootLayout.findViewById(R.id.ticketsLeftLayout);
            // The sold-out layout belongs to the activity; loadRemainingTickets switches between
            // it and buyLayout.
            soldOutLayout = getActivity().findViewById(R.id.soldOut_layout);
            bookNowUpLayout = rootLayout.findViewById(R.id.bookNowUp);
            bookNowUpText = rootLayout.findViewById(R.id.bookNowUpText);

            multiTicketLegendIcon = rootLayout.findViewById(R.id.multiTicketImageLegend);
            guaranteeLegendIcon = rootLayout.findViewById(R.id.guranteeImageLegend);
            tdsLegendIcon = rootLayout.findViewById(R.id.tdsImageLegend);
            multiTicketLegendText = rootLayout.findViewById(R.id.multiTicketTextLegend);
            guaranteeLegendText = rootLayout.findViewById(R.id.guranteeTextLegend);
            tdsLegendText = rootLayout.findViewById(R.id.tdsTextLegend);

            triesTimeLegend = rootLayout.findViewById(R.id.triestimeLegend);
            howItWorksFooter = rootLayout.findViewById(R.id.howItWorksFooter);


            // Shows retries over time, so play_retry 3 and play_time 5 give "3/5".
            percentTextView.setText(tournament.getString("play_retry") + "/" + tournament.getString("play_time"));
            // A limit above 1 shows the multi-ticket icons, the count, and a legend with "="
            // replaced by the limit. It also offers the one-time tip, except on t005.
            if (tournament.getInt("max_ticket_purchase") > 1) {
                multiTicketTag.setImageResource(R.drawable.multiple_detail);
                multiTicketLegendIcon.setImageResource(R.drawable.multiple_detail);
                multiPlayerCount.setText("" + String.valueOf(tournament.getInt("max_ticket_purchase")));
                multiTicketLegendText.setText(getActivity().getString(R.string.MULTI_TICKET_LEGEND).replace("=", String.valueOf(tournament.getInt("max_ticket_purchase"))));

                if (!tournament.getString("type").toLowerCase().equals("t005")) {
                    showShowcaseTip(multipleTicketLayout);
                }
            } else {
                multiTicketTag.setImageResource(R.drawable.multiple_disabled);
                multiPlayerCount.setVisibility(View.GONE);
                multiTicketLegendIcon.setImageResource(R.drawable.multiple_disabled);
                multiTicketLegendText.setText(getActivity().getString(R.string.SINGLE_TICKET_LEGEND));
            }

            // guaranteed 1 means guaranteed and 2 means dynamic, which also relabels the free text
            // to "Dynamic". Any other value shows the not-guaranteed icon together with
            // min_ticket_required, both on the tag and in the legend.
            if (tournament.getInt("guaranteed") == 1) {
                guaranteeTag.setImageResource(R.drawable.guaranteed_detail);
                guaranteePlayerCount.setVisibility(View.GONE);
                guaranteeLegendIcon.setImageResource(R.drawable.guaranteed_detail);
                guaranteeLegendText.setText(getActivity().getString(R.string.GURANTEE_LEGEND));
            } else {
                if (tournament.getInt("guaranteed") == 2) {
                    guaranteeTag.setImageResource(R.drawable.d_black);
                    guaranteePlayerCount.setVisibility(View.GONE);
                    guaranteeLegendIcon.setImageResource(R.drawable.d_black);
                    guaranteeLegendText.setText(getActivity().getString(R.string.DYNAMIC_LEGEND));
                    freeTextView.setText("Dynamic");

                } else {
                    guaranteeTag.setImageResource(R.drawable.guaranteed_disabled);
                    guaranteePlayerCount.setText(tournament.getString("min_ticket_required"));
                    guaranteeLegendIcon.setImageResource(R.drawable.guaranteed_disabled);
                    guaranteeLegendText.setText(getActivity().getString(R.string.NONGURANTEED_LEGEND).replace("=", tournament.getString("min_ticket_required")));
                }
            }

            // Only tds 1 turns the TDS icon and legend on; any other value shows the disabled
            // versions.
            if (tournament.getInt("tds") == 1) {
                tdsTag.setImageResource(R.drawable.tds);
                tdsLegendIcon.setImageResource(R.drawable.tds);
                tdsLegendText.setText(getActivity().getString(R.string.TDS_APPLICABLE_LEGED));
            } else {
                tdsTag.setImageResource(R.drawable.tds_disabled);
                tdsLegendIcon.setImageResource(R.drawable.tds_disabled);
                tdsLegendText.setText(getActivity().getString(R.string.TDS_NOAPLICABLE_LEGEND));
            }
            String footerText = "";

            // More than one retry uses the plural template, with "=" set to play_time and "#" to
            // play_retry. One retry or fewer uses the single template with play_time only.
            if (tournament.getInt("play_retry") > 1) {
                footerText = getActivity().getResources().getString(R.string.PAGE_FOOTER_TOURNAMENT_TIMETRIES).replace("=", tournament.getString("play_time")).replace("#", tournament.getString("play_retry"));
            } else {
                footerText = getActivity().getResources().getString(R.string.PAGE_FOOTER_TOURNAMENT_TIMETRIES_SINGLE).replace("=", tournament.getString("play_time"));
            }
            triesTimeLegend.setText(footerText);

            // These fields are first assigned here. loadRemainingTickets, called from onResume,
            // writes into them once the inventory reply arrives.
            countDownText = rootLayout.findViewById(R.id.countDownTimer);
            leftTicketGraph = rootLayout.findViewById(R.id.leftTicketGraph);
            ticketProgress = rootLayout.findViewById(R.id.ticketProgress);
            leftTicketLayout = rootLayout.findViewById(R.id.leftTicketLayout);

            LinearLayout gameContainer = rootLayout.findViewById(R.id.gameContainer);

            // Shows up to the first three prize rows. addPayoutRows later adds the rest from index
            // 3 onward.
            addTopWinners((LinearLayout) rootLayout.findViewById(R.id.top_three_winner_layout));

            TextView payMoreButton = rootLayout.findViewById(R.id.payMore);
            LinearLayout containerPayMore = (LinearLayout) rootLayout.findViewById(R.id.container_more);
            // The button's current text decides what happens. LESS_PAYOUT collapses the extra rows
            // and switches to MORE_PAYOUT. MORE_PAYOUT expands them. Any other text, such as the
            // t007 notice set by setupDynamicNotice, opens the payout web page.
            payMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (payMoreButton.getText().toString().equals(getActivity().getResources().getString(R.string.LESS_PAYOUT))) {
                        containerPayMore.removeAllViews();
                        containerPayMore.setVisibility(View.GONE);
                        payMoreButton.setText(getActivity().getResources().getString(R.string.MORE_PAYOUT));
                    } else {
                        if (payMoreButton.getText().toString().equals(getActivity().getResources().getString(R.string.MORE_PAYOUT))) {
                            addPayoutRows(containerPayMore, payMoreButton);
                        } else {
                            Intent openPaymentFailedTryAgain = new Intent(getActivity(), WebViewActivity.class);
                            try {
                                openPaymentFailedTryAgain.putExtra("loadUrl", ApiUrls.baseUrl + "payout/" + tournament.getString("tid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getActivity().startActivity(openPaymentFailedTryAgain);
                        }
                    }
                }
            });

            // These three types show no expand button at all. The check below also hides it
            // whenever three rows or fewer exist, since addTopWinners already shows those.
            if (tournament.getString("type").toLowerCase().equals("t003") || tournament.getString("type").toLowerCase().equals("t004") || tournament.getString("type").toLowerCase().equals("t008")) {
                payMoreButton.setVisibility(View.GONE);
            }

            if (tournament.getJSONArray("payout_structure").length() <= 3) {
                payMoreButton.setVisibility(View.GONE);
            }

            TextView description = rootLayout.findViewById(R.id.tournamet_detail);
            description.setText(tournament.getString("tour_description"));

            // Product types show the product image and turn the footer into a terms link.
            // setupProductTnc needs howItWorksFooter, which was assigned above.
            if (tournament.getString("type").toLowerCase().equals("t004") || tournament.getString("type").toLowerCase().equals("t008")) {
                productView.setVisibility(View.VISIBLE);
                RentanoUtils.loadBlurredImage(productThumbImage, RentanoUtils.buildImageUrl(0, tournament.getString("header_image")), getActivity());

                setupProductTnc();
            }

            if (tournament.getString("type").toLowerCase().equals("t005")) {
                productView.setVisibility(View.GONE);
            }

            if (tournament.getString("type").toLowerCase().equals("t006")) {
                ticketPriceTextView.setText(getActivity().getResources().getString(R.string.FREE));
            }

            // t008 shows the bare price with the t008 drawable on its right, replacing any
            // currency prefix set earlier.
            if (tournament.getString("type").toLowerCase().equals("t008")) {
                ticketPriceTextView.setText(tournament.getString("price"));
                ticketPriceTextView.setCompoundDrawablePadding(15);
                ticketPriceTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.t008, 0);
            }

            addGameRows(gameContainer);

            // canBuyMore is false when the ticket limit has been reached or the keys are missing.
            // In that case both buy buttons read PURCHASED.
            if (!canBuyMore()) {
                addToCartButton.setText("PURCHASED");
                buyLayout.setBackgroundColor(Color.parseColor("#FF5D5D"));
                bookNowUpText.setText("PURCHASED");
                bookNowUpText.setTextColor(getActivity().getResources().getColor(R.color.APP_COLOR));
                bookNowUpText.setBackground(getResources().getDrawable(R.drawable.rounded_button_for_soldout));
            }

            // For multi-ticket tournaments already bought from: below the limit both buttons offer
            // BUY_MORE, at the limit they match the PURCHASED look from above.
            if (tournament.getInt("is_purchased") == 1 && tournament.getInt("max_ticket_purchase") > 1) {
                if (tournament.getInt("purchased_tickets") < tournament.getInt("max_ticket_purchase")) {
                    addToCartButton.setText(getActivity().getResources().getString(R.string.BUY_MORE));
                    addToCartButton.setTextColor(getActivity().getResources().getColor(R.color.white));
                    bookNowUpText.setText(getActivity().getResources().getString(R.string.BUY_MORE));
                    bookNowUpText.setTextColor(getActivity().getResources().getColor(R.color.white));
                } else {
                    addToCartButton.setText("PURCHASED");
                    buyLayout.setBackgroundColor(Color.parseColor("#FF5D5D"));
                    bookNowUpText.setText("PURCHASED");
                    bookNowUpText.setTextColor(getActivity().getResources().getColor(R.color.APP_COLOR));
                    bookNowUpText.setBackground(getResources().getDrawable(R.drawable.rounded_button_for_soldout));

                }
            }

            buyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // For free tournaments the shared tournament object's price is overwritten
                        // with 0 before anything reads it. The cart and checkout totals later
                        // computed from the price therefore add nothing. The change stays on
                        // this object for the rest of the fragment's life.
                        if (tournament.has("is_free")) {
                            if (tournament.getInt("is_free") == 1) {
                                tournament.remove("price");
                                tournament.put("price", 0);
                            }
                        }
                        // legal_state comes from the customer JSON stored in preferences. When it
                        // is true, the cart popup is refreshed and opened, the action bar is
                        // hidden, and GameDetailActivity.popupState is set to 1. When it is false,
                        // the region form is loaded first.
                        if (AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getBoolean("legal_state")) {
                            if (canBuyMore()) {
                                setupTicketButtons();
                                cartPopupLayout.setVisibility(View.VISIBLE);
                                GameDetailActivity.actionBar.hide();
                                GameDetailActivity.popupState = 1;
                            } else {
                                DialogHelper.getInstance().showMessageDialog("You have already purchased this ticket.", getActivity(), "Already Purchased", 2);
                            }
                        } else {
                            loadRegions();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Does the same as the buy bar listener, including the free-price overwrite, so the
            // two listeners must be changed together.
            bookNowUpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (tournament.has("is_free")) {
                            if (tournament.getInt("is_free") == 1) {
                                tournament.remove("price");
                                tournament.put("price", 0);
                            }
                        }
                        if (AppPreferences.getInstance().getCustomerDataJson().getJSONObject("user_profile").getBoolean("legal_state")) {
                            if (canBuyMore()) {
                                setupTicketButtons();
                                cartPopupLayout.setVisibility(View.VISIBLE);
                                GameDetailActivity.actionBar.hide();
                                GameDetailActivity.popupState = 1;
                            } else {
                                DialogHelper.getInstance().showMessageDialog("You have already purchased this ticket.", getActivity(), "Already Purchased", 2);
                            }
                        } else {
                            loadRegions();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    LinearLayout leftTicketGraph, leftTicketLayout;
    TextView countDownText;

    /**
     * Adds payout rows from index 3 to the end below the top three, so 6 entries give rows
     * labelled 4th, 5th and 6th through ordinalSuffix(i + 1). For t003 it adds a single "top N
     * win" row and stops.
     */
    public void addPayoutRows(LinearLayout container, TextView payMoreButton) {
        try {
            // X scale stays at 1 while Y grows from 0 to 1, so the rows unfold downward.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1);
            scaleAnimation.start();

            container.setAnimation(scaleAnimation);
            container.setVisibility(View.VISIBLE);
            for (int i = 3; i < tournament.getJSONArray("payout_structure").length(); i++) {
                View v = getActivity().getLayoutInflater().inflate(R.layout.row_pay_structure, null, false);
                TextView leftTextView = v.findViewById(R.id.prizeText);
                TextView rightTextView = v.findViewById(R.id.prizeAmount);
                JSONObject rowData = tournament.getJSONArray("payout_structure").getJSONObject(i);
                leftTextView.setText(RentanoUtils.ordinalSuffix(i + 1) + " " + getActivity().getResources().getString(R.string.WINNER_PRIZE));
                // Only the types handled below set the right-hand text; a row of any other type
                // keeps the layout's default amount text.
                if (tournament.getString("type").toLowerCase().equals("t001") || tournament.getString("type").toLowerCase().equals("t002")) {
                    rightTextView.setText(tournament.getString("currency") + rowData.getString("prize"));
                }
                if (tournament.getString("type").toLowerCase().equals("t003")) {
                    leftTextView.setText(getActivity().getString(R.string.TOP) + " " + rowData.getString("winners") + " " + getActivity().getString(R.string.WIN));
                    rightTextView.setText(tournament.getString("currency") + rowData.getString("prize"));
                    container.addView(v);
                    // t003 adds just one row from index 3 and leaves the loop, so further entries
                    // are never shown.
                    break;
                }
                if (tournament.getString("type").toLowerCase().equals("t004") || tournament.getString("type").toLowerCase().equals("t008")) {
                    rightTextView.setText(rowData.getString("product_name"));
                }

                if (tournament.getString("type").toLowerCase().equals("t005")) {
                    rightTextView.setText(tournament.getString("currency") + rowData.getString("prize"));
                    leftTextView.setText(getActivity().getResources().getString(R.string.RANK) + " " + rowData.getString("position"));
                }
                if (tournament.getString("type").toLowerCase().equals("t006")) {

                    String texttobeAppended = "";
                    if (rowData.getInt("prize") == 1) {
                        texttobeAppended = getActivity().getResources().getString(R.string.WIN_BLLING);
                    } else {
                        texttobeAppended = getActivity().getResources().getString(R.string.WIN_BLLINGS);
                    }

                    rightTextView.setText(rowData.getString("prize") + " " + texttobeAppended);
                    leftTextView.setText(getActivity().getResources().getString(R.string.RANK) + " " + rowData.getString("position"));
                }

                if (tournament.getString("type").toLowerCase().equals("t007")) {
                    rightTextView.setText(tournament.getString("currency") + rowData.getString("prize"));
                }

                container.addView(v);

            }
            // For t007 the button becomes the dynamic notice, and its next tap opens the payout
            // page instead of collapsing. Other types switch to LESS_PAYOUT so the next tap
            // collapses.
            if (tournament.getString("type").toLowerCase().equals("t007")) {
                setupDynamicNotice(payMoreButton);
            } else {
                payMoreButton.setText(getActivity().getResources().getString(R.string.LESS_PAYOUT));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a date picker dialog whose latest allowed date is 18 years before today. Update writes
     * the chosen date into selectDOB in MMM-dd-yyyy form, which submitDob parses back with the
     * same pattern.
     */
    public void showDobDialog(TextView selectDOB) {
        try {
            Date currentDate = null;

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.game_detail_calander, null);

            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(v);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView dob_cancel = (TextView) v.findViewById(R.id.dob_cancel);
            TextView dob_update = (TextView) v.findViewById(R.id.dob_update);

            DatePicker datePicker = (DatePicker) v.findViewById(R.id.date_piker);

            Calendar cal = Calendar.getInstance();

            // Latest selectable date of birth is 18 years ago
            cal.add(Calendar.YEAR, -18);

            // Formatting and parsing again with a date-only pattern drops the time of day, so the
            // limit is midnight at the start of that day. If the parse fails, currentDate stays
            // null and the catch below stops the dialog from showing.
            SimpleDateFormat formatcurrent = new SimpleDateFormat("MMM-dd-yyyy");
            String dateBeforeInString = formatcurrent.format(cal.getTime());

            try {
                currentDate = formatcurrent.parse(dateBeforeInString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            datePicker.setMaxDate(currentDate.getTime());
            datePicker.setMaxDate(currentDate.getTime());

            dob_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // DatePicker months count from 0, hence the + 1. With "00" padding, day 5 of
                    // month index 2 in 2000 becomes "05-03-2000", which is parsed and shown as
                    // "Mar-05-2000" using the device locale's month abbreviation.
                    DecimalFormat mFormat = new DecimalFormat("00");
                    String selectedMonth = mFormat.format(datePicker.getMonth() + 1);
                    String selectedDay = mFormat.format(datePicker.getDayOfMonth());
                    Date dateSelected = null;
                    try {
                        dateSelected = new SimpleDateFormat("dd-MM-yyyy").parse(selectedDay + "-" + selectedMonth + "-" + datePicker.getYear());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat formatcurrent = new SimpleDateFormat("MMM-dd-yyyy");

                    selectDOB.setText(formatcurrent.format(dateSelected));
                    dialog.dismiss();
                }
            });

            dob_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            TextView cancel = (TextView) dialog.findViewById(R.id.accountExistCancel);

            // Taking the back key's release keeps the dialog open. Together with
            // setCanceledOnTouchOutside(false), the dialog closes only through its two buttons.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        Log.e("dialog true", "************************");
                        return true;
                    }
                    Log.e("dialog false", "************************");
                    return false;
                }
            });

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    TextView startsInText;

    /**
     * Posts {"tournaments": [tid]} to the inventory URL and updates the views when the reply
     * arrives. The full reply is stored in CheckoutState, where setupTicketButtons, the increment
     * button and startCountdown read remaining_tickets and the server time.
     */
    public void loadRemainingTickets(TextView endDateText, TextView ticketsLeftText) {
        try {
            JSONObject fountainPostJson = new JSONObject();
            JSONArray postArray = new JSONArray();
            postArray.put(tournament.getString("tid"));
            fountainPostJson.put("tournaments", postArray);

            ApiJsonRequest jsObjRequest = new ApiJsonRequest
                    (ApiUrls.inventoryUrl, fountainPostJson, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("status") == 1) {
                                    CheckoutState.getInstance().setOrderDetails(response);
                                    RentanoUtils.formatDateTime(CheckoutState.getInstance().getOrderDetails().getString("dateTime"));
                                    // More than 1 ticket uses the lower-cased TICKET_LEFT string,
                                    // so 5 gives "5 " plus that text. 1, 0 or fewer give "N ticket
                                    // left", and for 0 or fewer updateTicketBar then replaces it
                                    // with "No tickets left".
                                    if (response.getJSONArray("data").getJSONObject(0).getInt("remaining_tickets") > 1) {
                                        ticketsLeftText.setText(response.getJSONArray("data").getJSONObject(0).getString("remaining_tickets") + " " + getActivity().getResources().getString(R.string.TICKET_LEFT).toLowerCase());
                                    } else {
                                        ticketsLeftText.setText(response.getJSONArray("data").getJSONObject(0).getString("remaining_tickets") + " ticket left");
                                    }
                                    updateTicketBar(tournament.getInt("total_ticket"), response.getJSONArray("data").getJSONObject(0).getInt("remaining_tickets"));
                                    // The progress spinner is swapped for the ticket graph only
                                    // after a successful reply; on an error it keeps spinning.
                                    ticketProgress.setVisibility(View.GONE);
                                    leftTicketLayout.setVisibility(View.VISIBLE);

                                    // Sold out swaps the buy bar for the sold-out layout. Any
                                    // count above zero swaps them back, so a refresh that finds
                                    // new stock shows the bar again.
                                    if (response.getJSONArray("data").getJSONObject(0).getInt("remaining_tickets") <= 0) {
                                        buyLayout.setVisibility(View.GONE);
                                        soldOutLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        buyLayout.setVisibility(View.VISIBLE);
                                        soldOutLayout.setVisibility(View.GONE);
                                    }
                                    // Started only after the reply is stored in CheckoutState,
                                    // because startCountdown reads its server time from there.
                                    if (tournament.getString("type").toLowerCase().equals("t005")) {
                                        startCountdown(dayText, hoursText, minutesText, secondsText);
                                    }
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                    // Replacing a trailing "Z" with "+0000" lets the Z pattern
                                    // letter parse UTC timestamps. A value without a trailing Z
                                    // must already carry a numeric offset.
                                    Date endDate = sdf.parse(tournament.getString("end_date_time").replaceAll("Z$", "+0000"));
                                    Date startDate = sdf.parse(response.getString("dateTime").replaceAll("Z$", "+0000"));

                                    // Compares day, month and year through Date getters in the
                                    // device time zone. Same day gives TODAY, and a day one higher
                                    // in the same month and year gives TOMORROW; for example, an
                                    // end on the 15th with server time on the 14th shows TOMORROW.
                                    // Anything else gets the full day, month and time.
                                    if (endDate.getDate() - startDate.getDate() == 0 && endDate.getMonth() - startDate.getMonth() == 0 && endDate.getYear() - startDate.getYear() == 0) {
                                        endDateText.setText(getActivity().getString(R.string.TODAY) + ", " + RentanoUtils.formatDateTimeShort(tournament.getString("end_date_time")));
                                    } else if (endDate.getDate() - startDate.getDate() == 1 && endDate.getMonth() - startDate.getMonth() == 0 && endDate.getYear() - startDate.getYear() == 0) {
                                        endDateText.setText(getActivity().getString(R.string.TOMORROW) + ", " + RentanoUtils.formatDateTimeShort(tournament.getString("end_date_time")));
                                    } else {
                                        endDateText.setText(RentanoUtils.formatDayMonthTime(tournament.getString("end_date_time")));
                                    }

                                } else {
                                    // Any status other than 1 shows the server's message in an
                                    // error dialog and leaves the spinner and buy bar unchanged.
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
                                }
                            } catch (Exception e) {
                                DialogHelper.getInstance().dismissProgressDialog();
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogHelper.getInstance().dismissProgressDialog();
                        }
                    });

            VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts down in the four given views from the server time in the last inventory reply. The
     * target is play_date_time while it lies ahead, otherwise end_date_time.
     */
    public void startCountdown(TextView daysTextView, TextView hourTextView, TextView minuteTextView, TextView secTextView) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // "Now" is the server dateTime from the last inventory response, not the device clock.
            // RentanoUtils.formatDateTime must produce the yyyy-MM-dd HH:mm:ss pattern parsed here.
            Date serverNow = format.parse(RentanoUtils.formatDateTime(CheckoutState.getInstance().getOrderDetails().getString("dateTime")));
            Date endTime = format.parse(RentanoUtils.formatDateTime(tournament.getString("end_date_time")));
            format.parse(RentanoUtils.formatDateTime(tournament.getString("start_date_time")));
            Date playTime = format.parse(RentanoUtils.formatDateTime(tournament.getString("play_date_time")));
            long diff;

            // Count down to the play start if it lies ahead, otherwise to the end
            if (playTime.getTime() - serverNow.getTime() > 0) {
                diff = playTime.getTime() - serverNow.getTime();
                startsInText.setText(getActivity().getResources().getString(R.string.START_IN));
            } else {
                startsInText.setText(getActivity().getResources().getString(R.string.ENDS_IN));
                diff = endTime.getTime() - serverNow.getTime();
            }
            // Cancelling first means repeated inventory reloads replace the timer instead of
            // running several.
            if (countdownTimer != null) countdownTimer.cancel();
            if (diff > 0) {
                // Ticks every 1000 ms for diff milliseconds. A target in the past or exactly now
                // skips the timer and shows zeros.
                countdownTimer = new CountDownTimer(diff, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Splits the remaining time. For example, 90061000 ms gives 1 day
                        // (86400000), leaving 3661000 for 1 hour, leaving 61000 for 1 minute,
                        // leaving 1000 for 1 second, shown as 01 01 01 01.
                        long days = millisUntilFinished / (86400000);
                        millisUntilFinished = millisUntilFinished - ((86400000) * days);

                        long hours = millisUntilFinished / (3600000);
                        millisUntilFinished = millisUntilFinished - ((3600000) * hours);

                        long minutes = millisUntilFinished / (60000);
                        long allMinuates = (millisUntilFinished - ((60000) * minutes));

                        long seconds = allMinuates / (1000);

                        secTextView.setText(String.format("%02d", seconds));
                        minuteTextView.setText(String.format("%02d", minutes));
                        hourTextView.setText(String.format("%02d", hours));
                        daysTextView.setText(String.format("%02d", days));

                    }

                    @Override
                    public void onFinish() {
                        // When the play-start countdown ends, the inventory reload calls this
                        // method again for t005. By then play time has passed, so it counts down
                        // to the end time.
                        loadRemainingTickets(countDownText, remainingTicketsText);
                        secTextView.setText(String.format("%02d", 0));
                        minuteTextView.setText(String.format("%02d", 0));
                        hourTextView.setText(String.format("%02d", 0));
                        daysTextView.setText(String.format("%02d", 0));
                    }
                }.start();
            } else {
                secTextView.setText(String.format("%02d", 0));
                minuteTextView.setText(String.format("%02d", 0));
                hourTextView.setText(String.format("%02d", 0));
                daysTextView.setText(String.format("%02d", 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the shown MMM-dd-yyyy date into yyyy-MM-dd, for example "Mar-05-2000" into
     * "2000-03-05". It posts that date with the picked region's id and name, then opens the cart
     * popup when the server accepts it.
     */
    public void submitDob(final String dobString) {
        try {
            JSONObject fountainPostJson = new JSONObject();

            Date date = null;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
                date = sdf.parse(dobString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");

            fountainPostJson.put("dob", formattedDate.format(date));
            fountainPostJson.put("state_id", stateId);
            fountainPostJson.put("state_name", stateName);

            DialogHelper.getInstance().showProgressDialog("", getActivity());

            ApiJsonRequest jsObjRequest = new ApiJsonRequest
                    (ApiUrls.saveLegalStateUrl, fountainPostJson, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            DialogHelper.getInstance().dismissProgressDialog();
                            try {
                                if (response.getInt("status") == 1) {
                                    // On acceptance the cart popup opens straight away, the same
                                    // way the buy listeners open it.
                                    setupTicketButtons();
                                    cartPopupLayout.setVisibility(View.VISIBLE);
                                    GameDetailActivity.actionBar.hide();
                                    GameDetailActivity.popupState = 1;

                                    RentanoUtils.logCustomEvent("View_Tournament_Disclaimer_Accept", getActivity());
                                    // Fetches the profile again so the stored customer data, where
                                    // the buy listeners read legal_state, is replaced, and so the
                                    // region popup closes.
                                    refreshUserProfile();
                                } else {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogHelper.getInstance().dismissProgressDialog();
                        }
                    });

            VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows a dialog with the message rendered as HTML, which lets the refusal texts use their
     * font and bold tags. Status 1 gets one title colour and any other status the other. OK
     * finishes the host activity instead of just closing the dialog.
     */
    public void showMessageDialog(final String message, final Activity context, final String message_tittle, final int status) {

        View v = LayoutInflater.from(context).inflate(R.layout.popup_message_layout_one, null);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Makes the activity window ignore touches while this dialog is up. Nothing here clears
        // the flag, because OK ends the activity.
        context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        TextView messageTextView = (TextView) dialog.findViewById(R.id.popupMessageText);
        messageTextView.setText(Html.fromHtml(message), TextView.BufferType.SPANNABLE);
        messageTextView.setLineSpacing(1, 1.5f);

        TextView popupTittle = (TextView) v.findViewById(R.id.popupTittle);
        popupTittle.setText(message_tittle);
        if (status == 1) {
            popupTittle.setTextColor(Color.parseColor("#16d358"));
        } else {
            popupTittle.setTextColor(Color.parseColor("#ff8585"));
        }
        TextView buttonOkText = (TextView) dialog.findViewById(R.id.popupOk);
        buttonOkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Taking the back key's release means the dialog can only be left through OK.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * The content layout is inflated once and kept in rootLayout2; bindTournamentView fills it
     * before it is returned.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup) {
        rootLayout2 = (LinearLayout) inflater.inflate(R.layout.fragment_game_detail, viewGroup, false);
        bindTournamentView(rootLayout2);
        return rootLayout2;
    }

    /**
     * Prepares the activity's cart popup: resets the count to 1, shows the price with two
     * decimals, chooses the single- or multi-ticket layout, and wires up the count and checkout
     * buttons. It needs an inventory reply in CheckoutState; without one, the lookup throws and
     * the remaining setup is skipped.
     */
    public void setupTicketButtons() {
        try {
            TextView tv_orTicketTotal = (TextView) getActivity().findViewById(R.id.totalAvailableTicket);
            TextView tv_multipleTicketSlot = (TextView) getActivity().findViewById(R.id.multipleTicCount);

            LinearLayout singleTicketLayout = (LinearLayout) getActivity().findViewById(R.id.singleTicket);
            LinearLayout multiTicketLayout = (LinearLayout) getActivity().findViewById(R.id.multiTicket);

            TextView tournamentPriceTextView = (TextView) getActivity().findViewById(R.id.tournamentPrice);
            TextView addCartPopupButton = (TextView) getActivity().findViewById(R.id.addCartPopupButton);
            TextView bookNowButton = (TextView) getActivity().findViewById(R.id.bookNowButton);

            TextView ticketCountTextView = (TextView) getActivity().findViewById(R.id.ticketCount);
            ImageView ticketIncrement = (ImageView) getActivity().findViewById(R.id.ticketIncrement);
            ImageView ticketDecremet = (ImageView) getActivity().findViewById(R.id.ticketDecremet);

            ticketCountTextView.setText("1");

            tournamentPriceTextView.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(tournament.getDouble("price")));

            // t008 shows the bare price with its drawable and hides add-to-cart, so Book Now is
            // its only checkout path.
            if (tournament.getString("type").toLowerCase().equals("t008")) {
                tournamentPriceTextView.setText(String.valueOf(RentanoUtils.formatTwoDecimals(tournament.getDouble("price"))));
                tournamentPriceTextView.setCompoundDrawablePadding(15);
                tournamentPriceTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.t008, 0);
                addCartPopupButton.setVisibility(View.GONE);
            }

            if (tournament.getInt("max_ticket_purchase") > 1) {
                // Available = the smaller of the stock and max minus purchased. With max 5 and
                // purchased 2, stock 10 shows 3 and stock 2 shows 2.
                if (CheckoutState.getInstance().getOrderDetails().getJSONArray("data").getJSONObject(0).getInt("remaining_tickets") < (tournament.getInt("max_ticket_purchase") - tournament.getInt("purchased_tickets"))) {
                    tv_multipleTicketSlot.setText("You can buy a maximum of " + tournament.getString("max_ticket_purchase") + " tickets for this tournament.");
                    tv_orTicketTotal.setText(String.valueOf(CheckoutState.getInstance().getOrderDetails().getJSONArray("data").getJSONObject(0).getInt("remaining_tickets")) + " Ticket(s) Available");
                } else {
                    tv_multipleTicketSlot.setText("You can buy a maximum of " + tournament.getString("max_ticket_purchase") + " tickets for this tournament.");
                    tv_orTicketTotal.setText(String.valueOf((tournament.getInt("max_ticket_purchase") - tournament.getInt("purchased_tickets")) + " Ticket(s) Available"));
                }
                singleTicketLayout.setVisibility(View.GONE);
                multiTicketLayout.setVisibility(View.VISIBLE);
            } else {
                tv_orTicketTotal.setText("This is single ticket tournament");
                tv_multipleTicketSlot.setText("You can buy only 1 ticket for this tournament.");
                singleTicketLayout.setVisibility(View.VISIBLE);
                multiTicketLayout.setVisibility(View.GONE);
            }

            ticketIncrement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The count may rise while it is below the stock and not yet equal to max
                        // minus purchased. With max 5, purchased 2 and stock 10, it goes 1, 2, 3
                        // and then shows the limit dialog.
                        if (Integer.valueOf(ticketCountTextView.getText().toString()) < CheckoutState.getInstance().getOrderDetails().getJSONArray("data").getJSONObject(0).getInt("remaining_tickets")) {
                            int availableTickets = tournament.getInt("max_ticket_purchase") - tournament.getInt("purchased_tickets");
                            if (Integer.valueOf(ticketCountTextView.getText().toString()) != availableTickets) {
                                ticketCountTextView.setText(String.valueOf(Integer.valueOf(ticketCountTextView.getText().toString()) + 1));
                            } else {
                                DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.MULT_TICKET_ADD_ERROR), getActivity(), getResources().getString(R.string.POPUP_MAX_TIC), 2);
                            }

                        } else {
                            DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.TICKET_CHECK_ON_ADDTICKET) + " " + CheckoutState.getInstance().getOrderDetails().getJSONArray("data").getJSONObject(0).getInt("remaining_tickets") + " ticket(s).", getActivity(), getResources().getString(R.string.POPUP_MAX_TIC), 2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ticketDecremet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The count never goes below 1.
                        if (Integer.valueOf(ticketCountTextView.getText().toString()) > 1) {
                            ticketCountTextView.setText(String.valueOf(Integer.valueOf(ticketCountTextView.getText().toString()) - 1));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            addCartPopupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        String tid = tournament.getString("tid");
                        // A tournament already in CartStore is refused by tid, so pressing the
                        // button twice cannot add a second line.
                        if (!CartStore.getInstance().getItemIds().contains(tid)) {
                            // Multiple Ticket Enabled
                            if (tournament.getInt("max_ticket_purchase") > 1) {
                                if (tournament.getInt("purchased_tickets") < tournament.getInt("max_ticket_purchase")) {
                                    CartStore.getInstance().addItem(tournament, tournament.getString("tid"));

                                    // CartManager's count for this tid goes up once per selected
                                    // ticket, so the cart sees the chosen quantity.
                                    for (int i = 0; i < Integer.valueOf(ticketCountTextView.getText().toString()); i++) {
                                        CartManager.getInstance().increment(tournament.getString("tid"));
                                    }

                                    // Adds count × price to the CheckoutState total and copies
                                    // that total into cashback. With price 49.0 and count 3, the
                                    // total rises by 147.0. A free tournament's price was already
                                    // set to 0 by the buy listeners.
                                    CheckoutState.getInstance().setBlings(CheckoutState.getInstance().getBlings() + (Integer.valueOf(ticketCountTextView.getText().toString()) * tournament.getDouble("price")));
                                    CheckoutState.getInstance().setCashback(CheckoutState.getInstance().getBlings());
                                    // Finishes the detail screen after filling the cart; the reset
                                    // calls after it still run in this same click.
                                    getActivity().finish();

                                    RentanoUtils.resetCartAmounts();
                                    RentanoUtils.resetPaymentState();
                                    getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                                } else {
                                    DialogHelper.getInstance().showMessageDialog("You have already purchased this ticket.", getActivity(), "Already Purchased", 2);
                                }
                            } else {

                                // Single-ticket tournaments can be added only when is_purchased is
                                // 0.
                                if (tournament.getInt("is_purchased") == 0) {
                                    CartStore.getInstance().addItem(tournament, tournament.getString("tid"));
                                    CartManager.getInstance().increment(tournament.getString("tid"));
                                    CheckoutState.getInstance().setBlings(CheckoutState.getInstance().getBlings() + tournament.getDouble("price"));
                                    CheckoutState.getInstance().setCashback(CheckoutState.getInstance().getBlings());
                                    CheckoutState.getInstance().setCheckoutStarted(false);
                                    getActivity().finish();

                                    getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

                                    RentanoUtils.resetCartAmounts();
                                    RentanoUtils.resetPaymentState();
                                } else {
                                    DialogHelper.getInstance().showMessageDialog("You have already purchased this ticket.", getActivity(), "Already Purchased", 2);
                                }

                            }
                        } else {
                            DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.ALREADY_ADDED_GAME), getActivity(), "Already Added", 2);
                        }

                        // Runs on every path, including the refusal dialogs, so the popup always
                        // closes and the action bar comes back.
                        cartPopupLayout.setVisibility(View.GONE);
                        GameDetailActivity.actionBar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Book Now skips the shared cart. It clears CartItems, TicketCounter and PriceSummary,
            // then fills them with just this tournament and opens BookNow.
            bookNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (!CartItems.getInstance().isEmpty()) {
                            CartItems.getInstance().clearItems();
                            TicketCounter.getInstance().clearAll();
                            PriceSummary.getInstance().setQuantity(0);
                            PriceSummary.getInstance().setTax(0.0);
                            CheckoutState.getInstance().setCheckoutStarted(false);
                        }

                        // Multiple Ticket Enabled
                        if (tournament.getInt("max_ticket_purchase") > 1) {
                            if (tournament.getInt("purchased_tickets") < tournament.getInt("max_ticket_purchase")) {
                                TicketCounter.getInstance().resetCount(tournament.getString("tid"));

                                if (!CartItems.getInstance().isEmpty()) {
                                    CartItems.getInstance().clearItems();
                                    TicketCounter.getInstance().clearAll();
                                    PriceSummary.getInstance().setQuantity(0);
                                    PriceSummary.getInstance().setTax(0.0);
                                    CheckoutState.getInstance().setCheckoutStarted(false);
                                }

                                CartItems.getInstance().addItem(tournament, tournament.getString("tid"));

                                for (int i = 0; i < Integer.valueOf(ticketCountTextView.getText().toString()); i++) {
                                    TicketCounter.getInstance().increment(tournament.getString("tid"));
                                }

                                // Adds count × price to PriceSummary.getQuantity() and copies the
                                // result with setTax. With price 10.0 and count 2 after clearing,
                                // both become 20.0.
                                PriceSummary.getInstance().setQuantity(PriceSummary.getInstance().getQuantity() + (Integer.valueOf(ticketCountTextView.getText().toString()) * tournament.getDouble("price")));
                                PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity());
                                RentanoUtils.resetCartAmounts();
                                RentanoUtils.resetPaymentState();
                                Intent bookNowIntent = new Intent(getActivity(), BookNow.class);
                                startActivity(bookNowIntent);
                            } else {
                                DialogHelper.getInstance().showMessageDialog("You have already purchased this ticket.", getActivity(), "Already Purchased", 2);
                            }
                        } else {

                            if (tournament.getInt("is_purchased") == 0) {
                                CartItems.getInstance().addItem(tournament, tournament.getString("tid"));
                                TicketCounter.getInstance().increment(tournament.getString("tid"));

                                PriceSummary.getInstance().setQuantity(PriceSummary.getInstance().getQuantity() + tournament.getDouble("price"));
                                PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity());
                                Intent bookNowIntent = new Intent(getActivity(), BookNow.class);
                                CheckoutState.getInstance().setCheckoutStarted(false);
                                startActivity(bookNowIntent);

                                // When launched with openFor "lobby" the detail screen stays under
                                // BookNow; otherwise it is finished.
                                if (!getActivity().getIntent().getStringExtra("openFor").equals("lobby")) {
                                    getActivity().finish();
                                }

                                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                                RentanoUtils.resetCartAmounts();
                                RentanoUtils.resetPaymentState();
                            } else {
                                DialogHelper.getInstance().showMessageDialog("You have already purchased this ticket.", getActivity(), "Already Purchased", 2);
                            }

                        }
                        cartPopupLayout.setVisibility(View.GONE);
                        GameDetailActivity.actionBar.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the multi-ticket guide until the user dismisses it once. Dismissing saves a marker
     * under TOURDETAIL, and after that this method shows nothing.
     */
    public void showShowcaseTip(LinearLayout layout) {
        String savedValue = AppPreferences.getInstance().getSectionValue("TOURDETAIL");
        if (!savedValue.equals("tourdetail")) {
            try {
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "FaktPro-Normal.otf");

                showcaseBuilder =
                        new smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder(getActivity())
                                .setTitle("Improve your chances of winning by buying multiple tickets.")
                                .setContentText("OK")
                                .setContentTextSize(16)
                                .setTitleTextSize(18)
                                .setContentTypeFace(typeface)
                                .setTitleTypeFace(typeface)
                                .setGravity(smartdevelop.ir.eram.showcaseviewlib.GuideView.Gravity.center)
                                .setDismissType(smartdevelop.ir.eram.showcaseviewlib.GuideView.DismissType.anywhere)
                                .setTargetView(layout)
                                .setGuideListener(new smartdevelop.ir.eram.showcaseviewlib.GuideView.GuideListener() {
                                    @Override
                                    public void onDismiss(View v) {
                                        AppPreferences.getInstance().saveSectionValue("TOURDETAIL", "tourdetail");
                                    }
                                });

                showcase = showcaseBuilder.build();
                showcase.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    smartdevelop.ir.eram.showcaseviewlib.GuideView showcase;
    smartdevelop.ir.eram.showcaseviewlib.GuideView.Builder showcaseBuilder;

    /**
     * Loads the given URL in a web view inside a dialog. The host window ignores touches until Ok
     * clears the flag, and the back key and outside taps do not close it, so Ok is the only way
     * out.
     */
    public void showTermsDialog(String url) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.terms_condition_page, null);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        WebView tcWebview = (WebView) v.findViewById(R.id.tcWebView);
        TextView closeTermCondition = (TextView) v.findViewById(R.id.close_terms_condition);
        closeTermCondition.setText("Ok");
        try {
            tcWebview.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        closeTermCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    Log.e("dialog true", "************************");
                    return true;
                }
                Log.e("dialog false", "************************");
                return false;
            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returning null means the header fragment adds no overlay above the content.
     */
    @Override
    public View onCreateContentOverlayView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return null;
    }

    /**
     * Shows min(number of payout entries, 3) rows: 0 entries show none, 2 show two, 7 show three.
     * The first row is drawn in APP_COLOR, and for t003 only one row is added before returning.
     */
    public void addTopWinners(LinearLayout container) {
        try {
            int numberOfAllowedWinners = 0;
            if (tournament.getJSONArray("payout_structure").length() == 1) {
                numberOfAllowedWinners = 1;
            }
            if (tournament.getJSONArray("payout_structure").length() == 2) {
                numberOfAllowedWinners = 2;
            }
            if (tournament.getJSONArray("payout_structure").length() >= 3) {
                numberOfAllowedWinners = 3;
            }

            for (int i = 0; i < numberOfAllowedWinners; i++) {

                View v = getActivity().getLayoutInflater().inflate(R.layout.row_pay_structure, null, false);
                TextView leftTextView = v.findViewById(R.id.prizeText);
                TextView rightTextView = v.findViewById(R.id.prizeAmount);
                JSONObject rowData = tournament.getJSONArray("payout_structure").getJSONObject(i);

                if (i == 0) {
                    leftTextView.setTextColor(getActivity().getResources().getColor(R.color.APP_COLOR));
                    rightTextView.setTextColor(getActivity().getResources().getColor(R.color.APP_COLOR));
                }

                leftTextView.setText(RentanoUtils.ordinalSuffix(i + 1) + " " + getActivity().getResources().getString(R.string.WINNER_PRIZE));
                if (tournament.getString("type").toLowerCase().equals("t001") || tournament.getString("type").toLowerCase().equals("t002")) {
                    rightTextView.setText(tournament.getString("currency") + rowData.getString("prize"));
                }
                if (tournament.getString("type").toLowerCase().equals("t003")) {
                    leftTextView.setText(getActivity().getString(R.string.TOP) + " " + rowData.getString("winners") + " " + getActivity().getString(R.string.WIN));
                    rightTextView.setText(tournament.getString("currency") + rowData.getString("prize"));
                    container.addView(v);
                    return;
                }

                if (tournament.getString("type").toLowerCase().equals("t004") || tournament.getString("type").toLowerCase().equals("t008")) {
                    rightTextView.setText(rowData.getString("product_name"));
                }

                if (tournament.getString("type").toLowerCase().equals("t005")) {
                    leftTextView.setText(getActivity().getResources().getString(R.string.RANK) + " " + rowData.getString("position"));
                    rightTextView.setText(tournament.getString("currency") + rowData.getString("prize"));
                }
                if (tournament.getString("type").toLowerCase().equals("t006")) {

                    String texttobeAppended = "";
                    if (rowData.getInt("prize") == 1) {
                        texttobeAppended = getActivity().getResources().getString(R.string.WIN_BLLING);
                    } else {
                        texttobeAppended = getActivity().getResources().getString(R.string.WIN_BLLINGS);
                    }

                    rightTextView.setText(rowData.getString("prize") + " " + texttobeAppended);
                    leftTextView.setText(getActivity().getResources().getString(R.string.RANK) + " " + rowData.getString("position"));
                    // For t006 the add-to-cart label becomes PLAY_FREE; this uses addToCartButton,
                    // which bindTournamentView assigns before calling here.
                    addToCartButton.setText(getActivity().getResources().getString(R.string.PLAY_FREE));
                }

                if (tournament.getString("type").toLowerCase().equals("t007")) {
                    rightTextView.setText(tournament.getString("currency") + rowData.getString("prize"));
                }

                container.addView(v);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when purchased_tickets is below max_ticket_purchase. For example, 1 purchased with
     * a limit of 1 gives false, and a missing key also gives false.
     */
    public boolean canBuyMore() {
        boolean canBuyMore = false;
        try {
            if (tournament.getInt("purchased_tickets") < tournament.getInt("max_ticket_purchase")) {
                canBuyMore = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canBuyMore;


    }

    /**
     * Requests the region list with no body and, on reply, opens the region popup with its list
     * closed. Tapping the state text opens the list, and choosing a row fills the fields that
     * submit checks. The reply's status is not checked and exceptions in the handler are ignored.
     */
    public void loadRegions() {

        try {
            DialogHelper.getInstance().showProgressDialog("", getActivity());
            ApiJsonRequest jsObjRequest = new ApiJsonRequest
                    (ApiUrls.stateListUrl, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            DialogHelper.getInstance().dismissProgressDialog();
                            try {
                                statePopupOpen = 1;
                                GameDetailActivity.actionBar.hide();
                                statePopup.setVisibility(View.VISIBLE);
                                // The list starts closed; only the state field and submit button
                                // show until the user opens the list.
                                stateLayout.setVisibility(View.GONE);

                                Animation rightBottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_top_in);
                                statePopup.setAnimation(rightBottomIn);

                                RegionAdapter apapter = new RegionAdapter(response);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                stateRecycler.setLayoutManager(mLayoutManager);
                                stateRecycler.setAdapter(apapter);
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogHelper.getInstance().dismissProgressDialog();
                        }
                    });

            VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Lists the entries of the reply's data array. Each entry supplies a name, an id and a blocked
     * flag.
     */
    class RegionAdapter extends RecyclerView.Adapter {

        JSONObject response;

        public RegionAdapter(JSONObject response) {
            this.response = response;
        }

        @Override
        public int getItemCount() {
            int records = 0;
            try {
                records = response.getJSONArray("data").length();
                return records;
            } catch (JSONException e) {
                e.printStackTrace();
                return records;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Using the position as the view type gives each row its own type.
            // onCreateViewHolder's second argument is therefore the position, which createRow uses
            // to fill that row. Rows of different types are never recycled into each other.
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((RegionViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return createRow(viewGroup, position);
        }

        public RegionViewHolder createRow(ViewGroup parent, final int position) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_region_layout, parent, false);
            RegionViewHolder viewHolder = new RegionViewHolder(rootView);
            try {
                viewHolder.regionName.setText(this.response.getJSONArray("data").getJSONObject(position).getString("name"));
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            stateLayout.setVisibility(View.GONE);
                            Animation rightBottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_bottom_out);
                            stateLayout.setAnimation(rightBottomIn);

                            selectStateText.setText(response.getJSONArray("data").getJSONObject(position).getString("name"));
                            stateName = response.getJSONArray("data").getJSONObject(position).getString("name");
                            stateId = response.getJSONArray("data").getJSONObject(position).getInt("id");
                            stateBlocked = response.getJSONArray("data").getJSONObject(position).getInt("blocked");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return viewHolder;
        }

        public void bindRow(final RegionViewHolder viewHolder, final int position) {
        }

        class RegionViewHolder extends RecyclerView.ViewHolder {

            TextView regionName;

            public RegionViewHolder(View itemView) {
                super(itemView);
                regionName = (TextView) itemView.findViewById(R.id.regionName);
            }
        }
    }

    /**
     * Adds one row per entry in games with its name, description, up to three skills and
     * thumbnail. Tapping a row starts the practice screen for a result under request code 11.
     */
    public void addGameRows(LinearLayout container) {
        try {
            for (int i = 0; i < tournament.getJSONArray("games").length(); i++) {

                View v = getActivity().getLayoutInflater().inflate(R.layout.row_tournament_games, null, false);
                ImageView gameImage = v.findViewById(R.id.gameImage);
                TextView gameName = v.findViewById(R.id.gameName);
                TextView gameDetail = v.findViewById(R.id.gameDetailText);

                TextView gameSkill1 = (TextView) v.findViewById(R.id.tv_skills1);
                TextView gameSkill2 = (TextView) v.findViewById(R.id.tv_skills2);
                LinearLayout layout_skill2 = (LinearLayout) v.findViewById(R.id.layout_skills2);

                TextView gameSkill3 = (TextView) v.findViewById(R.id.tv_skills3);
                LinearLayout layout_skill3 = (LinearLayout) v.findViewById(R.id.layout_skills3);

                final JSONObject game = tournament.getJSONArray("games").getJSONObject(i);
                gameName.setText(game.getString("game_name"));
                gameDetail.setText(game.getString("description"));
                // One skill hides the second skill layout. Two fill the first two. Three also show
                // the third layout. Zero or more than three leave the layout's defaults.
                if (game.getJSONArray("skills").length() == 1) {
                    gameSkill1.setText(game.getJSONArray("skills").getString(0));
                    layout_skill2.setVisibility(View.GONE);
                } else {
                    if (game.getJSONArray("skills").length() == 2) {
                        gameSkill1.setText(game.getJSONArray("skills").getString(0));
                        gameSkill2.setText(game.getJSONArray("skills").getString(1));
                    } else {
                        if (game.getJSONArray("skills").length() == 3) {
                            gameSkill1.setText(game.getJSONArray("skills").getString(0));
                            gameSkill2.setText(game.getJSONArray("skills").getString(1));
                            gameSkill3.setText(game.getJSONArray("skills").getString(2));
                            layout_skill3.setVisibility(View.VISIBLE);
                        }
                    }

                }

                RentanoUtils.loadBlurredImage(gameImage, RentanoUtils.buildImageUrl(0, game.getString("thumbnail_big")), getActivity());

                // Copied into a final local so the listener can store this row's index.
                final int gameId = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Intent practiceDetailIntent = new Intent(getActivity(), Practice_Detail_Activity.class);
                            practiceDetailIntent.putExtra("response", game.toString());
                            practiceDetailIntent.putExtra("serverMode", ServerConfig.getInstance().getUrlType());
                            practiceDetailIntent.putExtra("startFrom", "practice");
                            practiceDetailIntent.putExtra("gradient_up", "#6f28ff");
                            practiceDetailIntent.putExtra("gradient_down", "#903aff");
                            // onActivityResult reads this index to find the game's package_name
                            // after the practice screen returns.
                            GameDetailActivity.pendingCount = gameId;
                            RentanoUtils.initSdkSession();
                            startActivityForResult(practiceDetailIntent, 11);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                container.addView(v);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the profile and, on status 1, stores the whole reply as the customer data and closes
     * the region popup. Network errors are ignored and leave the popup open.
     */
    public void refreshUserProfile() {
        try {
            ApiJsonRequest jsObjRequest = new ApiJsonRequest
                    (ApiUrls.getProfileUrl, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("status") == 1) {
                                    AppPreferences.getInstance().setCustomerData(response.toString());
                                    statePopupOpen = 0;
                                    GameDetailActivity.actionBar.show();
                                    statePopup.setVisibility(View.GONE);
                                    Animation rightBottomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.trans_bottom_out);
                                    statePopup.setAnimation(rightBottomIn);

                                } else {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });

            VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
            // Set right after the request is queued, not when the reply arrives.
            EventState.getInstance().setData("getUserProfile");
        } catch (Exception e) {
            DialogHelper.getInstance().showMessageDialog(e.getMessage(), getActivity(), getResources().getString(R.string.POPUP_ERROR), 2);
        }
    }

    /**
     * Makes the last 19 characters of the PRODUCT_TNC string a link that opens the product's terms
     * URL in showTermsDialog. The resource text must end with its link wording; a string shorter
     * than 19 characters makes setSpan throw, and the catch leaves the footer unchanged.
     */
    public void setupProductTnc() {
        try {
            SpannableString spanString = new SpannableString(
                    getString(R.string.PRODUCT_TNC));

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    try {
                        showTermsDialog(tournament.getString("product_tnc"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(getActivity().getResources().getColor(R.color.tooltip_background));
                    ds.setUnderlineText(false);
                }
            };

            spanString.setSpan(clickableSpan, spanString.length() - 19, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#6f28ff")), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            howItWorksFooter.setText(spanString, TextView.BufferType.SPANNABLE);
            howItWorksFooter.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHeaderBackgroundScrollMode(1);
        setOnHeaderScrollChangedListener(new header2actionbar.HeaderFragment.OnHeaderScrollChangedListener() {
            @Override
            public void onHeaderScrollChanged(float fraction, int headerHeight, int scrollY) {

                float zeroToOneFraction = 0;
                if (getActivity().getActionBar() != null) {
                    // Fraction is scrollY over the header height minus the action bar height,
                    // capped at 1. With a 600 px header, a 150 px bar and scrollY 225, that is
                    // 0.5.
                    zeroToOneFraction = (float) scrollY / (headerHeight - getActivity().getActionBar().getHeight());
                } else {
                    zeroToOneFraction = (float) scrollY / headerHeight;
                }
                if (zeroToOneFraction > 1F) {
                    zeroToOneFraction = 1F;
                }
                // Ease the header alpha with a cosine curve
                zeroToOneFraction = .5f * (1 - (float) Math.cos(Math.PI * zeroToOneFraction));
                // Alpha = eased fraction × 255: a fraction of 0.5 eases to 0.5 and gives 127, and
                // 1 gives 255. The cast needs the host to be a GameDetailActivity.
                int alpha = (int) (zeroToOneFraction * 255);
                ((GameDetailActivity) getActivity()).getActionBarHelper().setHeaderAlpha(alpha);

            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads inventory every time the fragment comes to the front, so the tickets-left text,
        // sold-out state and end date refresh after returning from BookNow or a game.
        loadRemainingTickets(countDownText, remainingTicketsText);
    }

    /** The countdown stops here; the reload in onResume starts it again. */
    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) countdownTimer.cancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 11 from addGameRows is handled. resultCode is not checked, so any result
        // that carries data opens the result screen.
        if (requestCode == 11) {
            if (data != null) {
                JSONArray responseJson = null;
                try {
                    responseJson = new JSONArray(data.getStringExtra("tournamentResultJson"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    Intent practiceResultIntent = new Intent(getActivity(), PracticeGameResultActivity.class);
                    practiceResultIntent.putExtra("result", responseJson.toString());
                    // The game is found by the row index that addGameRows saved in
                    // GameDetailActivity.pendingCount when the row was tapped.
                    practiceResultIntent.putExtra("gameName", tournament.getJSONArray("games").getJSONObject(GameDetailActivity.pendingCount).getString("package_name"));
                    startActivity(practiceResultIntent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
