/*
 * Shows the score of a finished practice game, uploads it, and then draws the player's recent
 * practice scores as bars against their best. onCreate parses the "result" extra into resultArray,
 * shows its first finalScore and calls sendScoreToServer. A save with status 1 triggers
 * getLastScoresFromServer, whose reply fills the average and passes the score list to
 * showLastScores, together with the maximum from getHighestScore. Each network method stores its
 * own name in the shared EventState, and the retry button calls that stored method back by
 * reflection once update has shown the no-network panel. Play again starts a countdown, and
 * onActivityResult repeats the display-and-upload path with the new result.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.events.AppStateNotifier;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.settings.ServerConfig;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.AesCipher;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.sdk.activities.CountDownActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeGameResultActivity extends Activity implements Observer {
    TextView resultText;
    TextView playAgainButton;
    TextView gameDoneButton;
    /**
     * Parsed game result. Only element 0 is read for finalScore and gameName, while the upload
     * sends the whole array.
     */
    JSONArray resultArray;
    LinearLayout lastScoresContainer;
    ProgressBar progressBar;
    TextView averageScoreText;
    /**
     * Made visible from update when EventState reports ready, and hidden again after a successful
     * retry.
     */
    LinearLayout noNetworkLayout;
    TextView retryButton;

    /**
     * The whole result array is encrypted with the session token from RentanoUtils.getToken() and
     * ApiUrls.ivForEncryption, and sent as "data". The last-scores list is loaded only after a reply with
     * status 1, so the list is requested after the save succeeds. Failures are not handled here;
     * the no-network panel is driven through EventState.
     */
    private void sendScoreToServer() {
        try {


            JSONObject objectParams = new JSONObject();
            AesCipher aesCipher = new AesCipher();
            // If the "result" extra did not parse, resultArray is null here. The exception lands
            // in the outer catch, so no request is queued and EventState keeps its previous name.
            String encryptedText = aesCipher.encrypt(resultArray.toString(),
                    RentanoUtils.getToken(),
                    ApiUrls.ivForEncryption);

            objectParams.put("data", encryptedText);


            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.scoreSaveUrl, objectParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int status = response.getInt("status");
                                // A reply without "status" makes getInt throw into the catch
                                // below. Either that or a status other than 1 leaves the
                                // last-scores list unloaded.
                                if (status == 1) {

                                    getLastScoresFromServer();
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


            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(this).addToRequestQueue(apiJsonRequest);
            // The stored string must be the exact name of a no-argument method declared on this
            // class, because the retry button resolves it with getDeclaredMethod.
            EventState.getInstance().setData("sendScoreToServer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getLastScoresFromServer() {
        try {


            JSONObject objectParams = new JSONObject();


            // PractiseTournament fills the "gameName" extra from the chosen game's package_name,
            // so the history is requested for that same game.
            objectParams.put("package_name",getIntent().getStringExtra("gameName"));


            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.practiceScoreUrl, objectParams,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                int status = response.getInt("status");
                                if (status == 1) {
                                    // The spinner is hidden only on status 1, so it stays visible
                                    // after any other reply.
                                    progressBar.setVisibility(View.GONE);
                                    averageScoreText.setText(RentanoUtils.formatTwoDecimals(response.getDouble("avg_score")));
                                    // Only a non-empty list is drawn, so bars from an earlier load
                                    // stay in place when the server returns no scores.
                                    if(response.getJSONArray("data").length()>0)
                                    {
                                        showLastScores(response.getJSONArray("data"),getHighestScore(response.getJSONArray("data")));
                                    }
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


            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(this).addToRequestQueue(apiJsonRequest);
            EventState.getInstance().setData("getLastScoresFromServer");
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Collects every entry's scores.finalScore and returns the largest, for example 40 from 12.5,
     * 40 and 33. An empty array makes Collections.max throw, and an entry missing the field makes
     * the loop throw. Both exceptions are swallowed, so the result is 0.0 in those cases.
     */
    public double getHighestScore(JSONArray scores) {
        double maxValue = 0.0;
        try {
            ArrayList arrayList = new ArrayList();
            for(int i=0;i<scores.length();i++)
            {
                arrayList.add(scores.getJSONObject(i).getJSONObject("scores").getDouble("finalScore"));
            }
             maxValue = (Double) Collections.max(arrayList);

        } catch (Exception e) {

        }
        return maxValue;

    }

    /**
     * Titles the toolbar with the first result's gameName and makes the left area act as back. A
     * JSONException from the title lookup skips the rest, so the right image stays visible and
     * back is not wired.
     */
    public void setupToolbar() {

        try {
            Toolbar Main_toolbar_view = findViewById(R.id.practiceToolbar);
            TextView title = Main_toolbar_view.findViewById(R.id.PageHeaderTitle);
            title.setText(resultArray.getJSONObject(0).getString("gameName"));
            LinearLayout Left_Side_Layout = Main_toolbar_view.findViewById(R.id.Left_Side_Layout);
            Main_toolbar_view.getWidth();
            final ImageView Right_Side_Image = Main_toolbar_view.findViewById(R.id.right_side_image);
            Right_Side_Image.setVisibility(View.GONE);
            Left_Side_Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });


            getActionBar().hide();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the list with one inflated row per score, scaled so the highest score gets a 200 dp
     * bar: width = 100 / highProgress * finalScore * 2, truncated to int. Example: with a highest
     * of 40, a score of 30 gives 100/40*30*2 = 150 dp.
     */
    public void showLastScores(JSONArray scores,Double highProgress)
    {
        try {
            // Cleared first so each reload after a replay replaces the rows instead of stacking
            // them.
            lastScoresContainer.removeAllViews();
            for(int i=0;i<scores.length();i++)
            {
                View v = getLayoutInflater().inflate(R.layout.row_last_score_view, null, false);
                TextView scoreBar = v.findViewById(R.id.scoreBar);
                scoreBar.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,Double.valueOf( Double.valueOf((double)100/highProgress)*Double.valueOf(scores.getJSONObject(i).getJSONObject("scores").getDouble("finalScore"))*2).intValue() ,
                        getResources().getDisplayMetrics()));
                Double progress = scores.getJSONObject(i).getJSONObject("scores").getDouble("finalScore");
                // The comparison is exact, so every row equal to the maximum, ties included, gets
                // the white bar, and all others get transparent_appcolor.
                if(Double.compare(highProgress,progress) == 0)
                {
                    scoreBar.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
                else
                {
                    scoreBar.getBackground().setColorFilter(getResources().getColor(R.color.transparent_appcolor), PorterDuff.Mode.SRC_ATOP);
                }
                TextView finalScore = v.findViewById(R.id.scoreText);
                finalScore.setText(String.valueOf(RentanoUtils.formatTwoDecimals(scores.getJSONObject(i).getJSONObject("scores").getDouble("finalScore"))));
                lastScoresContainer.addView(v);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context becomes the activity's base, so resources and strings resolve
        // through what LocaleHelper returns.
        Context context = LocaleHelper.wrap(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Runs for any returning activity that supplies data, whatever the request or result code. In
     * this class only play again starts one. Its "tournamentResultJson" replaces resultArray, and
     * the new first score is shown and uploaded, which also refreshes the last-scores list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {


            try {
                resultArray = new JSONArray(data.getStringExtra("tournamentResultJson"));
                resultText.setText(RentanoUtils.formatTwoDecimals(resultArray.getJSONObject(0).getDouble("finalScore")));
                sendScoreToServer();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both notifiers hold their observers, and onDestroy removes these registrations so update
        // is not called on a destroyed activity.
        AppStateNotifier.getInstance().addObserver(this);
        EventState.getInstance().addObserver(this);
        setContentView(R.layout.activity_practice_game_result);
        RentanoUtils.setStatusBarColor(this,android.R.color.transparent);
        playAgainButton = findViewById(R.id.playAgain);
        resultText = findViewById(R.id.practiceResult);
        gameDoneButton = findViewById(R.id.practiceGameDone);
        lastScoresContainer = findViewById(R.id.lastGameScoreCotainer);
        progressBar = findViewById(R.id.progress_bar);
        averageScoreText = findViewById(R.id.averageScore);
        noNetworkLayout = findViewById(R.id.noNetworkLayoutPractice_Result);
        retryButton = findViewById(R.id.retryNetworkCall);

        try {
            // A missing or malformed extra is swallowed here. resultArray then stays null, the
            // score text stays unset and the action bar is not hidden.
            resultArray = new JSONArray(getIntent().getStringExtra("result"));
            resultText.setText(RentanoUtils.formatTwoDecimals(resultArray.getJSONObject(0).getDouble("finalScore")));
            getActionBar().hide();
        } catch (Exception e) {

        }

        // This later call sets the final status bar colour, replacing the transparent one above.
        RentanoUtils.setStatusBarColor(this, R.color.purplish_blue);


        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Invokes the method whose name the last network call stored in EventState.
                    // The panel is hidden only if the invocation returns normally, because any
                    // exception skips both lines below.
                    Method retryMethod = PracticeGameResultActivity.this.getClass().getDeclaredMethod(EventState.getInstance().getData());
                    retryMethod.setAccessible(true);
                    retryMethod.invoke(PracticeGameResultActivity.this);
                    noNetworkLayout.setVisibility(View.GONE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(PracticeGameResultActivity.this));
                } catch (Exception e)//re-use the method to invoke using the reflection to obtain the current running method
                {

                }
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras configure the countdown for another practice round of the same game.
                // Its result comes back through onActivityResult.
                Intent intent = new Intent(PracticeGameResultActivity.this, CountDownActivity.class);
                intent.putExtra("type", "practice");
                intent.putExtra("badgeColor", "#903aff");
                intent.putExtra("practice_game", getIntent().getStringExtra("gameName"));
                intent.putExtra("tour_type", "t003");
                intent.putExtra("serverMode", ServerConfig.getInstance().getUrlType());
                intent.putExtra("gradient_up", "#6f28ff");
                intent.putExtra("gradient_down", "#903aff");
                startActivityForResult(intent, 2);
            }
        });

        gameDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing is left to update: the notification reaches this activity's else
                // branch, as it observes AppStateNotifier.
                AppStateNotifier.getInstance().notifyChanged();
            }
        });

        // The upload starts before setupToolbar, which also reads resultArray.
        sendScoreToServer();
       setupToolbar();

    }

    @Override
    protected void onDestroy() {
        AppStateNotifier.getInstance().deleteObserver(this);
        EventState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Either notifier can call this, so view changes go through runOnUiThread. The ready flag
        // is cleared first, so one signal shows the panel once. Any observable other than
        // EventState finishes the activity.
        if(observable instanceof EventState)
        {
            if(EventState.getInstance().isReady())
            {
                EventState.getInstance().setReady(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noNetworkLayout.setVisibility(View.VISIBLE);
                        noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(PracticeGameResultActivity.this));
                    }
                });
            }
        }
        else
        {
            finish();
        }

    }
}
