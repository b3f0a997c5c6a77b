/*
 * Loads the user's rewards profile from one endpoint and shows a sub-header plus a list of profile
 * entries. onCreate binds the views and the toolbar, then calls loadProfile when the network check
 * passes and otherwise shows the no-network layout. The retry view goes through onClick, which
 * repeats that check. A server status other than 1 and a failed request both end in an error
 * dialog with callback id 2.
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rentano.android.R;
import com.rentano.android.adapters.ProfileAdapter;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;

import org.json.JSONObject;

public class ProfileActivity extends Activity implements View.OnClickListener
{
	private RecyclerView profileRecycler;
	private LinearLayoutManager layoutManager;
	private ProfileAdapter profileAdapter;
	private TextView subHeaderText, retryButton;
	/**
	 * Holds this activity; it is set in onCreate before loadProfile or onClick can use it.
	 */
	private Context context;
	private LinearLayout noNetworkLayout, allLayout;

	private void loadProfile()
	{
		try
		{
			// The progress dialog is shown before the request is queued and is dismissed by
			// whichever listener runs.
			DialogHelper.getInstance().showProgressDialog("Please Wait...",this);

			JsonObjectRequest request = new ApiJsonRequest(ApiUrls.profileStatusUrl, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try
					{
						// The progress dialog is dismissed when a response or an error arrives.
						DialogHelper.getInstance().dismissProgressDialog();
						if(response.getInt("status")==1)
						{
							Log.e("Profile", "****************"+response.toString());
							// The sub-header is set before the list check, so it updates even when
							// profile_data is empty; in that case any earlier adapter stays in
							// place.
							subHeaderText.setText(response.getJSONObject("form").getString("sub_header"));
							if(response.getJSONObject("form").getJSONArray("profile_data").length()!=0)
							{
								// Each successful response with entries creates a new adapter that
								// replaces the previous one.
								profileAdapter=new ProfileAdapter(context, response.getJSONObject("form").getJSONArray("profile_data"));
								profileRecycler.setAdapter(profileAdapter);
							}

						}
						else
						{
							DialogHelper.getInstance().showMessageDialog(response.getString("message"), ProfileActivity.this,getResources().getString(R.string.POPUP_ERROR),2);
						}
					}
					catch(Exception e){ e.printStackTrace(); }
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error)
				{
					DialogHelper.getInstance().dismissProgressDialog();
					// A failed request leaves the layouts as they are and only shows a generic
					// error dialog.
					DialogHelper.getInstance().showMessageDialog("Something went wrong. Please try again.", ProfileActivity.this,getResources().getString(R.string.POPUP_ERROR),2);
				}
			});
			// 20000 ms timeout and no retries, so there is a single attempt.
			request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
			VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
		}
		catch(Exception e){ e.printStackTrace(); }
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
		headerTextView.setText(getResources().getString(R.string.REWARDS_PROFILE));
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
		// Only the retry view is registered with this listener, and any other view is ignored.
		if(v==retryButton)
		{
			if(ConnectivityChecker.isNetworkAvailable(context))
			{
				allLayout.setVisibility(View.VISIBLE);
				noNetworkLayout.setVisibility(View.GONE);
				loadProfile();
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
		setContentView(R.layout.activity_profile);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		context=this;
		RentanoUtils.setStatusBarColor(this,R.color.white);
		profileRecycler=(RecyclerView)findViewById(R.id.recycler_profile);
		subHeaderText=(TextView)findViewById(R.id.tv_sub_header);
		layoutManager=new LinearLayoutManager(context);
		profileRecycler.setLayoutManager(layoutManager);
		noNetworkLayout=(LinearLayout) findViewById(R.id.nonetworkLayoutMain);
		allLayout=(LinearLayout) findViewById(R.id.layout_all);
		retryButton=(TextView)findViewById(R.id.retryNetworkCall);
		// Retry taps reach onClick, which repeats the network check used below.
		retryButton.setOnClickListener(this);
		setupToolbar();

		if (ConnectivityChecker.isNetworkAvailable(context))
		{
			allLayout.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
			loadProfile();
		}
		else
		{
			allLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
			noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(context));
		}
	}
}
