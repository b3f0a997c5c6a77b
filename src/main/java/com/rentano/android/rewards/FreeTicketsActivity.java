/*
 * Fetches the user's free tickets from one endpoint, splits them into an available list and a used
 * list by comparing each ticket against the server's current_date, and shows each list in its own
 * RecyclerView. onCreate binds the views and calls loadFreeTickets only when the network check
 * passes. The response listener refills the availableTickets and usedTickets fields, sorts the
 * available ones by "locked" and passes the used ones to showPlayedTickets, which sets up a toggle
 * that builds the used-list adapter each time it expands. A failed request or no network shows the
 * no-network view, whose retry text runs loadFreeTickets again.
 */
package com.rentano.android.rewards;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rentano.android.R;
import com.rentano.android.adapters.FreeGamesAdapter;
import com.rentano.android.adapters.FreeGamesAdapter2;
import com.rentano.android.events.RefreshNotifier;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.ConnectivityChecker;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.millionhereanalytics.millionhereanalytics.AnalyticsTracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeTicketsActivity extends Activity
{
	private TextView playedTicketsToggle, browseTournamentText, retryNetworkText;
	private RecyclerView availableRecycler, playedRecycler;
	/**
	 * Tracks whether the used-ticket section is open; it starts collapsed, which matches the alpha
	 * of 20 set on the toggle in onCreate.
	 */
	private boolean playedExpanded=false;
	private LinearLayoutManager availableLayoutManager, playedLayoutManager;
	private LinearLayout playedTicketsLayout, freeGamesEmptyLayout, noNetworkLayout;
	private RelativeLayout freeGamesLayout, playLayout;
	/**
	 * Both arrays are rebuilt on every successful response; usedTickets holds used tickets and
	 * also unused tickets that have expired.
	 */
	private JSONArray availableTickets, usedTickets;
	private NestedScrollView scrollView;
	private Activity activity;
	private View noNetworkInclude;

	// Sorts tickets by their "locked" value, ascending
	public static JSONArray sortByLocked(JSONArray jsonArray)
	{
		// Entries that are not JSON objects are logged and dropped, so the result can be shorter
		// than the input.
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		for(int i=0;i<jsonArray.length();i++)
		{
			try
			{
				jsonList.add(jsonArray.getJSONObject(i));
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}

		// Collections.sort is stable, so tickets with equal "locked" values keep the order the
		// server sent them in.
		Collections.sort(jsonList, new Comparator<Object>()
		{
			public int compareLocked(JSONObject a, JSONObject b)
			{
				// If a ticket has no "locked" key, its value stays 0. Example: a has "3" and b has
				// no key, so x=3 and y=0 and the method returns 1, which puts b first.
				int x = 0, y = 0;
				try
				{
					x = Integer.parseInt(a.getString("locked"));
					y = Integer.parseInt(b.getString("locked"));
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}

				// Example: x=2 and y=5, so y<x is false and x!=y is true, giving -1; a sorts
				// before b.
				if(y < x)return 1;
				else if(x != y)return -1;
				else return 0;
			}

			@Override
			public int compare(Object a, Object b) { return compareLocked( (JSONObject) a, (JSONObject) b); }
		});

		// Builds a new array from the sorted list; the input array is only read and keeps its
		// order.
		return new JSONArray(jsonList);
	}

	/**
	 * Called once per successful load with the used list and the server's current_date. It only
	 * installs the click behaviour; the list stays hidden until the first tap.
	 */
	private void showPlayedTickets(final JSONArray playedArray, final String date)
	{
		playedTicketsToggle.setVisibility(View.VISIBLE);
		playedTicketsToggle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Each expand creates a new layout manager and adapter, so the list always shows
				// the array from the latest load.
				if (!playedExpanded)
				{
					playedExpanded=true;
					playedTicketsToggle.setText("Hide \u2022\u2022\u2022");
					findViewById(R.id.bt_played_tickets).getBackground().setAlpha(70);
					playedLayoutManager = new LinearLayoutManager(activity);
					playedRecycler.setLayoutManager(playedLayoutManager);
					playedTicketsLayout.setVisibility(View.VISIBLE);
					// Posting defers the scroll until the newly visible section has been laid out,
					// so fullScroll reaches its real bottom.
					scrollView.post(new Runnable()
					{
						@Override
						public void run()
						{
							scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
						}
					});

					Log.e("Played Array" , "***************************" + playedArray.length() );
					FreeGamesAdapter2 adapter2=new FreeGamesAdapter2(playedArray,activity, date);
					playedRecycler.setAdapter(adapter2);
				}
				else
				{
					playedExpanded=false;
					// Collapsing restores the count label in the same format loadFreeTickets uses.
					// Example: 3 used tickets gives "3 used ticket" followed by the dots.
					playedTicketsToggle.setText(playedArray.length()+" used ticket \u2022\u2022\u2022");
					findViewById(R.id.bt_played_tickets).getBackground().setAlpha(20);
					playedTicketsLayout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Given to FreeGamesAdapter. Callback id 0 sends a refresh notification and closes this
	 * screen; any other id does nothing.
	 */
	MessageCallback dialogListener=new MessageCallback()
	{
		@Override
		public void showMessage(String message, int callbackId)
		{
			if(callbackId==0)
			{
				RefreshNotifier.getInstance().notifyChanged();
				finish();
			}
		}
	};

	private void loadFreeTickets()
	{
		try
		{
			DialogHelper.getInstance().showProgressDialog("Please Wait...",activity);

			JsonObjectRequest request = new ApiJsonRequest(ApiUrls.freeGamesUrl, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try
					{
						// On success the progress dialog is dismissed here, at the start of a response.
						DialogHelper.getInstance().dismissProgressDialog();
						Log.e("Free gam jane", "********"+response.toString());
						// When status is not 1, the server's message appears in an error dialog
						// with callback id 2 and the ticket layouts are not changed.
						if(response.getInt("status")==1)
						{
							JSONArray data=response.getJSONArray("data");
							// The lists are replaced rather than appended to, so a retry does not
							// duplicate tickets. j reads data, while i and k are the next write
							// positions in the two lists.
							availableTickets=new JSONArray();
							usedTickets=new JSONArray();
							int j=0, i=0, k=0;
							// Unused tickets that have not expired are available; expired or used ones go to the used list
							while (j<data.length())
							{
								if(data.getJSONObject(j).getString("used_status").equals("0"))
								{
									// Both timestamps use the same pattern and the device's
									// default zone, so they compare consistently. A parse failure
									// jumps to the outer catch, which leaves the layouts as they
									// were.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
									Date date = sdf.parse(data.getJSONObject(j).getString("expired_date"));
									Date currentDate = sdf.parse(response.getString("current_date"));
									// The comparison is strict, so a ticket whose expiry equals
									// current_date counts as expired.
									if(date.getTime() > currentDate.getTime())
									{
										availableTickets.put(i, data.getJSONObject(j));
										i++;
									}
									else
									{
										// JSONObject.put returns the same object, so the ticket
										// inside data gets is_tic_expired set to true and is then
										// added to the used list.
										usedTickets.put(k,data.getJSONObject(j).put("is_tic_expired",true));
										k++;
									}
								}
								else
								{
									usedTickets.put(k, data.getJSONObject(j));
									k++;
								}
								j++;
							}

							// An empty data array hides the ticket area and shows the empty-state
							// layout.
							if(availableTickets.length()==0 && usedTickets.length()==0)
							{
								freeGamesLayout.setVisibility(View.GONE);
								freeGamesEmptyLayout.setVisibility(View.VISIBLE);
							}
							else
							{
								freeGamesLayout.setVisibility(View.VISIBLE);
								freeGamesEmptyLayout.setVisibility(View.GONE);
								if(availableTickets.length()!=0)
								{
									playLayout.setVisibility(View.VISIBLE);
									// Only the available list is sorted; used tickets keep the
									// server's order.
									JSONArray sortedArray = sortByLocked(availableTickets);
									Log.e("Sorted Array", "*********"+sortedArray.toString());
									FreeGamesAdapter adapter = new FreeGamesAdapter(sortedArray, activity, response.getString("current_date"), dialogListener);
									availableRecycler.setAdapter(adapter);
								}
								else
									playLayout.setVisibility(View.GONE);
								if(usedTickets.length()!=0)
								{
									playedTicketsToggle.setText(usedTickets.length()+" used ticket \u2022\u2022\u2022");
									// The server's current_date is passed on so that the adapters
									// compare expiry times against server time rather than device
									// time.
									showPlayedTickets(usedTickets,response.getString("current_date"));
								}
								else
								{
									playedTicketsToggle.setVisibility(View.GONE);
									playedTicketsLayout.setVisibility(View.GONE);
								}

							}
						}
						else
						{
							DialogHelper.getInstance().showMessageDialog(response.getString("message"),activity,getResources().getString(R.string.POPUP_ERROR),2);
						}
					}
					catch(Exception e){ e.printStackTrace(); }
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error)
				{
					DialogHelper.getInstance().dismissProgressDialog();
					freeGamesLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.VISIBLE);
				}
			});
			// A 20000 ms timeout with 0 retries and a backoff of 1.0 means one attempt, so the
			// error listener fires after about 20 seconds at most.
			request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
			VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
		}
		catch(Exception e){ e.printStackTrace(); }
	}

	/**
	 * Sends the same event name to four analytics trackers in order. They share one try block, so
	 * an exception in one tracker skips the trackers after it.
	 */
	public void logScreenView()
	{
		try
		{
			com.clevertap.android.sdk.CleverTapAPI.getDefaultInstance(this).event.push("View_FreeTickets");
			com.facebook.appevents.AppEventsLogger.newLogger(this).logEvent("View_FreeTickets");
			FirebaseAnalytics.getInstance(this).logEvent("View_FreeTickets", null);
			AnalyticsTracker.getInstance(this, ApiUrls.organicLabel).logEvent("View_FreeTickets", ApiUrls.hostEventsUrl);
		}
		catch(Exception e){ e.printStackTrace(); }
	}

	/**
	 * Hides the right-side text, sets a back arrow and a white title. The left area calls
	 * onBackPressed so that the slide-out animation plays.
	 */
	private void setupToolbar()
	{
		Toolbar toolbar=findViewById(R.id.filterToolbar);
		TextView rightTextView=toolbar.findViewById(R.id.right_side_text);
		rightTextView.setVisibility(View.GONE);
		ImageView backImageView=toolbar.findViewById(R.id.left_side_img);
		backImageView.setImageResource(R.drawable.arrow_back);
		TextView headerTextView=toolbar.findViewById(R.id.PageHeaderTitle);
		headerTextView.setTextColor(Color.parseColor("#ffffff"));
		headerTextView.setText(getResources().getString(R.string.FREE_GAMES));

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
		// This slide-out transition is the reverse of the slide-in transition set in onCreate.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_games);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		activity=this;
		playedTicketsLayout=(LinearLayout) findViewById(R.id.layout_played_tickets);
		scrollView=(NestedScrollView) findViewById(R.id.scroll_nested);
		playedTicketsToggle=(TextView)findViewById(R.id.bt_played_tickets);
		// Alpha 20 is the collapsed look; expanding sets it to 70.
		findViewById(R.id.bt_played_tickets).getBackground().setAlpha(20);
		availableRecycler=(RecyclerView)findViewById(R.id.recycler_available_games);
		// Nested scrolling is off so that both lists scroll together with the outer
		// NestedScrollView.
		availableRecycler.setNestedScrollingEnabled(false);
		availableLayoutManager=new LinearLayoutManager(activity);
		availableRecycler.setLayoutManager(availableLayoutManager);
		playedRecycler=(RecyclerView)findViewById(R.id.recycle_played_tickets);
		playedRecycler.setNestedScrollingEnabled(false);
		noNetworkLayout=(LinearLayout) findViewById(R.id.layout_no_network);
		freeGamesLayout=findViewById(R.id.layout_free_games);
		playLayout=findViewById(R.id.layout_play);
		noNetworkInclude = findViewById(R.id.include_no_network);
		retryNetworkText=(TextView)noNetworkInclude.findViewById(R.id.retryNetworkCall);
		browseTournamentText = (TextView) findViewById(R.id.tv_browse_tournament);
		freeGamesEmptyLayout=(LinearLayout) findViewById(R.id.layout_free_games_not_available);

		if (ConnectivityChecker.isNetworkAvailable(activity))
		{
			freeGamesLayout.setVisibility(View.VISIBLE);
			noNetworkLayout.setVisibility(View.GONE);
			loadFreeTickets();
		}
		else
		{
			freeGamesLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.VISIBLE);
			noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activity));
		}

		browseTournamentText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});

		// Browsing sends a refresh notification and closes the screen, but only while the network
		// check passes; otherwise a toast appears.
		browseTournamentText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(ConnectivityChecker.isNetworkAvailable(activity))
				{
					RefreshNotifier.getInstance().notifyChanged();
					finish();
				}
				else
					Toast.makeText(FreeTicketsActivity.this, "Check your internet connection.", Toast.LENGTH_LONG).show();
			}
		});

		// Retry repeats the same network check as onCreate and reloads only when it passes.
		retryNetworkText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Log.e("Free" ,"*****************************");
				if (ConnectivityChecker.isNetworkAvailable(activity))
				{
					freeGamesLayout.setVisibility(View.VISIBLE);
					noNetworkLayout.setVisibility(View.GONE);
					loadFreeTickets();
				}
				else
				{
					freeGamesLayout.setVisibility(View.GONE);
					noNetworkLayout.setVisibility(View.VISIBLE);
					noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(activity));
				}
			}
		});

		logScreenView();
		setupToolbar();
	}
}
