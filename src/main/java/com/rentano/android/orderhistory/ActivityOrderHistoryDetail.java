/*
 * Shows one order, refund or other transaction from the JSON string passed in the "data" intent
 * extra. onCreate calls bindViews before populateOrder, because populateOrder and its helpers
 * write to the fields that bindViews fills. populateOrder parses the extra into the order field,
 * fills the dates, amounts and payment mode, and switches which rows are visible on the "type"
 * value. It then calls applyOrderStatus for the status badge and labels, and addTicketRows, which
 * reads the same order field to add one row per ticket. The help text opens a Zendesk contact
 * screen with preset form settings.
 */
package com.rentano.android.orderhistory;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.utils.RentanoUtils;
import com.zendesk.sdk.feedback.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.util.Arrays;

import org.json.JSONObject;

public class ActivityOrderHistoryDetail extends Activity {
  TextView purchaseDateText ,purchaseTimeText,transactionIdText,payModeText,discountText,creditsText,walletText,gatewayText,totalText,creditLabelText,walletLabelText,payuText,amountPaidText,orderStatusText,itemTotalText,paymentGatewayAmountText,itemTotalLabel,gatewayRefundedText;
  TextView ticketCountText;
  FrameLayout blingsLayout,winningsLayout,discountLayout,taxesLayout,refundedTaxesLayout;
  LinearLayout ticketsContainer;
  TextView helpText;
  /**
   * Set only by populateOrder and read by addTicketRows, so addTicketRows must run after the
   * parse.
   */
  JSONObject order;
  FrameLayout itemTotalLayout;
  String placeholder="";

  /**
   * Every step sits in one try, so the first missing key or bad value stops the method there.
   * Views after that point keep their layout defaults, and no ticket rows are added.
   */
  public void populateOrder() {
    try {
      // A malformed extra throws here, and no view gets filled.
      order = new JSONObject(getIntent().getStringExtra("data"));
      // Both texts come from the same "date_time" value, formatted in two different ways.
      purchaseDateText.setText(RentanoUtils.formatDayMonthTime(order.getString("date_time")));
      purchaseTimeText.setText(RentanoUtils.formatDateTimeShort(order.getString("date_time")));
      transactionIdText.setText(order.getString("order_id"));
      // Only a count of exactly 1 uses the singular string. For example, 0 tickets gives "0 " plus
      // HISTORY_TOURNAMENTS, and 3 gives "3 " plus the same plural string.
      if(order.getJSONArray("tickets").length()==1){
      ticketCountText.setText(String.valueOf(order.getJSONArray("tickets").length()) + " " + this.getResources().getString(R.string.HISTORY_TOURNAMENT));
      }
      else {
        ticketCountText.setText(String.valueOf(order.getJSONArray("tickets").length()) + " " + this.getResources().getString(R.string.HISTORY_TOURNAMENTS));
      }
      // These checks are not else-if, so each later match overwrites the earlier one. Precedence
      // is gateway_amount > 0, then isCredits, then ismWallet, then checkout_method. Example:
      // checkout_method "X", isCredits true and gateway_amount 10.5 shows ONLINE. A missing
      // field counts as empty or false.
      if(!order.optString("checkout_method").equals("")){
        payModeText.setText(order.optString("checkout_method"));
      } if(order.optBoolean("ismWallet")){
        payModeText.setText(this.getResources().getString(R.string.WALLET));
      } if(order.optBoolean("isCredits")){
        payModeText.setText(this.getResources().getString(R.string.CREDITS));
      }
      // The test is strictly greater than zero, so a gateway_amount of 0 keeps whichever earlier
      // mode matched.
      if(order.getDouble("gateway_amount")>0.000)
        payModeText.setText(this.getResources().getString(R.string.ONLINE));
      // The discount is shown to two decimals, like the other amounts.
      discountText.setText("- " + RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(order.getDouble("discount_amount")));
      // Credits are shown as a deduction here. The refund branch below overwrites this without the
      // minus sign or currency symbol.
      creditsText.setText("- " + RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(order.getDouble("credits")));
      // wallet_amount is shown as the raw string from the JSON, not passed through
      // formatTwoDecimals.
      walletText.setText(RentanoUtils.getCurrencySymbol() + order.getString("wallet_amount"));
      Log.e("Item amount","******************" +order.getString("item_total"));
      itemTotalText.setText(RentanoUtils.getCurrencySymbol() +RentanoUtils.formatTwoDecimals(order.getDouble("item_total")));
      // The type is lowercased before comparing, so "Order" and "ORDER" also take this branch. Any
      // type other than order or refund falls to the last branch, which hides the order-only rows
      // and totals from gateway_amount instead of grand_total.
      if(order.getString("type").toLowerCase().equals("order")){
        itemTotalLabel.setText(this.getResources().getString(R.string.ITEM_TOTAL));
        winningsLayout.setVisibility(View.VISIBLE);
        discountLayout.setVisibility(View.VISIBLE);
        blingsLayout.setVisibility(View.VISIBLE);
        ticketCountText.setVisibility(View.VISIBLE);
        totalText.setText(RentanoUtils.getCurrencySymbol() +RentanoUtils.formatTwoDecimals(order.getDouble("grand_total")));}
      else if(order.getString("type").toLowerCase().equals("refund")){
        itemTotalLabel.setText(this.getResources().getString(R.string.ITEM_TOTAL));
        winningsLayout.setVisibility(View.VISIBLE);
        discountLayout.setVisibility(View.VISIBLE);
        blingsLayout.setVisibility(View.VISIBLE);
        ticketCountText.setVisibility(View.GONE);
        // applyOrderStatus runs later and replaces this label with REFUNDED when status is 2.
        amountPaidText.setText("Amount Refunded");
        taxesLayout.setVisibility(View.GONE);
        // Refunds swap the taxes row for the refunded-taxes row, and gatewayRefundedText takes the
        // "tax" value.
        refundedTaxesLayout.setVisibility(View.VISIBLE);
        creditsText.setText(RentanoUtils.formatTwoDecimals(order.getDouble("credits")));
        gatewayRefundedText.setText(RentanoUtils.getCurrencySymbol() +RentanoUtils.formatTwoDecimals(order.getDouble("tax")));
        totalText.setText(RentanoUtils.getCurrencySymbol() +RentanoUtils.formatTwoDecimals(order.getDouble("grand_total")));
       }else {
        blingsLayout.setVisibility(View.GONE);
        discountLayout.setVisibility(View.GONE);
        winningsLayout.setVisibility(View.GONE);
        ticketCountText.setVisibility(View.GONE);
        itemTotalLabel.setText(this.getResources().getString(R.string.BLINGS_PURCHASE));
        totalText.setText(RentanoUtils.getCurrencySymbol() +RentanoUtils.formatTwoDecimals(order.getDouble("gateway_amount")));
      }
      Log.e("Taxes","*********************" +order.getDouble("tax"));
      // The tax text is filled for every type; which of the two tax rows is visible decides where
      // it shows.
      gatewayText.setText(RentanoUtils.getCurrencySymbol()+RentanoUtils.formatTwoDecimals(order.getDouble("tax")));
      paymentGatewayAmountText.setText(RentanoUtils.getCurrencySymbol() +RentanoUtils.formatTwoDecimals(order.getDouble("gateway_amount")));
      // This is called after the type branch, so the status labels win over the refund wording set
      // above.
      applyOrderStatus(order);
      addTicketRows();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Status 2 tints the badge, relabels it as cancelled and turns the credit, wallet, amount-paid
   * and gateway labels into refund wording. Status 0 tints the badge and sets it to FAILED. Any
   * other value, such as 1, leaves the layout defaults. A missing "status" key throws and is
   * caught here, so populateOrder still goes on to add the ticket rows.
   */
  public void applyOrderStatus(JSONObject order) {
    try {

      if (order.getInt("status") == 2) {
        // The colour filter is applied to the view's background drawable, which recolours the
        // existing badge shape without replacing it.
        orderStatusText.getBackground().setColorFilter(Color.parseColor("#96a9b3"), PorterDuff.Mode.SRC_ATOP);
        orderStatusText.setText(this.getResources().getString(R.string.CANCLLED));
        creditLabelText.setText(this.getResources().getString(R.string.REFUNDED_TO_CREDITS));
        walletLabelText.setText(this.getResources().getString(R.string.REFUNDED_BILLING));
        amountPaidText.setText(this.getResources().getString(R.string.REFUNDED));
        payuText.setText(this.getResources().getString(R.string.REFUNDED_TO_BANK));
        amountPaidText.setTextColor(this.getResources().getColor(R.color.dark_color));

      }
      if (order.getInt("status") == 0) {
        orderStatusText.getBackground().setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_ATOP);
        orderStatusText.setText(this.getResources().getString(R.string.FAILED));
      }
    }catch (Exception e){e.printStackTrace();}
  }

  /**
   * This only looks up views and wires the help link. It must run before populateOrder and
   * setupToolbar-independent code that uses these fields.
   */
  public void bindViews() {
    try {
      purchaseDateText = (TextView) findViewById(R.id.purchaseDate_Detail);
      purchaseTimeText = (TextView) findViewById(R.id.purchaseTime_Detail);
      transactionIdText = (TextView) findViewById(R.id.transId_Detail);
      payModeText = (TextView) findViewById(R.id.payMode_Detail);
      discountText = (TextView) findViewById(R.id.discount_Detail);
      creditsText = (TextView) findViewById(R.id.credits_Detail);
      walletText = (TextView) findViewById(R.id.wallet_Detail);
      gatewayText = (TextView) findViewById(R.id.getway_Detail);
      totalText = (TextView) findViewById(R.id.total_Detail);
      ticketCountText = (TextView) findViewById(R.id.ticketCount);
      ticketsContainer = (LinearLayout) findViewById(R.id.ticketDetailRecyclerView);
      payuText=(TextView)findViewById(R.id.payutext);
      walletLabelText=(TextView)findViewById(R.id.walletText);
      creditLabelText=(TextView)findViewById(R.id.credittext);
      amountPaidText=(TextView)findViewById(R.id.amountPaidText);
      orderStatusText=(TextView)findViewById(R.id.orderStatus);
      itemTotalText=(TextView)findViewById(R.id.itemTotal);
      paymentGatewayAmountText=(TextView)findViewById(R.id.paymentGetwayAmount);
      blingsLayout=(FrameLayout)findViewById(R.id.layout_blings);
      winningsLayout=(FrameLayout)findViewById(R.id.layout_winnings);
      discountLayout=(FrameLayout)findViewById(R.id.layout_discount);
      itemTotalLayout=(FrameLayout) findViewById(R.id.layout_item_total);
      refundedTaxesLayout=(FrameLayout) findViewById(R.id.layout_refunded_taxes);
      itemTotalLabel=(TextView)findViewById(R.id.tv_item_total);
      helpText=(TextView)findViewById(R.id.tv_help);
      taxesLayout=(FrameLayout)findViewById(R.id.layout_taxes);
      gatewayRefundedText=(TextView)findViewById(R.id.gateway_refunded_Detail);
      // Html.fromHtml applies the font tag, so only the last sentence is coloured, but the click
      // listener covers the whole TextView.
      helpText.setText(Html.fromHtml("Need any help with payments/refunds? <font color=#6f28ff>Send us a message.</font>"), TextView.BufferType.SPANNABLE);
      helpText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Every ticket raised from this screen gets the fixed subject "Order".
          BaseZendeskFeedbackConfiguration config = new BaseZendeskFeedbackConfiguration() {
            @Override
            public String getRequestSubject() {
              return "Order";
            }};
          // The form id and custom fields are written to the shared ZendeskConfig.INSTANCE on
          // every tap, before the contact screen starts.
          ZendeskConfig.INSTANCE.setTicketFormId(360005994993L);
          CustomField field1 = new CustomField(360005994993L, "Order");
          CustomField field2 = new CustomField(360005994993L, "Some text");
          ZendeskConfig.INSTANCE.setCustomFields(
                  Arrays.asList(field1, field2)
          );
          ContactZendeskActivity.startActivity(ActivityOrderHistoryDetail.this, config);
          // The analytics event is recorded after the contact screen has been started.
          RentanoUtils.trackCustomEvent("Ticket_Raised_ORDER_DETAIL",ActivityOrderHistoryDetail.this);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.tournamentDetail);
    TextView pageTitleTextView = (TextView) toolbar.findViewById(R.id.PageHeaderTitle);
    pageTitleTextView.setText(this.getResources().getString(R.string.TRANSACTION_DETAIL));
    ImageView closePage = (ImageView) toolbar.findViewById(R.id.left_side_img);
    closePage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The back arrow goes through onBackPressed so it plays the same exit animation as the
        // system back key.
        onBackPressed();
      }
    });
  }

  /**
   * Inflates one row per entry in "tickets" and adds it to ticketsContainer. Each row has its own
   * try, so a bad ticket still adds its partly filled row. A missing "tickets" array stops the
   * whole loop in the outer catch.
   */
  public void addTicketRows() {
    try {
      for (int i = 0; i < order.getJSONArray("tickets").length(); i++) {
        // Inflating with a null parent means the row root's layout_ attributes are not applied,
        // and addView below gives it the container's default params.
        View view = getLayoutInflater().inflate(R.layout.row_order_ticket, null, false);
        try {
          LinearLayout badgeColorLayout = (LinearLayout) view.findViewById(R.id.badgeColor);
          TextView ticketIdText = (TextView) view.findViewById(R.id.ticketId);
          TextView ticketPrice = (TextView) view.findViewById(R.id.ticketPrice);
          TextView tournamentEndTime = (TextView) view.findViewById(R.id.tournamentEndTime);
          TextView tournamentName = (TextView) view.findViewById(R.id.tournamentName);
          TextView freeTicket=(TextView)view.findViewById(R.id.freeTicket);
          LinearLayout cancleLayout=(LinearLayout)view.findViewById(R.id.cancleLayout);
          JSONObject ticket = order.getJSONArray("tickets").getJSONObject(i);
          ticketIdText.setText(ticket.getString("ticket_id"));
          // quantity of the order item that matches this ticket's tid
          int ticketCount=0;
          // This is a linear search in which the first item with the same tid wins. If no item
          // matches, ticketCount stays 0.
          for(int j=0;j<order.getJSONArray("items").length();j++){
             if(order.getJSONArray("items").getJSONObject(j).getString("tid").equals(ticket.getString("tid"))) {
               ticketCount = order.getJSONArray("items").getJSONObject(j).getInt("qty");
               break;
             }
          }
          // Only a quantity above 1 is plural. For example, 3 gives "3 tickets of ", while 1 and
          // an unmatched 0 give "1 ticket of " and "0 ticket of ".
          String qty=ticketCount>1?ticketCount+" tickets of ":ticketCount+" ticket of ";
          ticketPrice.setText(qty + RentanoUtils.getCurrencySymbol() + RentanoUtils.formatTwoDecimals(ticket.getDouble("price")));
          // For tour_type t008 the currency symbol is dropped and the t008 drawable is drawn after
          // the number, with 15 px padding.
          if(ticket.getString("tour_type").toLowerCase().equals("t008")){
            ticketPrice.setText(qty + RentanoUtils.formatTwoDecimals(ticket.getDouble("price")));
            ticketPrice.setCompoundDrawablePadding(15);
            ticketPrice.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.t008,0);
          }
          tournamentEndTime.setText(RentanoUtils.formatTimeAndDate(ticket.getString("end_date_time")));
          // Color.parseColor throws on an unparsable "badge_colour". The inner catch then skips
          // the free, cancel and name steps for this row only.
          badgeColorLayout.getBackground().setColorFilter(Color.parseColor(ticket.getString("badge_colour")), PorterDuff.Mode.SRC_ATOP);
          // For free tickets, t006 replaces the price with the FREE string. Other tour types keep
          // the price, strike it through and show the free label.
          if(ticket.getInt("isFree")==1) {
            if (ticket.getString("tour_type").toLowerCase().equals("t006")) {
              ticketPrice.setText(this.getResources().getString(R.string.FREE));
            } else {
              freeTicket.setVisibility(View.VISIBLE);
              ticketPrice.setPaintFlags(ticketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
          }
          // On a refund, every ticket row shows the cancel layout.
          if(order.getString("type").toLowerCase().equals("refund")){
            cancleLayout.setVisibility(View.VISIBLE); }
          tournamentName.setText(ticket.getJSONObject("tour_lang").getString("tour_display_name"));
        }catch (Exception ex){ex.printStackTrace();}

        // The row is added even if the inner try failed, holding whatever was filled before the
        // error.
        ticketsContainer.addView(view);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_detail);
    overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
    bindViews();
    RentanoUtils.setStatusBarColor(this,R.color.white);
    // This call is guarded on its own so that a failure still lets setupToolbar and populateOrder
    // run.
    try{
      RentanoUtils.setMiuiDarkStatusBar(this,true);}
    catch (Exception e){e.printStackTrace();}
    setupToolbar();
    // This runs last because it writes to the views that bindViews looked up above.
    populateOrder();
  }
}
