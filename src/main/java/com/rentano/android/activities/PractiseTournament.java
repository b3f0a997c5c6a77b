/*
 * Lists the practice games from the server and opens the detail screen for the chosen one.
 * onResume calls loadTournaments, which shows a progress dialog, fetches the list, binds it
 * through PracticeGamesAdapter and stores the reply's session_key. onItemClick keeps the tapped
 * entry in selectedGame and starts Practice_Detail_Activity with request code 11. When that
 * returns with "tournamentResultJson", onActivityResult forwards the result and the game's
 * package_name to PracticeGameResultActivity. selectedGame is saved in the instance state so the
 * return path can still read it after recreation.
 */
package com.rentano.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.adapters.PracticeGamesAdapter;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.settings.ServerConfig;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.LocaleHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.sdk.activities.Practice_Detail_Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PractiseTournament extends Activity implements PracticeGamesAdapter.OnItemClickListener

{
    RecyclerView recyclerView;
    private String title = "";

    public void setupToolbar() {
        Toolbar Main_toolbar_view = findViewById(R.id.filterToolbar);
        TextView rightSide = Main_toolbar_view.findViewById(R.id.right_side_text);
        rightSide.setVisibility(View.GONE);
        ImageView leftSideImg = Main_toolbar_view.findViewById(R.id.left_side_img);
        leftSideImg.setImageResource(R.drawable.arrow_back);

        TextView titleText = (TextView) Main_toolbar_view.findViewById(R.id.PageHeaderTitle);
        titleText.setTextColor(Color.parseColor("#ffffff"));
        titleText.setText(getResources().getString(R.string.PRACTICE_ARENA));
        LinearLayout Left_Side_Layout = Main_toolbar_view.findViewById(R.id.Left_Side_Layout);
        Left_Side_Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });

    }

    /**
     * Holds the array the current adapter was built from. Click positions index into it, so both
     * are replaced together.
     */
    JSONArray tournamentArray;

    /**
     * onActivityResult reads its package_name when the detail screen returns.
     */
    JSONObject selectedGame;
    @Override
    public void onItemClick(View view, int position) {
        try {
            // The position is used unchecked; a JSONException stops the launch and is only
            // printed.
            selectedGame = tournamentArray.getJSONObject(position);
            Intent intent = new Intent(this, Practice_Detail_Activity.class);
            intent.putExtra("response",selectedGame.toString());
            intent.putExtra("serverMode", ServerConfig.getInstance().getUrlType());
            intent.putExtra("startFrom",  "practice");
            intent.putExtra("gradient_up", "#6f28ff");
            intent.putExtra("gradient_down", "#903aff");
            // Runs before every launch. The list reply has already passed its session_key to
            // setToken by then, since items only become clickable once that reply is bound.
            RentanoUtils.initSdkSession();
            startActivityForResult(intent,11);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = LocaleHelper.wrap(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Called on every onResume, so returning from the detail or result screens refetches the list
     * and builds a new adapter. An error status shows the server's message in a dialog, and a
     * network error only dismisses the progress dialog.
     */
    public void loadTournaments() {
        try {

            DialogHelper.getInstance().showProgressDialog("", PractiseTournament.this);


            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.gameListUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                DialogHelper.getInstance().dismissProgressDialog();
                                int status = response.getInt("status");
                                if (status == 1) {
                                    tournamentArray = response.getJSONArray("data");
                                    PracticeGamesAdapter adapter = new PracticeGamesAdapter(tournamentArray, PractiseTournament.this);
                                    adapter.setOnItemClickListener(PractiseTournament.this);
                                    recyclerView.setAdapter(adapter);
                                    // Kept through RentanoUtils.setToken. The result screen's
                                    // upload encrypts with RentanoUtils.getToken().
                                    RentanoUtils.setToken(response.getString("session_key"));
                                } else {
                                    DialogHelper.getInstance().showMessageDialog(response.getString("message"), PractiseTournament.this, getResources().getString(R.string.POPUP_ERROR), 2);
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


            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(this).addToRequestQueue(apiJsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JSONArray resultArray = null;
        // Only request code 11 is handled. The result code is not checked; the presence of data
        // decides.
        switch (requestCode) {
            case 11:
                if (data != null) {
                    try {
                        resultArray = new JSONArray(data.getStringExtra("tournamentResultJson"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An unparsable result leaves the switch without opening the result
                        // screen.
                        break;
                    }

                    try {
                        Intent intent = new Intent(this, PracticeGameResultActivity.class);
                        intent.putExtra("result", resultArray.toString());
                        // The game's package_name becomes the "gameName" extra, which the result
                        // screen sends back as package_name.
                        intent.putExtra("gameName", selectedGame.getString("package_name"));
                        startActivity(intent);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Called after super.onBackPressed, so this slide-out replaces the default closing
        // transition.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_practise_tournament);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        RentanoUtils.setStatusBarColor(this, R.color.purplish_blue);
        recyclerView = findViewById(R.id.practiceGameRecycleView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        setupToolbar();

        // Restores the chosen game if the activity was rebuilt while the detail screen was open.
        if (savedInstanceState != null && savedInstanceState.getString("selectedGame") != null) {
            try {
                selectedGame = new JSONObject(savedInstanceState.getString("selectedGame"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedGame != null) {
            outState.putString("selectedGame", selectedGame.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTournaments();
    }


}
