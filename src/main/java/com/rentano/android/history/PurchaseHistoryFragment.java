/*
 * Shows a three-tab pager of purchased, recent and past tournaments, fed by three server requests
 * that run one after another. Each resume calls loadPurchasedList; its success calls loadHistory,
 * and that success calls loadRecentResults. The progress dialog shown at the start therefore stays
 * up until the last reply or the first failure. On the first complete pass the replies are kept in
 * this fragment's fields and the pager adapter is built from them. On later passes, once the
 * adapter exists, the replies go to PurchaseDataStore and its observers are notified instead. A
 * failed request, or a ready signal from EventState, reveals a no-network panel whose retry button
 * swaps in a fresh copy of this screen.
 */
package com.rentano.android.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rentano.android.R;
import com.rentano.android.events.EventState;
import com.rentano.android.network.ApiJsonRequest;
import com.rentano.android.network.VolleySingleton;
import com.rentano.android.utils.ApiUrls;
import com.rentano.android.utils.DialogHelper;
import com.rentano.android.utils.RentanoUtils;
import com.rentano.android.utils.SlidingTabLayout;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class PurchaseHistoryFragment extends Fragment implements Observer {
    private String param1;
    private String param2;
    private Callback listener;

    SlidingTabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Latest replies: purchasedList from the purchased endpoint, history from the recent-results
     * endpoint at page 0, and recentResults from the purchased-history endpoint at page 0. The
     * pager's first two pages read purchasedList and history when they are created.
     */
    JSONObject purchasedList,history,recentResults;


    LinearLayout noNetworkLayout;
    TextView retryButton;
    /**
     * Looked up in the host activity's view rather than this fragment's, and handed to the first
     * tab.
     */
    FrameLayout coachMarkLayer;

    public PurchaseHistoryFragment() {
        // Required empty public constructor
    }


    /**
     * First step of the chain; it shows the progress dialog that the later steps dismiss.
     */
    public void loadPurchasedList() {
        try {
            DialogHelper.getInstance().showProgressDialog("Please wait...", getActivity());
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.purchasedUrl, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // The reply is stored before loadHistory starts so it is already in place
                        // when the pager is built at the end of the chain.
                        purchasedList = response;
                        loadHistory();
                        // The store is written only once the pager exists, that is on a reload; on
                        // the first pass the field alone feeds the first tab.
                        if (pagerAdapter != null) {
                            PurchaseDataStore.getInstance().setPurchasedList(response);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogHelper.getInstance().dismissProgressDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure at this step only dismisses the dialog; unlike the later steps, it
                    // does not reveal the no-network panel.
                    DialogHelper.getInstance().dismissProgressDialog();
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);
            EventState.getInstance().setData("getPurchasedList");

        } catch (Exception e) {

        }

    }

    /**
     * Hides two frames in the shared toolbar and sets the title; if any lookup fails, the rest of
     * the method is skipped without notice.
     */
    public void setupToolbar(View v) {
        try {
            Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar_purchase);
            FrameLayout frameLayout=(FrameLayout)toolbar.findViewById(R.id.notificationLayout);
            frameLayout.setVisibility(View.GONE);
            FrameLayout bllingsFrame=(FrameLayout)toolbar.findViewById(R.id.blingsFrame);
            bllingsFrame.setVisibility(View.GONE);
            TextView textView=(TextView)toolbar.findViewById(R.id.headerTitle);
            textView.setText(getActivity().getResources().getString(R.string.PURCHASE));
        } catch (Exception e) {

        }
    }

    public void loadHistory() {
        try {
            // Second step, on the recent-results endpoint at page 0; RecentPlayedFragment later
            // continues this listing from page 1.
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.recentResultUrl + "0", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        // Stored before the next step so the second tab can be built from it.
                        history = response;
                        loadRecentResults();

                        // On a reload this reply becomes the store's recentResults, which
                        // RecentPlayedFragment reads when it is notified.
                        if (pagerAdapter != null) {
                            PurchaseDataStore.getInstance().setRecentResults(response);
                        }

                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            DialogHelper.getInstance().dismissProgressDialog();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    // Either of the last two steps failing shows the panel with its retry button.
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);
            EventState.getInstance().setData("getPurchasedHistory");

        } catch (Exception e) {

        }
    }

    public void loadRecentResults() {
        try {
            // Last step, on the purchased-history endpoint at page 0; its reply ends the chain, so
            // the dialog is dismissed before anything else.
            ApiJsonRequest apiJsonRequest = new ApiJsonRequest(ApiUrls.purchasedHistoryUrl + "0", null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    try {
                        // A null adapter marks the first complete pass, so the pager is built from
                        // the fields. Otherwise the store is updated and its observers refresh in
                        // place.
                        if (pagerAdapter == null) {
                            // Three titles make getCount return 3, so the pager only asks for
                            // positions 0 to 2.
                            String[] tabs = {getActivity().getResources().getString(R.string.PURCHASED_TAB), getActivity().getResources().getString(R.string.RECENT_RESULT_TAB), getActivity().getResources().getString(R.string.HISTORY_TAB)};
                            recentResults = response;
                            pagerAdapter = new PurchasePagerAdapter(getFragmentManager(), tabs);
                            viewPager.setAdapter(pagerAdapter);
                            tabLayout.setDistributeEvenly(true);
                            tabLayout.setViewPager(viewPager);
                            // The starting tab comes from RentanoUtils.pendingRequests; the value
                            // 1, which RecentPlayedFragment stores when a row is tapped, selects
                            // the second tab.
                            viewPager.setCurrentItem(RentanoUtils.pendingRequests);
                        } else {
                            recentResults = response;
                            // The setter must run before notifyChanged so observers read the new
                            // value.
                            PurchaseDataStore.getInstance().setHistory(response);
                            PurchaseDataStore.getInstance().notifyChanged();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DialogHelper.getInstance().dismissProgressDialog();
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                }
            });
            VolleySingleton.getInstance(getActivity()).addToRequestQueue(apiJsonRequest);
            EventState.getInstance().setData("getPurchasedHistory");

        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
        // Registers for EventState notifications, which are handled in update.
        EventState.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase__history, container, false);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tabs_purchase);
        viewPager = (ViewPager) view.findViewById(R.id.pager_purchase);
        noNetworkLayout=(LinearLayout)view.findViewById(R.id.nonetworkLayoutPurchased);
        coachMarkLayer=(FrameLayout)getActivity().findViewById(R.id.tournament_coach_mark_layer);


        retryButton=(TextView)view.findViewById(R.id.retryNetworkCall);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{

                    // The replace transaction below is added to the back stack under the name
                    // Purchased, so Back restores the previous instance; the new instance runs the
                    // whole chain again from its onResume.
                    noNetworkLayout.setVisibility(View.GONE);
                    noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(getActivity()));
                    // Reload this screen in the container through a fragment transaction
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container,new PurchaseHistoryFragment()).addToBackStack("Purchased").commit();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Every tab gets the same indicator color whatever its position.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.APP_COLOR);
            }
        });


        setupToolbar(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume hides the panel and reloads all three lists, so coming back to the screen
        // refreshes its data through the chain.
        noNetworkLayout.setVisibility(View.GONE);
        noNetworkLayout.setAnimation(RentanoUtils.getFadeOutAnimation(getActivity()));

        loadPurchasedList();
    }

    /**
     * Acts only when the notifier is EventState and isReady is true, and it clears the flag first
     * so one signal is handled once. The panel change goes through runOnUiThread because views may
     * only be changed on the UI thread, and it is skipped when the fragment has no activity.
     */
    @Override
    public void update(Observable observable, Object data) {
        try {
            if (observable instanceof EventState) {
                if (EventState.getInstance().isReady()) {
                    EventState.getInstance().setReady(false);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noNetworkLayout.setVisibility(View.VISIBLE);
                                noNetworkLayout.setAnimation(RentanoUtils.getFadeInAnimation(getActivity()));
                            }
                        });

                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Null until the first loadRecentResults success; whether it is set decides if the chain
     * builds the pager or updates PurchaseDataStore.
     */
    PurchasePagerAdapter pagerAdapter;

    /**
     * getItem reads the fragment's fields when it is called, so a page that is created later gets
     * the values current at that time, not those from the first build.
     */
    class PurchasePagerAdapter extends FragmentStatePagerAdapter {
        String[] titles;

        public PurchasePagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new UpcomingTournamentFragment(purchasedList,coachMarkLayer);
            } else if (position == 1) {
                return new RecentPlayedFragment(history);
            } else if (position == 2) {
                return new TournamentHistoryFragment();
            }
            // With three titles the pager never asks for this case.
            return null;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    public interface Callback {

    }
}
