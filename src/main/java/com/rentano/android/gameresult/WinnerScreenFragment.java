/*
 * Shows a player's tournament result from a JSON response: a headline card with their outcome, the
 * top leaderboard rows, a per-game score row, and share actions. The JSON text and ticket id come
 * in through the constructor, are parsed into resultJson, and survive recreation through
 * onSaveInstanceState and onCreate. onViewCreated binds views, reads gradient colors and quote
 * arrays, wires handlers, then calls applyTournamentBackground, showResult, addWinnerRows and
 * addGameRows in that order. Sharing runs from shareViaBranch through the short-link callback into
 * shareResultViaIntents, which reports each target through trackShare and logShareToFirebase.
 */
package com.rentano.android.gameresult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AppPreferences;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.NetworkImageLoader;
import com.rentano.android.utils.RoundedImage;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own gesture listener so that a touch on the "tap for result" text can reveal
 * the result panel; of the gesture callbacks, only onDown acts, and the rest return false or do
 * nothing.
 */
public class WinnerScreenFragment extends Fragment implements GestureDetector.OnGestureListener {
    TextView userScoreLabel;
    LinearLayout winnerLayout;
    LinearLayout userScoreLayout;
    LinearLayout moreWinnersLayout;
    TextView userScoreText;
    TextView tapForResultText;
    /**
     * Public and static, so it is shared across all instances, and each onViewCreated overwrites
     * it with the newest bound view; applyTournamentBackground paints it.
     */
    public static LinearLayout headerLayout;
    public static LinearLayout scoreHeaderLayout;
    /**
     * The sliding result panel; it is shown with the trans_top_in animation and hidden with
     * trans_bottom_out, and resultShownState mirrors its visibility.
     */
    public static LinearLayout resultLayout;
    TextView winnerPositionText,amountWinText;
    TextView winnerPosText;
    TextView winnerPositionScoreText,amountWinScoreText,winnerPosScoreText;
    TextView winnerFooterText,leaderBoardButton,shareScoreText;
    ImageView winnerIcon,leftSideImage,rightSideImage,winnerIconScore;
    public static LinearLayout backScoreLayout;
    /**
     * Color strings taken from the host activity's intent extras; Color.parseColor turns them into
     * the two ends of the header gradient.
     */
    String gradientUp,gradientDown;
    /**
     * The parsed response. Every reader goes through data.userscore[0] for the current player and
     * data.all_score for the leaderboard, so both arrays must be present for the screen to fill
     * in.
     */
    JSONObject resultJson;
    FrameLayout winnerPosFrame;
    FrameLayout winnerPosDetailFrame;
    FrameLayout shareResultFrame;
    View toolbar;
    GestureDetector gestureDetector;

    /**
     * Set to 1 whenever the result panel slides in and to 0 when the back-score layout hides it;
     * static, so the value is shared across instances.
     */
    public  static int resultShownState=0;
    /**
     * The three quote arrays are loaded in onViewCreated before showResult runs, because
     * showResult picks a random entry from one of them for the footer.
     */
    String looserQuotes[];
    String winnerQuotes[];
    String missedQuotes[];
    /**
     * Matched against each all_score entry's ticket_id to highlight the player's own row, and
     * passed on to MoreResult.
     */
    String ticketId;

    /**
     * The unparsed response is kept as text because that is what goes into the saved-state Bundle;
     * resultJson is rebuilt from it.
     */
    String rawJson=null;
    /**
     * The number of all_score entries. It caps the first leaderboard batch at five rows and hides
     * the leaderboard button when there are five or fewer entries.
     */
    int allScoreCount=0;
    /**
     * Stores the raw JSON and ticket id, then parses the JSON. If parsing fails, resultJson stays
     * null; if the JSON parses but lacks data.all_score, resultJson is set but allScoreCount stays
     * 0.
     */
    public WinnerScreenFragment(String rawJson,String ticketId) {
        try{
            this.rawJson=rawJson;
            this.ticketId=ticketId;
             resultJson =new JSONObject(rawJson);
           allScoreCount = resultJson.getJSONObject("data").getJSONArray("all_score").length();

        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    /**
     * This leaves resultJson, rawJson and ticketId null until onCreate restores them from the
     * saved state. Without them the methods that read them end in their catch blocks, and
     * allScoreCount 0 hides the leaderboard button.
     */
    public WinnerScreenFragment() {

    }


    /**
     * Returns a value from 0 to max - 1 using a new Random each call. java.util.Random.nextInt
     * throws IllegalArgumentException when max is 0, so an empty quote array ends showResult in
     * its catch block.
     */
    public int randomIndex(int max) {
        Random rand = new Random();
        int n = rand.nextInt(max);
        return n;

    }

    /**
     * Fills both the header card and the score detail card with matching text and icons. A
     * userscore[0] status of 2 takes the ranked path, and any other status takes the missed path.
     * Within the ranked path, winner == 1 chooses a rank-specific or generic "you won" layout,
     * while any other winner value shows the consolation layout. Any missing JSON field throws,
     * and the catch leaves the views as far as they were filled.
     */
    public void showResult() {
        try {
            int statusScore= resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("status");
            if(statusScore==2) {
                int userRank=resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("position");
                int isWinner=resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("winner");
                if(isWinner==1) {
                    if (userRank == 1) {
                        winnerIcon.setImageResource(R.drawable.rank_first);
                        winnerIconScore.setImageResource(R.drawable.rank_first);
                        winnerPositionText.setText(getActivity().getResources().getString(R.string.FIRST_RANK));
                        winnerPositionScoreText.setText(getActivity().getResources().getString(R.string.FIRST_RANK));
                        // The prize line depends on tour_type, compared in lower case. For t004 or
                        // t008 it shows product_name, for t006 it shows a fixed label, and for
                        // anything else it shows the currency symbol plus winning_amount. For
                        // example, a winning_amount of "50" becomes the WON string, a space, the
                        // symbol, and "50".
                        if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t004") || resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t008")){
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) + " " + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("product_name"));
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) + " " + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("product_name"));
                        }
                        else if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t006")){
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) +" Bling");
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) +" Bling");
                        }
                        else {
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) + " " + RentanoUtils.getCurrencySymbol() + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) + " " + RentanoUtils.getCurrencySymbol() + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));

                        }
                        // Players beaten is the leaderboard size minus the rank. For example, with
                        // 10 all_score entries and rank 1, the text reads "You beat 9 other
                        // players".
                        winnerFooterText.setText("You beat " + String.valueOf(resultJson.getJSONObject("data").getJSONArray("all_score").length() - userRank) + " other players to come first! Well done!");

                    } else if (userRank == 2) {
                        winnerIcon.setImageResource(R.drawable.rank_second);
                        winnerPositionText.setText(getActivity().getResources().getString(R.string.SECOND_RANK));
                        winnerIconScore.setImageResource(R.drawable.rank_second);
                        winnerPositionScoreText.setText(getActivity().getResources().getString(R.string.SECOND_RANK));
                        if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t004") || resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t008")){
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) + " " + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("product_name"));
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) + " " + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("product_name"));
                        }
                        else if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t006")){
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) +" Bling");
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) +" Bling");
                        }
                        else {
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) + " " + RentanoUtils.getCurrencySymbol() + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) + " " + RentanoUtils.getCurrencySymbol() + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));

                        }
                        winnerFooterText.setText("You beat " + String.valueOf(resultJson.getJSONObject("data").getJSONArray("all_score").length() - userRank) + " other players to come second! Well done!");

                    } else if (userRank == 3) {
                        winnerPositionText.setText(getActivity().getResources().getString(R.string.THIRD_RANK));
                        winnerIcon.setImageResource(R.drawable.rank_third);
                        winnerIconScore.setImageResource(R.drawable.rank_third);
                        winnerPositionScoreText.setText(getActivity().getResources().getString(R.string.THIRD_RANK));
                        if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t004") || resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t008")){
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) + " " + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("product_name"));
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) + " " + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("product_name"));
                        }
                        else if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t006")){
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) +" Bling");
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) +" Bling");
                        }
                        else {
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) + " " + RentanoUtils.getCurrencySymbol() + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) + " " + RentanoUtils.getCurrencySymbol() + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));

                        }
                        winnerFooterText.setText("You beat " + String.valueOf(resultJson.getJSONObject("data").getJSONArray("all_score").length() -userRank) + " other players to come third! Well done!");

                    } else {
                        // Ranks above 3 get no medal icon; the rank is drawn as a number inside
                        // the position frames instead. The "00" pattern pads to two digits, so 7
                        // shows as "07", while 12 and 123 show unchanged.
                        DecimalFormat df = new DecimalFormat("00");
                        winnerPositionText.setText(getActivity().getResources().getString(R.string.YOU_WON));
                        winnerIcon.setVisibility(View.GONE);
                        winnerPosFrame.setVisibility(View.VISIBLE);
                        winnerPosText.setText(df.format(userRank));
                        winnerIconScore.setVisibility(View.GONE);
                        winnerPosDetailFrame.setVisibility(View.VISIBLE);
                        winnerPosScoreText.setText(df.format(userRank));
                        winnerPositionScoreText.setText(getActivity().getResources().getString(R.string.YOU_WON));
                        if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t004") || resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t008")){
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) + " " + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("product_name"));
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) + " " + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("product_name"));
                        }
                        else if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t006")){
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) +" Bling");
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) +" Bling");
                        }
                        else {
                            amountWinText.setText(getActivity().getResources().getString(R.string.WON) + " " + RentanoUtils.getCurrencySymbol() + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));
                            amountWinScoreText.setText(getActivity().getResources().getString(R.string.WON) + " " + RentanoUtils.getCurrencySymbol() + resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));

                        }

                    }
                    // The popup's button is what clears the first-time-winner preference, so the
                    // popup reappears on later wins until the player taps it.
                    if (AppPreferences.getInstance().isFirstTimeWinner()) {
                        showImagePopup("\nVerify your profile to claim your prize.",getActivity(),"Congratulations on \n your first win!",R.drawable.congratulations,"OK");
                    }

                    // A random entry from WINNER_QUOTES, wrapped in double quotes, becomes the
                    // footer text.
                    winnerFooterText.setText("\"" + winnerQuotes[randomIndex(winnerQuotes.length)] + "\"");

                }else{
                    // The non-winning branch still shows the padded rank in both position frames
                    // and blanks both prize lines.
                    DecimalFormat df = new DecimalFormat("00");
                    winnerIcon.setVisibility(View.GONE);
                    winnerPosFrame.setVisibility(View.VISIBLE);
                    winnerPosText.setText(df.format(userRank));
                    winnerPositionText.setText("It’s alright. At least you tried.");
                    amountWinText.setText("");
                    winnerIconScore.setVisibility(View.GONE);
                    winnerPosDetailFrame.setVisibility(View.VISIBLE);
                    winnerPosScoreText.setText(df.format(userRank));
                    winnerPositionScoreText.setText("It’s alright. At least you tried.");
                    amountWinScoreText.setText("");
                    winnerFooterText.setText("\"" + looserQuotes[randomIndex(looserQuotes.length)] + "\"");
                }




            }
            else{
                // The missed branch uses the missed_tournament icon instead of a rank number, so
                // both position frames are hidden.
                DecimalFormat df = new DecimalFormat("00");
                winnerIcon.setVisibility(View.VISIBLE);
                winnerIcon.setImageResource(R.drawable.missed_tournament);
                winnerPosFrame.setVisibility(View.GONE);
                winnerPositionText.setText("Oops! You missed it this time!");
                amountWinText.setText("");
                winnerIconScore.setVisibility(View.VISIBLE);
                winnerIconScore.setImageResource(R.drawable.missed_tournament);
                winnerPosDetailFrame.setVisibility(View.GONE);
                winnerPositionScoreText.setText("Oops! You missed it this time!");
                amountWinScoreText.setText("");
                winnerFooterText.setText("\"" + missedQuotes[randomIndex(missedQuotes.length)] + "\"");
                // INVISIBLE rather than GONE keeps the share controls' space in the layout, so the
                // cards do not shift.
                shareResultFrame.setVisibility(View.INVISIBLE);
                shareScoreText.setVisibility(View.INVISIBLE);

            }

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Clears the target layout, then inflates one row for each all_score entry from index up to,
     * but not including, count. The caller must keep count within all_score's length; otherwise
     * getJSONObject throws, and the catch keeps only the rows added before that point.
     * onViewCreated calls it with 0 and up to 5 for the top list, and the leaderboard button calls
     * it with 5 and the full length for the rest.
     */
    public void addWinnerRows(int index, int count,LinearLayout layout) {
        try {
            layout.removeAllViews();
            for (int i =index ; i <count; i++) {
                // Inflating with a null parent and attachToRoot false returns the row alone, so
                // addView at the end of the loop is what attaches it.
                View winnerRow = getActivity().getLayoutInflater().inflate(R.layout.row_winner, null, false);
                final TextView srNo = (TextView) winnerRow.findViewById(R.id.srNo);
                final TextView winnerName = (TextView) winnerRow.findViewById(R.id.winnerName);
                final TextView winnerRank = (TextView) winnerRow.findViewById(R.id.winnerRank);
                final TextView winnerAmount = (TextView) winnerRow.findViewById(R.id.winnerAmount);
                final RoundedImage image = (RoundedImage) winnerRow.findViewById(R.id.winerImage);
                ImageView productImg = (ImageView) winnerRow.findViewById(R.id.productImg);
                TextView topShadow=(TextView) winnerRow.findViewById(R.id.topShadow);
                // The click listener is an anonymous class and needs a variable that does not
                // change, so it captures this per-row copy instead of the loop counter.
                int ii = i;
                winnerName.setText(resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(i).getString("name"));
                winnerRank.setText(RentanoUtils.formatTwoDecimals(resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(i).getDouble("scores")));
                // A non-null profileurl is loaded over the network. Otherwise the avatar name is
                // resolved as a drawable resource in the app package, and an id of 0 means there
                // is no such drawable, so the layout's default image stays.
                if(!resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(i).isNull("profileurl")){
                    loadAvatar(image, RentanoUtils.buildImageUrl(1,resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(i).getString("profileurl")));
                }else {
                    String avtarImage=resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(i).getString("avatar");
                    int rid = getResources().getIdentifier(avtarImage, "drawable", getActivity().getPackageName());
                    if(rid!=0){
                        image.setImageDrawable(getActivity().getResources().getDrawable(rid));
                    }
                }
                winnerRank.setTextColor(getActivity().getResources().getColor(R.color.APP_COLOR));

                ///Highlight user record
                if (ticketId.equals(resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(i).getString("ticket_id"))) {
                    winnerName.setTextColor(getActivity().getResources().getColor(R.color.APP_COLOR));
                    winnerAmount.setTextColor(getActivity().getResources().getColor(R.color.APP_COLOR));
                    srNo.setTextColor(getActivity().getResources().getColor(R.color.APP_COLOR));
                    topShadow.setVisibility(View.VISIBLE);
                    // The highlighted row and its shadow strip are raised to elevation 10, and the
                    // strip is turned 180 degrees so it sits as a shadow above the row.
                    topShadow.setElevation(10);
                    topShadow.setRotation(180);
                    winnerRow.setElevation(10);


                }
                DecimalFormat df = new DecimalFormat("00");
                // The serial number is the zero-based index plus one, padded, so i = 0 shows "01".
                srNo.setText(String.valueOf(df.format(i + 1)));
                int isWinner= resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(i).getInt("winner");
                if(isWinner== 1) {
                    // Each row's winner flag is its own, but the tour type is always read from the
                    // current player's userscore[0]. Product tours hide the amount text and show
                    // the product image instead.
                    if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t004") || resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t008")){
                        winnerAmount.setVisibility(View.GONE);
                        productImg.setVisibility(View.VISIBLE);
                    }
                  else  if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t006")){
                        // This inner catch swallows a missing winning_amount, so the row is still
                        // added with the bling image and no amount.
                        try {
                            productImg.setVisibility(View.VISIBLE);
                            productImg.setImageResource(R.drawable.blings_small);
                            winnerAmount.setText(resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(i).getString("winning_amount"));
                        }catch (Exception e){}
                    }
                    else {
                        winnerAmount.setText(RentanoUtils.getCurrencySymbol() + resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(i).getString("winning_amount"));
                    }

                }else{
                    // Rows for non-winners show "--" in the amount column.
                    winnerAmount.setText("--");
                }
                winnerRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                             // Tapping a row opens a dialog showing that row's score to six
                             // decimals, read again from resultJson at click time.
                             DialogHelper.getInstance().showScoreDialog(RentanoUtils.formatSixDecimals(resultJson.getJSONObject("data").getJSONArray("all_score").getJSONObject(ii).getDouble("scores")), getActivity());
                        } catch (Exception e) {e.printStackTrace();}
                    }
                });

                layout.addView(winnerRow);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The Handler is created with no Looper argument, so it is bound to the calling thread's
     * Looper. That thread is the UI thread when this is called from addWinnerRows. The loader
     * hands back a Bitmap in msg.obj, and the handler fades the avatar in and sets the bitmap. Any
     * failure, including a non-Bitmap obj, is only logged.
     */
    public void loadAvatar(final RoundedImage avatar,String avatarUrl){
        try{
            @SuppressLint("HandlerLeak") final Handler handler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    try {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        avatar.startAnimation(AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_in));
                        avatar.setImageBitmap(bitmap);
                    } catch (Exception e) {e.printStackTrace();}

                }
            };
            NetworkImageLoader loader=new NetworkImageLoader();
            loader.load(avatarUrl,"",handler,1,getActivity(),440.0,660.0,false);
        }catch (Exception e){e.printStackTrace();}}


    /**
     * Lists every activity that accepts ACTION_SEND with text/plain and builds a targeted intent
     * for each one. The message text is chosen by a substring of the package name, checked in this
     * order: twitter, facebook, whatsapp, messaging, mail, then everything else, and the first
     * match wins. Winner texts replace "=" with the tour_name extra and "+" with getPrizeText();
     * every occurrence is replaced, since String.replace replaces all matches. Any exception is
     * swallowed, and no chooser opens.
     */
    public void shareResultViaIntents(String Url){
        try{
            PackageManager pm = getActivity().getPackageManager();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            for (int i = 0; i < resInfo.size(); i++) {
                // Repackage each share target as a LabeledIntent; mail apps are left out here
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setType("text/plain");
                // The first four package checks are made on the lower-cased name, while the mail
                // check below compares the name as it is.
                if(packageName.toLowerCase().contains("twitter")){
                    if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("winner")==1){
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.TWITER_RESULT).replace("=", getActivity().getIntent().getStringExtra("tour_name")).replace("+",getPrizeText())+ " " +Url );}
                    else {
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.RESULT_LOST).replace("=", getActivity().getIntent().getStringExtra("tour_name"))+ " " +Url );}
                    // trackShare runs here while the list is being built, once for each matching
                    // installed app, not when the user picks a target.
                    trackShare("Twitter");
                } else if(packageName.toLowerCase().contains("facebook")){
                    if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("winner")==1){
                        intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.FACEBOOK_RESULT).replace("=", getActivity().getIntent().getStringExtra("tour_name")).replace("+",getPrizeText())+ " " +Url );}
                    else {
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.RESULT_LOST).replace("=", getActivity().getIntent().getStringExtra("tour_name"))+ " " +Url );
                    }
                    trackShare("Facebook");
                } else if(packageName.toLowerCase().contains("whatsapp")) {
                    if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("winner")==1){
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.WHATSAPP_RESULT).replace("=", getActivity().getIntent().getStringExtra("tour_name")).replace("+",getPrizeText())+ " " +Url );
                    }
                    else{
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.RESULT_LOST).replace("=", getActivity().getIntent().getStringExtra("tour_name"))+ " " +Url  );
                    }
                    trackShare("Whatsapp");
                }
                else if(packageName.toLowerCase().contains("messaging")){
                    if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("winner")==1){
                        intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.SMS_RESULT).replace("=", getActivity().getIntent().getStringExtra("tour_name")).replace("+",getPrizeText())+ " " +Url );}
                    else {
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.RESULT_LOST).replace("=", getActivity().getIntent().getStringExtra("tour_name"))+ " " +Url  );
                    }
                    trackShare("Messaging");
                }
                else if(packageName.contains("android.email") || packageName.contains("android.gm")){
                    // The subject is set, but continue skips adding the intent to intentList. Mail
                    // apps are reached only through the chooser's mailto base intent built below.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Playhub");
                    trackShare("Gmail");
                    continue;
                }
                else  {
                    // Other apps get the WHATSAPP_RESULT template with "*" replaced by the
                    // position and the link appended with no space in between. For non-winners,
                    // the literal phrase "and won +" is replaced by a space before "*" is filled
                    // in. If the template does not contain that exact phrase, the "+" stays in the
                    // text.
                    trackShare("Other");
                    if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("winner")==1){
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.WHATSAPP_RESULT).replace("=", getActivity().getIntent().getStringExtra("tour_name")).replace("+",getPrizeText()).replace("*",resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("position"))+Url  );
                    }else{
                        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.WHATSAPP_RESULT).replace("=", getActivity().getIntent().getStringExtra("tour_name")).replace("and won +", " ").replace("*",resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("position"))+Url  );
                    }
                }
                // A LabeledIntent is wrapped with the package name as its source, plus the app's
                // own label and icon, so the chooser lists it as that app.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
            // ACTION_SENDTO with a mailto: Uri resolves only to mail handlers, so the chooser's
            // base target carries mail apps, while the other apps come in through the extra
            // intents.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Playhub");
            if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("winner")==1){
                // Mail gets the same text as the "other apps" branch, including the "*" position
                // substitution and the "and won +" removal for non-winners.
                emailIntent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.WHATSAPP_RESULT).replace("=", getActivity().getIntent().getStringExtra("tour_name")).replace("+",getPrizeText()).replace("*",resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("position"))+ Url  );}
            else {
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.WHATSAPP_RESULT).replace("=", getActivity().getIntent().getStringExtra("tour_name")).replace("and won +", " ").replace("*",resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("position"))+Url );}

            Intent openInChooser = Intent.createChooser(emailIntent, "Share Via");
            LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
            // EXTRA_INITIAL_INTENTS places the labeled per-app intents in the chooser alongside
            // the mail targets that resolve from the base intent.
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            startActivity(openInChooser);}
        catch (Exception e){

        }

    }
    /**
     * Builds a borderless dialog with a transparent background from layout_for_image_popup and
     * fills in its title, message, icon and button label. While it is open, the host activity's
     * window is made untouchable. The button is the only handler in the code that clears that
     * flag, dismisses the dialog and records that the first win has been seen.
     */
    public void showImagePopup(String msg,final Activity activity,String title,int image,String buttonText){
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialogLayout = inflater.inflate(R.layout.layout_for_image_popup, null);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(dialogLayout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // This lookup goes through the dialog rather than through dialogLayout; both work because
        // setContentView has already run.
        TextView dlgMessage = (TextView) dialog.findViewById(R.id.dlgMessage);
        dlgMessage.setText(msg);
        TextView dlgTitle = (TextView) dialogLayout.findViewById(R.id.dlgTitle);
        dlgTitle.setText(title);
        ImageView dlgIcon = (ImageView) dialogLayout.findViewById(R.id.dlgIcon);
        dlgIcon.setImageResource(image);
        TextView dlgButtonText = (TextView) dialogLayout.findViewById(R.id.dlgButtonText);
        dlgButtonText.setText(buttonText);
        LinearLayout dlgButton = (LinearLayout) dialogLayout.findViewById(R.id.dlgButton);
        dlgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                dialog.dismiss();
                AppPreferences.getInstance().setFirstTimeWinner(false);

            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning true for the back key's ACTION_UP consumes the release, which keeps
                // back from closing the dialog even though it is cancelable. With outside touches
                // also disabled, the button is left as the way out. Every other key event returns
                // false and gets default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Log.e("dialog true","************************");
                    return true;
                }
                Log.e("dialog false","************************");
                return false;
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
    /**
     * Fills the player's score text and appends a single game row to userScoreLayout. The row
     * holds up to four game thumbnails from raw_score, a name, a final score and the ordinal
     * position. The layout is not cleared first, so each call adds another row.
     */
    public void addGameRows(){
        try{
            userScoreText.setText(RentanoUtils.formatTwoDecimals(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getDouble("scores")));
            // The row's name and score text come from the first raw_score entry only, even when
            // the tournament had several games.
            JSONObject userScoreDetails = resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").getJSONObject(0);
            View tournamentGame = getLayoutInflater().inflate(R.layout.row_tournament_game_result, null, false);
            TextView tournamentGameName = (TextView) tournamentGame.findViewById(R.id.gameNameResult);
            TextView tournamentGameScore = (TextView) tournamentGame.findViewById(R.id.tourScoreResult);
            ImageView gameIcon=(ImageView)tournamentGame.findViewById(R.id.tourgameIcon);
            ImageView gameIcon2=(ImageView)tournamentGame.findViewById(R.id.tourgameIcon2);
            ImageView gameIcon3=(ImageView)tournamentGame.findViewById(R.id.tourgameIcon3);
            ImageView gameIcon4=(ImageView)tournamentGame.findViewById(R.id.tourgameIcon4);
            TextView space=(TextView)tournamentGame.findViewById(R.id.space);
            TextView tournamentGameTime = (TextView) tournamentGame.findViewById(R.id.tourTime);
            // With more than one game, the single game name would be misleading, so it is hidden
            // and a spacer takes its place.
            if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").length()>1){
                space.setVisibility(View.VISIBLE);
                tournamentGameName.setVisibility(View.GONE);
            }
            // Entries beyond the fourth have no icon slot and are skipped. The first icon is
            // visible from the layout, and icons two to four are made visible only when their game
            // exists. For example, three games show three icons.
            for(int i=0;i<resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").length();i++){
                JSONObject scoreDetails = resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").getJSONObject(i);
                if(i==0){
                    RentanoUtils.loadBlurredImage(gameIcon,RentanoUtils.buildImageUrl(0,scoreDetails.getString("thumbnail_small")),getActivity());
                }
                if(i==1){
                    gameIcon2.setVisibility(View.VISIBLE);
                    RentanoUtils.loadBlurredImage(gameIcon2,RentanoUtils.buildImageUrl(0,scoreDetails.getString("thumbnail_small")),getActivity());
                }
                if(i==2){gameIcon3.setVisibility(View.VISIBLE);
                    RentanoUtils.loadBlurredImage(gameIcon3,RentanoUtils.buildImageUrl(0,scoreDetails.getString("thumbnail_small")),getActivity());
                }
                if(i==3){gameIcon4.setVisibility(View.VISIBLE);
                    RentanoUtils.loadBlurredImage(gameIcon4,RentanoUtils.buildImageUrl(0,scoreDetails.getString("thumbnail_small")),getActivity());
                }

            }
            tournamentGameName.setText(userScoreDetails.getString("gameName"));
            tournamentGameTime.setText(RentanoUtils.formatTwoDecimals(userScoreDetails.getDouble("finalScore")));
            tournamentGameScore.setText(RentanoUtils.ordinalSuffix(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getInt("position")));
            userScoreLayout.addView(tournamentGame);
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Builds one event map from the tournament name, the userscore[0] fields and one Game_n key
     * for each raw_score entry, numbered from 1. It then pushes that map to CleverTap and to
     * AnalyticsTracker as JSON. Failures are swallowed silently.
     */
    public void trackShare(String sharedState) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("Tournament_Name", getActivity().getIntent().getStringExtra("tour_name"));
            map.put("Score", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("scores"));
            map.put("isWinner", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winner"));
            map.put("Prize", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));
            map.put("Position", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("position"));
            map.put("Ticket_Amount", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("price"));
            map.put("Share_Through", sharedState);
            for(int i=0;i<resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").length();i++) {
                map.put("Game_"+(i+1), resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").getJSONObject(i).getString("gameName"));
            }
            Context context = getActivity();
            CleverTapAPI clevertap = CleverTapAPI.getDefaultInstance(context);
            clevertap.event.push("Share_Result", map);

            AnalyticsTracker.getInstance(getActivity(), ApiUrls.organicLabel).trackEvent("Share_Result",new JSONObject(map),ApiUrls.hostEventsUrl);

        } catch (Exception e ) { }
        // This call sits outside the try block, so the Facebook and Firebase events are still
        // attempted when the first two trackers fail.
        logShareToFirebase(sharedState);
    }
    /**
     * Builds a Branch link whose canonical id is "resultID/" followed by the player's ticket_id,
     * tagged for result sharing, with the legal-state label as its stage. generateShortUrl calls
     * back asynchronously, and only then is the chooser built.
     */
    public void shareViaBranch(){
        try{
            BranchUniversalObject buo = new BranchUniversalObject()
                    .setCanonicalIdentifier("resultID"+"/"+resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("ticket_id"))
                    .setTitle("Playhub " )
                    .setContentDescription( "Skill game tournaments.")

                    .setContentImageUrl("https://cdn.playhub.example/images/branch_share_image.png");

            LinkProperties lp = new LinkProperties()
                    .addTag("Result_Share")
                    .setChannel("Android_Share")
                    .setFeature("Share")
                    .setStage(RentanoUtils.getLegalStateLabel())
                    .setCampaign("Result_Default").addControlParameter("$desktop_url", "https://playhub.example/download");
            // On an error the callback can receive a null url. It is turned into an empty string,
            // so the share sheet still opens, with the text but no link.
            buo.generateShortUrl(getActivity(), lp,
                    new io.branch.referral.Branch.BranchLinkCreateListener() {
                        @Override
                        public void onLinkCreate(String url, io.branch.referral.BranchError error) {
                            shareResultViaIntents(url == null ? "" : url);
                        }
                    });
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Sends the same fields as trackShare, as a Bundle, to the Facebook app events logger and then
     * to Firebase Analytics. If the Facebook call throws, the Firebase call is skipped, and the
     * catch is silent.
     */
    public void logShareToFirebase(String Shared) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("Tournament_Name", getActivity().getIntent().getStringExtra("tour_name"));
            bundle.putString("Score", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("scores"));
            bundle.putString("isWinner", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winner"));
            bundle.putString("Prize", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount"));
            bundle.putString("Position", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("position"));
            bundle.putString("Ticket_Amount", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("price"));
            bundle.putString("Share_Through", Shared);
            for(int i=0;i<resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").length();i++) {
                bundle.putString("Game_"+(i+1), resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getJSONArray("raw_score").getJSONObject(i).getString("gameName"));
            }

            AppEventsLogger facebookAppEventsLogger = AppEventsLogger.newLogger(getActivity());
            facebookAppEventsLogger.logEvent("Share_Result", bundle);
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            firebaseAnalytics.logEvent("Share_Result", bundle);
        }catch (Exception e){

        }
    }
    /**
     * For t004 or t008 tours the prize is product_name. Every other tour type, t006 included, gets
     * the currency symbol, a space and winning_amount, so "50" becomes the symbol, a space and
     * "50". On any failure the method returns an empty string.
     */
    public  String getPrizeText(){
    String prizeText="";
    try{
        if(resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t004") || resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tour_type").toLowerCase().equals("t008")){
            prizeText = resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("product_name");
        }
        else
            {
                prizeText = RentanoUtils.getCurrencySymbol() +" "+ resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("winning_amount");
        }

    }catch (Exception e){e.printStackTrace();}
    return prizeText;
    }
    /**
     * Paints headerLayout and scoreHeaderLayout based on the host intent's tour_type extra, not on
     * the JSON. t005, t002 and t007 use fixed drawables, and every other type gets a gradient with
     * gradientDown at the top and gradientUp at the bottom.
     */
    public void applyTournamentBackground() {
        try {
            // The colors are parsed before the tour type is checked, so a null or malformed
            // gradient extra throws here. The catch then leaves both backgrounds unchanged, even
            // for the fixed-drawable types.
            int colors[] = {Color.parseColor(gradientDown), Color.parseColor(gradientUp)};

            GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            mGradientDrawable.setCornerRadius(0f);
            if(getActivity().getIntent().getStringExtra("tour_type").toLowerCase().equals("t005")) {
                headerLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.jackpot_full));
                scoreHeaderLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg));
            }else if(getActivity().getIntent().getStringExtra("tour_type").toLowerCase().equals("t002")){
                headerLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bigvalue_full));
                scoreHeaderLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.background_texture));
            }else if(getActivity().getIntent().getStringExtra("tour_type").toLowerCase().equals("t007")){
                headerLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_dynamic));
                scoreHeaderLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.background_max));
            }
            else {
                // The same GradientDrawable instance is set as the background of both layouts.
                headerLayout.setBackground(mGradientDrawable);
                scoreHeaderLayout.setBackground(mGradientDrawable);
            }
        }catch (Exception e){
        }
    }



    /**
     * Adds nothing beyond the superclass behavior.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring only when rawJson is still null keeps data passed through the constructor from
        // being overwritten. This restore path fills in the fields after recreation through the
        // no-argument constructor.
        if (rawJson == null && savedInstanceState != null && savedInstanceState.getString("rawJson") != null) {
            try {
                rawJson = savedInstanceState.getString("rawJson");
                ticketId = savedInstanceState.getString("ticketId");
                resultJson = new JSONObject(rawJson);
                allScoreCount = resultJson.getJSONObject("data").getJSONArray("all_score").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the raw text and ticket id are saved; resultJson and allScoreCount are rebuilt from
        // them in onCreate.
        outState.putString("rawJson", rawJson);
        outState.putString("ticketId", ticketId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated without attaching it to the container; the fragment machinery
        // attaches it, and onViewCreated binds its children.
        return inflater.inflate(R.layout.activity_winner_screen, container, false);
    }
     //gesture listener
    public boolean onDown(MotionEvent e) {
        // Runs at the start of any touch on the "tap for result" text, which reveals the result
        // panel. Returning true tells the detector the gesture is being handled.
        resultLayout.setVisibility(View.VISIBLE);
        Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.trans_top_in);
        resultLayout.setAnimation(animation);
        resultShownState=1;
        return true;
    }
    /**
     * The remaining gesture callbacks are not used; they return false or do nothing.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {

        return false;
    }
    public void onLongPress(MotionEvent e) {
    }
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
        return false;
    }
    public void onShowPress(MotionEvent e) {
    }
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    /**
     * Reapplies the header backgrounds each time the fragment resumes, using the same intent
     * extras as the first paint.
     */
    public void onResume(){
        super.onResume();
        applyTournamentBackground();
    }
    /**
     * Binding and setup run inside one try block, so an exception at any step skips every later
     * step, including the result, leaderboard and toolbar setup.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            //user ui bind logic
            userScoreLabel = (TextView) view.findViewById(R.id.userScore);
            winnerLayout = (LinearLayout) view.findViewById(R.id.winnerLayout);
            userScoreLayout = (LinearLayout) view.findViewById(R.id.userScoreLayout);
            winnerPositionText = (TextView) view.findViewById(R.id.winnerPosition);
             winnerPositionScoreText=(TextView)view.findViewById(R.id.winnerPositionScore);
             amountWinText = (TextView) view.findViewById(R.id.amountWin);
            amountWinScoreText=(TextView)view.findViewById(R.id.amountWinScore);
            winnerIcon = (ImageView) view.findViewById(R.id.winnerIcon);
            winnerIconScore=(ImageView)view.findViewById(R.id.winnerIconScore);
            userScoreText = (TextView) view.findViewById(R.id.userScore);
            headerLayout = (LinearLayout) view.findViewById(R.id.header);
            resultLayout=(LinearLayout)view.findViewById(R.id.resultView);
            tapForResultText=(TextView)view.findViewById(R.id.tapForResult);
            winnerPosText = (TextView) view.findViewById(R.id.WinerPos);
            winnerPosFrame = (FrameLayout) view.findViewById(R.id.winnerPosLayout);
            winnerPosDetailFrame = (FrameLayout) view.findViewById(R.id.winnerPosLayoutDetail);
             winnerPosScoreText=(TextView)view.findViewById(R.id.WinerPosScore);
            winnerFooterText = (TextView) view.findViewById(R.id.winnerFooter);
            backScoreLayout=(LinearLayout)view.findViewById(R.id.backScore);
            scoreHeaderLayout=(LinearLayout)view.findViewById(R.id.scoreHeader);
            shareResultFrame=(FrameLayout)view.findViewById(R.id.shareResult);
            shareScoreText=(TextView)view.findViewById(R.id.shareScore);
            // The gradient color strings are read here and parsed later by
            // applyTournamentBackground.
            gradientUp = getActivity().getIntent().getStringExtra("gradient_up");
            gradientDown = getActivity().getIntent().getStringExtra("gradient_down");
            looserQuotes=getActivity().getResources().getStringArray(R.array.LOOSER_QUOTES);
            missedQuotes=getActivity().getResources().getStringArray(R.array.MISSED_QUOTES);
            winnerQuotes=getActivity().getResources().getStringArray(R.array.WINNER_QUOTES);
            leaderBoardButton=(TextView)view.findViewById(R.id.viewLeaderBoard);
            moreWinnersLayout=(LinearLayout)view.findViewById(R.id.morewinnerLayout);
            // The detector reports events to this fragment's OnGestureListener methods. It
            // receives only the touches forwarded by the listener below.
            gestureDetector=new GestureDetector(this);
            tapForResultText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
            // With five or fewer entries, the first batch already shows everyone, so there is
            // nothing to expand. Both statements hide the same button.
            if(allScoreCount<=5){leaderBoardButton.setVisibility(View.GONE);
                leaderBoardButton.setVisibility(View.GONE);}
            // The share frame and the share text both start the same Branch link flow.
            shareResultFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareViaBranch();
                }
            });
            shareScoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareViaBranch();
                }
            });

            // The button works as a three-state toggle keyed by its current text.
            // WINNER_LEADERBOARD shows rows from index 5 to the end, then switches to
            // WINNER_MORE_RESULTS if total_pages is above 0, or to WINNER_MINIMIZE otherwise.
            // WINNER_MORE_RESULTS opens MoreResult. Any other text collapses the extra rows and
            // resets the label. Changing those string resources changes which branch runs.
            leaderBoardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(leaderBoardButton.getText().toString().equals(getActivity().getString(R.string.WINNER_LEADERBOARD))) {
                        try {
                            addWinnerRows(5, resultJson.getJSONObject("data").getJSONArray("all_score").length(),moreWinnersLayout);
                            moreWinnersLayout.setVisibility(View.VISIBLE);
                            if (resultJson.getJSONObject("data").getInt("total_pages") > 0)
                                leaderBoardButton.setText(getActivity().getResources().getString(R.string.WINNER_MORE_RESULTS));

                            else
                                leaderBoardButton.setText(getActivity().getResources().getString(R.string.WINNER_MINIMIZE));
                        }catch (JSONException e ){e.printStackTrace();}
                    }else if(leaderBoardButton.getText().toString().equals(getActivity().getString(R.string.WINNER_MORE_RESULTS))){
                        try {
                            // MoreResult receives the player's ticket id and the tournament's tid
                            // from userscore[0].
                            Intent intent = new Intent(getActivity(), com.rentano.android.gameresult.MoreResult.class);
                            intent.putExtra("ticketId", ticketId);
                            intent.putExtra("tid", resultJson.getJSONObject("data").getJSONArray("userscore").getJSONObject(0).getString("tid"));
                            getActivity().startActivity(intent);
                        }catch (JSONException e){e.printStackTrace();}
                    }
                    else {
                       leaderBoardButton.setText(getActivity().getResources().getString(R.string.WINNER_LEADERBOARD));
                        moreWinnersLayout.setVisibility(View.GONE);
                    }
                }

            });
            // Hides the result panel with the bottom-out animation, repaints the headers and
            // resets resultShownState to 0.
            backScoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    resultLayout.setVisibility(View.GONE);
                    Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.trans_bottom_out);
                    resultLayout.setAnimation(animation);
                    applyTournamentBackground();
                    resultShownState=0;
                }
            });

            // The background is painted first, then the result cards, then the top leaderboard
            // rows, then the game row.
            applyTournamentBackground();
            showResult();
            // The first batch has at most five rows. For example, 3 entries add rows 0 to 2, and
            // 12 entries add rows 0 to 4, leaving rows 5 to 11 for the leaderboard button.
            if (allScoreCount < 5) {
                addWinnerRows(0, allScoreCount,winnerLayout);
            } else {
                addWinnerRows(0, 5,winnerLayout);
            }
            addGameRows();

            ///toolbar logic
            toolbar=view.findViewById(R.id.toolbar_winner);
            // The toolbar's right icon is replaced with the leaderboard image and opens the same
            // result panel as the tap text.
            rightSideImage=(ImageView)toolbar.findViewById(R.id.right_side_image);
            leftSideImage=(ImageView)toolbar.findViewById(R.id.left_side_img);
            rightSideImage.setVisibility(View.VISIBLE);
           rightSideImage.setImageResource(R.drawable.leaderboard);
            LinearLayout rightSideLayout=(LinearLayout)toolbar.findViewById(R.id.Right_Side_Layout);
            rightSideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultLayout.setVisibility(View.VISIBLE);
                    Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.trans_top_in);
                    resultLayout.setAnimation(animation);
                    resultShownState=1;

                }
            });
            // The left toolbar image hands navigation to the host activity's back handling.
            leftSideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   getActivity().onBackPressed();
                }
            });
            // A plain click on the tap text reveals the result panel in the same way as onDown,
            // setting resultShownState to 1.
            tapForResultText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resultLayout.setVisibility(View.VISIBLE);
                    Animation animation= AnimationUtils.loadAnimation(getActivity(), R.anim.trans_top_in);
                    resultLayout.setAnimation(animation);
                    resultShownState=1;
                }
            });
        }catch(Exception e){
            e.printStackTrace();

        }
    }

}
