/*
 * Shows a "how it works" screen for earning cashback. onCreate reads the header text ("howworks")
 * and a JSON array of steps ("stepList") from the intent extras. The steps are passed once to a
 * CashbackAdapter in a vertical RecyclerView inside a NestedScrollView. Both the toolbar arrow and
 * system back finish the screen with a slide-right animation.
 */
package com.rentano.android.rewards;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentano.android.R;
import com.rentano.android.adapters.CashbackAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The Class EarnCashbackActivity.
 */
public class EarnCashbackActivity extends Activity {

    /** The context. */
    private Context context;

    /** The headerText. */
    private TextView headerText;

    /** The scrollView. */
    private NestedScrollView scrollView;

    /** The layoutManager. */
    private LinearLayoutManager layoutManager;

    /** The cashbackList. */
    private RecyclerView cashbackList;

    /** The adapter. */
    private CashbackAdapter adapter;

    /** The stepList. */
    private JSONArray stepList;

    /** The howItWorks. */
    private String howItWorks;
    /**
     * Reads context.getResources, so it must run after onCreate assigns context. The back action
     * is bound to the layout around the arrow icon rather than to the icon itself.
     */
    private void setupToolbar() {
        Toolbar mtoolbar = (Toolbar) findViewById(R.id.filterToolbar);
        TextView subities = (TextView) mtoolbar.findViewById(R.id.right_side_text);
        subities.setVisibility(View.GONE);
        final TextView titlle = (TextView) mtoolbar.findViewById(R.id.PageHeaderTitle);
        titlle.setText(context.getResources().getString(R.string.REWARDS_EARN_CASHBACK));
        titlle.setTextColor(Color.parseColor("#ffffff"));

        ImageView navigationClose = (ImageView) mtoolbar.findViewById(R.id.left_side_img);
        navigationClose.setImageResource(R.drawable.arrow_back);
        final LinearLayout leftLayout = (LinearLayout) mtoolbar.findViewById(R.id.Left_Side_Layout);


        leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_cashback);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        context = this;
        headerText = (TextView) findViewById(R.id.tv_header);

        scrollView = (NestedScrollView) findViewById(R.id.scroll_nested);
        // Posting defers the scroll until after layout, so the screen opens at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0,0);
            }
        });
        Bundle extras = getIntent().getExtras();
        // With no extras, stepList stays null, the header keeps its layout text, and the adapter
        // receives null.
        if (extras != null)
        {
            try
            {
                howItWorks = extras.getString("howworks");
                headerText.setText(howItWorks);
                // A missing key falls back to "[]", which gives an empty list. Malformed JSON
                // throws before assignment and leaves stepList null, while the header text set
                // above remains.
                stepList = new JSONArray(extras.getString("stepList", "[]"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        cashbackList = (RecyclerView) findViewById(R.id.rv_cashback);
        // Nested scrolling is off so the list scrolls with the outer NestedScrollView.
        cashbackList.setNestedScrollingEnabled(false);


        layoutManager = new LinearLayoutManager(context);
        cashbackList.setLayoutManager(layoutManager);
        // The adapter is built once here, since stepList is never changed after onCreate.
        adapter = new CashbackAdapter(context,stepList);
        cashbackList.setAdapter(adapter);

        setupToolbar();

    }
}
