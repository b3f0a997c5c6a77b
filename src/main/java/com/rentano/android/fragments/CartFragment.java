/*
 * Shows the checkout cart as one row per tournament entry, lets the user change ticket counts,
 * remove entries and put wallet credits or winnings toward the price, and then hands off to
 * checkout or payment. The value of cartSource decides which data is used: "bookNow" works on
 * CartItems, TicketCounter and PriceSummary, and any other value works on CartStore, CartManager
 * and the blings and cashback fields of CheckoutState. On resume, a non-empty cart starts a chain
 * of three requests (cart info, then wallet, then inventory), and the last reply calls
 * refreshCartList to rebuild the rows and totals. Amounts live in shared singletons, so the
 * handlers that change a count, remove an entry or toggle credits update those singletons and then
 * call refreshCartList, which recomputes tax and clears the winnings choice. Request failures and
 * EventState notifications show the no-network layout, whose retry button replaces this fragment
 * with a fresh instance.
 */
package com.rentano.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.razorpay.PaymentResultListener;
import com.rentano.android.R;
import com.rentano.android.booknow.CartItems;
import com.rentano.android.booknow.PaymentManager;
import com.rentano.android.booknow.PriceSummary;
import com.rentano.android.booknow.TicketCounter;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.payment.CartManager;
import com.rentano.android.payment.CartStore;
import com.rentano.android.payment.CartUiHelper;
import com.rentano.android.payment.CheckoutState;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.PaymentMethods;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with EventState in onCreate through the Observer interface, and receives
 * payment results through PaymentResultListener; a payment error shows a toast and the success
 * callback has an empty body.
 */
public class CartFragment extends Fragment implements PaymentResultListener,Observer {
    /**
     * The tax breakdown popup and the views that open and close it; CartUiHelper attaches their
     * click handling in onCreateView.
     */
    FrameLayout taxDetailPopup;
    LinearLayout contentContainer;
    LinearLayout emptyTaxView;
    LinearLayout closeTaxButton;
    /**
     * Shown when a request cannot be made or fails to build, and from update; its retry button
     * rebuilds the fragment.
     */
    LinearLayout noNetworkLayout;
    TextView retryNetworkButton;
    /**
     * Created in onCreateView and created again in onResume; loadTaxDetails and loadWalletAmount
     * consult it before sending.
     */
    ConnectivityChecker networkChecker;
    /**
     * Set in onAttach from the context, then replaced in onResume with getActivity after the
     * network checker has been built from it.
     */
    Activity hostActivity;
    /**
     * Containers that PaymentMethods.populateMethods fills from the gateways reply;
     * PaymentMethods.resetSelection clears them when credits are applied or the winnings row is
     * tapped.
     */
    LinearLayout paymentMethodContainer;
    LinearLayout netBankingContainer;
    LinearLayout cardContainer;
    LinearLayout emptyPaymentLayout;
    CardView paymentContainer;
    LinearLayout walletHeader;
    LinearLayout cardHeader;
    LinearLayout netBankingHeader;
    View rootView;
    /**
     * Static, so other classes can reach it; after a decrement removes an entry it is passed to
     * CartUiHelper.updateItemCountText.
     */
    public static TextView ticketLabel;
    /**
     * Static flag shared by every instance. refreshCartList sets it when the stored inventory
     * reply blocks a row, the remove and decrement handlers clear it, and the proceed button
     * refuses checkout while it is true.
     */
    public static boolean hasCartError=false;
    /**
     * The message the proceed button shows while hasCartError is set; it holds the text chosen for
     * the last blocked row that was processed.
     */
    public static String cartErrorMessage="";
    LinearLayout cartRowContainer;
    TextView subtotalText, totalPaymentText, applyCouponText, taxAmountText;
    TextView userCreditsText, totalAmountText, subtotalValueText, taxableAmountText, checkoutText, taxLabel,userWinningsText;
    ImageView creditsCheckIcon,winningsCheckIcon;
    LinearLayout proceedLayout ,blingsLayout,taxLayout,emptyCartLayout,winningLayout;
    /**
     * Holds the list last loaded by refreshCartList. The proceed button checks its size, and does
     * nothing while it stays null, until the first refresh runs.
     */
    ArrayList<JSONObject> cartItems = null;
    /**
     * "bookNow" selects CartItems, TicketCounter and PriceSummary; any other value selects
     * CartStore, CartManager and the CheckoutState blings. onResume calls equals on it directly,
     * so the one-argument constructor must set it before the fragment resumes.
     */
    String cartSource;
    /**
     * The rows for wallet credits and winnings; loadWalletAmount disables either row when its
     * balance in the wallet reply is zero.
     */
    RelativeLayout userCreditsView,userWinningsView;
    TextView browseTournamentsText;
    /**
     * The framework needs a public no-argument constructor to recreate fragments; this one leaves
     * cartSource null.
     */
    public CartFragment(){}

    /**
     * Sets the flow and passes the same string to CartUiHelper.setTransactionId;
     * setupRetryListener creates its replacement fragment through this constructor.
     */
    @SuppressLint("ValidFragment")
    public CartFragment(String source) {
        cartSource=source;
        CartUiHelper.getInstance().setTransactionId(source);
    }

    // Returns the last inventory entry whose tid matches
    public JSONObject findTournamentData(String tid){
        // Scans every entry of the stored inventory reply's data array and does not stop at a
        // match, so when tids repeat the later entry wins. The result is null when nothing
        // matches, or when the order details are missing or malformed, because the exception is
        // caught and printed.
        int i=0;
        JSONObject tournament=null;
        try {
            for(i=0;i<CheckoutState.getInstance().getOrderDetails().getJSONArray("data").length();i++){
                JSONObject order=CheckoutState.getInstance().getOrderDetails().getJSONArray("data").getJSONObject(i);
                    if(order.getString("tid").equals(tid)){
                        tournament=order;
                    }

            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return tournament;
    }

    /**
     * First step of the load chain that onResume starts. It fetches cart info, and on status 1 it
     * calls loadWalletAmount, which calls checkInventory, whose reply rebuilds the list. The
     * progress dialog opened here stays up across the whole chain; it is closed by a failure at
     * any step or by the inventory reply.
     */
    public void loadTaxDetails() {
        if (networkChecker.isNetworkAvailable(hostActivity) && networkChecker != null) {

                try {
                    DialogHelper.getInstance().showProgressDialog("", getActivity());
                    ApiJsonRequest cartInfoRequest = new ApiJsonRequest(ApiUrls.cartInfoUrl, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            // The sum of every data entry's value. It is stored with setAmount,
                            // and refreshCartList shows it as the tax percentage and uses it as
                            // the rate. Example: values 9 and 9 give 18, so a base of 100 gets 18
                            // of tax.
                            double totalAmount = 0;
                            try {
                                if (response.getInt("status") == 1) {

                                    // Volley hands replies to the main thread, so the wallet reply
                                    // cannot be handled until this callback returns, and the
                                    // amount stored below is already in place by then. A
                                    // JSONException in the loop closes the dialog but leaves the
                                    // wallet request queued.
                                    loadWalletAmount();

                                        for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                            totalAmount = totalAmount + response.getJSONArray("data").getJSONObject(i).getDouble("value");
                                        }
                                        CheckoutState.getInstance().setCartSummary(response);
                                        CheckoutState.getInstance().setAmount(totalAmount);
                                    } else {
                                        DialogHelper.getInstance().dismissProgressDialog();
                                    }

                            } catch (JSONException e) {

                                e.printStackTrace();
                                DialogHelper.getInstance().dismissProgressDialog();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogHelper.getInstance().dismissProgressDialog();

                        }
                    });

                    // Queued with the default retry policy, unlike the wallet and inventory
                    // requests; EventState then receives this request's tag.
                    VolleySingleton.getInstance(getContext()).addToRequestQueue(cartInfoRequest);
                    EventState.getInstance().setData("getTaxDetails");

                } catch (Exception e) {
                    e.printStackTrace();
                    DialogHelper.getInstance().dismissProgressDialog();
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                    EventState.getInstance().setData("getTaxDetails");
                }

        } else {
            // With no network, no request is sent; the no-network layout fades in and EventState
            // still receives the same tag.
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
            EventState.getInstance().setData("getTaxDetails");
        }
    }
    /**
     * Wires the plus and minus buttons of one row that allows several tickets. bookNow counts in
     * TicketCounter and keeps the money total in PriceSummary quantity, which it copies into tax
     * as the pre-tax base; other flows count in CartManager and keep the total in CheckoutState
     * blings, which they copy into cashback. Each successful change turns the credits choice off,
     * because the amounts credits were computed against have changed, and then rebuilds the list.
     */
    public void bindTicketCounter(View view, JSONObject item) {

        try {

            ImageView increamentCounterButton = (ImageView) view.findViewById(R.id.cartticketIncrement);
            ImageView decrementCounterButton = (ImageView) view.findViewById(R.id.cartticketDecremet);
            TextView ticketCountText = (TextView) view.findViewById(R.id.ticketCount);

            // The shown count comes from the counter, but the handlers below compare and update
            // the text, so the text and the counter have to change together.
            if(cartSource.equals("bookNow")) {
                ticketCountText.setText(String.valueOf(TicketCounter.getInstance().getCount(item.getString("tid"))));

                increamentCounterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Looked up again on every click, so the check uses the newest
                            // inventory reply stored by checkInventory.
                            JSONObject t=findTournamentData(item.getString("tid"));
                            // Both limits come from this item's own entry t: stock first, then
                            // the per-user limit. A null t fails into the catch below, and
                            // nothing is added.
                            if (Integer.valueOf(ticketCountText.getText().toString()) < t.getInt("remaining_tickets")) {
                                int tic=t.getInt("user_remaining_tickets");
                                // Example: with remaining_tickets 5 and user_remaining_tickets 2,
                                // a count of 2 passes the stock test, fails this one and shows the
                                // per-user dialog.
                                if(Integer.valueOf(ticketCountText.getText().toString())<tic) {
                                    TicketCounter.getInstance().increment(item.getString("tid"));
                                    ticketCountText.setText(String.valueOf(Integer.valueOf(ticketCountText.getText().toString()) + 1));
                                    // Adds one ticket's price to the money total, then copies that
                                    // total into tax, which is the base refreshCartList applies
                                    // the rate to. Example: a quantity of 200 and a price of 50
                                    // give 250.
                                    PriceSummary.getInstance().setQuantity(PriceSummary.getInstance().getQuantity()+item.getDouble("price"));
                                    PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity());
                                    creditsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);
                                    RentanoUtils.resetCartAmounts();
                                    CheckoutState.getInstance().setUseCredits(false);
                                    refreshCartList(cartRowContainer);
                                }else{
                                    //Not allowed to add tickets
                                    DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.MULT_TICKET_ADD_ERROR), getActivity(),getResources().getString(R.string.POPUP_MAX_TIC),2);

                                }
                            }else{
                                // The stock message ends with the remaining stock count followed
                                // by the text "ticket(s).".
                                DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.TICKET_CHECK_ON_ADDTICKET)+" "+t.getInt("remaining_tickets")+" ticket(s).", getActivity(),getResources().getString(R.string.POPUP_MAX_TIC),2);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                decrementCounterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Reads the counter rather than the text; a count of 1 takes the
                            // removal branch instead of dropping to zero.
                            if (TicketCounter.getInstance().getCount(item.getString("tid")) > 1) {
                                TicketCounter.getInstance().decrement(item.getString("tid"));
                                ticketCountText.setText(String.valueOf(Integer.valueOf(ticketCountText.getText().toString()) - 1));
                                PriceSummary.getInstance().setQuantity(PriceSummary.getInstance().getQuantity()-item.getDouble("price"));
                                PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity());
                                RentanoUtils.resetCartAmounts();
                                CheckoutState.getInstance().setUseCredits(false);
                                creditsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);

                                hasCartError=false;

                                refreshCartList(cartRowContainer);

                            } else {

                                hasCartError=false;
                                CartItems.getInstance().removeItem(item.getString("tid"));
                                // The entry is removed first and its count is read before
                                // resetCount, so the subtraction takes off count times price. In
                                // this branch the count is at most 1. Example: one ticket priced
                                // 50 takes 50 off the quantity.
                                int count=TicketCounter.getInstance().getCount(item.getString("tid"));
                                PriceSummary.getInstance().setQuantity(PriceSummary.getInstance().getQuantity() - (count*item.getDouble("price")));
                                PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity());
                                TicketCounter.getInstance().resetCount(item.getString("tid"));

                                RentanoUtils.resetCartAmounts();
                                CheckoutState.getInstance().setUseCredits(false);

                                // For bookNow, refreshCartList finishes the activity when the list
                                // is now empty, and the calls after it still run on this instance.
                                refreshCartList(cartRowContainer);

                                CartUiHelper.getInstance().updateItemCountText(cartSource,ticketLabel);
                                CheckoutState.getInstance().setUseCredits(false);
                                CheckoutState.getInstance().setUseMWallet(false);


                                // Tracked under its own event name; the row's remove button uses
                                // Ticket_Cart_Removed for both flows.
                                trackCartEvent("Ticket_ExpressCheckout_Cart_Removed");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            else {
                ticketCountText.setText(String.valueOf(CartManager.getInstance().getCount(item.getString("tid"))));
                // Looked up once when the row is bound and captured by the click handler, so it
                // changes only when the list is rebuilt. A null entry makes the click throw into
                // its catch, and no ticket is added.
                final JSONObject t=findTournamentData(item.getString("tid"));
                increamentCounterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Holds the count shown on the row, which is compared first with stock
                            // and then with the per-user limit.
                            int remainingTic=Integer.valueOf(ticketCountText.getText().toString());
                            if(remainingTic <t.getInt("remaining_tickets")) {
                                if(remainingTic<t.getInt("user_remaining_tickets")){
                                    CartManager.getInstance().increment(item.getString("tid"));
                                    ticketCountText.setText(String.valueOf(Integer.valueOf(ticketCountText.getText().toString()) + 1));
                                    RentanoUtils.resetCartAmounts();
                                    CheckoutState.getInstance().setUseCredits(false);
                                    creditsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);
                                    // Adds one price to the blings total and copies it into
                                    // cashback, which is the pre-tax base refreshCartList uses for
                                    // this flow.
                                    CheckoutState.getInstance().setBlings(CheckoutState.getInstance().getBlings() + item.getDouble("price"));
                                    CheckoutState.getInstance().setCashback(CheckoutState.getInstance().getBlings());
                                    refreshCartList(cartRowContainer);
                                }else {
                                    //Not allowed to add further tickets
                                    DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.MULT_TICKET_ADD_ERROR), getActivity(),getResources().getString(R.string.POPUP_MAX_TIC),2);

                                }
                            }else{
                                DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.TICKET_CHECK_ON_ADDTICKET)+" "+t.getInt("remaining_tickets")+" ticket(s).", getActivity(),getResources().getString(R.string.POPUP_MAX_TIC),2);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                decrementCounterButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int count = CartManager.getInstance().getCount(item.getString("tid"));
                                // Cleared before either branch, so any decrement, including one
                                // that removes the row, drops the pending inventory error until
                                // refreshCartList sets it again for a row that is still blocked.
                                hasCartError=false;
                                if (count > 1) {
                                    CartManager.getInstance().decrement(item.getString("tid"));
                                    ticketCountText.setText(String.valueOf(Integer.valueOf(ticketCountText.getText().toString()) - 1));
                                    CheckoutState.getInstance().setBlings(CheckoutState.getInstance().getBlings() - item.getDouble("price"));
                                    CheckoutState.getInstance().setCashback(CheckoutState.getInstance().getBlings());
                                    CheckoutState.getInstance().setUseCredits(false);
                                    RentanoUtils.resetCartAmounts();
                                    refreshCartList(cartRowContainer);
                                    creditsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);

                                } else {
                                    // Follows the same order as the bookNow branch: remove the
                                    // entry, read the count, subtract count times price, then
                                    // reset the count.
                                    CartStore.getInstance().removeItem(item.getString("tid"));
                                    int count_=CartManager.getInstance().getCount(item.getString("tid"));
                                    CheckoutState.getInstance().setBlings(CheckoutState.getInstance().getBlings() - (count_* item.getDouble("price")));

                                    CartManager.getInstance().resetCount(item.getString("tid"));
                                    CheckoutState.getInstance().setCashback(CheckoutState.getInstance().getBlings());
                                    RentanoUtils.resetCartAmounts();
                                    CheckoutState.getInstance().setUseCredits(false);
                                    refreshCartList(cartRowContainer);
                                    creditsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);

                                    CartUiHelper.getInstance().updateItemCountText(cartSource,ticketLabel);
                                    CheckoutState.getInstance().setUseCredits(false);
                                    CheckoutState.getInstance().setUseMWallet(false);
                                    trackCartEvent("Ticket_Cart_Removed");
                                }
                                RentanoUtils.resetCartAmounts();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds every row from the flow's list, marks the rows the stored inventory reply blocks,
     * and recomputes subtotal, tax and checkout total into the shared singletons. The inventory
     * reply and most handlers call it, so what it writes (tax or cashback when credits are
     * positive, PriceSummary total, coupon discount) is what the credits and winnings handlers and
     * checkout later read.
     */
    public void refreshCartList(final LinearLayout cartRowContainer) {
        try {
            if (CheckoutState.getInstance().getUseCredits()) {
                creditsCheckIcon.setImageResource(R.drawable.verified);
            } else {
                creditsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);
            }
            // Rows are rebuilt from scratch on each call, so the listeners bound earlier are
            // dropped together with their views.
            cartRowContainer.removeAllViews();

            if(cartSource.equals("bookNow")) {
                cartItems = CartItems.getInstance().getItemList();
                // A zero pre-tax base (tax here, cashback in the other flow) selects
                // showPaymentSection and disables the winnings row; otherwise showPaymentCard is
                // used.
                if (PriceSummary.getInstance().getTax() == 0) {
                    CartUiHelper.getInstance().showPaymentSection(proceedLayout, paymentContainer, emptyPaymentLayout);
                    winningLayout.setEnabled(false);
                }
                else {
                    CartUiHelper.getInstance().showPaymentCard(proceedLayout, paymentContainer, emptyPaymentLayout);
                }

                // An empty bookNow cart closes the host activity; the other flow stays open and
                // shows the empty-cart layout further down.
                if(cartItems.size()==0){
                    getActivity().finish();
                }
            }
            else {
                cartItems = CartStore.getInstance().getItemList();
                if (CheckoutState.getInstance().getCashback() == 0){
                    CartUiHelper.getInstance().showPaymentSection(proceedLayout, paymentContainer, emptyPaymentLayout);
                    winningLayout.setEnabled(false);
                }
                else {
                    CartUiHelper.getInstance().showPaymentCard(proceedLayout, paymentContainer, emptyPaymentLayout);
                }
            }
            // reset the winnings wallet selection
            CheckoutState.getInstance().setUseMWallet(false);
            // Every redraw drops the winnings share, so after any change the winnings row has to
            // be tapped again. The winnings handler does not call this method, so its choice lasts
            // until the next redraw.
            CheckoutState.getInstance().setWalletBalance(0);
            winningsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);

            if (cartItems.size() > 0) {
                emptyCartLayout.setVisibility(View.GONE);
                for (int i = 0; i < cartItems.size(); i++) {
                    final JSONObject item = cartItems.get(i);
                    // Inflated without a parent, then added to the container at the end of the
                    // iteration, after its texts and listeners are set.
                    LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View row = inflater.inflate(R.layout.row_game_incart, null);

                    TextView outOfTicketsStockText=(TextView)row.findViewById(R.id.ticOutOfStock);
                    TextView gameTitle = (TextView) row.findViewById(R.id.gameTitle);
                    TextView gamePlayers = (TextView) row.findViewById(R.id.cartGamePlayers);
                    ImageView removeTournamentButton = (ImageView) row.findViewById(R.id.removeCard);
                    TextView singleTicket = (TextView) row.findViewById(R.id.singelTicketText);
                    RelativeLayout ticketCounterLayout = (RelativeLayout) row.findViewById(R.id.gameCounter);
                    TextView ticketCost = (TextView) row.findViewById(R.id.ticketCost);
                    TextView endDateText = (TextView) row.findViewById(R.id.endingTime);
                    endDateText.setText(getActivity().getString(R.string.ENDS_ON)+ " " + RentanoUtils.formatDayMonthTime(item.getString("end_date_time")));
                    applyCouponText.setText(getActivity().getResources().getString(R.string.APPLY_COUPON));
                    String gameTitleValue = item.getString("tour_display_name");
                    String gamePlayerValue;

                    // Uses the singular winner text when total_winners is 1 and the plural
                    // otherwise; the two strings also differ in the spacing before the comma.
                    if (item.getInt("total_winners") == 1) {
                        gamePlayerValue = item.getString("total_ticket") + " " + getActivity().getResources().getString(R.string.PLAYERS) + ", " + item.getInt("total_winners") + " " + getActivity().getResources().getString(R.string.WINNER);

                    } else {
                        gamePlayerValue = item.getString("total_ticket") + " " + getActivity().getResources().getString(R.string.PLAYERS) + " , " + item.getInt("total_winners") + " " + getActivity().getResources().getString(R.string.WINNERS);

                    }
                    gameTitle.setText(gameTitleValue);
                    gamePlayers.setText(gamePlayerValue);
                    ticketCost.setText(item.getString("currency")+RentanoUtils.formatTwoDecimals(Double.valueOf(item.getString("price"))));
                    // Entries of type t008 (compared in lower case) show the price with a drawable
                    // and no currency, and the code requires wallet credits for them. If the
                    // wallet credits cover quantity minus getCredits, applyBlingsCredit runs;
                    // otherwise a dialog appears and the activity finishes. Example: quantity 100,
                    // credits 0 and wallet credits 120 apply the credits. This step reads the
                    // wallet details, so it depends on the wallet reply having been stored.
                    if(item.getString("type").toLowerCase().equals("t008")){
                        ticketCost.setText(RentanoUtils.formatTwoDecimals(Double.valueOf(item.getString("price"))));
                        ticketCost.setCompoundDrawablePadding(15);
                        ticketCost.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.t008,0);
                        if(CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits")>= PriceSummary.getInstance().getQuantity()-CheckoutState.getInstance().getCredits()) {
                            applyBlingsCredit();
                        }else{
                            DialogHelper.getInstance().showMessageDialogAndFinish(" Sorry! You don't have enough Blings to purchase this tournament. This tournament can only be purchased through Blings.",getActivity(),"Not Enough Blings",2);

                        }

                    }
                    // The counter replaces the single-ticket label only when more than one ticket
                    // may be bought; otherwise the row has no plus or minus.
                    if (item.getInt("max_ticket_purchase") > 1) {
                        ticketCounterLayout.setVisibility(View.VISIBLE);
                        singleTicket.setVisibility(View.GONE);
                        bindTicketCounter(row, item);
                    }
                    // Removes the whole entry in either flow. It subtracts count times price from
                    // the flow's total, resets the count, clears the credits and winnings choices,
                    // then refreshes the toolbar and rebuilds the list. Only the non-bookNow path
                    // also sets getCredits to zero.
                    removeTournamentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                hasCartError=false;
                                if (!cartSource.equals("bookNow")) {
                                    CartStore.getInstance().removeItem(item.getString("tid"));

                                    // The count is read after the entry is removed but before
                                    // resetCount, as in the decrement handlers. Example: 3 tickets
                                    // at 20 take 60 off blings.
                                    int count=CartManager.getInstance().getCount(item.getString("tid"));
                                    CheckoutState.getInstance().setBlings(CheckoutState.getInstance().getBlings() - (count* item.getDouble("price")));
                                    CheckoutState.getInstance().setCashback(CheckoutState.getInstance().getBlings());

                                    CartManager.getInstance().resetCount(item.getString("tid"));
                                    CheckoutState.getInstance().setUseCredits(false);
                                    CheckoutState.getInstance().setUseMWallet(false);
                                    CheckoutState.getInstance().setCredits(0);
                                    RentanoUtils.resetCartAmounts();
                                } else {
                                    CartItems.getInstance().removeItem(item.getString("tid"));
                                    int count=TicketCounter.getInstance().getCount(item.getString("tid"));
                                    PriceSummary.getInstance().setQuantity(PriceSummary.getInstance().getQuantity()-(count*item.getDouble("price")));
                                    PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity());

                                    TicketCounter.getInstance().resetCount(item.getString("tid"));
                                    RentanoUtils.resetCartAmounts();
                                    CheckoutState.getInstance().setUseCredits(false);
                                    CheckoutState.getInstance().setUseMWallet(false);
                                }

                                CartUiHelper.getInstance().setupCartToolbar(rootView,cartSource);
                                refreshCartList(CartFragment.this.cartRowContainer);
                                trackCartEvent("Ticket_Cart_Removed");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                        // Matches this row against the stored inventory reply and records any
                        // blocking condition in the row text, hasCartError and cartErrorMessage.
                        // With status 1 the per-user limit is tested before stock; statuses 0 and
                        // 2 each have their own message. A row with another status, a row within
                        // its limits, or a row with no matching entry stays unmarked.
                        try {
                            for (int k = 0; k < CheckoutState.getInstance().getOrderDetails().getJSONArray("data").length(); k++) {
                                JSONObject t = CheckoutState.getInstance().getOrderDetails().getJSONArray("data").getJSONObject(k);
                                int currentCartQty;
                                if(cartSource.equals("bookNow")){
                                    currentCartQty=TicketCounter.getInstance().getCount(item.getString("tid"));
                                }
                                else{
                                    currentCartQty=CartManager.getInstance().getCount(item.getString("tid"));
                                }

                                if(t.getString("tid").equals(item.getString("tid"))){
                                    if(t.getInt("status")==1) {
                                        // Example: 3 in the cart, with user_remaining_tickets 5
                                        // and remaining_tickets 2, passes the per-user test and
                                        // fails stock; because 2 is not zero, the row shows the
                                        // reduced-quantity text.
                                        if (currentCartQty > t.getInt("user_remaining_tickets")) {
                                            // When zero tickets are left for this user, the row
                                            // shows the per-user error; a smaller non-zero limit
                                            // shows the reduced-quantity text. The popup message
                                            // is the same in both cases.
                                            if (t.getInt("user_remaining_tickets") == 0) {
                                                outOfTicketsStockText.setVisibility(View.VISIBLE);
                                                outOfTicketsStockText.setText(getActivity().getResources().getString(R.string.MULT_TICKET_ADD_ERROR));
                                                hasCartError=true;
                                                cartErrorMessage=getActivity().getResources().getString(R.string.CART_POPUP_ERROR);

                                            } else {
                                                outOfTicketsStockText.setVisibility(View.VISIBLE);
                                                outOfTicketsStockText.setText(getActivity().getResources().getString(R.string.TICKET_QTY_REDUCED));
                                                hasCartError=true;
                                                cartErrorMessage=getActivity().getResources().getString(R.string.CART_POPUP_ERROR);
                                            }

                                    }else if(currentCartQty>t.getInt("remaining_tickets")){

                                            if(t.getInt("remaining_tickets")==0){
                                                outOfTicketsStockText.setVisibility(View.VISIBLE);
                                                outOfTicketsStockText.setText(getActivity().getResources().getString(R.string.TICKET_OUT_OF_STOCK));
                                                hasCartError=true;
                                                cartErrorMessage=getActivity().getResources().getString(R.string.CART_POPUP_ERROR);


                                        }else {
                                                outOfTicketsStockText.setVisibility(View.VISIBLE);
                                                outOfTicketsStockText.setText(getActivity().getResources().getString(R.string.TICKET_QTY_REDUCED));
                                                hasCartError=true;
                                                cartErrorMessage=getActivity().getResources().getString(R.string.CART_POPUP_ERROR);
                                            }

                                        }
                                    }else if (t.getInt("status")==0){

                                        // For cancelled and expired entries, the popup message
                                        // matches the row text rather than the general cart error.
                                        outOfTicketsStockText.setVisibility(View.VISIBLE);
                                        outOfTicketsStockText.setText(getActivity().getResources().getString(R.string.TOURNAMENT_CANCEL));
                                        hasCartError=true;
                                        cartErrorMessage=getActivity().getResources().getString(R.string.TOURNAMENT_CANCEL);
                                    }else if (t.getInt("status")==2){
                                        outOfTicketsStockText.setVisibility(View.VISIBLE);
                                        outOfTicketsStockText.setText(getActivity().getResources().getString(R.string.TOURNAMENT_EXPIRED));
                                        hasCartError=true;
                                        cartErrorMessage=getActivity().getResources().getString(R.string.TOURNAMENT_EXPIRED);

                                }


                                }

                            }
                        }catch(Exception e){
                            // A failure here, for example when no inventory reply is stored yet,
                            // leaves the row unmarked, and the row is still added.
                            e.printStackTrace();
                        }




                    cartRowContainer.addView(row);
                }

                // Totals for bookNow; the rate is the amount summed in loadTaxDetails. When
                // getCredits is positive, the base is rebuilt as quantity minus credits minus the
                // wallet share in totalPrice; otherwise the tax field is used as already set.
                // Example: quantity 200, credits 50 and totalPrice 30 give a base of 120, and a
                // rate of 18 adds 21.6 for a checkout of 141.6.
                if(cartSource.equals("bookNow")) {
                    taxLabel.setText(getActivity().getResources().getString(R.string.TAX) + " (" + String.valueOf(CheckoutState.getInstance().getAmount()) + "%)");
                    totalAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(PriceSummary.getInstance().getQuantity())));
                    double taxAmount = CheckoutState.getInstance().getAmount();
                    double credits = CheckoutState.getInstance().getCredits();

                    if (credits > 0) {
                        double totPayableAmt=PriceSummary.getInstance().getQuantity() - credits;
                        double totTax=totPayableAmt-CheckoutState.getInstance().getTotalPrice();
                        PriceSummary.getInstance().setTax(totTax);
                    }

                    double basePriceWithTax=PriceSummary.getInstance().getTax();
                    // Checkout is the base plus the base times the rate over 100; setTotal stores
                    // it for the credits and winnings handlers. The subtotal and taxable fields
                    // both show the base.
                    double checkoutAmountWithTax=basePriceWithTax + ((basePriceWithTax * taxAmount) / 100);

                    taxAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf((basePriceWithTax * taxAmount) / 100)));
                    totalPaymentText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(checkoutAmountWithTax)));
                    PriceSummary.getInstance().setTotal(checkoutAmountWithTax);
                    checkoutText.setText(getActivity().getResources().getString(R.string.CHECKOUT)+" : "+RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(checkoutAmountWithTax)));
                    subtotalValueText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(basePriceWithTax)));
                    taxableAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(basePriceWithTax)));

                }else {
                    // Same computation on blings and cashback. The total field shows blings before
                    // any deduction, and the checkout total is stored with setCouponDiscount,
                    // which the credits and winnings handlers read as the amount still to pay.
                    // Example: blings 80, no credits, cashback 80 and a rate of 10 give 8 of tax
                    // and 88.
                    totalAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(CheckoutState.getInstance().getBlings())));
                    taxLabel.setText(getActivity().getResources().getString(R.string.TAX) + " (" + String.valueOf(CheckoutState.getInstance().getAmount()) + "%)");
                    double taxAmount = CheckoutState.getInstance().getAmount();
                    double credits = CheckoutState.getInstance().getCredits();

                    if (credits > 0) {

                        double totCashBack=CheckoutState.getInstance().getBlings() - credits;
                        double totTax=totCashBack-CheckoutState.getInstance().getTotalPrice();

                        CheckoutState.getInstance().setCashback(totTax);
                    }

                    double basePriceWithTax=CheckoutState.getInstance().getCashback();
                    double checkoutAmountWithTax=basePriceWithTax + ((basePriceWithTax * taxAmount) / 100);

                    taxAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf((basePriceWithTax * taxAmount) / 100)));
                    totalPaymentText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(checkoutAmountWithTax)));
                    subtotalValueText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(basePriceWithTax)));
                    taxableAmountText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(basePriceWithTax)));
                    checkoutText.setText(getActivity().getResources().getString(R.string.CHECKOUT) + " : " + RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(checkoutAmountWithTax)));
                    CheckoutState.getInstance().setCouponDiscount(checkoutAmountWithTax);

                }

            } else {

                emptyCartLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }

        // When getFreeTicketsOnly is set, the coupon field shows the getCredits amount in place of
        // its label; otherwise it shows the label.
        if(CheckoutState.getInstance().getFreeTicketsOnly()) {
            applyCouponText.setVisibility(View.VISIBLE);
            applyCouponText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf((CheckoutState.getInstance().getCredits()))));
        }else{
            applyCouponText.setText(getActivity().getResources().getString(R.string.APPLY_COUPON));
        }
    }

    /**
     * Second step of the load chain. On status 1 it stores the wallet reply, fills the credits and
     * winnings labels, disables a row whose balance is zero and gives a row with a positive
     * balance a semi-bold font from the app assets, then calls checkInventory with the progress
     * dialog still up. Another status, a parse failure or a network error closes the dialog, and
     * all but the parse failure also show a message.
     */
    public void loadWalletAmount() {
        if (networkChecker.isNetworkAvailable(hostActivity)) {

                try {
                    ApiJsonRequest walletRequest = new ApiJsonRequest(ApiUrls.walletAmountUrl, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getInt("status") == 1) {
                                    Log.e("Cart Response","**********" + response.toString());
                                    CheckoutState.getInstance().setWalletDetails(response);
                                    userCreditsText.setText("Pay with Blings, " + RentanoUtils.formatTwoDecimals(Double.valueOf(response.getJSONObject("data").getDouble("credits"))));
                                    // The winnings label comes from a string resource in which #
                                    // is replaced by a space followed by the amount text.
                                    userWinningsText.setText(getActivity().getResources().getString(R.string.PAY_WITH_WINNINGS).replace("#", " "+CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getString("amount")));

                                    if(response.getJSONObject("data").getDouble("credits")==0){
                                        userCreditsView.setEnabled(false);
                                    }
                                    if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits") > 0) {

                                        //Change font
                                        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "FaktPro-SemiBold.otf");
                                        userCreditsText.setTypeface(typeface);
                                    }
                                    if(response.getJSONObject("data").getDouble("amount")==0){
                                        userWinningsView.setEnabled(false);
                                    }
                                    if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") > 0) {

                                        //Change font
                                        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "FaktPro-SemiBold.otf");
                                        userWinningsText.setTypeface(typeface);
                                    }
                                    checkInventory();

                                }
                                else {
                                    DialogHelper.getInstance().dismissProgressDialog();
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(), getResources().getString(R.string.ERROR),2);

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
                            DialogHelper.getInstance().showMessageDialog(error.toString(), getActivity(),getResources().getString(R.string.POPUP_ERROR),2);

                        }
                    });

                    // 20-second timeout, no retries and a backoff multiplier of 1, so a slow reply
                    // fails once instead of the request being sent again.
                    walletRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));

                    VolleySingleton.getInstance(getActivity()).addToRequestQueue(walletRequest);
                    EventState.getInstance().setData("getUserWalletAmount");
                } catch (Exception e) {
                    Log.e("ERROR:",e.getMessage());
                }

        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
            EventState.getInstance().setData("getUserWalletAmount");

        }
    }

    /**
     * Sends the same event name to CleverTap, the Facebook app events logger, Firebase Analytics
     * and the AnalyticsTracker. All four calls share one try, so an exception from an earlier sink
     * skips the later ones.
     */
    public void trackCartEvent(String eventName){
        try {
            com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(getActivity()).event.push(eventName);
            com.facebook.appevents.AppEventsLogger.newLogger(getActivity()).logEvent(eventName);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            mFirebaseAnalytics.logEvent(eventName, null);
            AnalyticsTracker.getInstance(getActivity(),ApiUrls.organicLabel).trackEvent(eventName,ApiUrls.hostEventsUrl);

        }catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Last step of the chain. It sends the flow's tids in list order under a "tournaments" array,
     * for example two entries give an array of two ids. On status 1 it stores the reply with
     * setOrderDetails, where findTournamentData and the row checks read it, then rebuilds the
     * list; another status shows the server message. The dialog is closed as soon as a reply
     * arrives.
     */
    public void checkInventory(){
        try {
            JSONObject tournamentPayload = new JSONObject();
            JSONArray temp = new JSONArray();
            if(!cartSource.equals("bookNow")) {
                for (int j = 0; j < CartStore.getInstance().getItemList().size(); j++) {
                    temp.put(CartStore.getInstance().getItemList().get(j).getString("tid"));
                }
            }else{
                for (int j = 0; j < CartItems.getInstance().getItemList().size(); j++) {
                    temp.put(CartItems.getInstance().getItemList().get(j).getString("tid"));
                }
            }
            tournamentPayload.put("tournaments", temp);

            ApiJsonRequest inventoryRequest = new ApiJsonRequest(ApiUrls.inventoryUrl, tournamentPayload, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissProgressDialog();
                        if (response.getInt("status") == 1) {
                            CheckoutState.getInstance().setOrderDetails(response);

                            try {



                                refreshCartList(cartRowContainer);

                            } catch (Exception e) {
                                DialogHelper.getInstance().dismissProgressDialog();
                                e.printStackTrace();
                            }

                        } else {
                            DialogHelper.getInstance().showMessageDialog(response.getString("message"), getActivity(),getResources().getString(R.string.POPUP_ERROR),2);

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

                    DialogHelper.getInstance().showMessageDialog(error.toString(), getActivity(),getActivity().getResources().getString(R.string.POPUP_ERROR),2);


                }
            });
            inventoryRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(inventoryRequest);
            EventState.getInstance().setData("inventoryCheck");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Puts wallet credits toward the bookNow price and disables the credits row. If the wallet
     * credits exceed quantity minus getCredits, tax becomes 0 and totalPrice becomes quantity
     * minus getCredits; otherwise tax becomes quantity minus wallet credits and totalPrice becomes
     * wallet credits. Example: quantity 100, credits 0 and wallet 150 give tax 0 and totalPrice
     * 100; a wallet of 60 gives tax 40 and totalPrice 60.
     */
    public void applyBlingsCredit(){
        try {

            creditsCheckIcon.setImageResource(R.drawable.blings_small);
            userCreditsView.setEnabled(false);
            CheckoutState.getInstance().setUseCredits(true);
            if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits") > PriceSummary.getInstance().getQuantity()-CheckoutState.getInstance().getCredits()) {
                PriceSummary.getInstance().setTax(0);
                CheckoutState.getInstance().setTotalPrice(Double.valueOf(Double.parseDouble(String.valueOf((PriceSummary.getInstance().getQuantity())-CheckoutState.getInstance().getCredits()))));
                CartUiHelper.getInstance().showPaymentSection(proceedLayout, paymentContainer, emptyPaymentLayout);

            } else {
                PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity() - CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits"));
                CheckoutState.getInstance().setTotalPrice(CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches the payment gateways and lets PaymentMethods.populateMethods fill the wallet, card
     * and net-banking containers. A reply with another status changes nothing, and an error only
     * closes the progress dialog.
     */
    public void loadPaymentMethods(){

        try {

                    ApiJsonRequest paymentMethodRequest = new ApiJsonRequest(ApiUrls.gatewaysUrl, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("Response","***************"+response.toString());
                                if(response.getInt("status")==1){

                                    PaymentMethods.populateMethods(response.getJSONObject("data"),getActivity(),paymentMethodContainer,walletHeader,cardContainer,cardHeader,netBankingContainer,netBankingHeader);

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
                    VolleySingleton.getInstance(getActivity()).addToRequestQueue(paymentMethodRequest);

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is cast to Activity and kept for the network checks in loadTaxDetails and
        // loadWalletAmount.
        hostActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with EventState, so its notifications reach update.
        EventState.getInstance().addObserver(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_cart_screen, null, true);
        try {

            networkChecker = new ConnectivityChecker(getActivity());
            cartRowContainer = (LinearLayout) rootView.findViewById(R.id.cartRowContainer);
            proceedLayout = (LinearLayout) rootView.findViewById(R.id.proceed);
            subtotalText = (TextView) rootView.findViewById(R.id.subtotalAmount);
            totalPaymentText = (TextView) rootView.findViewById(R.id.totalPaymentAmount);
            userCreditsText = (TextView) rootView.findViewById(R.id.userCredits);
            creditsCheckIcon = (ImageView) rootView.findViewById(R.id.isCheckUserCredits);
            userCreditsView = (RelativeLayout) rootView.findViewById(R.id.userCreditsView);
            userWinningsView=(RelativeLayout)rootView.findViewById(R.id.userwinningView);
            userWinningsView=(RelativeLayout)rootView.findViewById(R.id.userwinningView);


            applyCouponText = (TextView) rootView.findViewById(R.id.applyCoupon);
            blingsLayout=(LinearLayout)rootView.findViewById(R.id.blingsLayoutCart);
            taxAmountText = (TextView) rootView.findViewById(R.id.taxAmount);
            totalAmountText = (TextView) rootView.findViewById(R.id.totalAmount);
            taxLabel = (TextView) rootView.findViewById(R.id.taxText);
            // Points at the same view id as subtotalText, so text written through either field
            // appears in one view.
            subtotalValueText = (TextView) rootView.findViewById(R.id.subtotalAmount);
            taxableAmountText = (TextView) rootView.findViewById(R.id.taxableAmount);
            checkoutText = (TextView) rootView.findViewById(R.id.checkoutTextAmount);
            emptyCartLayout = (LinearLayout) rootView.findViewById(R.id.emptyCart);
            browseTournamentsText=(TextView)rootView.findViewById(R.id.browseTournament);


            taxDetailPopup = (FrameLayout) rootView.findViewById(R.id.taxDetailPopup);
            emptyTaxView = (LinearLayout) rootView.findViewById(R.id.emptyView_Tax);
            contentContainer = (LinearLayout) rootView.findViewById(R.id.container);
            closeTaxButton = (LinearLayout) rootView.findViewById(R.id.closeTaxPopup);
            noNetworkLayout = (LinearLayout) rootView.findViewById(R.id.noNetworkLayoutCart);
            retryNetworkButton = (TextView) rootView.findViewById(R.id.retryNetworkCall);
            taxLayout = (LinearLayout) rootView.findViewById(R.id.taxLayout);
            // Setting a listener, even a null one, makes the empty-cart layout clickable, so taps
            // on it are consumed instead of reaching the views beneath.
            emptyCartLayout.setOnClickListener(null);


            paymentMethodContainer=(LinearLayout) rootView.findViewById(R.id.paymentMethodContainer);
            netBankingContainer=(LinearLayout)rootView.findViewById(R.id.netbankingContainer);
            cardContainer=(LinearLayout)rootView.findViewById(R.id.cardContainer);
            paymentContainer=(CardView)rootView.findViewById(R.id.paymentContainer);
            walletHeader=(LinearLayout)rootView.findViewById(R.id.walletHeader);
            netBankingHeader=(LinearLayout)rootView.findViewById(R.id.netBankingHeader);
            cardHeader=(LinearLayout)rootView.findViewById(R.id.cardHeader);
            userWinningsText = (TextView) rootView.findViewById(R.id.userWinnings);
            emptyPaymentLayout=(LinearLayout)rootView.findViewById(R.id.emptyLayout);
            winningLayout=(LinearLayout)rootView.findViewById(R.id.winningLayoutCart);
            winningsCheckIcon = (ImageView) rootView.findViewById(R.id.isCheckWinnings);

            // CartUiHelper attaches the click handling for the tax popup, the coupon field and the
            // continue link; the tax, coupon and continue bindings receive cartSource so they
            // follow the same flow.
            CartUiHelper.getInstance().bindHideOnClick(closeTaxButton,taxDetailPopup);
            CartUiHelper.getInstance().bindShowTaxOnClick(taxLayout,taxDetailPopup,getActivity(),contentContainer,cartSource);
            CartUiHelper.getInstance().bindApplyCouponClick(applyCouponText,getActivity(),cartSource);
            CartUiHelper.getInstance().bindContinueClick(browseTournamentsText,getActivity(),cartSource,networkChecker);

            CartUiHelper.getInstance().bindNoOpClick(emptyTaxView);






            proceedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                        // Checks run in order: empty cart, then a pending inventory error, then
                        // checkout by source. bookNow goes straight to PaymentManager. A tap
                        // before the first refresh has loaded the list does nothing.
                        if (cartItems == null) return;
                        if (cartItems.size() > 0) {
                            if (hasCartError) {
                                DialogHelper.getInstance().showMessageDialog(cartErrorMessage, getActivity(),"Checkout Error",2);

                            } else{
                                if(!cartSource.equals("bookNow")) {

                                    // Other flows go through CartUiHelper.startCheckout, which
                                    // receives the proceed view.
                                    CartUiHelper.getInstance().startCheckout(proceedLayout, getActivity());
                                    }else{

                                    PaymentManager.getInstance().startPayment(getActivity());

                                }
                            }

                        } else {
                            DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.CART_EMPTY), getActivity(),getString(R.string.POPUP_NO_ITEM_IN_CATR),2);
                        }
                }

            });

            // Toggles wallet credits, and only acts when the stored wallet reply shows a positive
            // credits balance. Turning credits off restores the pre-tax base (cashback from
            // blings, or tax from quantity), sets totalPrice to zero, shows the payment card and
            // enables the winnings row again. Turning them on needs a positive amount to pay,
            // taken from the PriceSummary total or the coupon discount written by the last redraw,
            // and clears any chosen payment method.
            userCreditsView.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {


                        if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits") > 0) {
                            if (CheckoutState.getInstance().getUseCredits()) {

                                CheckoutState.getInstance().setUseCredits(false);
                                CartUiHelper.getInstance().showPaymentCard(proceedLayout, paymentContainer, emptyPaymentLayout);
                                winningLayout.setEnabled(true);
                                creditsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);
                                if(!cartSource.equals("bookNow")) {
                                    CheckoutState.getInstance().setCashback(CheckoutState.getInstance().getBlings());
                                    CheckoutState.getInstance().setTotalPrice(0.0);
                                }else{
                                    PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity());

                                    CheckoutState.getInstance().setTotalPrice(0.0);
                                }
                                refreshCartList(cartRowContainer);
                            } else {

                                double couponAmt=0;
                                if (cartSource.equals("bookNow")) {
                                    couponAmt=PriceSummary.getInstance().getTotal();
                                }
                                else{
                                    couponAmt=CheckoutState.getInstance().getCouponDiscount();
                                }
                                if(couponAmt>0) {
                                    CheckoutState.getInstance().setUseCredits(true);
                                    creditsCheckIcon.setImageResource(R.drawable.verified);
                                    PaymentMethods.resetSelection(paymentMethodContainer, cardContainer, netBankingContainer);
                                    if (!cartSource.equals("bookNow")) {
                                        // Example: blings 80 and credits 0. Wallet credits of 100
                                        // cover it, so cashback becomes 0 and totalPrice 80;
                                        // wallet credits of 50 leave a cashback of 30 and a
                                        // totalPrice of 50. The wallet value is rounded to two
                                        // decimals by formatting and parsing it back before the
                                        // subtraction.
                                        if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits") > CheckoutState.getInstance().getBlings() - CheckoutState.getInstance().getCredits()) {
                                            CheckoutState.getInstance().setCashback(0);
                                            CheckoutState.getInstance().setTotalPrice(Double.valueOf(Double.parseDouble(String.valueOf((CheckoutState.getInstance().getBlings()) - CheckoutState.getInstance().getCredits()))));
                                            CartUiHelper.getInstance().showPaymentSection(proceedLayout, paymentContainer, emptyPaymentLayout);
                                        } else {
                                            CheckoutState.getInstance().setCashback(CheckoutState.getInstance().getBlings() - Double.parseDouble(RentanoUtils.formatTwoDecimals(Double.valueOf(CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits")))));
                                            CheckoutState.getInstance().setTotalPrice(CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits"));
                                        }

                                    } else {
                                        // Same split as applyBlingsCredit for bookNow, but the
                                        // credits row stays enabled so it can be tapped again to
                                        // turn credits off.
                                        if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits") > PriceSummary.getInstance().getQuantity() - CheckoutState.getInstance().getCredits()) {
                                            PriceSummary.getInstance().setTax(0);
                                            CheckoutState.getInstance().setTotalPrice(Double.valueOf(Double.parseDouble(String.valueOf((PriceSummary.getInstance().getQuantity()) - CheckoutState.getInstance().getCredits()))));
                                            CartUiHelper.getInstance().showPaymentSection(proceedLayout, paymentContainer, emptyPaymentLayout);

                                        } else {
                                            PriceSummary.getInstance().setTax(PriceSummary.getInstance().getQuantity() - CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits"));
                                            CheckoutState.getInstance().setTotalPrice(CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("credits"));
                                        }
                                    }
                                    // In the redraw that follows, a positive getCredits rebuilds
                                    // the base from quantity or blings minus totalPrice; otherwise
                                    // the tax or cashback set here is used as the base.
                                    refreshCartList(cartRowContainer);
                                }else{
                                    DialogHelper.getInstance().showMessageDialog("Payable amount is 0. You cannot apply credits.", getActivity(), "Credits Error", 2);
                                }
                            }
                        } else {
                            DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.NO_CREDITS_ERROR), getActivity(), getResources().getString(R.string.ERROR),2);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }));

            // Toggles paying from winnings without a redraw, because refreshCartList would clear
            // this choice. It changes the stored amount to pay directly (the coupon discount for
            // non-bookNow, the PriceSummary total for bookNow) and keeps the deducted share in
            // walletBalance, so turning winnings off adds that share back.
            winningLayout.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        PaymentMethods.resetSelection(paymentMethodContainer, cardContainer, netBankingContainer);
                        if (!cartSource.equals("bookNow")) {

                            if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") > 0) {
                                if(CheckoutState.getInstance().getUseMWallet()) {
                                    CheckoutState.getInstance().setUseMWallet(false);
                                    winningsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);
                                    CheckoutState.getInstance().setCouponDiscount(CheckoutState.getInstance().getCouponDiscount()+CheckoutState.getInstance().getWalletBalance());
                                    // The amount text takes its currency from the first cart
                                    // entry, while the checkout text uses the app's currency
                                    // symbol.
                                    totalPaymentText.setText(((JSONObject) CartStore.getInstance().getItemList().get(0)).getString("currency") + RentanoUtils.formatTwoDecimals(Double.valueOf((CheckoutState.getInstance().getCouponDiscount()))));
                                    CartUiHelper.getInstance().showPaymentCard(proceedLayout, paymentContainer, emptyPaymentLayout);
                                    checkoutText.setText(getActivity().getResources().getString(R.string.CHECKOUT) + " : " + RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf((CheckoutState.getInstance().getCouponDiscount()))));

                                }else{
                                    try {

                                        // Example: a payable amount of 118 and winnings of 200
                                        // give a walletBalance of 118 and leave 0 to pay; winnings
                                        // of 50 leave 68 to pay with a walletBalance of 50.
                                        // Turning winnings off then adds walletBalance back to
                                        // reach 118. Equal amounts take the else branch: 0 is left
                                        // to pay, but the payment section is not switched.
                                        if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") > CheckoutState.getInstance().getCouponDiscount()) {

                                            CheckoutState.getInstance().setWalletBalance(CheckoutState.getInstance().getCouponDiscount());
                                            CheckoutState.getInstance().setCouponDiscount(0);

                                            CartUiHelper.getInstance().showPaymentSection(proceedLayout, paymentContainer, emptyPaymentLayout);
                                        }else {
                                            CheckoutState.getInstance().setCouponDiscount(CheckoutState.getInstance().getCouponDiscount() - CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount"));
                                            CheckoutState.getInstance().setWalletBalance(CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount"));

                                        }

                                        CheckoutState.getInstance().setUseMWallet(true);
                                        totalPaymentText.setText(((JSONObject) CartStore.getInstance().getItemList().get(0)).getString("currency") + RentanoUtils.formatTwoDecimals(Double.valueOf((CheckoutState.getInstance().getCouponDiscount()))));
                                        winningsCheckIcon.setImageResource(R.drawable.verified);
                                        checkoutText.setText(getActivity().getResources().getString(R.string.CHECKOUT) + " : " + RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf((CheckoutState.getInstance().getCouponDiscount()))));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.NO_WALLET_AMOUNT_ERROR), getActivity(),getResources().getString(R.string.POPUP_PAYMENT_ERROR),2);
                            }

                        } else {
                            if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") > 0) {
                                if(CheckoutState.getInstance().getUseMWallet()) {
                                    CheckoutState.getInstance().setUseMWallet(false);
                                    winningsCheckIcon.setImageResource(R.drawable.checkbox_unchecked);
                                    PriceSummary.getInstance().setTotal(PriceSummary.getInstance().getTotal()+CheckoutState.getInstance().getWalletBalance());
                                    totalPaymentText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(PriceSummary.getInstance().getTotal())));
                                    CartUiHelper.getInstance().showPaymentCard(proceedLayout, paymentContainer, emptyPaymentLayout);
                                    checkoutText.setText(getActivity().getResources().getString(R.string.CHECKOUT) + " : " + RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(PriceSummary.getInstance().getTotal())));

                                }else {
                                    // Same split on the PriceSummary total for bookNow; a strictly
                                    // larger winnings balance moves the whole total into
                                    // walletBalance.
                                    if (CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount") > PriceSummary.getInstance().getTotal()) {

                                        CheckoutState.getInstance().setWalletBalance(PriceSummary.getInstance().getTotal());
                                        PriceSummary.getInstance().setTotal(0);

                                        CartUiHelper.getInstance().showPaymentSection(proceedLayout, paymentContainer, emptyPaymentLayout);

                                    }else{
                                        PriceSummary.getInstance().setTotal(PriceSummary.getInstance().getTotal() - CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount"));
                                        CheckoutState.getInstance().setWalletBalance(CheckoutState.getInstance().getWalletDetails().getJSONObject("data").getDouble("amount"));
                                    }
                                    CheckoutState.getInstance().setUseMWallet(true);
                                    winningsCheckIcon.setImageResource(R.drawable.verified);
                                    totalPaymentText.setText(RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(PriceSummary.getInstance().getTotal())));
                                    checkoutText.setText(getActivity().getResources().getString(R.string.CHECKOUT) + " : " + RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(Double.valueOf(PriceSummary.getInstance().getTotal())));

                                }
                            } else {
                                DialogHelper.getInstance().showMessageDialog(getActivity().getResources().getString(R.string.NO_WALLET_AMOUNT_ERROR), getActivity(),getResources().getString(R.string.POPUP_PAYMENT_ERROR),2);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }));

        } catch (Exception e) {

            e.printStackTrace();
        }


        // These calls run even if binding the views above threw, since they sit outside that try.
        setupRetryListener();
        CartUiHelper.getInstance().setupCartToolbar(rootView,cartSource);
        // The gateways load every time the view is created, independently of the cart-info chain
        // that onResume starts.
        loadPaymentMethods();

        return rootView;
    }

    private void setupRetryListener() {

        // Hides the no-network layout, resets the cart amounts and payment state, and puts a fresh
        // instance for the same flow in place of this one; if anything throws, the no-network
        // layout is shown again.
        retryNetworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    noNetworkLayout.setVisibility(View.GONE);

                    RentanoUtils.resetCartAmounts();
                    RentanoUtils.resetPaymentState();

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

                    CartFragment frag;
                    // The replacement serves the same flow as this instance.
                    frag = new CartFragment(cartSource);
                    transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    // Replaces whatever occupies the container id, with fade animations, and adds
                    // the step to the back stack under the name cart.
                    transaction.replace(R.id.container, frag).addToBackStack("cart").commit();
                } catch (Exception e) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onPaymentSuccess(String s) {

    }

    @Override
    public void onPaymentError(int i, String s) {
        // Shows a fixed text and ignores the error code and description.
        Toast.makeText(getActivity(),"Error",Toast.LENGTH_LONG).show();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The checker is built from hostActivity as set by onAttach or by the previous resume,
        // before hostActivity is refreshed from getActivity.
        networkChecker = new ConnectivityChecker(hostActivity);
        hostActivity = getActivity();
        // A local list, separate from the field of the same name, so only refreshCartList sets the
        // field.
        ArrayList<JSONObject> cartItems=null;
        if(cartSource.equals("bookNow")) {
            cartItems = CartItems.getInstance().getItemList();
        }else {
            cartItems = CartStore.getInstance().getItemList();
        }
        // A non-empty cart goes through the request chain, which redraws when the inventory reply
        // arrives; an empty cart is drawn directly, which for bookNow finishes the activity.
        if (cartItems.size() > 0) {
            loadTaxDetails();
        }
        else{
            refreshCartList(cartRowContainer);
        }
    }


    @Override
    public void update(Observable observable, Object o) {
        try {

            // Acts only when the notifier is EventState and its ready flag is set. The flag is
            // cleared first, so one ready state is handled once.
            if (observable instanceof EventState && EventState.getInstance().isReady()) {
                EventState.getInstance().setReady(false);

                // The UI work is posted to the main thread and skipped when the fragment has no
                // activity; it shows the no-network layout and closes the progress dialog. Any
                // exception is ignored.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noNetworkLayout.setVisibility(View.VISIBLE);
                            noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                            DialogHelper.getInstance().dismissProgressDialog();
                        }
                    });
                }
            }
        }catch(Exception e){

        }

    }
}
