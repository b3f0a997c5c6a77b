/*
 * Shows a tournament leaderboard. onCreate reads the ticket and tournament ids from the launching
 * intent, binds the views and calls loadLeaderboard, which posts the ids with pageNo and fills the
 * rank, score and player-count texts plus the first page of entries. The entries list is shared
 * with LeaderboardAdapter. When the adapter reports a scroll near the end, a null placeholder is
 * appended and loadNextPage fetches the next page, removes the placeholder and appends rows.
 * pageNo advances only on status 1 responses, and tapping the prizes area opens a popup whose rows
 * depend on the tour_type extra.
 */
package com.rentano.sdk.leaderboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.sdk.R;
import com.rentano.sdk.activities.CurrencyHelper;
import com.rentano.sdk.activities.WebActivity;
import com.rentano.sdk.utils.ApiJsonRequest;
import com.rentano.sdk.utils.AppUrlConfig;
import com.rentano.sdk.utils.AppUtils;
import com.rentano.sdk.utils.DialogHelper;
import com.rentano.sdk.utils.NetworkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Leaderboard extends Activity {

    RecyclerView leaderboardList;
    LinearLayoutManager layoutManager;
    TextView rankText;
    TextView scoreText;
    LinearLayout parentLayout;
    LinearLayout topResultLayout;
    TextView playedCountText;
    LinearLayout prizesLayout;
    /**
     * Backing list for the adapter, shared by reference with it. A null element stands for the
     * progress row shown while the next page is being requested.
     */
    private List<LeaderboardEntry> entries;
    private LeaderboardAdapter adapter;
    /**
     * Filled from the ticketId and tid intent extras in onCreate and sent with every page request;
     * ticketId also lets the adapter highlight the user's own row.
     */
    String ticketId = null;
    String tournamentId = null;

    /**
     * Starts at 0 and goes up by one after each successful page response, so once the first page
     * has loaded, loadNextPage asks for page 1.
     */
    int pageNo = 0;

    /**
     * Makes the end of the fixed notice clickable. The span covers the last 12 characters, which
     * are the space and "Learn More.", and a tap opens WebActivity on the base URL plus "payout/"
     * and the tid extra.
     */
    private void setupLearnMoreLink(TextView learnMoreLink) {
        String text = "This is a dynamic guaranteed tournament. Winners and prizes may vary. Learn More.";
        SpannableString ss = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Activity_Leaderboard.this, WebActivity.class);
                try {
                    // If building the URL throws, the error is only printed and WebActivity still
                    // starts, without a loadUrl extra.
                    i.putExtra("loadUrl", AppUrlConfig.getInstance().getBaseUrl() + "payout/" + getIntent().getStringExtra("tid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in purplish_blue and drops the default underline.
                ds.setColor(getResources().getColor(R.color.purplish_blue));
                ds.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, ss.length() - 12, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#6f28ff"));
        ss.setSpan(fcs, 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        learnMoreLink.setText(ss, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside a TextView.
        learnMoreLink.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Makes the custom toolbar's left area act like back, hides its right-side image and hides the
     * platform action bar.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        LinearLayout Left_Side_Layout = (LinearLayout) toolbar.findViewById(R.id.Left_Side_Layout);
        ImageView imageView = (ImageView) toolbar.findViewById(R.id.right_side_image);
        Left_Side_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        imageView.setVisibility(View.GONE);
        getActionBar().hide();
    }

    /**
     * Callback that the adapter invokes when scrolling nears the end of the list; loadLeaderboard
     * registers the implementation that starts the next page load.
     */
    public static interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * Builds a title-less dialog with a transparent background that lists the payout rows from
     * jsonArray. The dynamic-tournament notice with its link is shown only when tour_type is t007.
     */
    public void showPrizesPopup(JSONArray jsonArray) {
        try {
            View convertView = (View) LayoutInflater.from(this).inflate(R.layout.popup_prizes, null);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(convertView);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // While the popup is open, the activity's own window ignores touches. The OK handler
            // clears this flag again, as does a failure before the popup is shown.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            LinearLayout prizeHolder = (LinearLayout) dialog.findViewById(R.id.prizeHolder);
            TextView dynamicText = (TextView) dialog.findViewById(R.id.dynamicText);
            // A missing tour_type extra makes toLowerCase throw here; the catch below then clears
            // the touch-blocking flag and no popup appears.
            if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t007")) {
                dynamicText.setVisibility(View.VISIBLE);
                setupLearnMoreLink(dynamicText);
            }
            populatePrizeRows(jsonArray, prizeHolder);
            TextView popupOk = (TextView) dialog.findViewById(R.id.popupOk);
            popupOk.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    dialog.dismiss();
                }
            });
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Returning true for the back key's release consumes it before the dialog's
                    // own back handling, so back does not close the popup and OK remains the way
                    // to dismiss it and clear the touch flag.
                    boolean keyDown = true;

                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        Log.e("dialog true", "************************");
                    } else {
                        Log.e("dialog false", "************************");
                        keyDown = false;
                    }
                    return keyDown;
                }
            });
            dialog.setCancelable(true);
            // Touches outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        }

    }

    /**
     * Adds one row per payout element. The label is the ordinal place plus a winner string, so
     * index 0 uses ordinalSuffix(1), and the first row is colored purplish_blue. The amount format
     * depends on tour_type; a type that matches none of the branches leaves the amount text as
     * inflated.
     */
    public void populatePrizeRows(JSONArray array, LinearLayout prizeHolder) {
        try {
            for (int i = 0; i < array.length(); i++) {
                View rowView = getLayoutInflater().inflate(R.layout.leaderboard_prizerow, null, false);
                TextView prizeText = (TextView) rowView.findViewById(R.id.prizeText);
                TextView prizeAmount = (TextView) rowView.findViewById(R.id.prizeAmount);

                JSONObject obj = array.getJSONObject(i);
                if (i == 0) {
                    prizeText.setTextColor(getResources().getColor(R.color.purplish_blue));
                    prizeAmount.setTextColor(getResources().getColor(R.color.purplish_blue));
                }
                prizeText.setText(AppUtils.ordinalSuffix(i + 1) + " " + getResources().getString(R.string.WINNER_PRIZE));
                // t001 and t002 show the currency symbol followed by the prize value.
                if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t001") || getIntent().getStringExtra("tour_type").toLowerCase().equals("t002"))
                    prizeAmount.setText(CurrencyHelper.getCurrencySymbol() + " " + obj.getString("prize"));
                // For t003 only the first element is used: its row reads TOP, the winners count
                // and WIN, it is added, and the method returns.
                if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t003")) {
                    prizeText.setText(getString(R.string.TOP) + " " + obj.getString("winners") + " " + getString(R.string.WIN));
                    prizeAmount.setText(CurrencyHelper.getCurrencySymbol() + " " + obj.getString("prize"));
                    prizeHolder.addView(rowView);
                    return;
                }
                // t004 and t008 show a product name in place of an amount.
                if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t004") || getIntent().getStringExtra("tour_type").toLowerCase().equals("t008")) {
                    prizeAmount.setText(obj.getString("product_name"));
                }
                // t005 labels the row by its position field instead of the ordinal place.
                if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t005")) {
                    prizeText.setText("Rank " + obj.getString("position"));
                    prizeAmount.setText(CurrencyHelper.getCurrencySymbol() + " " + obj.getString("prize"));
                }
                if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t006")) {
                    // prize is read as an int only to pick the singular string when it equals 1
                    // and the plural otherwise; the displayed number comes from the string value.
                    String prize = (obj.getInt("prize") == 1) ? getResources().getString(R.string.WIN_BLLING) : getResources().getString(R.string.WIN_BLLINGS);
                    prizeAmount.setText(obj.getString("prize") + " " + prize);
                    prizeText.setText("Rank " + obj.getString("position"));
                }
                if (getIntent().getStringExtra("tour_type").toLowerCase().equals("t007")) {
                    prizeAmount.setText(CurrencyHelper.getCurrencySymbol() + " " + obj.getString("prize"));
                }
                prizeHolder.addView(rowView);
            }

        } catch (Exception e) {
            // A JSON error ends the loop, and rows already added stay in the holder.
            e.printStackTrace();
        }
    }


    /**
     * Requests the first page behind a loading indicator. On status 1 it appends the all_score
     * rows, sets the header texts from userscore[0], attaches a new adapter and layout manager,
     * and registers the prizes click and load-more handlers; any other status shows the server
     * message in an error popup.
     */
    public void loadLeaderboard() {
        try {
            JSONObject object = new JSONObject();
            object.put("ticketId", ticketId);
            object.put("tid", tournamentId);
            object.put("page_no", pageNo);
            DialogHelper.getInstance().showLoading("", this);
            ApiJsonRequest mRequest = new ApiJsonRequest(AppUtils.getLeaderboardUrl(), object, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject response) {
                    try {
                        DialogHelper.getInstance().dismissLoading();
                        if (response.getInt("status") == 1) {
                            // Advancing pageNo here makes the next loadNextPage call ask for the
                            // following page.
                            pageNo++;

                            for (int i = 0; i < response.getJSONObject("data").getJSONArray("all_score").length(); i++) {
                                LeaderboardEntry entry = new LeaderboardEntry();
                                entry.setData(response.getJSONObject("data").getJSONArray("all_score").getJSONObject(i));
                                entries.add(entry);
                            }

                            // A userscore status of 0 or 1 is shown as not played. Otherwise an
                            // isSuspect of 2 shows the under-review text, and any other case shows
                            // the ordinal position and the scores value.
                            if (response.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("status") == 0 || response.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("status") == 1) {
                                rankText.setText("You have not played yet.");
                                scoreText.setText("Highest score is --");
                                playedCountText.setText(response.getJSONObject("data").getString("total_player_played") + " " + "players have played so far");
                            } else {
                                if ((response.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).has("isSuspect") && response.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("isSuspect") == 2)) {
                                    rankText.setText("Your score is Under Review");
                                    scoreText.setText("Highest score is --");
                                    playedCountText.setText(response.getJSONObject("data").getString("total_player_played") + " " + "players have played so far");
                                } else {
                                    rankText.setText("Rank is " + AppUtils.ordinalSuffix(response.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("position")));
                                    scoreText.setText("Highest score is " + response.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("scores"));
                                    playedCountText.setText(response.getJSONObject("data").getString("total_player_played") + " " + "players have played so far");
                                }
                            }

                            // The adapter shares the entries list, so rows that loadNextPage
                            // appends appear after a notify call. Its constructor also attaches
                            // the scroll listener that drives paging.
                            LinearLayoutManager manager = new LinearLayoutManager(Activity_Leaderboard.this);
                            manager.setOrientation(LinearLayoutManager.VERTICAL);
                            adapter = new LeaderboardAdapter(leaderboardList, entries, Activity_Leaderboard.this, manager, ticketId);
                            leaderboardList.setLayoutManager(manager);
                            leaderboardList.setAdapter(adapter);
                            parentLayout.setVisibility(View.VISIBLE);
                            prizesLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // The listener keeps this response, so the popup lists the
                                        // payout_structure from the first-page response.
                                        showPrizesPopup(response.getJSONObject("data").getJSONArray("payout_structure"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // Appending null makes the adapter report the loading view
                                    // type at the new last position, shown until loadNextPage
                                    // removes it.
                                    entries.add(null);
                                    adapter.notifyItemInserted(entries.size() - 1);
                                    loadNextPage();
                                }
                            });
                        } else {
                            DialogHelper.getInstance().showPopup(response.getString("message"), Activity_Leaderboard.this, "Error", 2);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only hides the loading indicator; no error is shown and
                    // pageNo stays the same.
                    DialogHelper.getInstance().dismissLoading();

                }
            });
            NetworkManager.getInstance(this).addToRequestQueue(mRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches page pageNo from the load-more endpoint without the loading dialog, because the
     * list's trailing placeholder serves as the indicator. It relies on onLoadMore having appended
     * that null first, since the success, non-1 status and network-error paths each remove the
     * last element.
     */
    public void loadNextPage() {
        try {
            JSONObject object = new JSONObject();
            object.put("ticketId", ticketId);
            object.put("tid", tournamentId);
            object.put("page_no", pageNo);

            ApiJsonRequest mRequest = new ApiJsonRequest(AppUtils.getLoadMoreUrl(), object, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject response) {
                    try {

                        if (response.getInt("status") == 1) {

                            pageNo++;
                            //remove loading view
                            entries.remove(entries.size() - 1);
                            // After the removal, entries.size() equals the placeholder's former
                            // index. With 21 items and the placeholder at 20, the list shrinks to
                            // 20 and position 20 is reported removed.
                            adapter.notifyItemRemoved(entries.size());


                            //add items one by one
                            for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                LeaderboardEntry entry = new LeaderboardEntry();
                                // Here data is the array of rows itself, unlike the first-page
                                // response, where the rows sit under data.all_score.
                                entry.setData(response.getJSONArray("data").getJSONObject(i));
                                entries.add(entry);
                            }

                            adapter.notifyDataSetChanged();
                            // Clearing the adapter's loading flag lets the next near-end scroll
                            // trigger another page; without it, paging would stop after this load.
                            adapter.resetLoading();


                        } else {
                            // On a non-1 status the placeholder is removed and loading is reset,
                            // so a later scroll retries the same pageNo.
                            entries.remove(entries.size() - 1);
                            adapter.notifyItemRemoved(entries.size());
                            adapter.resetLoading();
                            DialogHelper.getInstance().showPopup(response.getString("message"), Activity_Leaderboard.this, "Error", 2);

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissLoading();
                    // A failed request likewise drops the placeholder and resets loading, leaving
                    // pageNo unchanged for a retry.
                    entries.remove(entries.size() - 1);
                    adapter.notifyItemRemoved(entries.size());
                    adapter.resetLoading();

                }
            });
            NetworkManager.getInstance(this).addToRequestQueue(mRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be bound and ticketId and tid read before loadLeaderboard runs, because its
        // request body carries the ids and its response callbacks write to those views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__leaderboard);
        entries = new ArrayList<>();
        leaderboardList = (RecyclerView) findViewById(R.id.leaderBoardList);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rankText = (TextView) findViewById(R.id.leaderTitle);
        scoreText = (TextView) findViewById(R.id.tv_score);
        ticketId = getIntent().getStringExtra("ticketId");
        tournamentId = getIntent().getStringExtra("tid");
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);
        topResultLayout = (LinearLayout) findViewById(R.id.topResultLayout);
        playedCountText = (TextView) findViewById(R.id.playedText);
        prizesLayout = (LinearLayout) findViewById(R.id.prizesLayout);
        // The header gradient comes from the gradient_up and gradient_down intent extras.
        topResultLayout.setBackground(AppUtils.createGradient(getIntent().getStringExtra("gradient_up"), getIntent().getStringExtra("gradient_down")));
        setupToolbar();
        loadLeaderboard();
    }
}
