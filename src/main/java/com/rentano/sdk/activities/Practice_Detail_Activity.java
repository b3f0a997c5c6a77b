/*
 * Parses the game JSON from the "response" extra, paints the gradient and the game texts from it,
 * and sends the game's package name to CountDownActivity when Play is pressed. The countdown
 * screen is started for a result with request code 1. Any Intent it returns is relayed to this
 * screen's caller under result code 3, and then this screen finishes. The gradient and serverMode
 * extras pass unchanged from this screen's intent to the next one.
 */
package com.rentano.sdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentano.sdk.R;
import com.rentano.sdk.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Practice of one game: shows the game of the "response" extra and, on Play, runs it through
 * CountDownActivity in practice mode. The result goes back to the caller with code 3 and
 * tournamentResultJson (the pre-screen shows it as the practice score).
 */
public class Practice_Detail_Activity extends Activity {
    /**
     * Parsed once in onCreate and read again later by the Play listener, so it must stay set while
     * the screen lives.
     */
    JSONObject game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_detail);
        // createGradient returns null when either colour extra is missing or unparseable, and that
        // null clears the layout's background.
        findViewById(R.id.practice_detail_layout).setBackground(AppUtils.createGradient(getIntent().getStringExtra("gradient_up"), getIntent().getStringExtra("gradient_down")));
        try {
            game = new JSONObject(getIntent().getStringExtra("response"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Without a parseable game there is nothing to show, so the screen closes. The return
            // keeps the text setup below from running on a null game.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.practice_game_name)).setText(game.optString("game_name"));
        ((TextView) findViewById(R.id.practice_game_description)).setText(game.optString("long_description"));
        findViewById(R.id.practice_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Practice_Detail_Activity.this, CountDownActivity.class);
                intent.putExtra("type", "practice");
                intent.putExtra("practice_game", game.optString("package_name"));
                // The receiving screen reads these extras, and their values are the same for every
                // practice run.
                intent.putExtra("tour_type", "t003");
                intent.putExtra("badgeColor", "#903aff");
                intent.putExtra("serverMode", getIntent().getStringExtra("serverMode"));
                intent.putExtra("gradient_up", getIntent().getStringExtra("gradient_up"));
                intent.putExtra("gradient_down", getIntent().getStringExtra("gradient_down"));
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a returned Intent is relayed, and a finish without result data keeps this screen
        // open. requestCode and resultCode are not checked, so any result that carries data is
        // forwarded.
        if (data != null) {
            setResult(3, new Intent().putExtra("tournamentResultJson", data.getStringExtra("tournamentResultJson")));
            finish();
        }
    }
}
