/*
 * Shows tournaments from a JSON string passed in the launching intent under "response".
 * buildTournamentData flattens that object's "data" sections into one array. Jackpot entries come
 * first without a header, and the by-type and by-game sections follow, each led by a header entry.
 * The result, with current_date_time and threshold_time copied over, goes to TournamentAdapter,
 * and an empty array shows the no-tournament views instead. The activity observes RefreshNotifier
 * and UserState from onCreate until onDestroy, and a notification from either one closes it.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.adapters.TournamentAdapter;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.events.UserState;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseSimilarTour extends Activity implements Observer {
    RecyclerView tournamentList;
    LinearLayout noSimilarTournamentView;
    LinearLayout similarTournamentLayout;
    LinearLayout noTournamentForFilterView;
    LinearLayout noTournamentForLobbyView;
    /**
     * Holds the parsed intent extra. onCreate must set it before buildTournamentData runs, because
     * that method reads it without a null check.
     */
    JSONObject response = null;

    public void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar_similarTour);
        TextView toolbartitle = toolbar.findViewById(R.id.PageHeaderTitle);
        toolbartitle.setText(getResources().getString(R.string.SIMILAR_TOUR));

        LinearLayout leftSide = toolbar.findViewById(R.id.Left_Side_Layout);
        leftSide.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            onBackPressed();
                                        }
                                    }
        );

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * Builds the adapter input from response. For example, 2 jackpot entries, 0 by type and 3 by
     * game give a data array of 2 + 0 + (1 header + 3) = 6 entries. If any key is missing, the
     * exception is caught and the object is returned without "data".
     */
    public JSONObject buildTournamentData() {

        JSONObject filteredResponse = new JSONObject();

        try {

            filteredResponse.put("current_date_time", response.getString("current_date_time"));
            filteredResponse.put("threshold_time", response.getString("threshold_time"));

            JSONArray data = new JSONArray();

            if (response.getJSONObject("data").getJSONArray("jackpot_tournaments").length() > 0) {
                for (int i = 0; i < response.getJSONObject("data").getJSONArray("jackpot_tournaments").length(); i++) {
                    data.put(response.getJSONObject("data").getJSONArray("jackpot_tournaments").getJSONObject(i));
                }
            }

            // Each section is preceded by a header entry carrying only "dataType"
            if (response.getJSONObject("data").getJSONArray("tournament_by_type").length() > 0) {
                JSONObject header = new JSONObject();
                header.put("dataType", "Tournaments By Type");
                data.put(header);
                for (int i = 0; i < response.getJSONObject("data").getJSONArray("tournament_by_type").length(); i++) {
                    data.put(response.getJSONObject("data").getJSONArray("tournament_by_type").getJSONObject(i));
                }
            }

            // As with the by-type section, the header is only added when its section has entries,
            // so an empty section leaves no lone header in the list.
            if (response.getJSONObject("data").getJSONArray("tournament_by_games").length() > 0) {
                JSONObject header = new JSONObject();
                header.put("dataType", "Tournaments By Game");
                data.put(header);
                for (int i = 0; i < response.getJSONObject("data").getJSONArray("tournament_by_games").length(); i++) {
                    data.put(response.getJSONObject("data").getJSONArray("tournament_by_games").getJSONObject(i));
                }
            }

            // "data" is only set when all three section arrays were read without an exception.
            // Without it, onCreate's getJSONArray("data") throws into its own catch, and neither
            // visibility branch runs.
            filteredResponse.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return filteredResponse;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_similar_tour);
        tournamentList = findViewById(R.id.similarTournament);
        noSimilarTournamentView = findViewById(R.id.no_similar_tournament);
        similarTournamentLayout = findViewById(R.id.layout_similar_tournament);
        noTournamentForFilterView = findViewById(R.id.noTournamentForFilter);
        noTournamentForLobbyView = findViewById(R.id.noTournamentForLobby);
        // Both singletons keep a reference to this activity until the deleteObserver calls in
        // onDestroy remove it.
        RefreshNotifier.getInstance().addObserver(this);
        UserState.getInstance().addObserver(this);

        RentanoUtils.setStatusBarColor(BrowseSimilarTour.this, R.color.white);
        RentanoUtils.setMiuiDarkStatusBar(BrowseSimilarTour.this, true);

        try {
            // A missing or malformed extra throws here. The error is only logged, so the screen
            // keeps its layout defaults, and the toolbar is still set up after the catch.
            response = new JSONObject(getIntent().getStringExtra("response"));
            JSONObject filteredResponse = buildTournamentData();

            // The empty case shows the lobby message, hides the filter message and hides the list
            // layout.
            if (filteredResponse.getJSONArray("data").length() == 0) {
                noSimilarTournamentView.setVisibility(View.VISIBLE);
                noTournamentForFilterView.setVisibility(View.GONE);
                noTournamentForLobbyView.setVisibility(View.VISIBLE);
                similarTournamentLayout.setVisibility(View.GONE);
            } else {
                similarTournamentLayout.setVisibility(View.VISIBLE);
                noSimilarTournamentView.setVisibility(View.GONE);
                TournamentAdapter adapter = new TournamentAdapter(this, filteredResponse);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                tournamentList.setLayoutManager(linearLayoutManager);
                tournamentList.setAdapter(adapter);
            }
            Log.e("Similar", "******************" + getIntent().getStringExtra("response").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setupToolbar();
    }

    @Override
    protected void onDestroy() {
        RefreshNotifier.getInstance().deleteObserver(this);
        UserState.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The two checks are independent and both call finish, so a change from either source
        // closes the screen.
        if (o instanceof RefreshNotifier) {
            finish();
        }

        if (o instanceof UserState) {
            finish();
        }
    }
}
