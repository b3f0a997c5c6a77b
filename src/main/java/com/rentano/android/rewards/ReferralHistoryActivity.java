/*
 * Fetches the user's referral history from the endpoint in ApiUrls.rewardsTransUrl and lists the
 * entries in a RecyclerView. onCreate binds the views, then calls loadReferralHistory when the
 * network check passes and otherwise shows the no-network layout. The retry view runs the same
 * check through onClick. A non-empty data array fills the list, an empty one shows an empty-state
 * layout, and a failed request only shows a toast. The browse text closes the screen after sending
 * a refresh notification.
 */
package com.rentano.android.rewards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rentano.android.R;
import com.rentano.android.adapters.ReferralAdapter;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferralHistoryActivity extends Activity implements View.OnClickListener
{
	private RecyclerView referralRecycler;
	private LinearLayoutManager layoutManager;
	private ReferralAdapter referralAdapter;
	/**
	 * retryButton is handled by onClick, while browseTournamentText has its own listener set in
	 * onCreate.
	 */
	private TextView retryButton, browseTournamentText;
	private Context context;
	private LinearLayout noNetworkLayout, referralEmptyLayout;
	private RelativeLayout allLayout;

	private void loadReferralHistory()
	{
		try
		{
			// The progress dialog is shown before the request is queued and is dismissed by
			// whichever listener runs.
			DialogHelper.getInstance().showProgressDialog("Please Wait...",this);

			JsonObjectRequest request = new ApiJsonRequest(ApiUrls.rewardsTransUrl, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try
					{
						DialogHelper.getInstance().dismissProgressDialog();
						if(response.getInt("status")==1)
						{
							Log.e("Response","********************"+response.toString());
							// A non-empty data array makes the list area visible and fills it; an
							// empty array hides the list area and shows the empty-state layout.
							if(response.getJSONArray("data").length()!=0)
							{
								allLayout.setVisibility(View.VISIBLE);
								showReferrals(response.getJSONArray("data"));
							}
							else
							{
								referralEmptyLayout.setVisibility(View.VISIBLE);
								allLayout.setVisibility(View.GONE);
							}
						}
						else
						{
							// When status is not 1, the server's message appears in an error
							// dialog with callback id 2 and the layouts are not changed.
							DialogHelper.getInstance().showContextMessageDialog(response.getString("message"),context,getResources().getString(R.string.POPUP_ERROR),2);
						}
					}
					catch(Exception e){ e.printStackTrace(); }
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error)
				{
					DialogHelper.getInstance().dismissProgressDialog();
					// On failure only a toast is shown; the layouts keep whatever visibility they
					// had.
					Toast.makeText(ReferralHistoryActivity.this, "Check your internet connection.", Toast.LENGTH_LONG).show();
				}
			});
			// 20000 ms timeout and no retries, so there is a single attempt.
			request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
			VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
		}
		catch(Exception e){ e.printStackTrace(); }
	}

	/**
	 * Creates a new adapter on each call, which replaces whatever list was shown before.
	 */
	private void showReferrals(JSONArray referralArray)
	{
		referralAdapter=new ReferralAdapter(context, referralArray);
		referralRecycler.setAdapter(referralAdapter);
	}

	/**
	 * Hides the right-side text and sets the title. The left area calls onBackPressed so that the
	 * slide-out animation plays.
	 */
	private void setupToolbar()
	{
		Toolbar toolbar=findViewById(R.id.filterToolbar);
		TextView rightTextView=toolbar.findViewById(R.id.right_side_text);
		rightTextView.setVisibility(View.GONE);
		TextView headerTextView=toolbar.findViewById(R.id.PageHeaderTitle);
		headerTextView.setText(getResources().getString(R.string.REFERRAL_HISTORY));
		LinearLayout leftLayout=toolbar.findViewById(R.id.Left_Side_Layout);
		leftLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	public void onClick(View v)
	{
		// Only retryButton is registered with this listener; any other view is ignored.
		if(v==retryButton)
		{
			if(ConnectivityChecker.isNetworkAvailable(context))
			{
				noNetworkLayout.setVisibility(View.GONE);
				loadReferralHistory();
			}
			else
			{
				allLayout.setVisibility(View.GONE);
				noNetworkLayout.setVisibility(View.VISIBLE);
				noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_referral_history);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		// The status-bar calls share one try block, so a failure there is logged and onCreate
		// continues.
		try
		{
			RentanoUtils.setStatusBarColor(this,R.color.white);
			RentanoUtils.setMiuiDarkStatusBar(this, true);
		}
		catch(Exception e){ e.printStackTrace(); }

		context=this;
		referralRecycler=(RecyclerView)findViewById(R.id.referral_recycler);
		// Nested scrolling is off so that the list scrolls with its parent layout.
		referralRecycler.setNestedScrollingEnabled(false);
		layoutManager=new LinearLayoutManager(context);
		referralRecycler.setLayoutManager(layoutManager);
		noNetworkLayout=(LinearLayout) findViewById(R.id.nonetworkLayoutMain);
		allLayout=(RelativeLayout) findViewById(R.id.layout_all);
		retryButton=(TextView)findViewById(R.id.retryNetworkCall);
		referralEmptyLayout=(LinearLayout) findViewById(R.id.layout_referral_not_available);
		retryButton.setOnClickListener(this);
		browseTournamentText = (TextView) findViewById(R.id.tv_browse_tournament);

		// The list area is not shown here; the response listener makes it visible once data
		// arrives.
		if(ConnectivityChecker.isNetworkAvailable(context))
		{
			noNetworkLayout.setVisibility(View.GONE);
			loadReferralHistory();
		}
		else
		{
			allLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
			noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));
		}

		browseTournamentText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(ConnectivityChecker.isNetworkAvailable(context))
				{
					// finish only schedules the close, so the refresh notification on the next
					// line still runs.
					finish();
					RefreshNotifier.getInstance().notifyChanged();
				}
				else
					Toast.makeText(ReferralHistoryActivity.this, "Check your internet connection.", Toast.LENGTH_LONG).show();
			}
		});

		setupToolbar();
	}
}
