/*
 * Shows a result screen whose score line is the integer average of the score list passed in the
 * intent. Tapping the back layout acts like the back button, and tapping the score time text
 * finishes the screen.
 */
package com.rentano.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.sdk.R;

import java.util.ArrayList;

public class PostScreenActivity extends Activity {

    TextView scoreText;
    TextView scoreTimeText;
    ArrayList<Long> scoreList;
    ArrayList<Boolean> statusList;
    long averageScore = 0;
    LinearLayout backLayout;


    /**
     * calculating average score
     **/

    public Long calculateAverageScore() {

        // The sum is built up in the averageScore field itself, then divided.
        try {
            for (int i = 0; i < scoreList.size(); i++)
                averageScore += scoreList.get(i);

            // Integer division truncates: scores 10, 20 and 25 sum to 55 and give 18. An empty
            // list throws on division by zero, which is caught, so 0 is returned.
            averageScore = averageScore / scoreList.size();

        } catch (Exception e) {

            e.printStackTrace();
        }

        return averageScore;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_screen);
        scoreText = (TextView) findViewById(R.id.finalScore);
        scoreTimeText = (TextView) findViewById(R.id.scoreTime);
        backLayout = (LinearLayout) findViewById(R.id.backPostScreen);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });
        //Get score array
        scoreList = (ArrayList<Long>) getIntent().getSerializableExtra("gameScoreList");
        //Get status array
        statusList = (ArrayList<Boolean>) getIntent().getSerializableExtra("gameStatusList");
        //Show average score
        scoreText.setText("Your Score " + calculateAverageScore());

        scoreTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

}
